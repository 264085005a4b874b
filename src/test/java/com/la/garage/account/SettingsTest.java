/*
 * Covers the settings screen reached from the My tab: logging out, clearing the image cache, and
 * sending feedback from the about screen. Each test checks both the screens and, for feedback, the
 * advice the backend stored.
 */
package com.la.garage.account;

import static org.junit.Assert.*;

import android.view.View;
import com.la.garage.R;
import com.la.garage.activity.AbountActivity;
import com.la.garage.activity.FeekBackActivity;
import com.la.garage.activity.LoginActivity;
import com.la.garage.activity.MainActivity;
import com.la.garage.activity.SettingActivity;
import com.la.garage.keeper.Keeper;
import com.la.garage.util.StorageUtil;
import java.io.File;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AccountTest {

    /**
     * Opens settings by clicking its entry on the My tab, as a user does, and returns the activity
     * that was started.
     */
    private static SettingActivity settings(MainActivity main) {
        click(main, R.id.ll_setup);
        return follow(main, SettingActivity.class);
    }

    @Test
    public void logOut() {
        loggedInUser(newPhone());
        MainActivity main = myTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_has_login).getVisibility());
        SettingActivity s = settings(main);
        click(s, R.id.btn_login_out);
        assertTrue(s.isFinishing());
        assertFalse(Keeper.isLogin(s));
        // Logging out leaves the stored phone as an empty string.
        assertEquals("", Keeper.getKeyValue(s, "user_phone"));
        // The My tab switches back later, so it is polled before the logged-in layout is checked.
        waitFor("the My tab logged out", () -> main.findViewById(R.id.tv_not_login).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.ll_has_login).getVisibility());
    }

    @Test
    public void clearImageCache() throws Exception {
        SettingActivity s = settings(myTab());
        // A file placed in the app's project cache directory, which clearing the cache must
        // delete.
        File cached = new File(StorageUtil.getProjectCacheDirPath(s), "cached.png");
        assertTrue(cached.createNewFile());
        click(s, R.id.ll_clear_cache);
        // The file is gone right after the click while the progress bar still shows, so deletion
        // happens before the success toast hides the bar.
        assertFalse(cached.exists());
        assertEquals(View.VISIBLE, s.findViewById(R.id.progressBar).getVisibility());
        waitForToast(str(R.string.str_clear_cache_success));
        assertEquals(View.GONE, s.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void sendFeedback() {
        String id = loggedInUser(newPhone());
        SettingActivity s = settings(myTab());
        click(s, R.id.setting_about_us);
        AbountActivity about = follow(s, AbountActivity.class);
        click(about, R.id.setting_feedback);
        FeekBackActivity f = follow(about, FeekBackActivity.class);
        // The nanoTime suffix makes the text unique, so the advice can be told apart from rows
        // left by other tests.
        String content = "Please add dark mode " + System.nanoTime();
        type(f, R.id.edit_content, content);
        type(f, R.id.edit_contact_way, "me@example.com");
        click(f, R.id.btn_submit);
        assertEquals(View.VISIBLE, f.findViewById(R.id.progressBar).getVisibility());
        waitFor("feedback sent", f::isFinishing);
        List<Map<String, Object>> advices = stored(server, "advices");
        Map<String, Object> last;
        // The newest advice is the last element, read under the server's lock because the backend
        // adds to the same list.
        synchronized (server) { last = advices.get(advices.size() - 1); }
        assertEquals(content, last.get("content"));
        assertEquals("me@example.com", last.get("phone"));
        // The backend keeps userId as an Integer, so the string id is converted before comparing.
        assertEquals(Integer.valueOf(id), last.get("userId"));
    }

    @Test
    public void feedbackNeedsLoginAndContent() {
        // Without a login, the about entry opens the login screen instead.
        SettingActivity s = settings(myTab());
        click(s, R.id.setting_about_us);
        follow(s, LoginActivity.class);

        loggedInUser(newPhone());
        FeekBackActivity f = start(FeekBackActivity.class, null);
        // Content of only spaces counts as empty. The hint toast shows, focus returns to the
        // content field, no progress bar appears and the screen stays.
        type(f, R.id.edit_content, "   ");
        type(f, R.id.edit_contact_way, "me@example.com");
        assertEquals(str(R.string.str_feedback_content_hint), toastOn(f, R.id.btn_submit));
        assertTrue(f.findViewById(R.id.edit_content).isFocused());
        assertNotEquals(View.VISIBLE, f.findViewById(R.id.progressBar).getVisibility());
        assertFalse(f.isFinishing());
    }
}
