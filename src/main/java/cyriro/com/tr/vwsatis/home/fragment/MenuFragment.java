/*
 * Shows the signed-in user's menu: their name, title, workplace and photo, plus entries that open
 * other screens. onCreateView hides the toolbar, reads the stored user JSON through
 * ApplicationContext and parses it with Gson to fill the header, and gives each entry a click
 * handler. Most entries put another fragment into home_fragment_container; the visiting card opens
 * a dialog, and logout overwrites the stored token and restarts on the non-secure home activity.
 * onResume reloads the profile photo each time the fragment comes back.
 */
package cyriro.com.tr.vwsatis.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import cyriro.com.tr.vwsatis.common.ApplicationContext;
import cyriro.com.tr.vwsatis.framework.BaseFragment;
import cyriro.com.tr.vwsatis.framework.utilities.GsonUtilities;
import cyriro.com.tr.vwsatis.home.activity.NonSecureHomeActivity;
import cyriro.com.tr.vwsatis.home.activity.SecureHomeActivity;
import cyriro.com.tr.vwsatis.login.models.CurrentUser;
import cyriro.com.tr.vwsatis.page.fragment.BirthdayFragment;
import cyriro.com.tr.vwsatis.page.fragment.CatalogFragment;
import cyriro.com.tr.vwsatis.page.fragment.CreditCalculationFragment;
import cyriro.com.tr.vwsatis.page.fragment.EducationListFragment;
import cyriro.com.tr.vwsatis.page.fragment.HaveAnIdeaFragment;
import cyriro.com.tr.vwsatis.page.fragment.PriceListCampaignsFragment;
import cyriro.com.tr.vwsatis.profile.dialog.PersonalCardDialog;
import cyriro.com.tr.vwsatis.profile.fragment.ProfileFragment;
import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.imageviews.RoundedImageView;
import cyriro.com.tr.vwtasatis.components.textviews.BaseTextView;

public class MenuFragment extends BaseFragment {

    private BaseTextView title;
    private BaseTextView userName;
    private BaseTextView dealer;
    private RoundedImageView profilePic;

    private LinearLayout profileItem;
    private LinearLayout priceListCampaignsItem;
    private LinearLayout creditCalculationItem;
    private LinearLayout catalogItem;
    private LinearLayout birthdaysItem;
    private LinearLayout visitingCardItem;
    private LinearLayout logoutItem;
    private LinearLayout educationItem;
    private LinearLayout ideaItem;

    /**
     * Shared Gson from GsonUtilities, used only to turn the stored user string into a CurrentUser.
     */
    private final Gson gson = GsonUtilities.getInstance();
    private FirebaseAnalytics firebaseAnalytics;

    public static MenuFragment newInstance() {
        MenuFragment fragment = new MenuFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final SecureHomeActivity activity = (SecureHomeActivity) getActivity();
        // Without the activity the base view is returned and none of the fields below are set.
        if (activity == null) return super.onCreateView(inflater, container, savedInstanceState);
        super.onCreateView(inflater, container, savedInstanceState);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(), getString(R.string.analytics_screen_name_menu), null /* class override */);

        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.layout_fragment_menu, container, false);
        // The toolbar is hidden while the menu shows; HomePageFragment, for one, makes it visible
        // again.
        activity.getToolbar().setVisibility(View.GONE);

        userName = (BaseTextView) view.findViewById(R.id.menu_user_name);
        title = (BaseTextView) view.findViewById(R.id.menu_user_title);
        dealer = (BaseTextView) view.findViewById(R.id.menu_user_dealer);
        profilePic = (RoundedImageView) view.findViewById(R.id.menu_profile_pic);

        // Tapping the photo opens the same ProfileFragment as the profile entry below.
        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceFragment(ProfileFragment.newInstance(), R.id.home_fragment_container);
            }
        });

        profileItem = (LinearLayout) view.findViewById(R.id.menu_profile);
        priceListCampaignsItem = (LinearLayout) view.findViewById(R.id.menu_price_list_campaigns);
        creditCalculationItem = (LinearLayout) view.findViewById(R.id.menu_credit_calculation_preorder);
        catalogItem = (LinearLayout) view.findViewById(R.id.menu_catalog);
        birthdaysItem = (LinearLayout) view.findViewById(R.id.menu_birthdays);
        visitingCardItem = (LinearLayout) view.findViewById(R.id.menu_visiting_card);
        logoutItem = (LinearLayout) view.findViewById(R.id.menu_logout);
        educationItem = (LinearLayout) view.findViewById(R.id.menu_education);
        ideaItem = (LinearLayout) view.findViewById(R.id.menu_idea);

        String user = ApplicationContext.getInstance(activity).getUser();
        // The stored user string must be present and parse: Gson returns null for a null string,
        // and the next lines would then throw a NullPointerException.
        CurrentUser currentUser = this.gson.fromJson(user, CurrentUser.class);

        // The char space is turned into text by string concatenation, giving the name and surname
        // separated by one space.
        userName.setText(currentUser.getName() + ' ' + currentUser.getSurname());
        title.setText(currentUser.getTitle());
        dealer.setText(currentUser.getWorkPlace());


        // Every entry below except the visiting card and logout calls replaceFragment with
        // home_fragment_container, so the chosen screen takes the menu's place in that container.
        profileItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceFragment(ProfileFragment.newInstance(), R.id.home_fragment_container);
            }
        });

        priceListCampaignsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceFragment(PriceListCampaignsFragment.newInstance(), R.id.home_fragment_container);

            }
        });

        creditCalculationItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceFragment(CreditCalculationFragment.newInstance(), R.id.home_fragment_container);

            }
        });

        catalogItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceFragment(CatalogFragment.newInstance(), R.id.home_fragment_container);
            }
        });

        birthdaysItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceFragment(BirthdayFragment.newInstance(), R.id.home_fragment_container);
            }
        });

        visitingCardItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built on the activity rather than the fragment and is shown
                // through displayMessage.
                PersonalCardDialog dialog = new PersonalCardDialog(activity);
                dialog.displayMessage(activity);
            }
        });

        logoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(), "Çıkış Yaptınız", Toast.LENGTH_SHORT).show();
                // The stored token is overwritten before the next activity starts.
                ApplicationContext.getInstance(activity.getApplicationContext()).setToken("");
                Intent intent = new Intent(activity, NonSecureHomeActivity.class);

                // NEW_TASK together with CLEAR_TASK finishes every activity in the current task,
                // this one included, so Back cannot return to the menu after logout.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });

        educationItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceFragment(EducationListFragment.newInstance(), R.id.home_fragment_container);
            }
        });

        ideaItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceFragment(HaveAnIdeaFragment.newInstance(), R.id.home_fragment_container);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        final SecureHomeActivity activity = (SecureHomeActivity) getActivity();
        // getActivity() is null once the fragment is detached, and the photo is then left as it
        // is.
        if(activity != null){
            // Loads on every resume rather than once, so a photo URL stored while another screen
            // was in front shows when the menu returns; with no URL stored, the current picture
            // stays.
            if(ApplicationContext.getInstance(activity.getApplicationContext()).getPhotoUrl() != null)
                Picasso.with(profilePic.getContext())
                .load(ApplicationContext.getInstance(activity.getApplicationContext()).getPhotoUrl())
                .into(profilePic);
        }


    }
}
