/*
 * Exercises MainActivity and the shared HTTP client under Robolectric. It covers restoring a
 * session at launch, unread dots driven by EventBus events, the two-press Back exit, a non-JSON
 * answer with status 200, and paging of the news feed. After each UI action or event post the main
 * looper is idled, so queued UI updates have run before the assertions look at views.
 */
package com.la.garage.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;
import backend.NewsSeed;
import cn.jpush.android.api.JPushInterface;
import com.la.garage.AppTest;
import com.la.garage.R;
import com.la.garage.base.BaseApplication;
import com.la.garage.http.base.BaseHttpClient;
import com.la.garage.http.base.BaseHttpResponseHandler;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.CommonJson;
import com.la.garage.keeper.Keeper;
import com.la.garage.model.EventMessageModel;
import com.la.garage.model.EventPrivateChatMessageModel;
import com.la.garage.widget.refresh.listview.XListView;
import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpServer;
import com.nortavik.entity.InformationEntity;
import de.greenrobot.event.EventBus;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    private static TabWidget tabs(MainActivity a) {
        return ((TabHost) a.findViewById(android.R.id.tabhost)).getTabWidget();
    }

    /**
     * Index 4 is the fifth tab, the My tab. Idling the main looper lets the tab switch and its
     * layout run before the caller looks for its views.
     */
    private static void showMyTab(MainActivity a) {
        tabs(a).getChildTabViewAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int shown(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void launchRestoresSession() {
        Context c = RuntimeEnvironment.getApplication();
        BaseApplication app = (BaseApplication) c;
        // a stored session whose user has no chat account: chat cannot sign in, the start goes on
        String id = String.valueOf(800000 + System.nanoTime() % 100000);
        // Only user_id and user_name are stored, and that is enough for the launch to treat the
        // user as logged in.
        Keeper.setKeyValue(c, "user_id", id);
        Keeper.setKeyValue(c, "user_name", "Restored driver");
        MainActivity a = start(MainActivity.class, null);
        // The push alias is set to the restored user id.
        assertEquals(id, JPushInterface.getAlias());
        TabWidget tabs = tabs(a);
        assertEquals(5, tabs.getTabCount());
        // Each of the five tabs must have an icon drawable.
        for (int i = 0; i < 5; i++)
            assertNotNull(((ImageView) tabs.getChildTabViewAt(i).findViewById(R.id.tab)).getDrawable());
        // Adverts load in the background into the application's shared list, so the test waits for
        // all three.
        waitFor("adverts", () -> app.listAdvert.size() == 3);
        assertEquals("Half-price car service this month", app.listAdvert.get(0).getAdvertTitle());

        showMyTab(a);
        View root = a.getWindow().getDecorView();
        assertEquals(View.VISIBLE, shown(root, R.id.ll_has_login));
        assertEquals(View.GONE, shown(root, R.id.tv_not_login));
        assertEquals("Restored driver", text(root, R.id.tv_login_name));

        // unread dots follow the events as the push and chat code post them
        View dot = tabs.getChildTabViewAt(4).findViewById(R.id.iv_tab_read);
        assertEquals(View.GONE, dot.getVisibility());
        // A fresh EventMessageModel lights both the tab dot and the message-centre dot.
        EventBus.getDefault().post(new EventMessageModel());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals(View.VISIBLE, shown(root, R.id.iv_message_read));
        // The same event object is posted twice with hasRead flipped, so the dot follows the
        // latest flag and not just the arrival of an event.
        EventPrivateChatMessageModel chat = new EventPrivateChatMessageModel();
        chat.setHasRead(true);
        EventBus.getDefault().post(chat);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals(View.GONE, shown(root, R.id.iv_private_chat_read));
        chat.setHasRead(false);
        EventBus.getDefault().post(chat);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals(View.VISIBLE, shown(root, R.id.iv_private_chat_read));
        assertFalse(a.isFinishing());
    }

    @Test
    public void anErrorPageWithStatus200ReachesTheFailurePath() throws Exception {
        // The body is HTML, not the CommonJson the handler is told to parse, and the test requires
        // onFailure even though the status is 200.
        HttpServer page = answering("<html>Bad gateway</html>");
        // A one-slot array lets the anonymous listener record which callback ran. The test then
        // polls that slot.
        String[] got = new String[1];
        BaseHttpClient.post("http://127.0.0.1:" + page.getAddress().getPort() + "/", new RequestParams(),
                new BaseHttpResponseHandler(RuntimeEnvironment.getApplication(), new BaseHttpResponseListenerInterface() {
                    public void onSuccess(Object msg) { got[0] = "success"; }
                    public void onFailure(Object msg) { got[0] = "failure"; }
                }, CommonJson.class));
        waitFor("an answer", () -> got[0] != null);
        // The page server is stopped only after an answer has arrived.
        page.stop(0);
        assertEquals("failure", got[0]);
    }

    @Test
    public void backTwiceExits() {
        MainActivity a = start(MainActivity.class, null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.dispatchKeyEvent(back);
        assertEquals(str(R.string.str_repeat_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // more than 2 s later (the app reads the wall clock) the next Back only warns again
        try { Thread.sleep(2100); } catch (InterruptedException e) { throw new RuntimeException(e); }
        a.dispatchKeyEvent(back);
        // A second toast means the slow press restarted the two-second window instead of exiting.
        // The third press falls inside that window and finishes the activity.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());
        a.dispatchKeyEvent(back);
        assertTrue(a.isFinishing());
    }

    /**
     * Unwraps the HeaderViewListAdapter so header and footer rows are skipped and only feed
     * entries are counted.
     */
    private static List<String> titles(XListView list) {
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++)
            out.add(((InformationEntity) rows.getItem(i)).getInformationTitle());
        return out;
    }

    @Test
    public void newsFeedListsNewestFirstAndLoadsNextPage() {
        // 13 items are seeded, more than one page of 10, so a second page exists.
        NewsSeed.fill(server, 13);
        List<String> all = NewsSeed.titles(server);
        MainActivity a = start(MainActivity.class, null);
        XListView list = a.findViewById(R.id.xListView);
        waitFor("first page", () -> titles(list).size() == 10);
        assertEquals(all.subList(0, 10), titles(list));
        // row 0 is the big header row with the newest title
        View firstRow = list.getChildAt(1);
        assertEquals(all.get(0), text(firstRow, R.id.tv_first_title));

        // the footer (shown after a full page) loads the next page
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        // With 13 seeded, min(13, 20) = 13, so the second page adds the three remaining items.
        waitFor("next page", () -> titles(list).size() == Math.min(all.size(), 20));
        assertEquals(all.subList(0, Math.min(all.size(), 20)), titles(list));
        if (all.size() < 20) {
            // a short page turns load-more off
            list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
            // Twenty rounds, each moving the looper clock 150 ms and sleeping 50 ms of real time,
            // give any stray load the chance to add rows before the count is checked.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
                try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
            }
            assertEquals(all.size(), titles(list).size());
        }
    }
}
