/*
 * Robolectric tests that drive user 1's chat screens in the home activity while other users talk
 * to the same server through SignalR hub clients over long polling. Before each test the server
 * starts and user 1 signs in. Tests then seed messages by invoking SendPrivateMessage from
 * colleague clients, and only afterwards call open() so the activity starts with those messages
 * already stored. Assertions read the UI through helpers that flatten views into strings: chat
 * rows, directory names, message bubbles, the badge count and toolbar texts, each located through
 * the fragment shown in the home container. Messages pushed to colleague clients land in the
 * received queue, which a test polls; teardown closes the activity, each colleague connection and
 * the server, in that order.
 */
package cyriro.com.tr.vwsatis.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;
import com.microsoft.signalr.TransportEnum;

import cyriro.com.tr.vwsatis.Harness;
import cyriro.com.tr.vwsatis.chat.fragment.ChatDirectoryFragment;
import cyriro.com.tr.vwsatis.chat.fragment.ChatFragment;
import cyriro.com.tr.vwsatis.chat.fragment.ConversationFragment;
import cyriro.com.tr.vwsatis.chat.models.ConversationInfo;
import cyriro.com.tr.vwsatis.chat.models.ConversationInfos;
import cyriro.com.tr.vwsatis.home.activity.SecureHomeActivity;
import cyriro.com.tr.vwsatis.profile.fragment.OthersProfileFragment;
import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.recyclerview.BottomNavigation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

/**
 * Ayşe (user 1) chats in the app with colleagues who use plain hub clients on the same stand-in
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Started fresh for each test in signIn and stopped in stop, so no state carries between
     * tests.
     */
    private StandInServer server;
    /**
     * Stays null when a test fails before open() runs, which is why stop checks it before
     * destroying.
     */
    private ActivityController<SecureHomeActivity> controller;
    private SecureHomeActivity activity;
    /**
     * Every client made by colleague() is kept here so stop can close each one.
     */
    private final List<HubConnection> colleagues = new ArrayList<>();
    /**
     * Filled by hub callbacks on a connection thread; a blocking queue lets a test wait for a push
     * with poll and a timeout.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    @Before
    public void signIn() throws Exception {
        // Harness.start takes a seed; null is passed here, while ContentTest passes JSON strings.
        server = Harness.start(null);
        Harness.signIn(1);
    }

    /**
     * Starts the app after the colleagues' first messages: they are stored, not pushed, so no
     * push redraws the chat list while a test looks at it.
     */
    private void open() {
        // setup() drives the activity through create, start and resume, so its views exist on
        // return.
        controller = Robolectric.buildActivity(SecureHomeActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        if (controller != null) {
            // The activity goes first, so it is torn down before the connections and server it
            // talks to are stopped.
            controller.destroy();
        }
        for (HubConnection colleague : colleagues) {
            // Each stop waits at most 5 seconds for the connection to close.
            colleague.stop().blockingAwait(5, TimeUnit.SECONDS);
        }
        server.stop();
    }

    @Test
    public void chatListShowsConversationsAndOpensOne() throws Exception {
        // Sent before open(), so the message is stored on the server and read by the chat list
        // when it loads.
        send(colleague(2), 1, "Merhaba Ayşe");
        open();
        activity.findViewById(R.id.tab_bottom_chat).performClick();
        // A row reads "full name: last message", with " (unread)" added while the row's badge is
        // visible.
        assertTrue(Harness.idleUntil(() -> chatRows().equals(Arrays.asList("Mehmet Demir: Merhaba Ayşe (unread)"))));
        TextView date = list().getChildAt(0).findViewById(R.id.chat_last_message_date);
        // The date must be two-digit day and month, a four-digit year, then hours and minutes, for
        // example "20/05/2024 14:30".
        assertTrue(date.getText().toString().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));

        // Tapping the row opens the conversation in the home container.
        list().getChildAt(0).performClick();
        assertTrue(Harness.idleUntil(() -> bubbles().equals(Arrays.asList("< Merhaba Ayşe"))));
        // Only the colleague's name is shown in the toolbar; empty or hidden texts are filtered
        // out by toolbarTexts.
        assertEquals(Arrays.asList("Mehmet Demir"), toolbarTexts());
    }

    @Test
    public void conversationWithColleagueWithoutPhotoOpensAndCloses() throws Exception {
        send(colleague(5), 1, "Merhaba");
        open();
        // openConversation switches to the chat tab itself before tapping the row.
        openConversation(0);
        assertTrue(Harness.idleUntil(() -> bubbles().equals(Arrays.asList("< Merhaba"))));
        // Back must return to the chat list, and the row has lost its unread mark because the
        // conversation was opened.
        activity.onBackPressed();
        assertTrue(Harness.idleUntil(() -> chatRows().equals(Arrays.asList("Elif Şahin: Merhaba"))));
    }

    @Test
    public void chatListLeavesOutOwnEntry() throws Exception {
        // A second connection for user 1 itself, so this message goes to the own account and must
        // not appear as a row.
        send(colleague(1), 1, "Kendime not");
        send(colleague(2), 1, "Merhaba");
        open();
        activity.findViewById(R.id.tab_bottom_chat).performClick();
        assertTrue(Harness.idleUntil(() -> chatRows().equals(Arrays.asList("Mehmet Demir: Merhaba (unread)"))));
    }

    @Test
    public void chatListSearchesByName() throws Exception {
        send(colleague(1), 1, "Kendime not");
        send(colleague(2), 1, "Merhaba");
        send(colleague(3), 1, "Günaydın");
        open();
        activity.findViewById(R.id.tab_bottom_chat).performClick();
        // The list is drawn from a first answer with the own entry, then again without it from a
        // second, last one that would drop a filter typed in before it.
        assertTrue(Harness.idleUntil(() -> chatRows().size() == 2));
        ((SearchView) activity.findViewById(R.id.chat_search)).setQuery("zEy", false);
        assertTrue(Harness.idleUntil(() -> chatRows().equals(Arrays.asList("Zeynep Kaya: Günaydın (unread)"))));
    }

    @Test
    public void chatListShowsAgainAfterActivityIsRecreated() throws Exception {
        send(colleague(2), 1, "Merhaba Ayşe");
        open();
        activity.findViewById(R.id.tab_bottom_chat).performClick();
        assertTrue(Harness.idleUntil(() -> chatRows().size() == 1));
        // recreate() destroys the old activity and builds a new one, so the field must point to
        // the new instance.
        activity = controller.recreate().get();
        activity.findViewById(R.id.tab_bottom_chat).performClick();
        assertTrue(Harness.idleUntil(() -> chatRows().equals(Arrays.asList("Mehmet Demir: Merhaba Ayşe (unread)"))));
    }

    @Test
    public void conversationIsRestoredInANewProcess() throws Exception {
        send(colleague(2), 1, "Selam");
        open();
        openConversation(0);
        assertTrue(Harness.idleUntil(() -> bubbles().size() == 1));
        Bundle state = new Bundle();
        // Saves the state and tears the activity down the way the system does before a process is
        // killed.
        controller.saveInstanceState(state).pause().stop().destroy();
        // A new process starts with empty static fields.
        for (String name : new String[] {"conversationMessages", "pictureUrl", "conversationNameText"}) {
            Field field = ConversationFragment.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Reset as well, so the assertion below proves the id came back from the saved state.
        SecureHomeActivity.privateMessageConversationId = 0;
        // setup(state) passes the saved Bundle into creation, as a restarted process would receive
        // it.
        controller = Robolectric.buildActivity(SecureHomeActivity.class).setup(state);
        activity = controller.get();
        assertTrue(Harness.idleUntil(() -> bubbles().equals(Arrays.asList("< Selam"))));
        assertEquals(Arrays.asList("Mehmet Demir"), toolbarTexts());
        // The restored conversation id equals the colleague's user id, 2.
        assertEquals(2, SecureHomeActivity.privateMessageConversationId);
    }

    @Test
    public void newChatListsColleaguesAndOpensConversation() throws Exception {
        open();
        // newChatConversation is a static view on the activity that opens the directory.
        SecureHomeActivity.newChatConversation.performClick();
        // directoryRows reads the adapter, so off-screen rows count too; user 1 is not listed.
        assertTrue(Harness.idleUntil(() -> directoryRows().equals(Arrays.asList("Mehmet Demir", "Zeynep Kaya", "Can Öztürk", "Elif Şahin"))));
        // The second directory row, user 3, as the id asserted below shows.
        list().getChildAt(1).performClick();
        assertTrue(Harness.idleUntil(() -> shown() instanceof ConversationFragment && shown().isResumed()));
        assertEquals("Zeynep Kaya", ((TextView) activity.findViewById(R.id.main_toolbar_title)).getText().toString());
        assertEquals(3, SecureHomeActivity.privateMessageConversationId);
        // A conversation with no messages yet shows no bubbles.
        assertEquals(Arrays.asList(), bubbles());
    }

    @Test
    public void conversationGoesBothWays() throws Exception {
        HubConnection mehmet = colleague(2);
        send(mehmet, 1, "Selam");
        open();
        openConversation(0);
        assertTrue(Harness.idleUntil(() -> bubbles().equals(Arrays.asList("< Selam"))));

        // The messaging fragment is looked up through the framework fragment manager, not the
        // support one; bubbles() does the same.
        View messaging = activity.getFragmentManager().findFragmentById(R.id.messaging_fragment).getView();
        ((EditText) find(messaging, EditText.class).get(0)).setText("Nasılsın?");
        find(messaging, Button.class).get(0).performClick();
        // The colleague's handler formats pushes as "sender id: text"; poll returns null after 5
        // seconds, which fails this check.
        assertEquals("1: Nasılsın?", received.poll(5, TimeUnit.SECONDS));

        send(mehmet, 1, "İyiyim");
        assertTrue(Harness.idleUntil(() -> bubbles().equals(Arrays.asList("< Selam", "> Nasılsın?", "< İyiyim"))));
        // Asks the server for user 2's side of the conversation with user 1.
        ConversationInfos his = mehmet.invoke(ConversationInfos.class, "GetConversationInfos", 1).blockingGet();
        List<String> hisSide = new ArrayList<>();
        for (ConversationInfo info : his.getConversationInfos()) {
            hisSide.add(info.getMessageType() + " " + info.getMessage());
        }
        // From the invoking user's side, type 1 marks the messages that user sent and type 2 the
        // other side's, in send order.
        assertEquals(Arrays.asList("1 Selam", "2 Nasılsın?", "1 İyiyim"), hisSide);
        // The reply arrived in the open conversation, so the bottom bar's unread badge stays
        // hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.unread_message_count_badge).getVisibility());
    }

    @Test
    public void messageFromAnotherUserRaisesBadgeInsteadOfEnteringConversation() throws Exception {
        send(colleague(2), 1, "Selam");
        open();
        // A message counts on the bottom bar badge before any conversation is opened.
        assertTrue(Harness.idleUntil(() -> badge().equals("1")));
        openConversation(0);
        assertTrue(Harness.idleUntil(() -> bubbles().size() == 1));
        HubConnection zeynep = colleague(3);
        send(zeynep, 1, "Toplantı kaçta?");
        send(zeynep, 1, "Cevap bekliyorum");
        // The badge went back to empty when conversation 2 was opened, and now counts each of user
        // 3's two messages, reaching "2".
        assertTrue(Harness.idleUntil(() -> badge().equals("2")));
        // Messages from another user do not enter the open conversation.
        assertEquals(Arrays.asList("< Selam"), bubbles());
    }

    @Test
    public void comingBackFromProfileRefreshesConversationAndClearsBadge() throws Exception {
        HubConnection mehmet = colleague(2);
        send(mehmet, 1, "Selam");
        open();
        openConversation(0);
        // Opening the conversation also clears the badge.
        assertTrue(Harness.idleUntil(() -> bubbles().size() == 1 && badge().isEmpty()));

        // The toolbar's profile picture opens the colleague's profile page.
        SecureHomeActivity.toolbarOtherProfilePic.performClick();
        assertTrue(Harness.idleUntil(() -> shown() instanceof OthersProfileFragment));
        send(mehmet, 1, "Profilime baktın mı?");
        // While the profile covers the conversation, the colleague's new message counts as unread.
        assertTrue(Harness.idleUntil(() -> badge().equals("1")));

        activity.onBackPressed();
        // Back reloads the conversation with the new message and clears the badge again.
        assertTrue(Harness.idleUntil(() -> bubbles().equals(Arrays.asList("< Selam", "< Profilime baktın mı?")) && badge().isEmpty()));
    }

    /** A colleague's plain hub client; what it is pushed goes to received as "from: message". */
    private HubConnection colleague(int userId) {
        // Each client authenticates with a token the server issues for the given user id and uses
        // long polling.
        HubConnection connection = HubConnectionBuilder.create(server.hubUrl())
                .withTransport(TransportEnum.LONG_POLLING)
                .withHeader("Authorization", "Bearer " + server.issueToken(userId))
                .build();
        // The date argument is received but not recorded; only sender id and text go to the queue.
        connection.on("ReceivePrivateMessage", (Integer from, String message, String date) -> received.add(from + ": " + message), Integer.class, String.class, String.class);
        // Waits up to 5 seconds for the connection to start before the test sends anything through
        // it.
        connection.start().blockingAwait(5, TimeUnit.SECONDS);
        colleagues.add(connection);
        return connection;
    }

    private static void send(HubConnection connection, int toUserId, String message) {
        // The invocation has no result type, so it completes empty; waiting on it makes sure the
        // server handled the message before the test continues.
        connection.invoke("SendPrivateMessage", toUserId, message).blockingAwait(5, TimeUnit.SECONDS);
    }

    /** Opens the chat list and its row at index. */
    private void openConversation(int index) throws InterruptedException {
        activity.findViewById(R.id.tab_bottom_chat).performClick();
        // Waits until the list has a row at the index before tapping it.
        assertTrue(Harness.idleUntil(() -> chatRows().size() > index));
        list().getChildAt(index).performClick();
        // Waits until the conversation fragment is resumed, so its views and messaging fragment
        // exist.
        assertTrue(Harness.idleUntil(() -> shown() instanceof ConversationFragment && shown().isResumed()));
    }

    private Fragment shown() {
        // The page currently in the home container, from the support fragment manager.
        return activity.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container);
    }

    private RecyclerView list() {
        // The first RecyclerView anywhere in the shown page's view tree.
        return find(shown().getView(), RecyclerView.class).get(0);
    }

    /** The chat list as "name: last message", with " (unread)" when its mark shows. */
    private List<String> chatRows() {
        List<String> rows = new ArrayList<>();
        // Returns an empty list while another page is shown or the view is not built yet, so
        // idleUntil keeps waiting; only attached, on-screen rows are read.
        if (shown() instanceof ChatFragment && shown().getView() != null) {
            for (int i = 0; i < list().getChildCount(); i++) {
                View row = list().getChildAt(i);
                rows.add(((TextView) row.findViewById(R.id.chat_fullname)).getText() + ": " + ((TextView) row.findViewById(R.id.chat_last_message)).getText()
                        + (row.findViewById(R.id.chat_message_badge).getVisibility() == View.VISIBLE ? " (unread)" : ""));
            }
        }
        return rows;
    }

    /** All the directory's names, including rows scrolled out of sight. */
    private List<String> directoryRows() {
        List<String> rows = new ArrayList<>();
        // The adapter is null until the directory's answer arrives.
        if (shown() instanceof ChatDirectoryFragment && shown().getView() != null && list().getAdapter() != null) {
            // Casting to ContactsAdapter gives access to every item, including rows scrolled out
            // of sight.
            ChatDirectoryFragment.ContactsAdapter adapter = (ChatDirectoryFragment.ContactsAdapter) list().getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                rows.add(adapter.getItem(i).getFullName());
            }
        }
        return rows;
    }

    /** The open conversation's messages: "< text" for the colleague's, "> text" for Ayşe's (right-aligned). */
    private List<String> bubbles() {
        List<String> bubbles = new ArrayList<>();
        if (shown() instanceof ConversationFragment && activity.getFragmentManager().findFragmentById(R.id.messaging_fragment) != null) {
            for (TextView bubble : find(activity.getFragmentManager().findFragmentById(R.id.messaging_fragment).getView(), TextView.class)) {
                // EditText and Button extend TextView, so the input and send button are skipped
                // here.
                if (!(bubble instanceof EditText) && !(bubble instanceof Button)) {
                    // A bubble laid out with END gravity is one of user 1's own messages.
                    boolean own = ((LinearLayout.LayoutParams) bubble.getLayoutParams()).gravity == Gravity.END;
                    bubbles.add((own ? "> " : "< ") + bubble.getText());
                }
            }
        }
        return bubbles;
    }

    /** The bottom bar's unread count, or "" while its badge is hidden. */
    private String badge() {
        BottomNavigation navigation = activity.findViewById(R.id.bottom_navigation);
        // The count text is read only while the badge is visible, so a stale count behind a hidden
        // badge reads as "".
        return navigation.messageBadge.getVisibility() == View.VISIBLE ? navigation.messageBadgeCount.getText().toString() : "";
    }

    /** The texts the toolbar shows. */
    private List<String> toolbarTexts() {
        List<String> texts = new ArrayList<>();
        for (TextView text : find(activity.findViewById(R.id.toolbar), TextView.class)) {
            // Hidden or empty TextViews are skipped, so only visible titles remain.
            if (text.isShown() && text.getText().length() > 0) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /**
     * A depth-first walk that adds a parent before its children, so get(0) is the first match in
     * that order.
     */
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
