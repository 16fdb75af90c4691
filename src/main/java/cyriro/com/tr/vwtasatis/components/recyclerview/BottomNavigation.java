/*
 * Bottom tab bar with four tabs (home, chat, contacts, more) that inflates its own layout and
 * handles taps itself. Each tap first marks its tab's icon as selected. Contacts and more then
 * show a fragment through replaceFragment; home pops the whole back stack; chat calls
 * SecureHomeActivity.getOldMessages. The static chatPageActive is shared by every instance and is
 * 1 only while chat is the selected tab.
 */
package cyriro.com.tr.vwtasatis.components.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cyriro.com.tr.vwsatis.directory.fragment.DirectoryFragment;
import cyriro.com.tr.vwsatis.framework.BaseActivity;
import cyriro.com.tr.vwsatis.home.activity.SecureHomeActivity;
import cyriro.com.tr.vwsatis.home.fragment.MenuFragment;
import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.textviews.BaseTextView;

public class BottomNavigation extends LinearLayout implements View.OnClickListener {
    public Context context;
    public final RelativeLayout homeNavContainer;
    public final ImageView homeNavImage;
    public final RelativeLayout chatNavContainer;
    public final ImageView chatNavImage;
    public final RelativeLayout contactNavContainer;
    public final ImageView contactNavImage;
    public final RelativeLayout moreNavContainer;
    public final ImageView moreNavImage;
    /**
     * Static, so setting a tab on one bar changes the value seen by all bars and by any other code
     * that reads it.
     */
    public static int chatPageActive = 0;
    public RelativeLayout messageBadge;
    public BaseTextView messageBadgeCount;
    private BaseActivity baseActivity;

    public BottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_bottom_navigation, this, true);
        // The hosting context must be a BaseActivity, or this cast throws. Its fragment manager is
        // used for all navigation.
        baseActivity = (BaseActivity) context;
        homeNavContainer = findViewById(R.id.tab_bottom_homepage);
        homeNavImage = findViewById(R.id.tab_bottom_homepage_image);
        chatNavContainer = findViewById(R.id.tab_bottom_chat);
        chatNavImage = findViewById(R.id.tab_bottom_chat_image);
        contactNavContainer = findViewById(R.id.tab_bottom_contacts);
        contactNavImage = findViewById(R.id.tab_bottom_contacts_image);
        moreNavContainer = findViewById(R.id.tab_bottom_more);
        moreNavImage = findViewById(R.id.tab_bottom_more_image);
        messageBadge = findViewById(R.id.unread_message_count_badge);
        messageBadgeCount = findViewById(R.id.unread_message_count_badge_number);
        // All four tab containers send their taps to onClick below, which tells them apart by view
        // id.
        homeNavContainer.setOnClickListener(this);
        chatNavContainer.setOnClickListener(this);
        contactNavContainer.setOnClickListener(this);
        moreNavContainer.setOnClickListener(this);
    }


    public void onClick(View v) {
        FragmentManager manager = baseActivity.getSupportFragmentManager();
        switch (v.getId()) {
            case R.id.tab_bottom_homepage:
                // A null name with the INCLUSIVE flag pops every back-stack entry, leaving only
                // what was there before the first added entry.
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                setHomePageActive();
                break;
            case R.id.tab_bottom_chat:
                setChatPageActive();
                // The chat tab swaps no fragment here; it only calls the static
                // SecureHomeActivity.getOldMessages.
                SecureHomeActivity.getOldMessages();
                break;
            case R.id.tab_bottom_contacts:
                setContactsPageActive();
                replaceFragment(DirectoryFragment.newInstance(), R.id.home_fragment_container);
                break;
            case R.id.tab_bottom_more:
                setMenuPageActive();
                replaceFragment(MenuFragment.newInstance(), R.id.home_fragment_container);
                break;
        }
    }

    /**
     * Each set*PageActive method sets one icon to its selected drawable and the other three to
     * their plain ones, so exactly one tab looks selected.
     */
    public void setMenuPageActive() {
        chatPageActive = 0;
        moreNavImage.setImageResource(R.drawable.others_selected);
        homeNavImage.setImageResource(R.drawable.main);
        chatNavImage.setImageResource(R.drawable.chat);
        contactNavImage.setImageResource(R.drawable.rehber);
    }

    public void setContactsPageActive() {
        chatPageActive = 0;
        contactNavImage.setImageResource(R.drawable.rehber_selected);
        homeNavImage.setImageResource(R.drawable.main);
        chatNavImage.setImageResource(R.drawable.chat);
        moreNavImage.setImageResource(R.drawable.others);
    }

    public void setChatPageActive() {
        chatPageActive = 1;
        chatNavImage.setImageResource(R.drawable.chat_selected);
        homeNavImage.setImageResource(R.drawable.main);
        contactNavImage.setImageResource(R.drawable.rehber);
        moreNavImage.setImageResource(R.drawable.others);
    }

    public void setHomePageActive() {
        chatPageActive = 0;
        homeNavImage.setImageResource(R.drawable.main_selected);
        chatNavImage.setImageResource(R.drawable.chat);
        contactNavImage.setImageResource(R.drawable.rehber);
        moreNavImage.setImageResource(R.drawable.others);
    }

    public void replaceFragment(Fragment newFragment, int layoutId) {
        // The fragment's class name serves as both its tag and its back-stack entry name, so each
        // fragment class has at most one entry added here.
        final String fqName = newFragment.getClass().getName();
        FragmentManager fragmentManager = baseActivity.getSupportFragmentManager();

        // Flag 0 pops down to the newest entry with this name, leaving it on top. For example, if
        // Contacts is tapped, then More, then Contacts again, the More entry is popped, the call
        // returns true, and no new transaction runs.
        if (!fragmentManager.popBackStackImmediate(fqName, 0)) {
            // A fragment already holding this tag but absent from the back stack blocks the
            // replace, so nothing changes in that case.
            if (fragmentManager.findFragmentByTag(fqName) == null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.replace(layoutId, newFragment, fqName);
                transaction.addToBackStack(fqName);
                transaction.commit();
            }
        }
    }
}
