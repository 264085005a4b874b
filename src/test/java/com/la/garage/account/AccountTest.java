package com.la.garage.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.la.garage.AppTest;
import com.la.garage.activity.MainActivity;
import com.la.garage.http.json.UserInfoJson;
import com.la.garage.keeper.Keeper;
import com.la.garage.util.Encodes;
import java.io.OutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Steps the account tests share: fresh phones, the SMS inbox, the replacement's own API, following screens. */
public abstract class AccountTest extends AppTest {
    private static final AtomicInteger count = new AtomicInteger();

    protected static String newPhone() {
        return "139" + String.format("%08d", (System.currentTimeMillis() / 10 * 100 + count.incrementAndGet()) % 100000000L);
    }

    /** What the replacement keeps under this field name. */
    @SuppressWarnings("unchecked")
    protected static <T> T stored(Object in, String field) {
        try {
            java.lang.reflect.Field f = in.getClass().getDeclaredField(field);
            f.setAccessible(true);
            synchronized (server) { return (T) f.get(in); }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The code the replacement "sent by SMS" to this phone. */
    protected static String smsCode(String phone) {
        Map<String, String> codes = stored(server, "codes");
        synchronized (server) { return codes.get(phone); }
    }

    /** Posts a form to the replacement as the app does and returns its JSON answer. */
    protected static JsonObject api(String path, String... kv) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2)
                body.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) { o.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                return new Gson().fromJson(in, JsonObject.class);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    protected static JsonObject login(String phone, String pwd) {
        return api("/user/login.do", "phone", phone, "password", Encodes.MD5(pwd));
    }

    /** The profile the replacement stored. */
    protected static JsonObject profile(String userId) {
        return api("/user/getOneUserInfoByUserId.do", "userId", userId).getAsJsonObject("data");
    }

    /** A registered user, logged in on the device as LoginActivity leaves it; returns the id. */
    protected static String loggedInUser(String phone) {
        api("/user/getIdentifyingCode.do", "phone", phone);
        api("/user/register.do", "phone", phone, "password", Encodes.MD5("secret1"), "code", smsCode(phone));
        UserInfoJson json = new Gson().fromJson(login(phone, "secret1"), UserInfoJson.class);
        Keeper.saveLogin(RuntimeEnvironment.getApplication(), json.getData());
        Keeper.setKeyValue(RuntimeEnvironment.getApplication(), "user_phone", phone);
        return String.valueOf(json.getData().getUserId());
    }

    /** MainActivity with the "My" tab shown. */
    protected static MainActivity myTab() {
        MainActivity main = start(MainActivity.class, null);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    /** Starts the screen the last click opened, checking it is the expected one. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return start(type, i);
    }

    /** Hands what the child screen finished with back to the screen that started it for a result. */
    protected static void deliver(Activity parent, Intent started, Activity child) {
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Clicks and returns the toast the click showed at once. */
    protected static String toastOn(Activity a, int id) {
        ShadowToast.reset();
        click(a, id);
        return ShadowToast.getTextOfLatestToast();
    }
}
