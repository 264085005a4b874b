/*
 * Robolectric tests cover the garage tab of MainActivity and GarageCarEditActivity, checking the
 * list, the empty-garage panel and the edit screen against the cars the server returns. Each test
 * first sets up through the API helpers, then logs in and opens a screen; fillCar drives the year,
 * brand and model choices and optionally a cover photo. Edit screens receive a CarbarnVo that Gson
 * builds from the server's JSON. holdTasks with release, and withUploadAnswer, steer compression
 * and upload answers so the save path can be checked when those steps arrive late or fail.
 */
package com.la.garage.garage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.la.garage.R;
import com.la.garage.activity.GarageCarEditActivity;
import com.la.garage.activity.LoginActivity;
import com.la.garage.activity.MainActivity;
import com.la.garage.activity.SettingActivity;
import com.nortavik.api.vo.CarbarnVo;
import com.nortavik.entity.UserLoginEntity;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My garage (tab 3), adding a car, editing a car, and the add screen's checks. */
@RunWith(RobolectricTestRunner.class)
public class GarageTest extends GarageTestBase {

    @Test
    public void myGarageFollowsLoginAndLogoutAndLoadsMore() {
        MainActivity a = start(MainActivity.class, null);
        View root = garageTab(a);
        ListView list = root.findViewById(R.id.xListView);
        // Logged out, the empty-garage panel shows and "add car" leads to LoginActivity.
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_not_garage).getVisibility());
        root.findViewById(R.id.iv_add_car).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        UserLoginEntity me = newUser();
        // Eleven cars, years 2000 to 2010, are one more than a first page holds.
        for (int i = 0; i < 11; i++) addCarByApi(me, 2000 + i);
        logIn(me);
        // The first page holds ten rows, with 2010, the last added, at the top.
        waitFor("first page", () -> count(list) == 10);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("2010", text(row(list, 0), R.id.tv_year));
        // Loading more brings the eleventh car, 2000, to index 10.
        loadMore(list);
        waitFor("second page", () -> count(list) == 11);
        assertEquals("2000", text(row(list, 10), R.id.tv_year));

        // Logging out from SettingActivity must clear the list in the already-open MainActivity;
        // it is checked at once, without waiting.
        SettingActivity s = start(SettingActivity.class, null);
        click(s, R.id.btn_login_out);
        assertEquals(0, count(list));
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_not_garage).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void addCarsWithYearBrandModelAndCover() throws Exception {
        UserLoginEntity me = newUser();
        logIn(me);
        MainActivity a = start(MainActivity.class, null);
        View root = garageTab(a);
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_not_garage).getVisibility());
        ListView list = root.findViewById(R.id.xListView);

        root.findViewById(R.id.iv_add_car).performClick();
        GarageCarEditActivity e = follow(a, GarageCarEditActivity.class);
        fillCar(e, 2015, 0, 1, "cover");
        // The edit screen shows the chosen year through the str_year format.
        assertEquals(str(R.string.str_year, "2015"), text(e.getWindow().getDecorView(), R.id.tv_year));
        click(e, R.id.btn_save);
        waitFor("first car saved", e::isFinishing);
        assertEquals(View.VISIBLE, list.getVisibility());
        // After the first car is saved, the list replaces the empty-garage panel.
        assertEquals(View.GONE, root.findViewById(R.id.rl_not_garage).getVisibility());

        // with a car shown, the title's "add car" opens the same screen
        assertEquals(str(R.string.str_add_car), text(root, R.id.tv_right));
        // The second car is added through the title's "add car" entry.
        addCar(a, root, 2009, 1, 0, "cover2");

        JsonArray cars = cars(me.getUserId());
        assertEquals(2, cars.size());
        assertEquals(2, count(list));
        for (int i = 0; i < 2; i++) {
            JsonObject car = cars.get(i).getAsJsonObject();
            View row = row(list, i);
            // The car added second (2009) is listed first, both by the server and in the list.
            assertEquals(i == 0 ? "2009" : "2015", car.get("carAge").getAsString());
            assertEquals(car.get("carAge").getAsString(), text(row, R.id.tv_year));
            assertEquals(car.get("brandName").getAsString(), text(row, R.id.tv_brand));
            assertEquals(car.get("brandModelName").getAsString(), text(row, R.id.tv_brand_model));
            assertEquals(View.VISIBLE, row.findViewById(R.id.btn_edit).getVisibility());
            // Every stored cover path must answer 200, so both covers were uploaded.
            assertEquals(200, imageStatus(car.get("imgPath").getAsString()));
        }
    }

    @Test
    public void editCarChangesYearBrandAndCover() throws Exception {
        UserLoginEntity me = newUser();
        int garageId = addCarByApi(me, 2010);
        logIn(me);
        MainActivity a = start(MainActivity.class, null);
        ListView list = garageTab(a).findViewById(R.id.xListView);
        waitFor("car row", () -> count(list) == 1);
        row(list, 0).findViewById(R.id.btn_edit).performClick();
        GarageCarEditActivity e = follow(a, GarageCarEditActivity.class);
        View screen = e.getWindow().getDecorView();
        JsonObject before = cars(me.getUserId()).get(0).getAsJsonObject();
        assertEquals(str(R.string.str_year, "2010"), text(screen, R.id.tv_year));
        // The brand label joins brand and model with " - ".
        assertEquals(before.get("brandName").getAsString() + " - " + before.get("brandModelName").getAsString(), text(screen, R.id.tv_brand));

        fillCar(e, 2012, 1, 1, "newcover");
        click(e, R.id.btn_save);
        waitFor("car updated", e::isFinishing);

        JsonArray cars = cars(me.getUserId());
        assertEquals(1, cars.size());
        JsonObject car = cars.get(0).getAsJsonObject();
        // The same garageId after saving means the car was edited in place, not added again.
        assertEquals(garageId, car.get("garageId").getAsInt());
        assertEquals("2012", car.get("carAge").getAsString());
        // The model id changes because fillCar picked a different model.
        assertNotEquals(before.get("brandModelId"), car.get("brandModelId"));
        assertEquals(200, imageStatus(car.get("imgPath").getAsString()));
        View row = row(list, 0);
        assertEquals(1, count(list));
        assertEquals("2012", text(row, R.id.tv_year));
        assertEquals(car.get("brandName").getAsString(), text(row, R.id.tv_brand));
        assertEquals(car.get("brandModelName").getAsString(), text(row, R.id.tv_brand_model));
    }

    @Test
    public void saveCarAsksForYearThenBrand() throws Exception {
        UserLoginEntity me = newUser();
        logIn(me);
        GarageCarEditActivity e = start(GarageCarEditActivity.class, new Intent(RuntimeEnvironment.getApplication(), GarageCarEditActivity.class));
        // Saving an empty form stops at the year check first.
        click(e, R.id.btn_save);
        waitForToast(str(R.string.str_year_is_empty));
        // With a year set but brand choice -1, the failure moves on to the brand check.
        fillCar(e, 2001, -1, 0, null);
        click(e, R.id.btn_save);
        waitForToast(str(R.string.str_brand_is_empty));
        assertFalse(e.isFinishing());
        // Neither failed save reached the server.
        assertEquals(0, cars(me.getUserId()).size());
    }

    @Test
    public void saveWaitsForTheCoverAndSurvivesBadUploadAnswers() throws Exception {
        UserLoginEntity me = newUser();
        logIn(me);
        GarageCarEditActivity e = start(GarageCarEditActivity.class, new Intent(RuntimeEnvironment.getApplication(), GarageCarEditActivity.class));
        fillCar(e, 2016, 0, 0, null);
        // save pressed while the picked cover is still being compressed: one car, with the cover
        List<Runnable> held = holdTasks();
        click(e, R.id.iv_cover);
        answer(e, 1000, photoResult("cover"));
        click(e, R.id.btn_save);
        release(held);
        // The save must wait for the released compression and then finish.
        waitFor("car saved", e::isFinishing);
        JsonArray cars = cars(me.getUserId());
        assertEquals(1, cars.size());
        assertEquals(200, imageStatus(cars.get(0).getAsJsonObject().get("imgPath").getAsString()));

        Intent i = new Intent(RuntimeEnvironment.getApplication(), GarageCarEditActivity.class);
        i.putExtra("carbarnVo", new Gson().fromJson(cars.get(0), CarbarnVo.class));
        GarageCarEditActivity edit = start(GarageCarEditActivity.class, i);
        fillCar(edit, 0, -1, 0, "old");
        // the upload answers an error without data, then an error page: the user is told and may save again
        for (String body : new String[] {"{\"errorcode\":\"1\",\"msg\":\"busy\"}", "<html>Bad gateway</html>"})
            withUploadAnswer(body, () -> {
                ShadowToast.reset();
                click(edit, R.id.btn_save);
                waitForToast(str(R.string.str_upload_pic_error));
            });
        View progress = edit.findViewById(R.id.progressBar);
        // After the failures, the progress bar is hidden again so the user can retry.
        assertEquals(View.GONE, progress.getVisibility());
        // the server refuses the save after the upload (no user id)
        edit.userId = "0";
        click(edit, R.id.btn_save);
        // A refused save must also hide the progress bar again.
        waitFor("save refused", () -> progress.getVisibility() == View.GONE);
        edit.userId = String.valueOf(me.getUserId());
        // a new cover, picked and saved before it is compressed: only it is uploaded and kept
        held = holdTasks();
        click(edit, R.id.iv_cover);
        Intent cover = photoResult("newer");
        answer(edit, 1000, cover);
        click(edit, R.id.btn_save);
        // Only the compression of the new cover is queued; the old cover is not uploaded.
        assertEquals(1, held.size()); // the compression, no upload of the old cover
        release(held);
        waitFor("car updated", edit::isFinishing);
        JsonArray paths = new Gson().fromJson(cars(me.getUserId()).get(0).getAsJsonObject().get("imgPath").getAsString(), JsonArray.class);
        assertEquals(1, paths.size());
        // The downloaded image bytes equal the newer photo's file, so only it was uploaded and
        // kept.
        assertArrayEquals(Files.readAllBytes(Paths.get(cover.getStringArrayListExtra("imgList").get(0))),
                get(server.baseUrl() + "/img/getImg.do?type=3&userId=0&path=" + paths.get(0).getAsJsonObject().get("path").getAsString()));
        // The retries never created a second car.
        assertEquals(1, cars(me.getUserId()).size());
    }
}

