/*
 * Shows a credit calculation web page inside a WebView as a screen of the secure home activity.
 * onCreateView records the screen in Firebase Analytics, sets the toolbar's back icon, title and
 * profile icon, and inflates the shared WebView layout. It then loads a fixed remote page with
 * JavaScript, DOM storage and script-opened windows enabled.
 */
package cyriro.com.tr.vwsatis.page.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import cyriro.com.tr.vwsatis.framework.BaseFragment;
import cyriro.com.tr.vwsatis.home.activity.SecureHomeActivity;
import cyriro.com.tr.vwtasatis.R;

public class CreditCalculationFragment extends BaseFragment {

    private RelativeLayout mContentView;
    private FrameLayout mCustomViewContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private View mCustomView;
    private WebView webView;
    private RelativeLayout webViewHolder;
    private FirebaseAnalytics firebaseAnalytics;
    FrameLayout.LayoutParams LayoutParameters = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Takes no arguments and stores nothing in a Bundle, because all setup happens in
     * onCreateView.
     */
    public static CreditCalculationFragment newInstance() {
        CreditCalculationFragment creditCalculationFragment = new CreditCalculationFragment();

        return creditCalculationFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SecureHomeActivity activity = (SecureHomeActivity) getActivity();

        // With no attached activity, only the base view is returned. The analytics, toolbar and
        // WebView steps are all skipped, since each of them needs the activity.
        if (activity == null)
            return super.onCreateView(inflater, container, savedInstanceState);

        super.onCreateView(inflater, container, savedInstanceState);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(), getString(R.string.analytics_screen_name_credit_calculation), null);

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.layout_fragment_page_webview, container, false);

        activity.getToolbar().setVisibility(View.VISIBLE);
        activity.getToolbar().setNavigationIcon(R.drawable.ic_navigation_back);
        activity.setToolbarTitle(R.string.page_creditcalculation_navigation_title);
        this.setToolbarIconVisibility(ToolbarIconType.PROFILE);


        webView = view.findViewById(R.id.overtime_menu_webview);
        webView.setWebChromeClient(new WebChromeClient());
        // All settings are applied before loadUrl, so they are already in force for the page's
        // first load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl("https://m.autodealer.example/ticariarac/kredi-hesaplama.aspx");
        return view;


    }






}
