/*
 * Shows the profile returned by "UserProfile/GetUserProfile", which is requested without a user
 * id, and offers a personal card and profile editing. onCreateView cancels the activity's running
 * requests, inflates the layout and wires the back, card and edit buttons. It then sends the
 * request and fills each label whose value in the response is non-null. The personal card popup
 * does not use this response; PersonalCardDialog reads the user stored in ApplicationContext.
 */
package cyriro.com.tr.vwsatis.profile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import cyriro.com.tr.vwsatis.framework.BaseFragment;
import cyriro.com.tr.vwsatis.framework.BlockUI;
import cyriro.com.tr.vwsatis.framework.DownloadImageTask;
import cyriro.com.tr.vwsatis.framework.ServerManager;
import cyriro.com.tr.vwsatis.framework.utilities.FormatUtilities;
import cyriro.com.tr.vwsatis.home.activity.SecureHomeActivity;
import cyriro.com.tr.vwsatis.profile.dialog.PersonalCardDialog;
import cyriro.com.tr.vwsatis.profile.models.response.GetUserProfileResponseDTO;
import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.buttons.BaseButton;
import cyriro.com.tr.vwtasatis.components.imageviews.RoundedImageView;
import cyriro.com.tr.vwtasatis.components.textviews.BaseTextView;

public class ProfileFragment extends BaseFragment {

    private RoundedImageView profilePicture;
    private BaseTextView fullname;
    private BaseTextView title;
    private BaseTextView department;
    private BaseTextView corporatePhone;
    private BaseTextView cellPhone;
    private BaseTextView mail;
    private BaseTextView birthdate;
    private ImageView backButton;
    private BaseButton sendPersonelCard;
    private RelativeLayout editProfile;
    private FirebaseAnalytics firebaseAnalytics;

    public ProfileFragment() {
    }

    /**
     * Takes no arguments, so unlike OthersProfileFragment no arguments bundle is set.
     */
    public static ProfileFragment newInstance() {
        final ProfileFragment fragment = new ProfileFragment();
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The host must be a SecureHomeActivity; when the fragment is not attached, the base view
        // is returned and nothing else happens.
        final SecureHomeActivity activity = (SecureHomeActivity) getActivity();
        if (activity == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        super.onCreateView(inflater, container, savedInstanceState);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // Logs the screen to Firebase Analytics under this fragment's resource name.
        firebaseAnalytics.setCurrentScreen(getActivity(), getString(R.string.analytics_screen_name_price_profile), null /* class override */);

        //Şu anda çalışan reqest varsa iptal ediyoruz.
        activity.cancelAllExecutingServerRequests();
        // Sets the back icon on the toolbar, which is hidden further down once the views are
        // found.
        activity.getToolbar().setNavigationIcon(R.drawable.ic_navigation_back);

        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.layout_fragment_profile, container, false);

        //  *************** FINDVIEWSBYID ***************** //

        profilePicture = (RoundedImageView) root.findViewById(R.id.profile_picture);
        fullname = (BaseTextView) root.findViewById(R.id.profile_name);
        title = (BaseTextView) root.findViewById(R.id.profile_title);
        editProfile = (RelativeLayout) root.findViewById(R.id.profile_edit_photo);
        department = (BaseTextView) root.findViewById(R.id.profile_dealer_name);
        corporatePhone = (BaseTextView) root.findViewById(R.id.profile_corporate_phone);
        cellPhone = (BaseTextView) root.findViewById(R.id.profile_cell_phone);
        mail = (BaseTextView) root.findViewById(R.id.profile_mail_address);
        birthdate = (BaseTextView) root.findViewById(R.id.profile_birthday);
        sendPersonelCard = (BaseButton) root.findViewById(R.id.profile_personal_card_button);
        backButton = (ImageView) root.findViewById(R.id.profile_back_button);
        // The toolbar is hidden, and the layout's own back button takes over navigation.
        activity.getToolbar().setVisibility(View.GONE);


        // Tıklama olayları
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        sendPersonelCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built on the activity and shows the card from the stored user JSON,
                // not from the response loaded here.
                new PersonalCardDialog(activity).displayMessage(activity);
            }
        });


        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps this fragment for the profile update screen inside the home fragment
                // container.
                replaceFragment(ProfileUpdateFragment.newInstance(activity), R.id.home_fragment_container);
            }
        });

        // Same request chain as the other profile screen but without parameters; only the success
        // callback below updates the views.
        activity.new Request<>("UserProfile/GetUserProfile", GetUserProfileResponseDTO.class).blockUI(BlockUI.CONTENT_NOT_READY)
                .successListener(new ServerManager.SuccessListener<GetUserProfileResponseDTO>() {
                    @Override
                    public void onSuccess(final GetUserProfileResponseDTO response) {
                        // The photo is loaded into profilePicture by DownloadImageTask; the other
                        // labels are set directly and only when their values are non-null.
                        if (response.getPhotoUrl() != null)
                            new DownloadImageTask(profilePicture).execute(response.getPhotoUrl());
                        // Written when at least one of name or surname is present.
                        if (response.getName() != null || response.getSurname() != null)
                            fullname.setText(response.getName() + " " + response.getSurname());
                        if (response.getTitle() != null)
                            title.setText(response.getTitle());
                        if (response.getWorkPlace() != null)
                            department.setText(response.getWorkPlace());
                        if (response.getInternalPhoneNumber() != null)
                            corporatePhone.setText(response.getInternalPhoneNumber());
                        if (response.getMobilePhoneNumber() != null)
                            cellPhone.setText(response.getMobilePhoneNumber());
                        if (response.getEMail() != null)
                            mail.setText(response.getEMail());
                        // The raw birth date string is reformatted by FormatUtilities before
                        // display.
                        if (response.getBirthDate() != null)
                            birthdate.setText(FormatUtilities.ConvertStringDateToFormattedDateString(response.getBirthDate()));
                    }
                })
                .forView(root)
                .get();
        return root;
    }
}
