/*
 * Robolectric tests drive the car-log screens against the test server. Cars and log entries are
 * created through GarageTestBase's API helpers, and the log screen's rows, badges and icons are
 * then checked against what logs() and cars() return from the server. logScreen builds the same
 * intent a garage tab sends and waits for the screen's refresh flag to clear, so later row lookups
 * see loaded data. addScreen and cell reach into the add-entry screen, while holdTasks and release
 * hold queued background work so publish can be pressed before photos are compressed. Tests that
 * need a logged-out view open the log screen before calling login.
 */
package com.la.garage.garage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.la.garage.R;
import com.la.garage.activity.GarageAddCarLogActivity;
import com.la.garage.activity.GarageCarLogActivity;
import com.la.garage.activity.MainActivity;
import com.nortavik.api.vo.CarbarnVo;
import com.nortavik.entity.UserLoginEntity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** A car's log: view it, add an entry with photos, like one, share one. */
@RunWith(RobolectricTestRunner.class)
public class CarLogTest extends GarageTestBase {

    /**
     * Returns the resource id that the thumb-up ImageView's drawable was created from, read
     * through Robolectric's drawable shadow, so a test can tell the selected icon from the plain
     * one.
     */
    static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_thumb_up)).getDrawable()).getCreatedFromResId();
    }

    /** The log screen as a user page's garage tab opens it. */
    static GarageCarLogActivity logScreen(UserLoginEntity owner, int garageId) {
        // If no car with this garageId comes back, car stays null and the intent carries a null
        // extra.
        CarbarnVo car = null;
        // Scans every car of the owner; if ids repeated, the last match would win.
        for (com.google.gson.JsonElement c : cars(owner.getUserId()))
            if (c.getAsJsonObject().get("garageId").getAsInt() == garageId) car = new Gson().fromJson(c, CarbarnVo.class);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GarageCarLogActivity.class);
        i.putExtra("carbarnVo", car);
        // The owner's id travels as a String, not an int.
        i.putExtra("otherUserId", String.valueOf(owner.getUserId()));
        GarageCarLogActivity log = start(GarageCarLogActivity.class, i);
        // Blocks until the screen clears its refresh flag after the first load answer; without
        // this, row lookups could run on an empty adapter.
        waitFor("log answer", () -> !log.refresh);
        return log;
    }

    @Test
    public void viewCarLogFromMyGarageNewestFirst() {
        UserLoginEntity me = newUser();
        int garageId = addCarByApi(me, 2011);
        addLogByApi(me, garageId, "Oil changed");
        addLogByApi(me, garageId, "New tyres");
        logIn(me);
        MainActivity a = start(MainActivity.class, null);
        ListView cars = garageTab(a).findViewById(R.id.xListView);
        waitFor("car row", () -> cars.getAdapter().getCount() > 2);
        row(cars, 0).findViewById(R.id.iv_cover).performClick();
        GarageCarLogActivity log = follow(a, GarageCarLogActivity.class);
        waitFor("log answer", () -> !log.refresh);

        // The user has only one car, so index 0 is the car whose log is shown.
        JsonObject car = cars(me.getUserId()).get(0).getAsJsonObject();
        View screen = log.getWindow().getDecorView();
        // The title is the formatted year, a slash, then the brand name, e.g. the str_year text
        // for "2011" followed by "/" and the brand.
        assertEquals(str(R.string.str_year, "2011") + "/" + car.get("brandName").getAsString(), text(screen, R.id.tv_title));
        assertEquals(View.VISIBLE, log.findViewById(R.id.iv_add_car_log).getVisibility());
        ListView list = log.findViewById(R.id.xListView);
        // "New tyres" was added second but sits in row 0, which proves newest-first order.
        assertEquals("New tyres", text(row(list, 0), R.id.tv_content));
        assertEquals("Oil changed", text(row(list, 1), R.id.tv_content));
        // The entry was created moments earlier, so its time shows the str_just text rather than a
        // date.
        assertEquals(str(R.string.str_just), text(row(list, 0), R.id.tv_publish_time));
        assertEquals("0", badge(row(list, 0).findViewById(R.id.fl_thumb_up)));
        // Entries added by addLogByApi carry no photos, so the photo grid stays hidden.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.fl_comment).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.my_gridview).getVisibility());
    }

    @Test
    public void addLogEntryWithPhotos() throws Exception {
        UserLoginEntity me = newUser();
        int garageId = addCarByApi(me, 2013);
        // A one-photo entry is posted first so that row 0 starts out showing a single-photo grid;
        // the path JSON numbers that photo 0.
        api("/user/addCarLog.do", "userId", String.valueOf(me.getUserId()), "garageId", String.valueOf(garageId),
                "logContentText", "One photo", "logContentImgPath", "[{\"number\":0,\"path\":\"3/one.png\"}]");
        login(me);
        GarageCarLogActivity log = logScreen(me, garageId);
        // The grid view is kept so the test can later prove the same recycled view shows the new
        // entry.
        View single = row(log.findViewById(R.id.xListView), 0).findViewById(R.id.my_gridview);
        click(log, R.id.iv_add_car_log);
        GarageAddCarLogActivity add = follow(log, GarageAddCarLogActivity.class);

        // Publishing with no text only shows the empty-content toast.
        click(add, R.id.fl_publish);
        waitForToast(str(R.string.str_circle_publish_content_is_emply));
        // Whitespace-only text is treated as empty too: the screen stays open.
        type(add, R.id.edit_content, "  ");
        click(add, R.id.fl_publish);
        assertFalse(add.isFinishing());

        type(add, R.id.edit_content, "Brakes done");
        click(add, R.id.iv_publish_default_pic);
        // Request code 1000 is answered with two picked photos.
        answer(add, 1000, photoResult("front", "rear"));
        GridView grid = add.findViewById(R.id.gridview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getAdapter().getCount()); // two photos and the add tile
        click(add, R.id.fl_publish);
        waitFor("log saved", add::isFinishing);
        // Brings the log screen back once the add screen has finished, so its list reflects the
        // new entry.
        returnTo(log, add);

        JsonArray logs = logs(garageId, me.getUserId());
        // Two entries: the one-photo entry and the new one, newest first.
        assertEquals(2, logs.size());
        JsonObject saved = logs.get(0).getAsJsonObject();
        assertEquals("Brakes done", saved.get("logContentText").getAsString());
        JsonArray paths = new Gson().fromJson(saved.get("logContentImgPath").getAsString(), JsonArray.class);
        assertEquals(2, paths.size());
        // A 200 answer for the stored path shows the photos were really uploaded, not just named.
        assertEquals(200, imageStatus(saved.get("logContentImgPath").getAsString()));
        View row = row(log.findViewById(R.id.xListView), 0);
        assertEquals("Brakes done", text(row, R.id.tv_content));
        assertEquals(2, ((GridView) row.findViewById(R.id.my_gridview)).getAdapter().getCount());
        // the row that showed the one-photo log shows the new one: the grid fits its rows again
        assertSame(single, row.findViewById(R.id.my_gridview));
        // Without resetting the height, the recycled grid would keep the size it had for one
        // photo.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, single.getLayoutParams().height);
    }

    @Test
    public void likeLogEntryOnlyOnce() {
        UserLoginEntity owner = newUser(), fan = newUser();
        int garageId = addCarByApi(owner, 2014);
        addLogByApi(owner, garageId, "Washed");
        // Opened before any login, so tapping like should ask the user to log in.
        GarageCarLogActivity logOut = logScreen(owner, garageId);
        row(logOut.findViewById(R.id.xListView), 0).findViewById(R.id.fl_thumb_up).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the login dialog
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_login));

        login(fan);
        GarageCarLogActivity log = logScreen(owner, garageId);
        ListView list = log.findViewById(R.id.xListView);
        View row = row(list, 0);
        // Before liking, the row shows the plain icon.
        assertEquals(R.drawable.icon_thumb_up, icon(row));
        row.findViewById(R.id.fl_thumb_up).performClick();
        // The badge turning to "1" marks the server's answer to the like.
        waitFor("like stored", () -> badge(row.findViewById(R.id.fl_thumb_up)).equals("1"));
        assertEquals(R.drawable.icon_thumb_up_select, icon(row));
        // The server's count, fetched as the fan, confirms the like was stored.
        assertEquals(1, logs(garageId, fan.getUserId()).get(0).getAsJsonObject().get("praiseNumber").getAsInt());

        // A second tap on the same screen only shows the already-liked toast.
        row.findViewById(R.id.fl_thumb_up).performClick();
        waitForToast(str(R.string.str_has_thumb_up));
        // A freshly opened screen must rebuild the liked state from the server, not from the
        // earlier screen's memory.
        GarageCarLogActivity again = logScreen(owner, garageId);
        View row2 = row(again.findViewById(R.id.xListView), 0);
        assertEquals("1", badge(row2.findViewById(R.id.fl_thumb_up)));
        assertEquals(R.drawable.icon_thumb_up_select, icon(row2));
        // Clears earlier toasts so the next wait needs a toast from the reopened screen.
        ShadowToast.reset();
        row2.findViewById(R.id.fl_thumb_up).performClick();
        waitForToast(str(R.string.str_has_thumb_up));
        // Both the count and the fan's isPraise flag stay at 1 after the repeated taps.
        JsonObject stored = logs(garageId, fan.getUserId()).get(0).getAsJsonObject();
        assertEquals(1, stored.get("praiseNumber").getAsInt());
        assertEquals(1, stored.get("isPraise").getAsInt());
    }

    @Test
    public void shareLogEntryToWeChat() {
        UserLoginEntity owner = newUser();
        int garageId = addCarByApi(owner, 2016);
        // The log id is kept because the shared URL must contain it.
        int logId = addLogByApi(owner, garageId, "Road trip");
        GarageCarLogActivity logOut = logScreen(owner, garageId);
        // Sharing while logged out shows the same login dialog as liking.
        row(logOut.findViewById(R.id.xListView), 0).findViewById(R.id.fl_share).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_login));

        UserLoginEntity sharer = newUser();
        login(sharer);
        GarageCarLogActivity log = logScreen(owner, garageId);
        View row = row(log.findViewById(R.id.xListView), 0);
        row.findViewById(R.id.fl_share).performClick();
        List<ShadowLog.LogItem> shared = ShadowLog.getLogsForTag("share_debug");
        // The logged URL holds the sharer's id, not the owner's, plus the entry id; the last item
        // under the "share_debug" tag is the one for this tap.
        assertEquals("url=" + server.baseUrl() + "/share/carlogShare.do?userId=" + sharer.getUserId() + "&id=" + logId,
                shared.get(shared.size() - 1).msg);
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.iv_weixin).performClick();
        // With no matching package installed, a toast tells the user and the dialog closes.
        waitForToast(str(R.string.str_not_install_weixin));
        assertFalse(share.isShowing());

        // Registers a package under this name with the shadow package manager, so the next share
        // finds it installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        ShadowToast.reset();
        row.findViewById(R.id.fl_share).performClick();
        Dialog share2 = ShadowDialog.getLatestDialog();
        // Each tap on share builds a new dialog rather than reopening the old one.
        assertNotSame(share, share2);
        share2.findViewById(R.id.iv_weixin).performClick();
        // Runs the work posted to the main looper before the dialog and toast state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(share2.isShowing());
        // With the package present, no not-installed toast appears.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** The add screen from the log screen, with the text typed and one photo picked and compressed. */
    static GarageAddCarLogActivity addScreen(GarageCarLogActivity log, String text, String photo) throws Exception {
        click(log, R.id.iv_add_car_log);
        GarageAddCarLogActivity add = follow(log, GarageAddCarLogActivity.class);
        type(add, R.id.edit_content, text);
        // Queued work is held while the photo is picked and then released, so the returned screen
        // already holds a compressed photo.
        List<Runnable> held = holdTasks();
        click(add, R.id.iv_publish_default_pic);
        answer(add, 1000, photoResult(photo));
        release(held);
        return add;
    }

    /** Cell i of the add screen's photo grid, as the grid shows it. */
    static View cell(Activity add, int i) {
        GridView grid = add.findViewById(R.id.gridview);
        // Passing a null convertView makes the adapter build a fresh cell from its current data;
        // only the cell's iv_img is returned.
        return grid.getAdapter().getView(i, null, grid).findViewById(R.id.iv_img);
    }

    @Test
    public void publishSendsEachPictureOnceAfterRepickRetryOrRemoval() throws Exception {
        UserLoginEntity me = newUser();
        int garageId = addCarByApi(me, 2017);
        login(me);
        GarageCarLogActivity log = logScreen(me, garageId);
        // a photo added, publish pressed while the photos are compressed again
        GarageAddCarLogActivity add = addScreen(log, "Two photos", "front");
        List<Runnable> held = holdTasks();
        cell(add, 1).performClick(); // the add tile
        answer(add, 1000, photoResult("rear"));
        // Publish is pressed while the compression of the two photos is still held.
        click(add, R.id.fl_publish);
        assertEquals(1, held.size()); // the compression, no upload of the first photo alone
        release(held);
        waitFor("log saved", add::isFinishing);

        // an error page as upload answer, then a publish the server refuses (no user id), then again
        GarageAddCarLogActivity retry = addScreen(log, "Retried", "one");
        // An HTML page as the upload answer must end in the upload-error toast, not a saved entry.
        withUploadAnswer("<html>Bad gateway</html>", () -> {
            click(retry, R.id.fl_publish);
            waitForToast(str(R.string.str_upload_pic_error));
        });
        // A user id of "0" makes the server refuse the publish after the upload.
        retry.userId = "0";
        click(retry, R.id.fl_publish);
        waitForToast(str(R.string.str_submit_error));
        // Restoring the real id lets the same screen publish successfully.
        retry.userId = String.valueOf(me.getUserId());
        click(retry, R.id.fl_publish);
        waitFor("log saved", retry::isFinishing);

        // after a refused publish the photo is removed in the preview: the log goes without it
        GarageAddCarLogActivity removed = addScreen(log, "No photos", "gone");
        removed.userId = "0";
        ShadowToast.reset();
        click(removed, R.id.fl_publish);
        waitForToast(str(R.string.str_submit_error));
        cell(removed, 0).performClick();
        // Request code 1003 returns an empty image list from the preview, meaning its only photo
        // was removed.
        answer(removed, 1003, new Intent().putStringArrayListExtra("imgList", new ArrayList<>()));
        removed.userId = String.valueOf(me.getUserId());
        click(removed, R.id.fl_publish);
        waitFor("log saved", removed::isFinishing);

        JsonArray logs = logs(garageId, me.getUserId());
        assertEquals(3, logs.size());
        // Newest first, so index 0 is "No photos", stored with an empty path string.
        assertEquals("", logs.get(0).getAsJsonObject().get("logContentImgPath").getAsString());
        // Index 1 is "Retried" with one path numbered 0, and index 2 is "Two photos" with two
        // paths ending in number 1; a path count above i would mean a picture was sent twice.
        for (int i = 1; i < 3; i++) {
            JsonArray paths = new Gson().fromJson(logs.get(i).getAsJsonObject().get("logContentImgPath").getAsString(), JsonArray.class);
            assertEquals(i, paths.size());
            assertEquals(i - 1, paths.get(paths.size() - 1).getAsJsonObject().get("number").getAsInt());
        }
    }
}

