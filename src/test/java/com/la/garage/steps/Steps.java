package com.la.garage.steps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.la.garage.keeper.Keeper;
import com.la.garage.util.Encodes;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Set-up the shared steps' tests need: a user, the device's media store, and moving between screens. */
public final class Steps {
    private static final AtomicInteger SEQ = new AtomicInteger();

    private Steps() { }

    /** A fresh phone number the app accepts. */
    public static String phone() {
        return String.format("136%08d", (System.currentTimeMillis() / 1000 * 100 + SEQ.incrementAndGet()) % 100000000L);
    }

    /** Registers a user at the replacement (password as LoginActivity sends it) and returns its id. */
    public static String register(String baseUrl, String phone, String pwd) throws Exception {
        String code = data(get(baseUrl + "/user/getIdentifyingCode.do?phone=" + phone)).get("code").getAsString();
        get(baseUrl + "/user/register.do?phone=" + phone + "&code=" + code + "&password=" + Encodes.MD5(pwd));
        return data(get(baseUrl + "/user/login.do?phone=" + phone + "&password=" + Encodes.MD5(pwd))).get("userId").getAsString();
    }

    /** A registered user, stored as logged in the way Keeper.saveLogin stores it. */
    public static String login(String baseUrl) throws Exception {
        String id = register(baseUrl, phone(), "secret1");
        Context c = RuntimeEnvironment.getApplication();
        Keeper.setKeyValue(c, "user_id", id);
        Keeper.setKeyValue(c, "user_name", "User" + id);
        return id;
    }

    private static JsonObject data(byte[] reply) {
        return JsonParser.parseString(new String(reply, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
    }

    public static byte[] get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** The device's media store: the images a test adds, answered as MediaStore answers queries. */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table images (_id integer primary key autoincrement, _data text, _display_name text, date_added integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    public static void mediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Writes a noisy PNG (about 3 bytes a pixel) under external storage and adds it to the media store. */
    public static String addImage(String folder, String name, int w, int h, long dateAdded) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File f = new File(dir, name);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Random r = new Random(name.hashCode());
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, r.nextInt(0x1000000));
        ImageIO.write(img, "png", f);
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, f.getPath());
        v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        v.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f.getPath();
    }

    /** Starts the screen the last click opened (checked to be of the given type). */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    public static void returnTo(Activity caller, Activity done) {
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }
}
