/*
 * Tests push messages, private chat and the conversation list against a running chat server. The
 * app's own XmppTool connection talks to separate plain Smack connections that act as the other
 * user. Each test starts with an empty private-chat table and closes every connection afterwards,
 * so stored rows and sessions do not carry over between tests. Screens opened by a click are taken
 * with nextStarted and then started from that intent, because Robolectric records started
 * activities instead of launching them. Incoming chat is only checked after waitForChatListener,
 * once the app's connection is authenticated and listening.
 */
package com.la.garage.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.la.garage.AppTest;
import com.la.garage.R;
import com.la.garage.base.BaseApplication;
import com.la.garage.database.entity.PrivateChat;
import com.la.garage.database.op.DbManager;
import com.la.garage.database.op.PrivateChatOperate;
import com.la.garage.model.EventMessageModel;
import com.la.garage.xmpp.XmppTool;
import com.nortavik.entity.UserLoginEntity;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** Push messages, private chat, the conversation list and chat messages received in the background. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTest {
    /**
     * Every plain connection opened by plain(), kept so disconnect() can close them after each
     * test.
     */
    private final List<XMPPConnection> plain = new ArrayList<>();
    private BaseApplication app;

    @Before
    public void clearChats() {
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Clears every stored private chat through the shared DAO session, since the unread counts
        // and history sizes asserted below assume an empty table.
        DbManager.getInstance(app).mDaoSession.getPrivateChatDao().deleteAll();
    }

    @After
    public void disconnect() {
        for (XMPPConnection c : plain) c.disconnect();
        // The app's connection is closed only when a tool exists, since a test may leave xmppTool
        // null.
        if (app.xmppTool != null) app.xmppTool.closeConnection();
    }

    @Test
    public void readPushMessagesInTheMessageCentre() throws Exception {
        login(newUser());
        MainActivity host = myTab();
        // a push arrives (the push SDK's receiver marks it unread and shows a notification)
        EventMessageModel unread = new EventMessageModel();
        unread.setHasRead(false);
        EventBus.getDefault().post(unread);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, new Notification());
        waitFor("message dot", () -> host.findViewById(R.id.iv_message_read).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, tabDot(host));

        // The click only records the started intent, and start then builds the activity from it.
        host.findViewById(R.id.ll_message).performClick();
        MessageCenterActivity a = start(MessageCenterActivity.class, nextStarted(MessageCenterActivity.class));
        ListView list = a.findViewById(R.id.xListView);
        // The backend provides three messages, and the list fills asynchronously, so it is polled.
        waitFor("messages", () -> texts(list, R.id.tv_content).size() == 3);
        assertEquals("Welcome! Add your car to the garage to get started.", texts(list, R.id.tv_content).get(0));
        assertEquals("The app was updated with faster image loading.", texts(list, R.id.tv_content).get(2));
        assertFalse(texts(list, R.id.tv_publish_time).get(0).isEmpty());
        // Notifications are already gone when the centre opens, but the tab dot clears later,
        // hence the wait.
        assertEquals(0, notifications().size());
        waitFor("dots cleared", () -> tabDot(host) == View.GONE);
        assertEquals(View.GONE, host.findViewById(R.id.iv_message_read).getVisibility());
    }

    @Test
    public void chatPrivatelyWithAUser() throws Exception {
        UserLoginEntity me = newUser(), other = newUser();
        String otherId = String.valueOf(other.getUserId()), myId = String.valueOf(me.getUserId());
        XMPPConnection b = plain(other);
        List<String> got = new CopyOnWriteArrayList<>();
        // The other client records the body of every message on any chat opened toward it. The
        // list copies on write because Smack calls listeners on its own thread while the test
        // reads.
        b.getChatManager().addChatListener((chat, local) -> chat.addMessageListener((c, m) -> got.add(m.getBody())));
        login(me);
        // connectXmpp is called after login, so the app's connection exists before the chat screen
        // opens.
        app.connectXmpp();
        waitForChatListener();

        Intent page = new Intent(app, PersonCenterActivity.class);
        page.putExtra("otherUserId", otherId);
        page.putExtra("otherUserName", other.getUserName());
        // The private-chat button on the other user's profile page opens the chat screen.
        click(start(PersonCenterActivity.class, page), R.id.btn_private_chat);
        PrivateChatActivity a = start(PrivateChatActivity.class, nextStarted(PrivateChatActivity.class));
        ListView list = a.findViewById(R.id.listview);

        click(a, R.id.btn_send);
        assertEquals(str(R.string.str_send_content_is_empty), ShadowToast.getTextOfLatestToast());
        type(a, R.id.edit_content, "  Hi, is the car still for sale?  ");
        click(a, R.id.btn_send);
        waitFor("message at the other client", () -> got.size() == 1);
        // The body arrives trimmed, so spaces around the text are removed before sending, and the
        // field is emptied afterwards.
        assertEquals("Hi, is the car still for sale?", got.get(0));
        assertEquals("", text(a.getWindow().getDecorView(), R.id.edit_content));
        // The sent message is also stored locally as the only history row between the two users.
        assertEquals(1, PrivateChatOperate.getHistoryListPrivateChat(app, otherId, myId, 0, 20, 0).size());

        // The reply is addressed to the app user's bare JID, the numeric id at im.example.
        b.getChatManager().createChat(myId + "@im.example", null).sendMessage("Yes, it is.");
        waitFor("reply on screen", () -> texts(list, R.id.tv_chatcontent).size() == 2);
        assertEquals("[Hi, is the car still for sale?, Yes, it is.]", texts(list, R.id.tv_chatcontent).toString());
        // shown right away: stored as read and no notification
        List<PrivateChat> history = PrivateChatOperate.getHistoryListPrivateChat(app, otherId, myId, 0, 20, 0);
        // The reply is element 0, so the history query lists the newest message first.
        assertEquals("Yes, it is.", history.get(0).getPcContent());
        assertEquals(Integer.valueOf(1), history.get(0).getIsRead());
        assertNull(notifications().getNotification(R.string.str_private_chat_message_title));

        // without a chat connection the message is not sent
        app.xmppTool.closeConnection();
        type(a, R.id.edit_content, "Hello?");
        click(a, R.id.btn_send);
        assertEquals(str(R.string.str_send_error), ShadowToast.getTextOfLatestToast());
        // A failed send keeps the typed text in the field and adds no row to the list.
        assertEquals("Hello?", text(a.getWindow().getDecorView(), R.id.edit_content));
        assertEquals(2, texts(list, R.id.tv_chatcontent).size());
    }

    @Test
    public void conversationListShowsUnreadCountsUntilRead() throws Exception {
        UserLoginEntity me = newUser(), b = newUser(), c = newUser();
        String myId = String.valueOf(me.getUserId()), bId = String.valueOf(b.getUserId()), cId = String.valueOf(c.getUserId());
        long now = System.currentTimeMillis();
        // 100 unread messages from c to me, an hour old and 1 ms apart, so c's unread count goes
        // past 99.
        for (int i = 0; i < 100; i++) store(cId, myId, "Part " + i, now - 3600000 + i, 0);
        // My answer to c, marked read and newer than all of c's messages.
        store(myId, cId, "No, thanks", now - 1800000, 1);
        store(myId, bId, "Hello", now - 1200000, 1);
        // Two unread messages from b, the newest about eight minutes old.
        store(bId, myId, "Is the wheel still there?", now - 600000, 0);
        store(bId, myId, "I can pick it up today", now - 500000, 0);
        login(me);

        MainActivity host = myTab();
        host.findViewById(R.id.ll_private_chat).performClick();
        Intent open = nextStarted(PrivateChatManagerActivity.class);
        ListView list = start(PrivateChatManagerActivity.class, open).findViewById(R.id.xListView);
        waitFor("conversations", () -> texts(list, R.id.tv_user_name).size() == 2);
        // b is listed before c because b's latest message (8 minutes old) is newer than c's
        // latest, my "No, thanks" (30 minutes old), which is also what c's row shows.
        assertEquals(b.getUserName(), texts(list, R.id.tv_user_name).get(0));
        assertEquals(c.getUserName(), texts(list, R.id.tv_user_name).get(1));
        assertEquals("No, thanks", texts(list, R.id.tv_content).get(1));
        // b shows its 2 unread messages, while c's 100 unread are capped as 99+.
        assertEquals("2", texts(list, R.id.tv_number).get(0));
        assertEquals("99+", texts(list, R.id.tv_number).get(1));

        // Starting at getHeaderViewsCount skips the header, so this row is b's conversation.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.performClick();
        assertEquals(View.GONE, row.findViewById(R.id.tv_number).getVisibility());
        PrivateChatActivity chat = start(PrivateChatActivity.class, nextStarted(PrivateChatActivity.class));
        List<String> shown = texts(chat.findViewById(R.id.listview), R.id.tv_chatcontent);
        // The chat screen lists b's conversation oldest first, including my own message.
        assertEquals("[Hello, Is the wheel still there?, I can pick it up today]", shown.toString());
        // Opening the conversation marks b's messages read in the store.
        assertEquals(0, PrivateChatOperate.getNotReadListPrivateChat(app, bId, myId).size());

        ListView again = start(PrivateChatManagerActivity.class, open).findViewById(R.id.xListView);
        waitFor("conversations again", () -> texts(again, R.id.tv_user_name).size() == 2);
        // On reopening, only c still has unread messages, and hidden badges are left out by texts,
        // so a single 99+ remains.
        assertEquals("[99+]", texts(again, R.id.tv_number).toString());

        // a chat notification tapped while the list still loads: each conversation once
        ActivityController<PrivateChatManagerActivity> third = Robolectric.buildActivity(PrivateChatManagerActivity.class, open).setup();
        third.newIntent(open);
        ListView once = third.get().findViewById(R.id.xListView);
        // The wait accepts two or more rows, so a duplicate would still end it and then fail the
        // exact count below.
        waitFor("conversations once more", () -> texts(once, R.id.tv_user_name).size() >= 2);
        assertEquals(2, texts(once, R.id.tv_user_name).size());
    }

    @Test
    public void messagesArriveInTheBackgroundAndOfflineAtLogin() throws Exception {
        // The phone is kept because the test logs in again through the login screen with it.
        String phone = newPhone();
        UserLoginEntity me = newUser(phone), other = newUser();
        String myId = String.valueOf(me.getUserId()), otherId = String.valueOf(other.getUserId());
        XMPPConnection b = plain(other);
        login(me);
        MainActivity host = myTab();
        waitForChatListener();

        // live: an empty message is dropped, a real one is stored and notified
        Message empty = new Message(myId + "@im.example", Message.Type.chat);
        empty.setBody("");
        b.sendPacket(empty);
        b.getChatManager().createChat(myId + "@im.example", null).sendMessage("Are you selling the rims?");
        waitFor("live notification", () -> notifications().getNotification(R.string.str_private_chat_message_title) != null);
        assertEquals("[Are you selling the rims?]", contents(PrivateChatOperate.getNotReadListPrivateChat(app, otherId, myId)));
        waitFor("tab dot", () -> tabDot(host) == View.VISIBLE);
        assertEquals(View.VISIBLE, host.findViewById(R.id.iv_private_chat_read).getVisibility());

        // sent while logged out: counted, notified and stored at the next log-in
        click(start(SettingActivity.class, null), R.id.btn_login_out);
        b.getChatManager().createChat(myId + "@im.example", null).sendMessage("I can pay today");
        b.getChatManager().createChat(myId + "@im.example", null).sendMessage("Hello?");
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.edit_login_mobile, phone);
        // The login screen is used with secret1, the password the account made by newUser has.
        type(login, R.id.edit_login_pwd, "secret1");
        click(login, R.id.btn_login);
        waitFor("offline notification", () -> notifications().getNotification(R.string.str_offline_message_title) != null);
        Notification offline = notifications().getNotification(R.string.str_offline_message_title);
        // The offline notification text is the resource string formatted with 2, the number of
        // messages sent while logged out.
        assertEquals(str(R.string.str_offline_message_content, 2), offline.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Three unread rows in send order: the one received live plus the two offline ones.
        waitFor("offline messages stored", () -> PrivateChatOperate.getNotReadListPrivateChat(app, otherId, myId).size() == 3);
        assertEquals("[Are you selling the rims?, I can pay today, Hello?]",
                contents(PrivateChatOperate.getNotReadListPrivateChat(app, otherId, myId)));

        // the notification opens the conversation list, which clears notifications and dots
        Intent open = shadowOf(offline.contentIntent).getSavedIntent();
        assertEquals(PrivateChatManagerActivity.class.getName(), open.getComponent().getClassName());
        ListView list = start(PrivateChatManagerActivity.class, open).findViewById(R.id.xListView);
        // Notifications are cleared as soon as the list starts, while the dots clear later and are
        // polled.
        assertEquals(0, notifications().size());
        waitFor("dots cleared", () -> tabDot(host) == View.GONE);
        assertEquals(View.GONE, host.findViewById(R.id.iv_private_chat_read).getVisibility());
        waitFor("conversation", () -> texts(list, R.id.tv_number).size() == 1);
        // The single conversation counts all three unread messages.
        assertEquals("3", texts(list, R.id.tv_number).get(0));
    }

    @Test
    public void chatConnectsAgainAfterAFailedConnection() throws Exception {
        UserLoginEntity me = newUser(), other = newUser();
        String myId = login(me);
        // the chat server can't be reached when a chat opens: sending shows the error
        app.xmppTool = new XmppTool() {
            @Override
            public synchronized XMPPConnection getConnection() { return null; }
        };
        Intent open = new Intent(app, PrivateChatActivity.class);
        open.putExtra("otherUserId", String.valueOf(other.getUserId()));
        PrivateChatActivity a = start(PrivateChatActivity.class, open);
        // Two seconds of looper time let the screen's start-up work run before the send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        type(a, R.id.edit_content, "Hello?");
        click(a, R.id.btn_send);
        assertEquals(str(R.string.str_send_error), ShadowToast.getTextOfLatestToast());

        // the chat server refuses the login once: the next start of the app logs in to chat
        XMPPConnection mine = plain(me);
        // Changing the app user's chat password from a plain connection makes the app's next chat
        // login fail.
        mine.getAccountManager().changePassword("refused");
        try {
            // xmppTool is cleared so connectXmpp starts with no tool at all.
            app.xmppTool = null;
            app.connectXmpp();
            // Joins, for up to 15 s each, every running thread whose class is nested in
            // BaseApplication (name containing $), so the refused attempt has ended before the
            // password is restored.
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (t.getClass().getName().startsWith(BaseApplication.class.getName() + "$")) t.join(15000);
        } finally {
            // Restores the password the app and plain() both log in with, "nortavik" followed by
            // the user id, even if the wait throws.
            mine.getAccountManager().changePassword("nortavik" + myId);
        }
        // A fresh start of MainActivity must bring chat back to a listening connection, so one
        // refused login does not stop later attempts.
        start(MainActivity.class, null);
        waitForChatListener();
    }

    /** Starts the main screen and opens the "My" tab. */
    private MainActivity myTab() {
        MainActivity main = start(MainActivity.class, null);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // The My tab's content appears only after the switch, so the test waits for its message
        // entry to exist.
        waitFor("my tab", () -> main.findViewById(R.id.ll_message) != null);
        return main;
    }

    private static int tabDot(MainActivity main) {
        TabHost host = main.findViewById(android.R.id.tabhost);
        // The unread dot sits on the fifth tab's view in the tab widget.
        return host.getTabWidget().getChildAt(4).findViewById(R.id.iv_tab_read).getVisibility();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Takes the next intent Robolectric recorded as started and fails if it targets another
     * activity. Each call uses up one recorded intent.
     */
    private Intent nextStarted(Class<? extends Activity> type) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The texts of one view id in every list row, as the list draws them (visible rows only). */
    private static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        ListAdapter ad = list.getAdapter();
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            TextView t = ad.getView(i, null, list).findViewById(id);
            if (t != null && t.getVisibility() == View.VISIBLE) out.add(t.getText().toString());
        }
        return out;
    }

    private static String contents(List<PrivateChat> rows) {
        List<String> out = new ArrayList<>();
        for (PrivateChat pc : rows) out.add(pc.getPcContent());
        // Joins the contents in list order, e.g. "[a, b]", so a whole sequence can be compared
        // with one string.
        return out.toString();
    }

    private void store(String from, String to, String text, long time, int read) {
        // A null first argument leaves the id unset. The read flag is 1 for read and 0 for unread,
        // as the tests above use it.
        PrivateChatOperate.addOrReplacePrivateChat(app, new PrivateChat(null, from, to, text, new Date(time), read));
    }

    /** Waits until the app's chat connection listens for incoming chats (after its offline fetch). */
    private void waitForChatListener() {
        // All three must hold: a connection exists, it is authenticated, and at least one chat
        // listener is registered.
        waitFor("chat listener", () -> app.xmppTool != null && app.xmppTool.getConnection() != null
                && app.xmppTool.getConnection().isAuthenticated()
                && !app.xmppTool.getConnection().getChatManager().getChatListeners().isEmpty());
    }

    private XMPPConnection plain(UserLoginEntity u) throws Exception {
        ConnectionConfiguration cfg = new ConnectionConfiguration(System.getProperty("garage.xmpp.host", "127.0.0.1"), 5222, "im.example");
        // With security disabled the connection never negotiates TLS.
        cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection c = new XMPPConnection(cfg);
        c.connect();
        // The connection is added to the list before login, so disconnect() still closes it if the
        // login throws.
        plain.add(c);
        // The username is the numeric user id and the password is "nortavik" plus that id, e.g.
        // user 42 logs in as 42 with nortavik42.
        c.login(String.valueOf(u.getUserId()), "nortavik" + u.getUserId());
        return c;
    }
}
