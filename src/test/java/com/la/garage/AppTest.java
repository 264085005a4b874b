/*
 * Base class for app tests under Robolectric that share one in-process backend per JVM and drive
 * real screens. startServer starts it once and publishes its base URL as a system property for the
 * app. The helpers step the main looper after clicks and results, hand intents and results between
 * activities, and pass extras through a Parcel. Others call the backend API directly to register
 * users, collect async tasks to run later, and start small fixed-answer HTTP servers. All state is
 * static, so subclasses share the server and the phone counter.
 */
package com.la.garage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;
import com.sun.net.httpserver.HttpServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.la.garage.keeper.Keeper;
import com.la.garage.util.Encodes;
import com.nortavik.entity.UserLoginEntity;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Runs the backend replacement once per JVM and helps tests drive the app's own screens. */
public abstract class AppTest {
    protected static Backend server;
    /**
     * Counts the phone numbers handed out, so each call to newPhone gives a new one.
     */
    private static int phones;

    @BeforeClass
    public static void startServer() throws Exception {
        // The null check lets every subclass's @BeforeClass reuse the server that the first one
        // started.
        if (server == null) {
            // Port 0 lets the system pick a free port.
            server = Backend.start(0);
            // read by ServerUrl.BASEURL when the app first sends a request
            System.setProperty("garage.baseurl", server.baseUrl());
        }
    }

    /** Runs the main looper (and its delayed tasks) until done, as loopj answers there. */
    protected static void waitFor(String what, BooleanSupplier done) {
        // Each round advances the looper's clock by 100 ms and sleeps 10 ms of real time so
        // background HTTP threads can answer; after 15 real seconds the test fails.
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    protected static void waitForToast(String text) {
        // Only the latest toast counts, so an earlier match that a later toast replaced is not
        // seen.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper before the test checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the screen that from started last (checked to be of the given type), its extras passed through a Parcel as Android does. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A missing intent fails here with a readable message before the intent is used.
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        Parcel p = Parcel.obtain();
        // The round trip gives the new screen copies of the extras, so an extra that cannot be
        // written to a Parcel fails here, as it would on a device.
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return start(type, copy);
    }

    /** Hands what the finished screen done set as its result back to caller, which started it for a result. */
    protected static void returnTo(Activity caller, Activity done) {
        assertTrue(done.isFinishing());
        // The result is delivered against done's own intent, with the result code and data that
        // done set.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a result to a for the screen it last started for a result, as a picker stand-in answers. */
    protected static void answer(Activity a, int resultCode, Intent data) {
        // Takes the caller's last started-for-result intent off the queue, so each such start can
        // be answered only once.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves the user (from newUser) as logged in, as LoginActivity does; returns the id. */
    protected static String login(UserLoginEntity user) {
        Keeper.saveLogin(RuntimeEnvironment.getApplication(), user);
        return String.valueOf(user.getUserId());
    }

    /** POSTs a form (name, value, ...) to the replacement as the app does and returns its JSON answer. */
    protected static JsonObject api(String path, String... kv) {
        try {
            StringBuilder body = new StringBuilder();
            // kv alternates names and values, so its length must be even; for example "phone",
            // "139 1" becomes "phone=139+1".
            for (int i = 0; i < kv.length; i += 2)
                body.append(i > 0 ? "&" : "").append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) { o.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                return new Gson().fromJson(in, JsonObject.class);
            }
        } catch (IOException e) {
            // An HTTP error status makes getInputStream throw, so the test fails with an unchecked
            // exception.
            throw new UncheckedIOException(e);
        }
    }

    /** The bytes served at url (a path of the replacement), failing the test on an HTTP error. */
    protected static byte[] get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Text of the count BadgeView laid over the view. */
    protected static String badge(View target) {
        // Expects the BadgeView to sit in the target's parent right after the target, at child
        // index 1.
        return ((TextView) ((ViewGroup) target.getParent()).getChildAt(1)).getText().toString();
    }

    /** A phone number (139 and eight digits) that no earlier call in this JVM gave. */
    protected static String newPhone() {
        // The first call gives "13900000001".
        return String.format("139%08d", ++phones);
    }

    protected static UserLoginEntity newUser() {
        return newUser(newPhone());
    }

    /** Registers the phone as the app does (code, register, login; password "secret1" as the app sends it); returns the login. */
    protected static UserLoginEntity newUser(String phone) {
        // The verification code is read from data.code in the backend's answer and sent back with
        // the registration.
        String code = api("/user/getIdentifyingCode.do", "phone", phone).getAsJsonObject("data").get("code").getAsString();
        JsonObject r = api("/user/register.do", "phone", phone, "password", Encodes.MD5("secret1"), "code", code);
        // A non-zero errorcode fails the test, and the message shows the phone and the backend's
        // msg.
        assertEquals(phone + ": " + r.get("msg"), "0", r.get("errorcode").getAsString());
        JsonObject login = api("/user/login.do", "phone", phone, "password", Encodes.MD5("secret1"));
        return new Gson().fromJson(login.get("data"), UserLoginEntity.class);
    }

    /** Holds back the tasks the app starts (compression, upload) until release, so a step can come first. */
    protected static List<Runnable> holdTasks() {
        List<Runnable> held = new ArrayList<>();
        // Tasks are added to the list instead of being run, so the test can act before they start.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Runs the held tasks and their results in order; later tasks run as usual again. */
    protected static void release(List<Runnable> held) {
        // The normal executor comes back first, so tasks started from the held tasks' results run
        // as usual.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable r : held) r.run();
        // Idling delivers the results that the held tasks posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A server on this machine that answers every request with body and HTTP 200, as a failing server may; stop it after use. */
    protected static HttpServer answering(String body) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            // The request body is read fully before answering, and the response length is set to
            // the body's byte count.
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        return s;
    }
}
