/*
 * Tests the enterprise certification form in three ways: a full application, a licence photo
 * re-picked while the previous one is still being processed, and the checks the form makes before
 * sending anything. Fields are filled from FIELDS and VALUES by index. The licence is supplied by
 * answering the picker intent with a generated PNG. Results are read from the replacement's users
 * and files maps while holding its lock.
 */
package com.la.garage.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.la.garage.R;
import com.la.garage.activity.EnterpriseCertificationActivity;
import com.la.garage.activity.ImageGridActivity;
import com.la.garage.activity.PersonInfoActivity;
import com.la.garage.keeper.Keeper;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class EnterpriseCertificationTest extends AccountTest {

    /**
     * FIELDS and VALUES are parallel arrays in the order the screen validates them, so index i of
     * one pairs with index i of the other and both must keep the same length.
     */
    private static final int[] FIELDS = {R.id.edit_enterprise_name, R.id.edit_enterprise_telephone, R.id.edit_enterprise_phone,
            R.id.edit_enterprise_address, R.id.edit_enterprise_detail_address, R.id.edit_enterprise_email, R.id.edit_enterprise_license};
    /**
     * VALUES[5] is the valid email that applicationChecks restores after trying the bad ones.
     */
    private static final String[] VALUES = {"Acme Garage", "010-88886666", "13800138000", "12 Ring Road", "Unit 5", "info@acme.com", "LIC-2016-01"};

    private static Intent pickLicence(EnterpriseCertificationActivity e) {
        click(e, R.id.enterprise_license_image);
        // Tapping the licence image must start the picker, whose intent is checked and returned
        // for pick to answer.
        Intent picker = shadowOf(e).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), picker.getComponent().getClassName());
        // The picker must be asked for exactly one image; if the extra is missing, the default of
        // 0 fails this check.
        assertEquals(1, picker.getIntExtra("maxCount", 0));
        return picker;
    }

    @Test
    public void applyForEnterpriseCertification() throws Exception {
        String id = loggedInUser(newPhone());
        PersonInfoActivity pi = PersonInfoTest.personInfo();
        click(pi, R.id.rl_enterprise_certification);
        EnterpriseCertificationActivity e = follow(pi, EnterpriseCertificationActivity.class);
        for (int i = 0; i < FIELDS.length; i++) type(e, FIELDS[i], VALUES[i]);
        PersonInfoTest.pick(e, pickLicence(e), PersonInfoTest.photo("licence.png"));
        click(e, R.id.btn_apply_for_verification);
        waitFor("application sent", e::isFinishing);
        // The progress bar must be hidden again once the screen finishes.
        assertEquals(View.GONE, e.findViewById(R.id.progressBar).getVisibility());

        Map<Integer, Object> users = stored(server, "users");
        // The users map is keyed by the numeric id, so the string id is converted; each stored
        // user holds its own private company map.
        Map<String, String> company = stored(users.get(Integer.valueOf(id)), "company");
        // Some stored names differ from the form: the detail address is stored as location and the
        // licence number as organizationCode.
        assertEquals("Acme Garage", company.get("companyName"));
        assertEquals("12 Ring Road", company.get("address"));
        assertEquals("010-88886666", company.get("telephone"));
        assertEquals("13800138000", company.get("phone"));
        assertEquals("Unit 5", company.get("location"));
        assertEquals("LIC-2016-01", company.get("organizationCode"));
        assertEquals("info@acme.com", company.get("email"));
        // imgPath holds a JSON array of objects, and the first object's path is the uploaded
        // licence.
        String licence = new com.google.gson.JsonParser().parse(company.get("imgPath")).getAsJsonArray()
                .get(0).getAsJsonObject().get("path").getAsString();
        Map<String, byte[]> files = stored(server, "files");
        // The licence path must start with "2/" and name a file the replacement holds.
        synchronized (server) { assertTrue(licence.startsWith("2/") && files.containsKey(licence)); }

        PersonInfoActivity again = PersonInfoTest.personInfo();
        // Reopened, the screen shows the under-review status and disables the certification row,
        // so no second application can start.
        assertEquals(str(R.string.str_under_review), text(again.getWindow().getDecorView(), R.id.tv_audit_status));
        assertFalse(again.findViewById(R.id.rl_enterprise_certification).isEnabled());
    }

    @Test
    public void repickedLicenceResubmitted() throws Exception {
        com.nortavik.entity.UserLoginEntity user = newUser();
        String id = login(user);
        EnterpriseCertificationActivity e = start(EnterpriseCertificationActivity.class, null);
        for (int i = 0; i < FIELDS.length; i++) type(e, FIELDS[i], VALUES[i]);
        // Both photos are drawn from the same picture and would be byte-identical without the
        // edits below.
        Path first = Paths.get(PersonInfoTest.photo("first.png")), second = Paths.get(PersonInfoTest.photo("second.png"));
        // Appending a different trailing byte to each file makes them distinguishable, so the
        // stored upload can be matched to the second photo.
        Files.write(first, new byte[]{2}, StandardOpenOption.APPEND);
        Files.write(second, new byte[]{1}, StandardOpenOption.APPEND);
        PersonInfoTest.pick(e, pickLicence(e), first.toString());
        // Polls the screen's private compassPathArray until processing the first photo has
        // produced a result.
        waitFor("first compressed", () -> stored(e, "compassPathArray") != null);
        // the second photo is picked, and submit tapped while it is still being compressed
        List<Runnable> held = holdTasks();
        PersonInfoTest.pick(e, pickLicence(e), second.toString());
        // Idles the main looper so the picker result is handled while the tasks are still being
        // held.
        shadowOf(Looper.getMainLooper()).idle();
        // The executor override is cleared before the submit tap.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The logout makes the server refuse this first submit.
        Keeper.logOut(e); // so the server refuses this first submit
        click(e, R.id.btn_apply_for_verification);
        // The held work runs only after the first submit, so the submit overtakes the processing
        // of the new photo.
        held.forEach(Runnable::run);
        // The logged-out submit is refused with this toast; logging back in lets the retry go
        // through.
        waitForToast("Please log in first");
        login(user);
        click(e, R.id.btn_apply_for_verification);
        waitFor("application sent", e::isFinishing);

        Map<Integer, Object> users = stored(server, "users");
        Map<String, String> company = stored(users.get(Integer.valueOf(id)), "company");
        JsonArray img = new JsonParser().parse(company.get("imgPath")).getAsJsonArray();
        // There is exactly one licence entry, so the re-picked photo replaced the first one rather
        // than being added to it.
        assertEquals(1, img.size());
        // The stored licence, downloaded from the replacement, must hold the second photo's bytes,
        // trailing byte included.
        assertArrayEquals(Files.readAllBytes(second), get(Keeper.getBigImagePath(id, "2", img.get(0).getAsJsonObject().get("path").getAsString())));
        Map<String, byte[]> files = stored(server, "files");
        byte[] old = Files.readAllBytes(first);
        // No file held by the replacement may equal the first photo, so it was uploaded on neither
        // submit.
        synchronized (server) { for (byte[] f : files.values()) assertFalse("old photo uploaded", Arrays.equals(old, f)); }
    }

    @Test
    public void applicationChecks() throws Exception {
        String id = loggedInUser(newPhone());
        EnterpriseCertificationActivity e = start(EnterpriseCertificationActivity.class, null);
        String[] labels = {str(R.string.str_enterprise_name), str(R.string.str_enterprise_telephone), str(R.string.str_enterprise_phone),
                str(R.string.str_enterprise_address), str(R.string.str_enterprise_detail_address), str(R.string.str_enterprise_email),
                str(R.string.str_enterprise_license)};
        // each empty field in turn, in the order the screen checks them
        for (int i = 0; i < FIELDS.length; i++) {
            // A single space counts as empty, so the screen trims the text before checking it.
            type(e, FIELDS[i], " ");
            // Each empty field gives the "please input" message with that field's label; the value
            // is then restored so the next field's check can be reached.
            assertEquals(str(R.string.str_please_input, labels[i]), toastOn(e, R.id.btn_apply_for_verification));
            type(e, FIELDS[i], VALUES[i]);
        }
        // Each of these is rejected: a missing "@", no dot after the "@", and a space inside the
        // address.
        for (String bad : new String[]{"info.acme.com", "info@acme", "in fo@acme.com"}) {
            type(e, R.id.edit_enterprise_email, bad);
            assertEquals(str(R.string.str_please_input, str(R.string.str_please_input_right_email)),
                    toastOn(e, R.id.btn_apply_for_verification));
        }
        type(e, R.id.edit_enterprise_email, VALUES[5]);
        // With every field valid, the missing licence photo is the last check left.
        assertEquals(str(R.string.str_please_input, str(R.string.str_please_select_enterprise_license_photo)),
                toastOn(e, R.id.btn_apply_for_verification));
        assertFalse(e.isFinishing());
        // No application reached the replacement, because the profile has no isapprove field.
        assertFalse(profile(id).has("isapprove"));
    }
}
