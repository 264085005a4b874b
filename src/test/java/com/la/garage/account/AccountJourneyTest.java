/*
 * Takes one phone number through the whole account cycle in a single test, driving the screens by
 * view id and reading the replacement's state through the AccountTest helpers. Requests complete
 * asynchronously, so each step waits for a visible effect before the next one starts: a finishing
 * activity, a toast, a stored profile field or a new code in the SMS map. The same LoginActivity
 * is reused across steps, because registering and setting a password finish their own screens and
 * return to it. The chat check confirms that logging in also authenticates the chat connection
 * under the user id.
 */
package com.la.garage.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import com.la.garage.R;
import com.la.garage.activity.ForgetPwdActivity;
import com.la.garage.activity.LoginActivity;
import com.la.garage.activity.MainActivity;
import com.la.garage.activity.PersonInfoActivity;
import com.la.garage.activity.ProvinceActivity;
import com.la.garage.activity.ProvinceCityActivity;
import com.la.garage.activity.RegisterActivity;
import com.la.garage.activity.SettingActivity;
import com.la.garage.activity.SettingPwdActivity;
import com.la.garage.base.BaseApplication;
import com.la.garage.keeper.Keeper;
import com.la.garage.widget.wheel.WheelView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The account end to end: sign up, log in, edit the profile, log out, reset the password, all through the app's screens against the replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJourneyTest extends AccountTest {

    /**
     * Fills both login fields and taps the button; the caller waits for the outcome because the
     * request is asynchronous.
     */
    private static void logIn(LoginActivity login, String phone, String pwd) {
        type(login, R.id.edit_login_mobile, phone);
        type(login, R.id.edit_login_pwd, pwd);
        click(login, R.id.btn_login);
    }

    /**
     * Waits until the connection exists and is authenticated, because getUser is only read after
     * that.
     */
    private static void waitForChat(MainActivity main, String id) {
        BaseApplication app = (BaseApplication) main.getApplication();
        waitFor("chat login", () -> app.xmppTool != null && app.xmppTool.getConnection() != null
                && app.xmppTool.getConnection().isAuthenticated());
        assertEquals(id + "@im.example", app.xmppTool.getConnection().getUser().split("/")[0]);
    }

    @Test
    public void registerLogInEditProfileLogOutResetPasswordLogInAgain() throws Exception {
        // The number from newPhone is used for every step below, so registration, login and reset
        // all act on one account.
        String phone = newPhone();
        MainActivity main = myTab();
        View root = main.getWindow().getDecorView();

        // register with a code, then log in
        click(main, R.id.tv_not_login);
        LoginActivity login = follow(main, LoginActivity.class);
        click(login, R.id.btn_quick_register);
        RegisterActivity register = follow(login, RegisterActivity.class);
        type(register, R.id.edit_mobile, phone);
        type(register, R.id.edit_pwd, "first1");
        type(register, R.id.edit_pwd_again, "first1");
        click(register, R.id.btn_get_code);
        // The code must have reached the replacement's SMS map and the button must be disabled,
        // which shows the screen has handled the request before the code is typed.
        waitFor("the code", () -> smsCode(phone) != null && !register.findViewById(R.id.btn_get_code).isEnabled());
        type(register, R.id.edit_code, smsCode(phone));
        click(register, R.id.btn_register);
        // Registration finishes its own screen, which leaves the earlier LoginActivity to log in
        // on.
        waitFor("registered", register::isFinishing);
        logIn(login, phone, "first1");
        waitForToast(str(R.string.str_login_success));
        // The id Keeper saved at login keys every later profile check and the expected chat user.
        String id = Keeper.getUserId(main);
        waitForChat(main, id);

        // change each profile field
        click(main, R.id.ll_personal_info);
        PersonInfoActivity pi = follow(main, PersonInfoActivity.class);
        // A new account is named "User" followed by its id, so this only matches once the profile
        // has loaded.
        waitFor("the profile", () -> text(pi.findViewById(R.id.setting_name), R.id.tv_title).equals("User" + id));
        click(pi, R.id.setting_name);
        // The name row opens a dialog rather than a screen, so the latest shown dialog is the one
        // to fill.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_name)).setText("Road Runner");
        d.findViewById(R.id.btn_confirm).performClick();
        waitFor("name saved", () -> "Road Runner".equals(profile(id).get("name").getAsString()));
        click(pi, R.id.setting_sex);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_woman).performClick();
        // Woman is stored as sex 0; has() is checked first because get() returns null before the
        // field exists.
        waitFor("sex saved", () -> profile(id).has("sex") && profile(id).get("sex").getAsInt() == 0);
        click(pi, R.id.setting_birthday);
        // The wheel items are offsets: year index 1985-1900 = 85, month index 11 is December and
        // day index 30 is the 31st, which gives 1985-12-31.
        d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.year_wheel)).setCurrentItem(1985 - 1900);
        ((WheelView) d.findViewById(R.id.month_wheel)).setCurrentItem(11);
        ((WheelView) d.findViewById(R.id.day_wheel)).setCurrentItem(30);
        // The dialog has no confirm step here; the saved date is only checked after cancelling it.
        d.cancel();
        waitFor("birthday saved", () -> "1985-12-31".equals(profile(id).get("birthday").getAsString()));
        click(pi, R.id.setting_address);
        ProvinceActivity province = follow(pi, ProvinceActivity.class);
        // row taps the list entry with this label; province, then city, produce the address
        // "Sichuan|Chengdu".
        PersonInfoTest.row(province, "Sichuan");
        ProvinceCityActivity city = follow(province, ProvinceCityActivity.class);
        PersonInfoTest.row(city, "Chengdu");
        // Unwinds from the city screen and then the province screen back to the profile screen.
        returnTo(province, city);
        returnTo(pi, province);
        waitFor("region saved", () -> "Sichuan|Chengdu".equals(profile(id).get("address").getAsString()));
        click(pi, R.id.iv_user_head);
        // Tapping the avatar starts the picker; pick answers that intent directly with a generated
        // PNG instead of running the picker.
        PersonInfoTest.pick(pi, shadowOf(pi).getNextStartedActivity(), PersonInfoTest.photo("me.png"));
        waitFor("avatar saved", () -> !Keeper.getUserHeadPath(pi).isEmpty());
        // The avatar path saved on the device must equal the path the replacement stored.
        assertEquals(Keeper.getUserHeadPath(pi), profile(id).get("avatarpath").getAsString());
        // Finishing this screen means the next tap opens a fresh one that loads the profile again.
        pi.finish();

        // reopened, Personal info shows every change
        click(main, R.id.ll_personal_info);
        PersonInfoActivity again = follow(main, PersonInfoActivity.class);
        // Waiting on the name guards the assertions that follow, because those rows are filled by
        // the same load.
        waitFor("the profile", () -> text(again.findViewById(R.id.setting_name), R.id.tv_title).equals("Road Runner"));
        assertEquals(str(R.string.str_woman), text(again.findViewById(R.id.setting_sex), R.id.tv_title));
        assertEquals("1985-12-31", text(again.findViewById(R.id.setting_birthday), R.id.tv_title));
        assertEquals("Sichuan|Chengdu", text(again.findViewById(R.id.setting_address), R.id.tv_title));
        again.finish();

        // log out
        click(main, R.id.ll_setup);
        SettingActivity settings = follow(main, SettingActivity.class);
        click(settings, R.id.btn_login_out);
        // The "not logged in" label showing again on the My tab marks the logout.
        waitFor("logged out", () -> main.findViewById(R.id.tv_not_login).getVisibility() == View.VISIBLE);

        // reset the password and log in with the new one
        click(main, R.id.tv_not_login);
        login = follow(main, LoginActivity.class);
        click(login, R.id.btn_forget_pwd);
        ForgetPwdActivity forget = follow(login, ForgetPwdActivity.class);
        type(forget, R.id.edit_mobile, phone);
        // The registration code is still in the map, so the wait below needs a different code to
        // know a new one was sent.
        String oldCode = smsCode(phone);
        click(forget, R.id.btn_get_code);
        waitFor("the code", () -> smsCode(phone) != null && !smsCode(phone).equals(oldCode)
                && !forget.findViewById(R.id.btn_get_code).isEnabled());
        type(forget, R.id.edit_code, smsCode(phone));
        click(forget, R.id.btn_next);
        SettingPwdActivity setPwd = follow(forget, SettingPwdActivity.class);
        type(setPwd, R.id.edit_pwd, "second2");
        type(setPwd, R.id.edit_pwd_again, "second2");
        click(setPwd, R.id.btn_submit);
        waitFor("password set", setPwd::isFinishing);
        // The old password goes first and must be refused before the new one is accepted.
        logIn(login, phone, "first1");
        waitForToast("Wrong password");
        logIn(login, phone, "second2");
        waitForToast(str(R.string.str_login_success));
        // The reset keeps the same account, so the id is unchanged and the earlier name shows on
        // the My tab.
        assertEquals(id, Keeper.getUserId(main));
        assertEquals("Road Runner", text(root, R.id.tv_login_name));
        waitForChat(main, id);
    }
}
