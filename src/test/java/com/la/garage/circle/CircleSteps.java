/*
 * Helpers shared by the circle tests, built on AppTest's backend calls and screen control. Setup
 * steps create users, circles and themes directly through api and find circles again by exact
 * title. Screen steps build the intents and picker results the app expects, wait for pull lists,
 * and locate fragments, rows and the latest dialog. Rows are always read through the unwrapped
 * adapter, so position 0 is the first data row and never a header. withRoute changes the test
 * server's route map for one step and puts it back afterwards.
 */
package com.la.garage.circle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.la.garage.R;
import com.la.garage.activity.CircleThemeActivity;
import com.la.garage.AppTest;
import com.la.garage.http.json.DateDeserializer;
import com.nortavik.entity.CircleEntity;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Shared steps of the circle tests: users, backend calls, picked photos, started screens, list rows. */
abstract class CircleSteps extends AppTest {
    /** Registers a fresh user and returns its id. */
    static String register() {
        return String.valueOf(newUser().getUserId());
    }

    /** Adds a circle through the backend (no cover upload) and returns its id. */
    static String circle(String userId, String title) {
        // circlePath is a fixed stored path, so no cover file is uploaded. The new id is read from
        // data.id in the answer.
        return api("/circle/addCircle.do", "userId", userId, "circleTitle", title, "circleDes", title + " talk",
                "circlePath", "7/none.png").getAsJsonObject("data").get("id").getAsString();
    }

    /** A circle as the lists hand it to the circle page, seen by viewer (found by its unique title). */
    static CircleEntity found(String viewer, String title) {
        // Dates in the answer are parsed with the app's DateDeserializer, so the Date fields of
        // CircleEntity can be filled.
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();
        // search.do matches by keyword, so several circles can come back (searching "Kart club 1"
        // also matches "Kart club 11"); only an exact title match is returned.
        for (JsonElement e : api("/circle/search.do", "userId", viewer, "content", title).getAsJsonArray("data")) {
            CircleEntity c = gson.fromJson(e, CircleEntity.class);
            if (c.getCircleTitle().equals(title)) return c;
        }
        throw new AssertionError("no circle " + title);
    }

    /** The circle page as a list row opens it. */
    static CircleThemeActivity openCircle(String viewer, String title) {
        // Built the way a list row builds it: the full entity under circleEntity, as seen by the
        // given viewer.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CircleThemeActivity.class).putExtra("circleEntity", found(viewer, title));
        CircleThemeActivity a = start(CircleThemeActivity.class, i);
        // Waits for the theme list, so callers can read rows right away.
        loaded(a.findViewById(R.id.xListView));
        return a;
    }

    /** Adds a theme through the backend and returns its id. */
    static String theme(String userId, String circleId, String content, String themePath) {
        return api("/theme/addTheme.do", "userId", userId, "circleId", circleId, "themeTitle", "test", "content", content,
                "themePath", themePath).getAsJsonObject("data").get("id").getAsString();
    }

    /** The view id of the dialog shown last. */
    static View inDialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Writes a small real PNG, as the picker would hand back a photo from the gallery. */
    static String photo(String name, int rgb) {
        try {
            // Makes a 64 by 48 image filled with one colour and stores it as name.png in the app's
            // cache dir; any I/O error fails the test as an unchecked exception.
            BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
            ImageIO.write(img, "png", f);
            return f.getPath();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The picker's answer: result code 1000 with imgList. */
    static Intent picked(String... paths) {
        ArrayList<String> list = new ArrayList<>();
        for (String p : paths) list.add(p);
        // The paths are put in an ArrayList extra named imgList, and the caller pairs the intent
        // with result code 1000.
        return new Intent().putStringArrayListExtra("imgList", list);
    }

    /** The intent the screen started last (null if none). */
    static Intent started(Activity from) {
        // getNextStartedActivity removes the intent it returns, so two calls after one click give
        // different results.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Waits until a pull list (XListView or XScrollView) has its answer and stops refreshing. */
    static void loaded(View list) {
        // Idles the main looper first so queued work runs, then polls the private mPullRefreshing
        // flag until it turns false.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("list answer", () -> !(Boolean) ReflectionHelpers.getField(list, "mPullRefreshing"));
    }

    /** A fragment of the screen, or a page nested in one of its fragments, by type. */
    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        // Looks at top-level fragments, then at one level of their children, and never deeper. A
        // null entry is rejected by isInstance and skipped by the null check; AssertionError is
        // thrown when nothing matches.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            if (f != null && f.getChildFragmentManager().getFragments() != null)
                for (Fragment c : f.getChildFragmentManager().getFragments()) if (type.isInstance(c)) return type.cast(c);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list's own adapter, without the header and footer that XListView adds. */
    static ListAdapter adapter(ListView list) {
        ListAdapter a = list.getAdapter();
        // XListView wraps its adapter to add header and footer, so unwrapping makes positions
        // count from the first data row.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Row at position as the list would draw it. */
    static View row(ListView list, int position) {
        // Builds a fresh view with no convert view, not the one on screen; clicking it runs the
        // listeners the adapter attached to it.
        return adapter(list).getView(position, null, list);
    }

    /** Text of the view id in every row. */
    static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        // Each found view is cast to TextView, so the id must name a TextView present in every
        // row.
        for (int i = 0; i < adapter(list).getCount(); i++) out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        return out;
    }

    /** Runs step while the server answers path as it answers instead, so that it refuses the app's request. */
    static void withRoute(String path, String instead, Runnable step) {
        // routes is a private map inside the test server and is changed by reflection.
        Map<String, Object> routes = ReflectionHelpers.getField(server, "routes");
        // put returns the previous handler, which finally puts back even when step throws.
        Object route = routes.put(path, routes.get(instead));
        try { step.run(); } finally { routes.put(path, route); }
    }
}
