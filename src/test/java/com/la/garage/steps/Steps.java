/*
 * Fakes the device photo library for Robolectric tests: mediaStore() registers an in-memory SQLite
 * provider under the MediaStore authority, then addImage() writes a PNG under external storage and
 * inserts its row through the app's content resolver, where the app's MediaStore queries read it
 * back. mediaStore() must run first, or the insert finds no provider to reach.
 */
package com.la.garage.steps;


import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;
import javax.imageio.ImageIO;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Set-up the shared steps' tests need: the device's media store. */
public final class Steps {
    private Steps() { }

    /** The device's media store: the images a test adds, answered as MediaStore answers queries. */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Column names match MediaStore's DATA, DISPLAY_NAME and DATE_ADDED columns; _id
            // counts 1, 2, 3 in insertion order.
            db.execSQL("create table images (_id integer primary key autoincrement, _data text, _display_name text, date_added integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI is ignored, so every MediaStore URI reads this one table.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns the new row id (or -1 on failure), which is appended to the given
            // URI, so the first image's URI ends in /1.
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
        // Seeded from the name, so a given name always yields the same pixels; the noise keeps PNG
        // compression low, so a 100 x 100 image comes to roughly 30,000 bytes.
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
}
