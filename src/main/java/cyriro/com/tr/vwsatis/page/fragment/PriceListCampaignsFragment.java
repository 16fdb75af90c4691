/*
 * Shows two tabs, price lists and campaigns, each a GeneralPostFragment of the matching post type,
 * paged in a ViewPager linked to a TabLayout. onCreateView cancels the activity's running
 * requests, sets up the toolbar, attaches the pager adapter built on the child fragment manager,
 * and links the tabs to the pager. It then gives each tab a SegmentTab view, bold when selected
 * and regular otherwise, and a tab listener keeps the fonts in step as the selection changes.
 * pageCount and the adapter's title array together fix how many tabs exist.
 */
package cyriro.com.tr.vwsatis.page.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import cyriro.com.tr.vwsatis.framework.BaseFragment;
import cyriro.com.tr.vwsatis.framework.utilities.Font;
import cyriro.com.tr.vwsatis.home.activity.SecureHomeActivity;
import cyriro.com.tr.vwsatis.home.fragment.GeneralPostFragment;
import cyriro.com.tr.vwsatis.home.models.HomeEnums;
import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.tabviews.SegmentTab;

public class PriceListCampaignsFragment extends BaseFragment {
    private FirebaseAnalytics firebaseAnalytics;

    private ViewPager flowContainerViewPager;
    private TabLayout tabLayout;

    /**
     * Read by the adapter's getCount; it must not exceed the two entries in tabTitles.
     */
    private int pageCount = 2;

    public static PriceListCampaignsFragment newInstance() {
        return new PriceListCampaignsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SecureHomeActivity activity = (SecureHomeActivity) getActivity();
        if(activity == null) return super.onCreateView(inflater, container, savedInstanceState);

        super.onCreateView(inflater, container, savedInstanceState);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(), getString(R.string.analytics_screen_name_price_list_campaigns), null );
        // Any requests still running in the activity are cancelled when this view is created.
        activity.cancelAllExecutingServerRequests();
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.layout_fragment_home, container, false);
        activity.getToolbar().setVisibility(View.VISIBLE);
        activity.getToolbar().setNavigationIcon(R.drawable.ic_navigation_back);
        activity.setToolbarTitle(R.string.page_pricelist_navigation_title);
        setToolbarIconVisibility(ToolbarIconType.PROFILE);

        this.flowContainerViewPager = (ViewPager) rootView.findViewById(R.id.homepage_view_pager);
        // The child fragment manager is used because the pages are nested inside this fragment and
        // should follow its lifecycle.
        MainFlowFragmentPagerAdapter mainPagerAdapter = new MainFlowFragmentPagerAdapter(getChildFragmentManager());
        this.flowContainerViewPager.setAdapter(mainPagerAdapter);
        // With two pages and a limit of one, the page next to the current one stays created, so
        // both tabs are kept alive.
        this.flowContainerViewPager.setOffscreenPageLimit(1);

        this.tabLayout = (TabLayout) rootView.findViewById(R.id.homepage_tab_layout);
        // setupWithViewPager creates the tabs from the adapter's page titles, so the loop below
        // must run after it to find them.
        this.tabLayout.setupWithViewPager(this.flowContainerViewPager);

        // Replaces each generated tab view with a SegmentTab so its title font can be switched.
        for(int i = 0; i < this.tabLayout.getTabCount(); i++) {
            constructTabLayoutTab(tabLayout.getTabAt(i));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs without a SegmentTab view give null here and are left unchanged.
                SegmentTab customTab = getCustomSegmentTab(tab);
                if (customTab != null) {
                    customTab.getTabTitle().setFont(Font.OpensansBold);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                SegmentTab customTab = getCustomSegmentTab(tab);
                if (customTab != null) {
                    customTab.getTabTitle().setFont(Font.OpenSansRegular);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });


        return rootView;
    }

    private void constructTabLayoutTab(TabLayout.Tab tab) {
        SegmentTab segmentTab = new SegmentTab(this.tabLayout.getContext(), null);
        tab.setCustomView(segmentTab);
        // The title set from the adapter is copied into the custom view. The tab selected at this
        // point gets its bold font here, because the listener is added later and does not fire for
        // it.
        segmentTab.getTabTitle().setText(tab.getText());
        if (tab.isSelected()) {
            segmentTab.getTabTitle().setFont(Font.OpensansBold);
        } else {
            segmentTab.getTabTitle().setFont(Font.OpenSansRegular);
        }
    }

    private SegmentTab getCustomSegmentTab(TabLayout.Tab tab) {
        // Returns null when the tab has no custom view or holds a view of another type.
        return tab.getCustomView() != null && tab.getCustomView() instanceof SegmentTab ? (SegmentTab)tab.getCustomView() : null;
    }

    protected class MainFlowFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * The titles are read with getString when the adapter is built, which happens in
         * onCreateView while the fragment is attached.
         */
        private String[] tabTitles = {
                PriceListCampaignsFragment.this.getString(R.string.page_pricelist_campaigns_pricelist_title),
                PriceListCampaignsFragment.this.getString(R.string.page_pricelist_campaigns_campaigns_title)
        };

        public MainFlowFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position 0 gives price lists and position 1 gives campaigns. The default branch also
            // gives price lists but is not reached while pageCount is 2.
            switch (position) {
                case 0: {
                    return GeneralPostFragment.newInstance(HomeEnums.PostType.PriceList);
                }
                case 1: {
                    return GeneralPostFragment.newInstance(HomeEnums.PostType.Campaign);
                }
                default: {
                    return GeneralPostFragment.newInstance(HomeEnums.PostType.PriceList);
                }
            }
        }

        @Override
        public int getCount() {
            return PriceListCampaignsFragment.this.pageCount;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes tabTitles directly; for example, a pageCount of 3 would make getPageTitle(2)
            // throw ArrayIndexOutOfBoundsException.
            return tabTitles[position];
        }
    }
}
