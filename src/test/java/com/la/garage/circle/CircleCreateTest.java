/*
 * Tests creating and editing a circle end to end. The create and edit screens check title,
 * description and cover in turn, then save with an uploaded cover, after which the circle tab's
 * newest and recommended lists and the circle's own page must show the saved values. A cover is
 * supplied by answering the picker the activity started with a generated photo. Tasks held by
 * holdTasks are run only inside polls, which lets a test tap submit before a newly picked cover is
 * compressed. Server state is read back through api and found.
 */
package com.la.garage.circle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;
import com.google.gson.JsonObject;
import com.la.garage.R;
import com.la.garage.activity.CircleCreateActivity;
import com.la.garage.activity.CircleCreateIncipitActivity;
import com.la.garage.activity.CircleEditActivity;
import com.la.garage.activity.CircleThemeActivity;
import com.la.garage.activity.MainActivity;
import com.la.garage.fragment.CircleNewestFragment;
import com.la.garage.keeper.Keeper;
import com.la.garage.fragment.CircleRecommendFragment;
import com.la.garage.view.xscrollview.ItemCircleView;
import com.la.garage.widget.refresh.listview.XScrollView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CircleCreateTest extends CircleSteps {
    /**
     * Set by openCircleTab; newestRow and the recommend checks need that call first.
     */
    private MainActivity main;
    private XScrollView newest;
    private ListView recommend;

    /** The circle tab with its newest list loaded. */
    private void openCircleTab() {
        main = start(MainActivity.class, null);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        newest = fragment(main, CircleNewestFragment.class).getView().findViewById(R.id.xScrollView);
        loaded(newest);
        recommend = fragment(main, CircleRecommendFragment.class).getView().findViewById(R.id.xListView);
        loaded(recommend);
    }

    private ItemCircleView newestRow(int i) {
        // Rows of the newest list are the children of the scroll view's content view, in display
        // order.
        return (ItemCircleView) newest.getContentView().getChildAt(i);
    }

    private static String imageType(String url) {
        // Returns the Content-Type of the URL; a non-200 answer or an I/O error fails the test.
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            assertEquals(200, c.getResponseCode());
            return c.getContentType();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void createCircleWithCover() {
        openCircleTab();
        String me = login(newUser());
        click(main, R.id.btn_create_circle);
        CircleCreateIncipitActivity intro = follow(main, CircleCreateIncipitActivity.class);
        click(intro, R.id.btn_create_circle);
        CircleCreateActivity create = follow(intro, CircleCreateActivity.class);

        // Each field is checked in order (title, then description, then cover), and each empty one
        // is refused with its own toast.
        click(create, R.id.btn_create_circle);
        waitForToast(str(R.string.str_circle_title_is_emply));
        type(create, R.id.edit_circle_title, "Night drivers");
        click(create, R.id.btn_create_circle);
        waitForToast(str(R.string.str_circle_content_is_emply));
        type(create, R.id.edit_circle_content, "Quiet roads after dark");
        click(create, R.id.btn_create_circle);
        waitForToast(str(R.string.str_circle_path_is_emply));
        // None of the refused submits started an activity.
        assertNull(started(create));

        click(create, R.id.iv_circle_pic);
        // The picker the cover tap started is answered with request code 1000 and a generated
        // photo.
        shadowOf(create).receiveResult(started(create), 1000, picked(photo("night", 0x223366)));
        click(create, R.id.btn_create_circle);
        waitFor("circle created", create::isFinishing);

        // stored with an uploaded cover, and on top of the newest list at once
        JsonObject stored = api("/circle/getAllByUserId.do", "userId", me).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("Night drivers", stored.get("circleTitle").getAsString());
        assertEquals("Quiet roads after dark", stored.get("circleDes").getAsString());
        assertTrue(stored.get("circlePath").getAsString().startsWith("7/"));
        // The thumbnail URL must answer with an image type, so the upload produced a real picture.
        assertTrue(imageType(Keeper.getThumbnailImagePath(me, "7", stored.get("circlePath").getAsString(), 80, 80)).startsWith("image/"));
        // The newest list shows the circle without a manual refresh.
        assertEquals("Night drivers", newestRow(0).tv_circle_title.getText().toString());
        assertEquals("Quiet roads after dark", newestRow(0).tv_circle_content.getText().toString());
    }

    @Test
    public void editMyCircle() {
        String me = login(newUser());
        String id = circle(me, "Editable circle");
        // The recommended-list check at the end needs this circle in that list.
        for (int i = 0; i < 5; i++) theme(me, id, "busy " + i, ""); // among the recommended
        openCircleTab();
        newestRow(0).performClick();
        CircleThemeActivity page = follow(main, CircleThemeActivity.class);
        ListView themes = page.findViewById(R.id.xListView);
        loaded(themes);
        // On one's own circle the favourite button reads as edit and opens the edit screen.
        assertEquals(str(R.string.str_edit), text(row(themes, 0), R.id.btn_favorite));
        row(themes, 0).findViewById(R.id.ll_favorite).performClick();
        CircleEditActivity edit = follow(page, CircleEditActivity.class);
        assertEquals("Editable circle", text(edit.findViewById(android.R.id.content), R.id.edit_circle_title));

        // A single space counts as empty content.
        type(edit, R.id.edit_circle_content, " ");
        click(edit, R.id.btn_create_circle);
        waitForToast(str(R.string.str_circle_content_is_emply));

        // The old path is kept to prove the new upload replaced it.
        String oldPath = found(me, "Editable circle").getCirclePath();
        type(edit, R.id.edit_circle_content, "Now with a new cover");
        click(edit, R.id.iv_circle_pic);
        shadowOf(edit).receiveResult(started(edit), 1000, picked(photo("cover2", 0x884400)));
        // Waits until the private compassPathArray field is set, meaning the new cover is
        // compressed, before submitting.
        waitFor("cover compressed", () -> ReflectionHelpers.getField(edit, "compassPathArray") != null);
        click(edit, R.id.btn_create_circle);
        waitFor("circle saved", edit::isFinishing);

        String newPath = found(me, "Editable circle").getCirclePath();
        assertEquals("Now with a new cover", found(me, "Editable circle").getCircleDes());
        assertTrue(newPath.startsWith("7/") && !newPath.equals(oldPath));
        // the circle page and the circle tab lists show the new description
        assertEquals("Now with a new cover", text(row(themes, 0), R.id.tv_circle_content));
        assertEquals("Now with a new cover", newestRow(0).tv_circle_content.getText().toString());
        // The recommended row is found by its title.
        int at = texts(recommend, R.id.tv_circle_title).indexOf("Editable circle");
        assertEquals("Now with a new cover", text(row(recommend, at), R.id.tv_circle_content));
    }

    @Test
    public void coverPickedAgainIsSavedOnceWhenSubmitComesBeforeItsCompression() {
        String me = login(newUser());
        // create: a first cover is compressed, a second picked, submit tapped before it is compressed
        CircleCreateActivity create = start(CircleCreateActivity.class, null);
        type(create, R.id.edit_circle_title, "Picked twice");
        type(create, R.id.edit_circle_content, "Second cover wins");
        click(create, R.id.iv_circle_pic);
        answer(create, 1000, picked(photo("first", 0x113355)));
        waitFor("first cover compressed", () -> ReflectionHelpers.getField(create, "compassPathArray") != null);
        // From here on, tasks wait in held until drain runs them, so the second cover's
        // compression stays pending through the submit.
        List<Runnable> held = holdTasks();
        Runnable drain = () -> { while (!held.isEmpty()) held.remove(0).run(); };
        click(create, R.id.iv_circle_pic);
        answer(create, 1000, picked(photo("second", 0x553311)));
        click(create, R.id.btn_create_circle);
        waitFor("circle created", () -> { drain.run(); return create.isFinishing(); });
        long settle = System.currentTimeMillis() + 1000;
        // Draining continues for another second so that any late duplicate create would reach the
        // server; exactly one circle may exist.
        waitFor("late requests", () -> { drain.run(); return System.currentTimeMillis() > settle; });
        assertEquals(1, api("/circle/getAllByUserId.do", "userId", me).getAsJsonArray("data").size());

        // edit: a new cover picked, submit tapped before it is compressed
        circle(me, "Cover swap");
        CircleEditActivity edit = start(CircleEditActivity.class, new Intent().putExtra("circleEntity", found(me, "Cover swap")));
        click(edit, R.id.iv_circle_pic);
        answer(edit, 1000, picked(photo("swap", 0x336699)));
        click(edit, R.id.btn_create_circle);
        long wait = System.currentTimeMillis() + 1000;
        // While the new cover's compression is held, submit must not save within a second, since
        // that would store the old cover.
        waitFor("no save with the old cover", () -> edit.isFinishing() || System.currentTimeMillis() > wait);
        assertFalse(edit.isFinishing());
        // Draining lets the compression finish and the save complete.
        waitFor("circle saved", () -> { drain.run(); return edit.isFinishing(); });
        String path = found(me, "Cover swap").getCirclePath();
        // The path is shown on failure; it must be an uploaded cover, not "7/none.png".
        assertTrue(path, path.startsWith("7/") && !path.equals("7/none.png"));
    }
}
