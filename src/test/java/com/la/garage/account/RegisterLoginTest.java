/*
 * Drives the registration, log-in and password-reset screens the way a user would, under
 * Robolectric. It types into fields and clicks buttons through helpers inherited from AccountTest,
 * then checks toasts, whether the screen finishes, the stored session and what a direct login call
 * to the backend returns. The happy-path tests walk the real navigation (My tab, then login, then
 * register or forgot-password) with follow. The refusal tests start one screen directly and step
 * through each validation message in the order the screen checks them. SMS codes are read with
 * smsCode only after getCode has seen the code button turn disabled.
 */
package com.la.garage.account;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import com.la.garage.R;
import com.la.garage.activity.ForgetPwdActivity;
import com.la.garage.activity.LoginActivity;
import com.la.garage.activity.MainActivity;
import com.la.garage.activity.RegisterActivity;
import com.la.garage.activity.SettingPwdActivity;
import com.la.garage.base.BaseApplication;
import com.la.garage.keeper.Keeper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterLoginTest extends AccountTest {

    /**
     * All three fields are set every time, so each case in a loop overwrites what the previous
     * case left in every field.
     */
    private static void fill(RegisterActivity r, String phone, String pwd, String again) {
        type(r, R.id.edit_mobile, phone);
        type(r, R.id.edit_pwd, pwd);
        type(r, R.id.edit_pwd_again, again);
    }

    /**
     * The code button turning disabled is taken as the sign that a code was requested, so callers
     * read it with smsCode only after this returns.
     */
    private static void getCode(android.app.Activity a) {
        click(a, R.id.btn_get_code);
        waitFor("the code", () -> !a.findViewById(R.id.btn_get_code).isEnabled());
    }

    @Test
    public void registerWithSmsCode() {
        MainActivity main = myTab();
        click(main, R.id.tv_not_login);
        LoginActivity login = follow(main, LoginActivity.class);
        click(login, R.id.btn_quick_register);
        RegisterActivity r = follow(login, RegisterActivity.class);
        String phone = newPhone();
        fill(r, phone, "pass123", "pass123");
        getCode(r);
        type(r, R.id.edit_code, smsCode(phone));
        click(r, R.id.btn_register);
        // Success is judged by the toast text from the resources, compared after waiting, because
        // the register request answers asynchronously.
        waitForToast(str(R.string.str_register_success));
        // Registering finishes the screen but does not log the user in. Errorcode 0 from a direct
        // login with the new password proves the account exists.
        assertTrue(r.isFinishing());
        assertFalse(Keeper.isLogin(r));
        assertEquals("0", login(phone, "pass123").get("errorcode").getAsString());
    }

    @Test
    public void registerRefusesBadInput() {
        RegisterActivity r = start(RegisterActivity.class, null);
        // Every case is checked against both buttons, so requesting a code and registering must
        // test phone and passwords in the same order: empty phone, length, empty password, empty
        // repeat, mismatch.
        for (int button : new int[]{R.id.btn_get_code, R.id.btn_register}) {
            fill(r, "", "a", "a");
            assertEquals(str(R.string.str_input_mobile_empty), toastOn(r, button));
            // Ten digits give the length message.
            fill(r, "1391234567", "a", "a");
            assertEquals(str(R.string.str_input_mobile_length_error), toastOn(r, button));
            // Eleven digits starting with 12 also give the length message, so the phone check
            // looks at more than the digit count.
            fill(r, "12912345678", "a", "a");
            assertEquals(str(R.string.str_input_mobile_length_error), toastOn(r, button));
            fill(r, "13912345678", "", "a");
            assertEquals(str(R.string.str_input_passwd_empty), toastOn(r, button));
            fill(r, "13912345678", "a", "");
            assertEquals(str(R.string.str_input_passwd_again_empty), toastOn(r, button));
            fill(r, "13912345678", "a", "b");
            assertEquals(str(R.string.str_two_input_passwd_no_difference), toastOn(r, button));
        }
        // This number already has an account, so every local check passes and only the code check
        // or the server can refuse it.
        String taken = newPhone();
        loggedInUser(taken);
        fill(r, taken, "a", "a");
        // With valid phone and passwords but no code typed, the next check to fail is the empty
        // code.
        assertEquals(str(R.string.str_input_code_empty), toastOn(r, R.id.btn_register));
        getCode(r);
        String code = smsCode(taken);
        // Picks a code that must differ from the real one: 111111 if the real code happens to be
        // 000000, otherwise 000000.
        type(r, R.id.edit_code, code.equals("000000") ? "111111" : "000000");
        assertEquals(str(R.string.str_input_code_error), toastOn(r, R.id.btn_register));
        type(r, R.id.edit_code, code);
        // The right code passes every local check, so the refusal now comes from the server's own
        // message and the screen stays open.
        click(r, R.id.btn_register);
        waitForToast("This phone number is already registered");
        assertFalse(r.isFinishing());
    }

    @Test
    public void logInWithPhoneAndPassword() {
        String phone = newPhone();
        // The direct login below uses secret1, the password the account made by loggedInUser has.
        // Logging out first makes the My tab show the not-logged-in entry.
        String id = loggedInUser(phone);
        Keeper.logOut(org.robolectric.RuntimeEnvironment.getApplication());
        MainActivity main = myTab();
        click(main, R.id.tv_not_login);
        LoginActivity login = follow(main, LoginActivity.class);
        type(login, R.id.edit_login_mobile, phone);
        type(login, R.id.edit_login_pwd, "secret1");
        click(login, R.id.btn_login);
        waitForToast(str(R.string.str_login_success));
        assertTrue(login.isFinishing());
        // The session keeps the user id and the phone taken from the login answer.
        assertEquals(id, Keeper.getUserId(main));
        assertEquals(phone, Keeper.getKeyValue(main, "user_phone"));
        // the "My" tab shows the user, and the chat account the replacement made takes the login
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_has_login).getVisibility());
        // The name shown is built from the id, e.g. id 42 shows as User42.
        assertEquals("User" + id, text(main.getWindow().getDecorView(), R.id.tv_login_name));
        BaseApplication app = (BaseApplication) main.getApplication();
        // The chat login finishes after the screen has closed, so it is polled. The bare JID (the
        // part before the resource) must be the user id at im.example.
        waitFor("chat login", () -> app.xmppTool != null && app.xmppTool.getConnection().isAuthenticated());
        assertEquals(id + "@im.example", app.xmppTool.getConnection().getUser().split("/")[0]);
    }

    @Test
    public void logInRefusesBadInput() {
        String phone = newPhone();
        loggedInUser(phone);
        Keeper.logOut(org.robolectric.RuntimeEnvironment.getApplication());
        LoginActivity login = start(LoginActivity.class, null);
        // The last case has a valid phone and a one-space password, which must count as empty, so
        // the password is trimmed before the check.
        String[][] cases = {
                {"", "x", str(R.string.str_input_mobile_empty)},
                {"1391234567", "x", str(R.string.str_input_mobile_length_error)},
                {"12912345678", "x", str(R.string.str_input_mobile_length_error)},
                {phone, " ", str(R.string.str_input_passwd_empty)}};
        for (String[] c : cases) {
            type(login, R.id.edit_login_mobile, c[0]);
            type(login, R.id.edit_login_pwd, c[1]);
            assertEquals(c[2], toastOn(login, R.id.btn_login));
        }
        // The phone field still holds the registered number from the last case, so only the
        // password is wrong.
        type(login, R.id.edit_login_pwd, "wrong");
        click(login, R.id.btn_login);
        waitForToast("Wrong password");
        // An unregistered number with the same wrong password gets the not-registered message
        // instead.
        type(login, R.id.edit_login_mobile, newPhone());
        click(login, R.id.btn_login);
        waitForToast("This phone number is not registered");
        assertFalse(login.isFinishing());
        assertFalse(Keeper.isLogin(login));
    }

    @Test
    public void resetForgottenPassword() {
        String phone = newPhone();
        loggedInUser(phone);
        Keeper.logOut(org.robolectric.RuntimeEnvironment.getApplication());
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.btn_forget_pwd);
        ForgetPwdActivity forget = follow(login, ForgetPwdActivity.class);
        type(forget, R.id.edit_mobile, phone);
        getCode(forget);
        type(forget, R.id.edit_code, smsCode(phone));
        // Next finishes the forget screen with no wait, so the code check needs no reply from the
        // server before moving on.
        click(forget, R.id.btn_next);
        assertTrue(forget.isFinishing());
        SettingPwdActivity set = follow(forget, SettingPwdActivity.class);
        type(set, R.id.edit_pwd, "fresh99");
        type(set, R.id.edit_pwd_again, "fresh99");
        click(set, R.id.btn_submit);
        waitForToast(str(R.string.str_submit_success));
        assertTrue(set.isFinishing());
        // After the reset, the new password logs in with errorcode 0 and the old secret1 gets
        // errorcode 1.
        assertEquals("0", login(phone, "fresh99").get("errorcode").getAsString());
        assertEquals("1", login(phone, "secret1").get("errorcode").getAsString());
    }

    @Test
    public void resetPasswordRefusesBadInput() {
        ForgetPwdActivity forget = start(ForgetPwdActivity.class, null);
        String[][] phones = {{"", str(R.string.str_input_mobile_empty)},
                {"1391234567", str(R.string.str_input_mobile_length_error)},
                {"12912345678", str(R.string.str_input_mobile_length_error)}};
        for (String[] c : phones) {
            type(forget, R.id.edit_mobile, c[0]);
            // All three buttons, including the email code button, reject a bad phone with the same
            // messages.
            for (int button : new int[]{R.id.btn_get_code, R.id.btn_next, R.id.btn_email_code})
                assertEquals(c[1], toastOn(forget, button));
        }
        String phone = newPhone();
        type(forget, R.id.edit_mobile, phone);
        // With no code typed, Next stops at the empty-code message.
        assertEquals(str(R.string.str_input_code_empty), toastOn(forget, R.id.btn_next));
        getCode(forget);
        String code = smsCode(phone);
        type(forget, R.id.edit_code, code.equals("000000") ? "111111" : "000000");
        assertEquals(str(R.string.str_input_code_error), toastOn(forget, R.id.btn_next));
        // the right code, but the number was changed after it was sent
        type(forget, R.id.edit_code, code);
        // Changing the number after the code was sent makes even the right code fail, so the code
        // is tied to the number it was sent to.
        type(forget, R.id.edit_mobile, newPhone());
        assertEquals(str(R.string.str_input_code_error), toastOn(forget, R.id.btn_next));
        assertFalse(forget.isFinishing());

        // Starts the password screen directly, with the phone in the "mobile" extra.
        android.content.Intent i = new android.content.Intent().putExtra("mobile", phone);
        SettingPwdActivity set = start(SettingPwdActivity.class, i);
        // A repeat of one space counts as empty, so the repeat field is trimmed too.
        String[][] pwds = {{"", "a", str(R.string.str_input_passwd_empty)},
                {"a", " ", str(R.string.str_input_passwd_again_empty)},
                {"a", "b", str(R.string.str_two_input_passwd_no_difference)}};
        for (String[] c : pwds) {
            type(set, R.id.edit_pwd, c[0]);
            type(set, R.id.edit_pwd_again, c[1]);
            assertEquals(c[2], toastOn(set, R.id.btn_submit));
        }
        // a phone nobody registered: the replacement refuses and the screen stays
        type(set, R.id.edit_pwd_again, "a");
        click(set, R.id.btn_submit);
        waitForToast("This phone number is not registered");
        assertFalse(set.isFinishing());
    }

    @Test
    public void emailCheckDialogOnlyCloses() {
        ForgetPwdActivity forget = start(ForgetPwdActivity.class, null);
        String phone = newPhone();
        type(forget, R.id.edit_mobile, phone);
        click(forget, R.id.btn_email_code);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((android.widget.EditText) d.findViewById(R.id.edit_text)).setText("me@example.com");
        d.findViewById(R.id.btn_confirm).performClick();
        assertFalse(d.isShowing());
        assertFalse(forget.isFinishing());
        // A null code for the phone shows that confirming the email dialog sent no SMS.
        assertNull(smsCode(phone));
    }
}
