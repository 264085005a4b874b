/*
 * Launches whatever activity the package manager names as the launcher, under native graphics on a
 * 360x640dp hdpi screen. It polls until the advert list is filled, the news list has more than two
 * rows, and every visible news image holds a bitmap. It then prints a text dump of the screen: the
 * current tab, each news row, and every other visible text outside the list. Finally it renders
 * the decor view into target/start.png. The helpers walk the view tree recursively and stop at any
 * view that is not visible.
 */
package com.la.garage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import com.la.garage.base.BaseApplication;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (./start.sh), not a test: runs the manifest's launcher activity with the backend replacement,
 * waits for its start requests, prints the first screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Class.forName resolves the launcher's class name, and asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist before the waits below.
        Activity a = Robolectric.buildActivity(type, launch).setup().get();
        ListView list = a.findViewById(R.id.xListView);
        // The list must have more than two rows, not just one; the adverts are checked on the
        // application object, which this screen reads from.
        waitFor("adverts and news", () -> !app.listAdvert.isEmpty() && list.getCount() > 2);
        // This wait runs second because imagesLoaded finds nothing until rows are attached to the
        // list.
        waitFor("news images", () -> imagesLoaded(list));

        View decor = a.getWindow().getDecorView();
        TabHost host = a.findViewById(android.R.id.tabhost);
        System.out.println("Backend replacement: " + server.baseUrl());
        // getCurrentTab is zero-based, so index 0 prints as "tab 1 of N".
        System.out.println("Screen: " + type.getSimpleName() + ", tab " + (host.getCurrentTab() + 1) + " of "
                + host.getTabWidget().getTabCount() + "; adverts loaded: " + app.listAdvert.size());
        System.out.println("News rows on screen:");
        // Only the rows the ListView has attached as children are printed, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(list.getChildAt(i), texts);
            if (!texts.isEmpty()) System.out.println("  " + String.join(" | ", texts));
        }
        List<String> other = new ArrayList<>();
        // Passing list as skip leaves out the news rows, which are already printed above.
        texts(decor, other, list);
        System.out.println("Other texts: " + String.join(" | ", other));

        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        // The path is relative to the working directory, so target/ must exist there or
        // FileOutputStream throws.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath() + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
    }

    // the visible rows' pictures came from the replacement (placeholders are not bitmaps)
    private static boolean imagesLoaded(ListView list) {
        List<ImageView> images = new ArrayList<>();
        collect(list, images);
        for (ImageView v : images)
            if (!(v.getDrawable() instanceof BitmapDrawable)) return false;
        // An empty list counts as not loaded, so the wait keeps polling until at least one
        // matching image is visible.
        return !images.isEmpty();
    }

    private static void collect(View v, List<ImageView> into) {
        // A hidden view ends the descent, so images under an invisible or gone parent are never
        // collected.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof ImageView && (v.getId() == R.id.iv_first_img_path || v.getId() == R.id.iv_title_img_path))
            into.add((ImageView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), into);
    }

    // texts of the views shown on screen, in drawing order, leaving out the subtree skip
    private static void texts(View v, List<String> into, View... skip) {
        // getGlobalVisibleRect returns false when no part of the view is on screen, so views that
        // are scrolled away or have zero size are dropped along with their subtrees.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) return;
        // The check is by identity, and because the recursion stops here, the skipped view's whole
        // subtree is left out.
        for (View s : skip) if (v == s) return;
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim();
            // Newlines become spaces so that a multi-line label stays on one output line.
            if (t.length() > 0) into.add(t.replace('\n', ' '));
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), into, skip);
    }
}
