/*
 * Tests the personal info screen against the replacement. It covers showing a stored profile;
 * changing the avatar, name, sex and birthday; refusing edits before the profile loads; and the
 * checks on an empty name and on an account under enterprise review. The static helpers are shared
 * with the other account tests: personInfo opens the screen from the My tab, photo writes a real
 * PNG, pick answers a picker intent and row taps a list entry by its label. Each test first logs
 * in a fresh user, then checks results both in the rows on screen and on the replacement.
 */
package com.la.garage.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.la.garage.R;
import com.la.garage.activity.ImageGridActivity;
import com.la.garage.activity.MainActivity;
import com.la.garage.activity.PersonInfoActivity;
import com.la.garage.keeper.Keeper;
import com.la.garage.widget.wheel.WheelView;
import java.io.File;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PersonInfoTest extends AccountTest {

    /** Personal info opened from the "My" tab, its profile loaded. */
    static PersonInfoActivity personInfo() {
        MainActivity main = myTab();
        click(main, R.id.ll_personal_info);
        PersonInfoActivity pi = follow(main, PersonInfoActivity.class);
        // The name row stays empty until the profile request returns, so this wait marks the load.
        waitFor("the profile", () -> !shown(pi, R.id.setting_name).isEmpty());
        return pi;
    }

    static String shown(Activity a, int row) {
        // Reads the tv_title text inside the given settings row.
        return text(a.findViewById(row), R.id.tv_title);
    }

    /** A real PNG on the device, as the photo picker returns it. */
    static String photo(String name) throws Exception {
        // The file goes under the app's external DCIM directory and is overwritten if the same
        // name is reused.
        File f = new File(org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM"), name);
        // A 64x48 RGB image with one non-black pixel at (3,4) gives the PNG some content and keeps
        // it decodable.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        img.setRGB(3, 4, 0xff8800);
        javax.imageio.ImageIO.write(img, "png", f);
        return f.getPath();
    }

    /** Hands the picker's answer (code 1000, imgList) to the screen that opened it. */
    static void pick(Activity a, Intent picker, String path) {
        ArrayList<String> list = new ArrayList<>();
        list.add(path);
        // Delivers result code 1000 with the one-path imgList to a, as if the picker it started
        // had finished.
        shadowOf(a).receiveResult(picker, 1000, new Intent().putStringArrayListExtra("imgList", list));
    }

    static void row(Activity a, String label) {
        ListView list = a.findViewById(R.id.xListView);
        // Walks the adapter rather than the list's children, so rows not laid out on screen are
        // found too; getView with a null convert view builds a fresh row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            // Clicks the row's ll_item, not the row itself, and stops at the first matching label.
            if (text(v, R.id.tv_text).equals(label)) { v.findViewById(R.id.ll_item).performClick(); return; }
        }
        // fail throws, so a missing label ends the test.
        fail("no row " + label);
    }

    @Test
    public void viewPersonalInfo() {
        String id = loggedInUser(newPhone());
        // The profile is seeded through the API before the screen opens; sex "0" must show as
        // woman.
        api("/user/updateUserInfoByUserId.do", "userId", id, "name", "Ann", "sex", "0",
                "birthday", "1991-02-03", "address", "Zhejiang|Ningbo");
        PersonInfoActivity pi = personInfo();
        assertEquals("Ann", shown(pi, R.id.setting_name));
        assertEquals(str(R.string.str_woman), shown(pi, R.id.setting_sex));
        assertEquals("1991-02-03", shown(pi, R.id.setting_birthday));
        assertEquals("Zhejiang|Ningbo", shown(pi, R.id.setting_address));
        // A fresh user is not under review, so the status and the enabled row allow an
        // application.
        assertNotEquals(str(R.string.str_under_review), text(pi.getWindow().getDecorView(), R.id.tv_audit_status));
        assertTrue(pi.findViewById(R.id.rl_enterprise_certification).isEnabled());
    }

    @Test
    public void changeAvatar() throws Exception {
        String id = loggedInUser(newPhone());
        PersonInfoActivity pi = personInfo();
        click(pi, R.id.iv_user_head);
        Intent picker = shadowOf(pi).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(1, picker.getIntExtra("maxCount", 0));
        String path = photo("avatar.png");
        pick(pi, picker, path);
        waitFor("avatar saved", () -> !Keeper.getUserHeadPath(pi).isEmpty());
        String stored = profile(id).get("avatarpath").getAsString();
        assertEquals(Keeper.getUserHeadPath(pi), stored);
        // Fetches the stored avatar through its full-size image URL and compares it byte for byte
        // with the picked file.
        java.net.URL url = new java.net.URL(Keeper.getBigImagePath(id, "1", stored));
        try (java.io.InputStream in = url.openStream()) {
            assertArrayEquals(java.nio.file.Files.readAllBytes(new File(path).toPath()), in.readAllBytes());
        }
    }

    @Test
    public void changeNickname() {
        String id = loggedInUser(newPhone());
        PersonInfoActivity pi = personInfo();
        click(pi, R.id.setting_name);
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog is prefilled with the default name, "User" followed by the id.
        assertEquals("User" + id, ((EditText) d.findViewById(R.id.edit_name)).getText().toString());
        ((EditText) d.findViewById(R.id.edit_name)).setText("Speedy");
        d.findViewById(R.id.btn_confirm).performClick();
        // Confirming closes the dialog and updates the row at once, while the saved name in Keeper
        // and on the server follows asynchronously.
        assertFalse(d.isShowing());
        assertEquals("Speedy", shown(pi, R.id.setting_name));
        waitFor("name saved", () -> Keeper.getUserName(pi).equals("Speedy"));
        assertEquals("Speedy", profile(id).get("name").getAsString());
    }

    @Test
    public void setSex() {
        String id = loggedInUser(newPhone());
        PersonInfoActivity pi = personInfo();
        // A new profile shows male by default.
        assertEquals(str(R.string.str_male), shown(pi, R.id.setting_sex));
        click(pi, R.id.setting_sex);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_woman).performClick();
        assertFalse(d.isShowing());
        assertEquals(str(R.string.str_woman), shown(pi, R.id.setting_sex));
        waitFor("sex saved", () -> profile(id).has("sex") && profile(id).get("sex").getAsInt() == 0);
    }

    @Test
    public void setBirthday() {
        String id = loggedInUser(newPhone());
        PersonInfoActivity pi = personInfo();
        click(pi, R.id.setting_birthday);
        // Wheel indexes are offsets: year index 90 is 1990, month index 4 is May and day index 6
        // is the 7th.
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.year_wheel)).setCurrentItem(1990 - 1900);
        ((WheelView) d.findViewById(R.id.month_wheel)).setCurrentItem(4);
        ((WheelView) d.findViewById(R.id.day_wheel)).setCurrentItem(6);
        // The row follows the wheels while the dialog is still open; the server save is only
        // checked after cancel.
        assertEquals("1990-05-07", shown(pi, R.id.setting_birthday));
        d.cancel();
        waitFor("birthday saved", () -> "1990-05-07".equals(profile(id).get("birthday").getAsString()));
    }

    @Test
    public void rowsWaitForTheProfile() {
        // the profile request fails (no user id): the rows that edit it open nothing
        PersonInfoActivity pi = start(PersonInfoActivity.class, null);
        // Started with no login, the profile request fails with this toast.
        waitForToast("Please log in first");
        for (int row : new int[]{R.id.setting_name, R.id.setting_sex, R.id.setting_birthday, R.id.setting_address})
            click(pi, row);
        // No dialog opened and no screen was started, so the rows do nothing without a loaded
        // profile.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(pi).getNextStartedActivity());
    }

    @Test
    public void personInfoChecks() {
        // logged out, the "My" tab's row leads to the login gate instead
        MainActivity main = myTab();
        click(main, R.id.ll_personal_info);
        // Logged out, the personal info row must lead to LoginActivity.
        follow(main, com.la.garage.activity.LoginActivity.class);

        String id = loggedInUser(newPhone());
        PersonInfoActivity pi = personInfo();
        click(pi, R.id.setting_name);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_name)).setText("");
        // The reset means the toast read below can only come from this confirm.
        org.robolectric.shadows.ShadowToast.reset();
        d.findViewById(R.id.btn_confirm).performClick();
        assertEquals(str(R.string.str_name_is_empty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // An empty name keeps the dialog open and leaves the default name on the server.
        assertTrue(d.isShowing());
        assertEquals("User" + id, profile(id).get("name").getAsString());
        d.dismiss();

        // under review for enterprise certification: no renaming, no second application
        api("/user/saveCompanyInfo.do", "userId", id, "companyName", "Acme", "address", "Main St", "telephone", "01012345678",
                "phone", "13912345678", "location", "No. 1", "organizationCode", "L-1", "imgPath", "[]", "email", "a@b.cn");
        // Reopened after the company info was saved, the screen reads the new review state.
        pi = personInfo();
        assertEquals(str(R.string.str_under_review), text(pi.getWindow().getDecorView(), R.id.tv_audit_status));
        assertFalse(pi.findViewById(R.id.rl_enterprise_certification).isEnabled());
        Dialog before = ShadowDialog.getLatestDialog();
        // Renaming is refused with a toast, and the latest dialog is still the earlier one, so no
        // name dialog opened.
        assertEquals(str(R.string.str_has_enterprise_user), toastOn(pi, R.id.setting_name));
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
