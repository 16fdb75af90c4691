/*
 * Collects an idea from the signed-in user and sends it to the server as feedback. onCreateView
 * shows the user's name from the stored user JSON and wires two clicks. The segment row opens a
 * SegmentSelectDialog whose listener writes the chosen name to the label and the chosen code to
 * segmentEnum. The send button requires both a segment and non-empty text, then posts a
 * FeedbackRequest to Common/Feedback. A true reply shows a dialog that returns to the previous
 * screen; a false reply shows an error alert.
 */
package cyriro.com.tr.vwsatis.page.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import cyriro.com.tr.vwsatis.common.ApplicationContext;
import cyriro.com.tr.vwsatis.framework.BaseFragment;
import cyriro.com.tr.vwsatis.framework.BlockUI;
import cyriro.com.tr.vwsatis.framework.ServerManager;
import cyriro.com.tr.vwsatis.framework.utilities.DialogUtilities;
import cyriro.com.tr.vwsatis.framework.utilities.GsonUtilities;
import cyriro.com.tr.vwsatis.home.activity.SecureHomeActivity;
import cyriro.com.tr.vwsatis.login.models.CurrentUser;
import cyriro.com.tr.vwsatis.page.dialog.SegmentSelectDialog;
import cyriro.com.tr.vwsatis.page.models.FeedbackRequest;
import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.buttons.BaseButton;
import cyriro.com.tr.vwtasatis.components.inputviews.BaseEditText;
import cyriro.com.tr.vwtasatis.components.textviews.BaseTextView;

public class HaveAnIdeaFragment extends BaseFragment {
    private FirebaseAnalytics firebaseAnalytics;
    private BaseTextView name;
    private BaseTextView segment;
    private BaseButton ideaSendButton;
    private RelativeLayout segmentClicker;
    private BaseEditText problemText;
    private SegmentSelectDialog.SegmentSelectListener segmentListener;

    private final Gson gson = GsonUtilities.getInstance();

    /**
     * Holds the code of the chosen segment and is sent as the request subject; the displayed name
     * lives only in the segment label.
     */
    private String segmentEnum;

    public static HaveAnIdeaFragment newInstance() {
        return new HaveAnIdeaFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Declared final so the click listeners and the server callback below can use it.
        final SecureHomeActivity activity = (SecureHomeActivity) getActivity();

        if (activity == null)
            return super.onCreateView(inflater, container, savedInstanceState);

        super.onCreateView(inflater, container, savedInstanceState);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(), getString(R.string.analytics_screen_name_have_an_idea), null );

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.layout_fragment_haveanidea_intro, container, false);

        // "99" means no segment has been selected yet
        segmentEnum = "99";

        // The user is stored as JSON and parsed with the shared Gson instance; the name line below
        // relies on a user having been saved.
        String userJson = ApplicationContext.getInstance(activity).getUser();
        CurrentUser currentUser = gson.fromJson(userJson, CurrentUser.class);

        name = rootView.findViewById(R.id.idea_name_text);
        segment = rootView.findViewById(R.id.segment_area);
        ideaSendButton = rootView.findViewById(R.id.idea_button_send);
        problemText = rootView.findViewById(R.id.idea_gains_text);
        segmentClicker = rootView.findViewById(R.id.segment_clicker);

        name.setText(currentUser.getName() + " " + currentUser.getSurname());
        ideaSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text check is an exact comparison with "", so whitespace-only text such as "
                // " passes validation and is sent.
                if (segmentEnum.contentEquals("99") || problemText.getText().toString().contentEquals("")) {
                    DialogUtilities.infoAlert(activity, R.string.page_idea_areas);
                }else{
                    FeedbackRequest request = new FeedbackRequest();
                    // The subject carries the segment code, not the segment's display name.
                    request.setSubject(segmentEnum);
                    request.setContent(problemText.getText().toString());
                    request.setFeedbackType(2);
                    // The request is a POST with the request object as its parameters, and the
                    // content area is blocked while it runs.
                    activity.new Request("Common/Feedback", Boolean.class)
                            .blockUI(BlockUI.CONTENT)
                            .parameters(request)
                            .successListener((ServerManager.SuccessListener<Boolean>) success -> {
                                if (success) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    // The dialog cannot be cancelled, so the user must press its
                                    // button, which always runs the keyboard dismissal and back
                                    // navigation.
                                    builder.setMessage(R.string.page_overtime_success).setCancelable(false).setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Focus is cleared and the keyboard closed before
                                            // leaving, so the keyboard does not stay open over the
                                            // previous screen.
                                            activity.clearFocusAndDismissKeyboard();
                                            activity.onBackPressed();
                                        }
                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();

                                } else {
                                    DialogUtilities.errorAlert(activity, "İşlem başarısız ");
                                }
                            }).post();
                }
            }
        });

        segmentClicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog and listener are built on every tap. The listener is kept in a
                // field, replacing the one from the previous tap.
                SegmentSelectDialog segmentSelectDialog = new SegmentSelectDialog(activity);

                segmentListener = new SegmentSelectDialog.SegmentSelectListener() {
                    @Override
                    public void onClosed(String segmentName, String segmentCode) {
                        // The label and the code change together, so the validation check and the
                        // request always match what the user sees.
                        segment.setText(segmentName);
                        segmentEnum = segmentCode;
                    }

                    @Override
                    public void onHide() {}
                };
                segmentSelectDialog.displayMessage(activity, segmentListener);
            }
        });

        return rootView;
    }
}
