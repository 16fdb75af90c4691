/*
 * Shows another user's profile, fetched by user id, with shortcuts to message, call or e-mail
 * them. newInstance stores the id in the fragment arguments, and onCreateView reads it back.
 * onCreateView then cancels the activity's running requests, hides the toolbar, inflates the
 * layout and sends a GET to "UserProfile/GetUserProfileDetail" with the id as the userId
 * parameter. The success callback fills only the fields the response has and only then wires the
 * message button. The phone and mail labels get their click handlers at once and act on whatever
 * text the labels hold when tapped.
 */
package cyriro.com.tr.vwsatis.profile.fragment;

import android.content.Intent;
import android.net.Uri;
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
import cyriro.com.tr.vwsatis.framework.models.ErrorDTO;
import cyriro.com.tr.vwsatis.framework.utilities.DialogUtilities;
import cyriro.com.tr.vwsatis.framework.utilities.FormatUtilities;
import cyriro.com.tr.vwsatis.home.activity.SecureHomeActivity;
import cyriro.com.tr.vwsatis.profile.models.response.GetUserProfileResponseDTO;
import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.imageviews.RoundedImageView;
import cyriro.com.tr.vwtasatis.components.textviews.BaseTextView;

import java.util.HashMap;
import java.util.List;

public class OthersProfileFragment extends BaseFragment {

    /**
     * Arguments key for the other user's id; written by newInstance and read in onCreateView.
     */
    private static final String ARG_OTHERS_USER_ID = "othersUserId";

    private RoundedImageView profilePicture;
    private BaseTextView fullname;
    private BaseTextView title;
    private BaseTextView department;
    private BaseTextView corporatePhone;
    private BaseTextView cellPhone;
    private BaseTextView mail;
    /**
     * Id of the profile being shown, copied from the arguments; sent as the userId request
     * parameter and parsed to an int when opening a conversation.
     */
    private String othersUserId;
    private BaseTextView birthdate;
    private ImageView backButton;
    private RelativeLayout sendMessage;
    private FirebaseAnalytics firebaseAnalytics;

    public OthersProfileFragment() {
    }

    /**
     * The id is kept in the arguments, so a fragment the system recreates through the no-arg
     * constructor still has it. It must be numeric, because the message action parses it with
     * Integer.parseInt.
     */
    public static OthersProfileFragment newInstance(final String othersUserId) {
        OthersProfileFragment fragment = new OthersProfileFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_OTHERS_USER_ID, othersUserId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a SecureHomeActivity; any other host makes this cast throw
        // ClassCastException.
        final SecureHomeActivity activity = (SecureHomeActivity) getActivity();
        // When the fragment is not attached, the base class view is returned and no request is
        // sent.
        if (activity == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        super.onCreateView(inflater, container, savedInstanceState);
        // Arguments exist only when the fragment was made through newInstance; otherwise
        // getArguments returns null and this line throws.
        othersUserId = getArguments().getString(ARG_OTHERS_USER_ID);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // Reports this screen to Firebase Analytics under the name from the string resources; the
        // null argument keeps the default screen class.
        firebaseAnalytics.setCurrentScreen(getActivity(), getString(R.string.analytics_screen_name_price_profile_detail), null /* class override */);

        //Şu anda çalışan reqest varsa iptal ediyoruz.
        activity.cancelAllExecutingServerRequests();
        // The toolbar is hidden, and the layout's own back button, wired below, leads back through
        // the activity's back handling.
        activity.getToolbar().setVisibility(View.GONE);
        activity.getToolbar().setNavigationIcon(R.drawable.ic_navigation_back);

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.layout_fragment_others_profile, container, false);

        //  *************** FINDVIEWSBYID ***************** //

        profilePicture = (RoundedImageView) root.findViewById(R.id.profile_picture);
        fullname = (BaseTextView) root.findViewById(R.id.profile_name);
        title = (BaseTextView) root.findViewById(R.id.profile_title);
        sendMessage = (RelativeLayout) root.findViewById(R.id.profile_send_message);
        department = (BaseTextView) root.findViewById(R.id.profile_dealer_name);
        corporatePhone = (BaseTextView) root.findViewById(R.id.profile_corporate_phone);
        cellPhone = (BaseTextView) root.findViewById(R.id.profile_cell_phone);
        mail = (BaseTextView) root.findViewById(R.id.profile_mail_address);
        birthdate = (BaseTextView) root.findViewById(R.id.profile_birthday);
        backButton = (ImageView) root.findViewById(R.id.profile_back_button);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        HashMap<String, String> additionalParameters = new HashMap<>();
        additionalParameters.put("userId", othersUserId);


        // Request is an inner class of the activity, hence the activity.new form. The chain sets
        // the blocking mode, parameters, callbacks and target view, and get() sends the request.
        activity.new Request<>("UserProfile/GetUserProfileDetail", GetUserProfileResponseDTO.class).blockUI(BlockUI.CONTENT_NOT_READY)
                .additionalParameters(additionalParameters)
                .successListener(new ServerManager.SuccessListener<GetUserProfileResponseDTO>() {
                    @Override
                    public void onSuccess(final GetUserProfileResponseDTO response) {
                        //null kontrolü
                        if (response.getName() != null || response.getSurname() != null)
                            fullname.setText(response.getName() + " " + response.getSurname());
                        if (response.getTitle() != null)
                            title.setText(response.getTitle());
                        if (response.getWorkPlace() != null)
                            department.setText(response.getWorkPlace());
                        if (response.getPhotoUrl() != null)
                            new DownloadImageTask(profilePicture).execute(response.getPhotoUrl()); //Async resmin yüklenmsi..
                        if (response.getMobilePhoneNumber() != null)
                            cellPhone.setText(response.getMobilePhoneNumber());
                        if (response.getInternalPhoneNumber() != null)
                            corporatePhone.setText(response.getInternalPhoneNumber());
                        if (response.getEMail() != null)
                            mail.setText(response.getEMail());
                        // The raw birth date string is reformatted by FormatUtilities before
                        // display.
                        if (response.getBirthDate() != null)
                            birthdate.setText(FormatUtilities.ConvertStringDateToFormattedDateString(response.getBirthDate()));
                        // Wired only after a successful response, so tapping the message area
                        // before then does nothing. The handler captures response for the photo
                        // URL and display name.
                        sendMessage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Hands the numeric id, the photo URL and a "name surname" string
                                // to the static
                                // SecureHomeActivity.getLastUserMessageConversations.
                                SecureHomeActivity.getLastUserMessageConversations(Integer.parseInt(othersUserId), response.getPhotoUrl(), response.getName() + " " + response.getSurname());
                            }
                        });

                    }
                })
                .failListener(new ServerManager.FailListener() {
                    @Override
                    public void onFail(List<ErrorDTO> errors) {
                        // Shows only the first error's message and expects at least one error,
                        // since get(0) on an empty list throws IndexOutOfBoundsException.
                        DialogUtilities.errorAlert(activity, errors.get(0).getMessage());
                    }
                })
                .forView(root)
                .get();


        // Tıklama olayları


        cellPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call. Before the response arrives, the label still holds the layout's text,
                // and that text is what gets dialed.
                if (cellPhone.getText() != null) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + cellPhone.getText()));
                    startActivity(intent);
                }
            }
        });

        corporatePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (corporatePhone.getText() != null) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + corporatePhone.getText()));
                    startActivity(intent);
                }
            }
        });

        mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mail.getText() != null) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("plain/text");
                    // EXTRA_EMAIL takes an array of recipient addresses; here it holds the single
                    // shown address, and subject and body start empty.
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail.getText().toString()});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(intent, "Mail Gönder"));
                }
            }
        });
        return root;
    }
}
