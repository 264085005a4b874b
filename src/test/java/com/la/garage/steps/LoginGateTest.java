/*
 * Checks the login gate from the My tab of MainActivity and from settings: both send a guest to
 * LoginActivity, and the same screens let the user through after a real login. next takes one
 * intent from the shadow's queue of started activities, so each call checks only the latest click.
 */
package com.la.garage.steps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import com.la.garage.AppTest;
import com.la.garage.R;
import com.la.garage.activity.AbountActivity;
import com.la.garage.activity.LoginActivity;
import com.la.garage.activity.MainActivity;
import com.la.garage.activity.PersonInfoActivity;
import com.la.garage.activity.SettingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login gate, in a fragment (the "My" tab) and in an activity (settings), before and after logging in. */
@RunWith(RobolectricTestRunner.class)
public class LoginGateTest extends AppTest {

    private static String next(Activity a) {
        // Fails with an exception if the click started nothing.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void gateOpensLoginUntilTheUserLogsIn() throws Exception {
        String phone = newPhone();
        // The user exists but is not logged in yet.
        newUser(phone);
        MainActivity main = start(MainActivity.class, null);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_not_login).getVisibility());
        click(main, R.id.tv_not_login);
        assertEquals(LoginActivity.class.getName(), next(main));
        click(main, R.id.ll_personal_info);
        assertEquals(LoginActivity.class.getName(), next(main));
        click(main, R.id.ll_setup);
        // Settings itself is not gated and opens directly.
        SettingActivity settings = follow(main, SettingActivity.class);
        click(settings, R.id.setting_about_us);
        // follow enters the login screen so the login below runs in a live activity.
        LoginActivity login = follow(settings, LoginActivity.class);

        type(login, R.id.edit_login_mobile, phone);
        type(login, R.id.edit_login_pwd, "secret1");
        click(login, R.id.btn_login);
        // Login answers asynchronously; the success toast marks it done, after which the login
        // screen finishes.
        waitForToast(str(R.string.str_login_success));
        assertTrue(login.isFinishing());
        // The same settings and main instances now pass, so the gate checks login state at click
        // time.
        click(settings, R.id.setting_about_us);
        assertEquals(AbountActivity.class.getName(), next(settings));
        click(main, R.id.ll_personal_info);
        assertEquals(PersonInfoActivity.class.getName(), next(main));
    }
}
