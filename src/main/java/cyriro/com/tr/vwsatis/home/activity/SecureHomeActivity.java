package cyriro.com.tr.vwsatis.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;
import com.microsoft.signalr.TransportEnum;

import cyriro.com.tr.vwsatis.chat.fragment.ChatDirectoryFragment;
import cyriro.com.tr.vwsatis.chat.fragment.ChatFragment;
import cyriro.com.tr.vwsatis.chat.fragment.ConversationFragment;
import cyriro.com.tr.vwsatis.chat.models.ConversationInfos;
import cyriro.com.tr.vwsatis.chat.models.GetOldMessageUserList;
import cyriro.com.tr.vwsatis.common.ApplicationContext;
import cyriro.com.tr.vwsatis.framework.BaseActivity;
import cyriro.com.tr.vwsatis.framework.utilities.GsonUtilities;
import cyriro.com.tr.vwsatis.home.fragment.HomePageFragment;
import cyriro.com.tr.vwsatis.login.models.CurrentUser;
import cyriro.com.tr.vwtasatis.BuildConfig;
import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.imageviews.RoundedImageView;
import cyriro.com.tr.vwtasatis.components.recyclerview.BottomNavigation;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Signed-in shell: the toolbar, the fragment container and the bottom tabs. HomePageFragment is
 * added without a back stack entry, so the home tab's pop-all returns to it.
 */
public class SecureHomeActivity extends BaseActivity {

    /**
     * The signed-in user's id, read from the stored user in onCreate.
     */
    public static int personal_id;
    /**
     * The other user of the open private conversation.
     */
    public static int privateMessageConversationId;
    /**
     * Toolbar views the fragments show and hide through BaseFragment.setToolbarIconVisibility.
     */
    public static ImageView newChatConversation;
    public static RoundedImageView toolbarOtherProfilePic;
    /**
     * The chat hub's URL; tests and the start point it at the stand-in server.
     */
    public static String chatHubUrl = BuildConfig.SOCKET_HOST_URL;

    /**
     * The chat members are static: they reach the shown activity, and run hub answers and pushes
     * on the main thread.
     */
    private static SecureHomeActivity instance;
    private static Scheduler mainThread;
    private static HubConnection hubConnection;
    private static Completable hubStarted;
    private static int unreadMessageCount;

    private BottomNavigation bottomNavigation;

    /**
     * The fragments set their own navigation icon; the home page has none.
     */
    @Override
    public NavigationIconType getNavigationIconType() {
        return NavigationIconType.EMPTY;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_secure_home);

        CurrentUser user = GsonUtilities.getInstance().fromJson(ApplicationContext.getInstance(this).getUser(), CurrentUser.class);
        personal_id = user.getId();

        newChatConversation = findViewById(R.id.toolbar_new_chat);
        toolbarOtherProfilePic = findViewById(R.id.toolbar_other_profile_pic);
        bottomNavigation = findViewById(R.id.bottom_navigation);

        instance = this;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainThread = Schedulers.from(mainHandler::post);
        hubConnection = HubConnectionBuilder.create(chatHubUrl)
                .withTransport(TransportEnum.LONG_POLLING)
                .withHeader("Authorization", "Bearer " + ApplicationContext.getInstance(this).getToken())
                .build();
        hubConnection.on("ReceivePrivateMessage", (Integer fromUserId, String message, String createDate) ->
                mainHandler.post(() -> receivePrivateMessage(fromUserId, message, createDate)), Integer.class, String.class, String.class);
        // Cached, so calls made before the connection is up wait for it.
        hubStarted = hubConnection.start().cache();
        hubStarted.subscribe(() -> { }, error -> Log.e("SecureHomeActivity", "Chat connection failed", error));
        // The badge starts from the messages already waiting.
        decreaseUnreadMessageCount();

        newChatConversation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragmentonActivity(ChatDirectoryFragment.newInstance(), R.id.home_fragment_container);
            }
        });

        // A recreated activity keeps the fragments it had.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.home_fragment_container, HomePageFragment.newInstance())
                    .commit();

        // Posted so it runs after HomePageFragment has marked the home tab while creating its view.
        bottomNavigation.post(new Runnable() {
            @Override
            public void run() {
                openChatIfNotified(getIntent());
            }
        });
    }

    @Override
    protected void onDestroy() {
        hubConnection.stop().onErrorComplete().subscribe();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openChatIfNotified(intent);
    }

    /**
     * A tapped chat notification carries "NotificationMessage" = "CHAT" and opens the chat tab.
     */
    private void openChatIfNotified(Intent intent) {
        if ("CHAT".equals(intent.getStringExtra("NotificationMessage"))) {
            bottomNavigation.onClick(bottomNavigation.chatNavContainer);
        }
    }

    /**
     * The user's conversations: a shown ChatFragment is redrawn, otherwise one is opened.
     */
    public static void getOldMessages() {
        showOldMessages(true);
    }

    private static void showOldMessages(final boolean open) {
        call(GetOldMessageUserList[].class, "GetOldMessageUserList", list -> {
            Fragment shown = instance.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container);
            if (shown instanceof ChatFragment) {
                ((ChatFragment) shown).drawMessageList(list);
            } else if (open) {
                instance.replaceFragmentonActivity(ChatFragment.newInstance(list), R.id.home_fragment_container);
            }
        });
    }

    public static void getLastUserMessageConversations(int userId, final String photoUrl, final String fullName) {
        privateMessageConversationId = userId;
        call(ConversationInfos.class, "GetConversationInfos", conversation ->
                instance.replaceFragmentonActivity(ConversationFragment.newInstance(conversation, photoUrl, fullName), R.id.home_fragment_container), userId);
    }

    public static void getLastUserMessageConversationsOnResume(int userId) {
        call(ConversationInfos.class, "GetConversationInfos", conversation -> {
            Fragment shown = instance.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container);
            if (shown instanceof ConversationFragment) {
                ((ConversationFragment) shown).addNewMessagesOnSleep(conversation);
            }
            // Read now: the badge follows the server's count.
            decreaseUnreadMessageCount();
        }, userId);
    }

    public static void sendPrivateMessage(String message) {
        final int toUserId = privateMessageConversationId;
        hubStarted.andThen(Completable.defer(() -> hubConnection.invoke("SendPrivateMessage", toUserId, message)))
                .subscribe(() -> { }, error -> Log.e("SecureHomeActivity", "SendPrivateMessage failed", error));
    }

    /**
     * Sets the bottom bar's unread badge from the server's count; it is hidden at 0.
     */
    public static void decreaseUnreadMessageCount() {
        call(Integer.class, "GetUnreadMessageCount", count -> showUnreadMessageCount(count));
    }

    private static void showUnreadMessageCount(int count) {
        unreadMessageCount = count;
        instance.bottomNavigation.messageBadgeCount.setText(String.valueOf(count));
        instance.bottomNavigation.messageBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * A message from the open conversation's user goes into it (and is read); any other raises
     * the unread badge and redraws the chat list while the chat tab is active.
     */
    private static void receivePrivateMessage(int fromUserId, String message, String createDate) {
        Fragment shown = instance.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container);
        if (shown instanceof ConversationFragment && fromUserId == privateMessageConversationId) {
            ((ConversationFragment) shown).addNewMessage(message, createDate);
            call(ConversationInfos.class, "GetConversationInfos", conversation -> { }, fromUserId);
            return;
        }
        showUnreadMessageCount(unreadMessageCount + 1);
        if (BottomNavigation.chatPageActive == 1) {
            showOldMessages(false);
        }
    }

    /**
     * Invokes a hub method once the connection is up and hands its result to the main thread.
     */
    private static <T> void call(Class<T> type, final String method, Consumer<T> onResult, final Object... arguments) {
        hubStarted.andThen(Single.defer(() -> hubConnection.invoke(type, method, arguments)))
                .observeOn(mainThread)
                .subscribe(onResult, error -> Log.e("SecureHomeActivity", method + " failed", error));
    }
}
