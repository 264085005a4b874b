/*
 * Holds the helpers the account tests share, built on AppTest: reading the replacement's private
 * fields by reflection, calling its API directly, opening MainActivity on the My tab and capturing
 * toasts. Every read of the replacement's state takes the server's monitor, the same lock the
 * tests use for their own checks.
 */
package com.la.garage.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TabHost;
import com.google.gson.JsonObject;
import com.la.garage.AppTest;
import com.la.garage.activity.MainActivity;
import com.la.garage.keeper.Keeper;
import com.la.garage.util.Encodes;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Steps the account tests share: the SMS inbox, the replacement's own API, following screens. */
public abstract class AccountTest extends AppTest {
    /** What the replacement keeps under this field name. */
    @SuppressWarnings("unchecked")
    protected static <T> T stored(Object in, String field) {
        try {
            java.lang.reflect.Field f = in.getClass().getDeclaredField(field);
            f.setAccessible(true);
            // The field is read while holding the server's monitor, so the read cannot interleave
            // with code that holds the same lock.
            synchronized (server) { return (T) f.get(in); }
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test as an assertion instead of surfacing
            // as a checked exception.
            throw new AssertionError(e);
        }
    }

    /** The code the replacement "sent by SMS" to this phone. */
    protected static String smsCode(String phone) {
        // Reflection returns the replacement's live map, not a copy, so the lookup below takes the
        // lock again.
        Map<String, String> codes = stored(server, "codes");
        synchronized (server) { return codes.get(phone); }
    }

    protected static JsonObject login(String phone, String pwd) {
        // The password is sent as Encodes.MD5(pwd), never as plain text.
        return api("/user/login.do", "phone", phone, "password", Encodes.MD5(pwd));
    }

    /** The profile the replacement stored. */
    protected static JsonObject profile(String userId) {
        return api("/user/getOneUserInfoByUserId.do", "userId", userId).getAsJsonObject("data");
    }

    /** A registered user, logged in on the device as LoginActivity leaves it; returns the id. */
    protected static String loggedInUser(String phone) {
        // After logging in, the phone is stored under "user_phone", the state the docstring
        // attributes to LoginActivity.
        String id = login(newUser(phone));
        Keeper.setKeyValue(RuntimeEnvironment.getApplication(), "user_phone", phone);
        return id;
    }

    /** MainActivity with the "My" tab shown. */
    protected static MainActivity myTab() {
        // setCurrentTab(4) selects the fifth tab; idling the main looper then runs whatever the
        // tab change posted before the screen is returned.
        MainActivity main = start(MainActivity.class, null);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    /** Clicks and returns the toast the click showed at once. */
    protected static String toastOn(Activity a, int id) {
        // The reset comes first, so a null result means the click showed no toast, rather than
        // returning an older one.
        ShadowToast.reset();
        click(a, id);
        return ShadowToast.getTextOfLatestToast();
    }
}
