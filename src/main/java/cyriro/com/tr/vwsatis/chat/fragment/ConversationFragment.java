/*
 * Shows one private conversation through a messaging fragment that it looks up in the activity
 * rather than creating itself. onCreateView converts the held ConversationInfos into TextMessage
 * objects and hands them to that fragment. It also sets the toolbar title and picture and forwards
 * typed text to SecureHomeActivity.sendPrivateMessage. Later data arrives through
 * addNewMessagesOnSleep, which replaces the whole list, or addNewMessage, which appends one
 * incoming message. onPause sets a flag so that the next onResume calls
 * getLastUserMessageConversationsOnResume for the current conversation id.
 */
package cyriro.com.tr.vwsatis.chat.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import cyriro.com.tr.vwsatis.chat.models.ConversationInfo;
import cyriro.com.tr.vwsatis.chat.models.ConversationInfos;
import cyriro.com.tr.vwsatis.framework.BaseFragment;
import cyriro.com.tr.vwsatis.framework.utilities.FormatUtilities;
import cyriro.com.tr.vwsatis.framework.utilities.GsonUtilities;
import cyriro.com.tr.vwsatis.home.activity.SecureHomeActivity;
import cyriro.com.tr.vwsatis.profile.fragment.OthersProfileFragment;
import cyriro.com.tr.vwtasatis.R;

import it.slyce.messaging.SlyceMessagingFragment;
import it.slyce.messaging.listeners.UserSendsMessageListener;
import it.slyce.messaging.message.Message;
import it.slyce.messaging.message.MessageSource;
import it.slyce.messaging.message.TextMessage;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class ConversationFragment extends BaseFragment {

    /**
     * newInstance writes its arguments into these static fields, so every instance shares them and
     * the latest call wins. They are saved with the fragment's state, with the conversation's user,
     * and read back when it is created again after the process was ended.
     */
    private static ConversationInfos conversationMessages;
    private static String pictureUrl;
    private static String conversationNameText;

    /**
     * False for a new instance and set only by onPause, so the first onResume after creation does
     * not trigger the refresh and every resume after a pause does.
     */
    private boolean resumeFragment;
    /**
     * The list last handed to the messaging fragment, rebuilt from scratch in onCreateView and
     * addNewMessagesOnSleep.
     */
    ArrayList<Message> messages;
    /**
     * Null until onCreateView finds it by id in the activity's framework FragmentManager;
     * addNewMessage returns early while it is null.
     */
    SlyceMessagingFragment slyceMessagingFragment;

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Nothing goes into the arguments Bundle: name becomes the toolbar title, url the toolbar
     * picture, and messages the initial list, all read when the view is created.
     */
    public static ConversationFragment newInstance(ConversationInfos messages, String url, String name) {
        ConversationFragment conversationFragment = new ConversationFragment();
        conversationMessages = messages;
        pictureUrl = url;
        conversationNameText = name;

        return conversationFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on a first creation, in which case the static fields keep what newInstance stored;
        // on re-creation each value is read back under the key onSaveInstanceState used.
        if (savedInstanceState != null) {
            conversationMessages = GsonUtilities.getInstance().fromJson(savedInstanceState.getString("conversationMessages"), ConversationInfos.class);
            pictureUrl = savedInstanceState.getString("pictureUrl");
            conversationNameText = savedInstanceState.getString("conversationNameText");
            SecureHomeActivity.privateMessageConversationId = savedInstanceState.getInt("privateMessageConversationId");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The conversation goes into the Bundle as a Gson JSON string, and onCreate parses it back
        // into ConversationInfos with the same Gson instance.
        outState.putString("conversationMessages", GsonUtilities.getInstance().toJson(conversationMessages));
        outState.putString("pictureUrl", pictureUrl);
        outState.putString("conversationNameText", conversationNameText);
        outState.putInt("privateMessageConversationId", SecureHomeActivity.privateMessageConversationId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SecureHomeActivity activity = (SecureHomeActivity) getActivity();
        // Without an attached activity the toolbar, the static profile picture view and the send
        // callback below cannot be set up, so only the base view is returned.
        if (activity == null)
            return super.onCreateView(inflater, container, savedInstanceState);

        super.onCreateView(inflater, container, savedInstanceState);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(), getString(R.string.analytics_screen_name_conversation), null);
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.layout_fragment_conversation, container, false);

        activity.getToolbar().setVisibility(View.VISIBLE);
        activity.getToolbar().setNavigationIcon(R.drawable.ic_navigation_back);
        setToolbarIconVisibility(ToolbarIconType.OTHERPROFILE);
        activity.setToolbarTitle(conversationNameText);

        SecureHomeActivity.toolbarOtherProfilePic.setBorderColor(getResources().getColor(R.color.colorPrimary));
        SecureHomeActivity.toolbarOtherProfilePic.setBorderWidth(12);
        // defaultIfBlank turns an empty or whitespace URL into null, so Picasso shows the
        // placeholder instead of trying to load a blank path.
        Picasso.with(SecureHomeActivity.toolbarOtherProfilePic.getContext()).load(StringUtils.defaultIfBlank(pictureUrl, null)).placeholder(R.drawable.ic_bilgilerimi_guncelle_profil_foto).into(SecureHomeActivity.toolbarOtherProfilePic);
        SecureHomeActivity.toolbarOtherProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads privateMessageConversationId at click time, so the profile opened follows
                // the current static value, passed as a decimal string.
                replaceFragment(OthersProfileFragment.newInstance(Integer.toString(SecureHomeActivity.privateMessageConversationId)), R.id.home_fragment_container);
            }
        });

        slyceMessagingFragment = (SlyceMessagingFragment) getActivity().getFragmentManager().findFragmentById(R.id.messaging_fragment);

        // Only text can be sent: the picture button is hidden and onUserSendsMediaMessage below
        // only logs the URI.
        slyceMessagingFragment.setPictureButtonVisible(false);
        messages = convertSignalRMessageToChatMessage(conversationMessages);
        slyceMessagingFragment.replaceMessages(messages);

        // The complete list was just set in one call, so the messaging fragment is told that no
        // further messages exist.
        slyceMessagingFragment.setMoreMessagesExist(false);

        slyceMessagingFragment
                .setOnSendMessageListener(new UserSendsMessageListener() {
                    @Override
                    public void onUserSendsTextMessage(String messageText) {
                        Log.d("inf","******************************** " + messageText);

                        // Sending is left to SecureHomeActivity; nothing here adds the typed text
                        // to messages.
                        SecureHomeActivity.sendPrivateMessage(messageText);
                    }

                    @Override
                    public void onUserSendsMediaMessage(Uri imageUri) {
                        Log.d("inf","******************************** " + imageUri);
                    }
                });
        return root;
    }

    /**
     * Replaces the whole visible list instead of appending, so the argument must hold the full
     * conversation, and onCreateView must already have set slyceMessagingFragment.
     */
    public void addNewMessagesOnSleep(ConversationInfos messages) {
        this.messages = convertSignalRMessageToChatMessage(messages);
        slyceMessagingFragment.replaceMessages(this.messages);
    }

    /**
     * Keeps input order and returns an empty list for an empty conversation; message type 2 maps
     * to EXTERNAL_USER, 1 to LOCAL_USER, and any other value leaves the source unset.
     */
    private ArrayList<Message> convertSignalRMessageToChatMessage(ConversationInfos messages) {
        ArrayList<Message> convertedMessages = new ArrayList<>();

        for (ConversationInfo conversationInfo : messages.getConversationInfos()) {
            TextMessage textMessage = new TextMessage();

            // Message text may hold HTML; fromHtml then toString keeps plain text only, so "Hi
            // &amp; bye" becomes "Hi & bye".
            textMessage.setText(android.text.Html.fromHtml(conversationInfo.getMessage()).toString());

            if (conversationInfo.getMessageType() == 2) {
                textMessage.setSource(MessageSource.EXTERNAL_USER);
            }
            if (conversationInfo.getMessageType() == 1) {
                textMessage.setSource(MessageSource.LOCAL_USER);
            }

            textMessage.setAvatarUrl("");

            textMessage.setDate(FormatUtilities.ConvertStringDateToLong(conversationInfo.getCreateDate()));

            convertedMessages.add(textMessage);
        }

        return convertedMessages;
    }

    /**
     * Appends one message as coming from the other user; unlike the list path, the text is not
     * passed through Html.fromHtml.
     */
    public void addNewMessage(String message, String date){
        if (slyceMessagingFragment == null)
            return;

        TextMessage textMessage = new TextMessage();

        textMessage.setText(message);
        textMessage.setDate(FormatUtilities.ConvertStringDateToLong(date));
        textMessage.setSource(MessageSource.EXTERNAL_USER);

        slyceMessagingFragment.addNewMessage(textMessage);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The messaging fragment lives in the activity's framework FragmentManager, not this
        // fragment's, so it is removed from there when this view is destroyed.
        SlyceMessagingFragment slyceMessagingFragment = (SlyceMessagingFragment) getActivity().getFragmentManager().findFragmentById(R.id.messaging_fragment);

        if (slyceMessagingFragment != null) {
            getActivity().getFragmentManager().beginTransaction()
                    .remove(slyceMessagingFragment).commit();
        }

        // Drops Picasso's cached image for this URL so the next conversation view loads it again;
        // blank URLs are skipped, matching the null passed to load.
        if (StringUtils.isNotBlank(pictureUrl))
            Picasso.with(SecureHomeActivity.toolbarOtherProfilePic.getContext()).invalidate(pictureUrl);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.v("CONVERSATION FRAGMENT", "ON RESUME");
        // Runs on every resume, including the first one after creation, independent of
        // resumeFragment.
        SecureHomeActivity.decreaseUnreadMessageCount();
        if (resumeFragment) {
            SecureHomeActivity.getLastUserMessageConversationsOnResume(SecureHomeActivity.privateMessageConversationId);
        }
    }

    @Override
    public void onPause() {
        Log.v("CONVERSATION FRAGMENT", "ON PAUSE");
        resumeFragment = true;
        super.onPause();
    }
}
