package cyriro.com.tr.vwsatis.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cyriro.com.tr.vwsatis.chat.fragment.ChatDirectoryFragment;
import cyriro.com.tr.vwsatis.common.ApplicationContext;
import cyriro.com.tr.vwsatis.framework.BaseActivity;
import cyriro.com.tr.vwsatis.framework.utilities.GsonUtilities;
import cyriro.com.tr.vwsatis.home.fragment.HomePageFragment;
import cyriro.com.tr.vwsatis.login.models.CurrentUser;
import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.imageviews.RoundedImageView;
import cyriro.com.tr.vwtasatis.components.recyclerview.BottomNavigation;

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

        newChatConversation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragmentonActivity(ChatDirectoryFragment.newInstance(), R.id.home_fragment_container);
            }
        });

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

    public static void getOldMessages() {
        // Filled in by the chat connection.
    }

    public static void getLastUserMessageConversations(int userId, String photoUrl, String fullName) {
        // Filled in by the chat connection.
    }

    public static void getLastUserMessageConversationsOnResume(int userId) {
        // Filled in by the chat connection.
    }

    public static void sendPrivateMessage(String message) {
        // Filled in by the chat connection.
    }

    public static void decreaseUnreadMessageCount() {
        // Filled in by the chat connection.
    }
}
