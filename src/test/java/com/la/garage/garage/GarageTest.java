package com.la.garage.garage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.la.garage.R;
import com.la.garage.activity.GarageCarEditActivity;
import com.la.garage.activity.LoginActivity;
import com.la.garage.activity.MainActivity;
import com.la.garage.activity.SettingActivity;
import com.nortavik.entity.UserLoginEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J40 my garage (tab 3), J41 add a car, J42 edit a car, and the add screen's checks. */
@RunWith(RobolectricTestRunner.class)
public class GarageTest extends GarageTestBase {

    @Test
    public void myGarageFollowsLoginAndLogoutAndLoadsMore() {
        MainActivity a = start(MainActivity.class, null);
        View root = garageTab(a);
        ListView list = root.findViewById(R.id.xListView);
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_not_garage).getVisibility());
        root.findViewById(R.id.iv_add_car).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        UserLoginEntity me = newUser();
        for (int i = 0; i < 11; i++) addCarByApi(me, 2000 + i);
        logIn(me);
        waitFor("first page", () -> count(list) == 10);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("2010", text(row(list, 0), R.id.tv_year));
        loadMore(list);
        waitFor("second page", () -> count(list) == 11);
        assertEquals("2000", text(row(list, 10), R.id.tv_year));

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
        assertEquals(str(R.string.str_year, "2015"), text(e.getWindow().getDecorView(), R.id.tv_year));
        click(e, R.id.btn_save);
        waitFor("first car saved", e::isFinishing);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.rl_not_garage).getVisibility());

        // with a car shown, the title's "add car" opens the same screen
        assertEquals(str(R.string.str_add_car), text(root, R.id.tv_right));
        addCar(a, root, 2009, 1, 0, "cover2");

        JsonArray cars = cars(me.getUserId());
        assertEquals(2, cars.size());
        assertEquals(2, count(list));
        for (int i = 0; i < 2; i++) {
            JsonObject car = cars.get(i).getAsJsonObject();
            View row = row(list, i);
            assertEquals(i == 0 ? "2009" : "2015", car.get("carAge").getAsString());
            assertEquals(car.get("carAge").getAsString(), text(row, R.id.tv_year));
            assertEquals(car.get("brandName").getAsString(), text(row, R.id.tv_brand));
            assertEquals(car.get("brandModelName").getAsString(), text(row, R.id.tv_brand_model));
            assertEquals(View.VISIBLE, row.findViewById(R.id.btn_edit).getVisibility());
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
        assertEquals(before.get("brandName").getAsString() + " - " + before.get("brandModelName").getAsString(), text(screen, R.id.tv_brand));

        fillCar(e, 2012, 1, 1, "newcover");
        click(e, R.id.btn_save);
        waitFor("car updated", e::isFinishing);

        JsonArray cars = cars(me.getUserId());
        assertEquals(1, cars.size());
        JsonObject car = cars.get(0).getAsJsonObject();
        assertEquals(garageId, car.get("garageId").getAsInt());
        assertEquals("2012", car.get("carAge").getAsString());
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
        click(e, R.id.btn_save);
        waitForToast(str(R.string.str_year_is_empty));
        fillCar(e, 2001, -1, 0, null);
        click(e, R.id.btn_save);
        waitForToast(str(R.string.str_brand_is_empty));
        assertFalse(e.isFinishing());
        assertEquals(0, cars(me.getUserId()).size());
    }
}
