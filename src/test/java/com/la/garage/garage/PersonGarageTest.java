/*
 * Robolectric tests of another user's garage as seen from their page, of the car detail screen,
 * and of one run through the screens. In that run an owner adds, edits and logs cars, and then a
 * visitor likes an entry. Cars are seeded through the server with GarageTestBase, and screens are
 * opened directly or by following taps. Each check compares what the rows show with what the
 * server answers for cars and logs.
 */
package com.la.garage.garage;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.la.garage.R;
import com.la.garage.activity.GarageCarDetailActivity;
import com.la.garage.activity.GarageCarEditActivity;
import com.la.garage.activity.GarageCarLogActivity;
import com.la.garage.activity.MainActivity;
import com.la.garage.activity.PersonCenterActivity;
import com.la.garage.fragment.PersonGarageFragment;
import com.nortavik.entity.UserLoginEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user's page with its garage tab; the car detail screen; a whole run from adding cars to another user's like. */
@RunWith(RobolectricTestRunner.class)
public class PersonGarageTest extends GarageTestBase {

    /** A user's page as an avatar tap opens it, switched to its garage tab. */
    static ListView userGarage(PersonCenterActivity[] page, UserLoginEntity owner) {
        // The extras mimic an avatar tap: the id as a string and an empty avatar path.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PersonCenterActivity.class);
        i.putExtra("otherUserId", String.valueOf(owner.getUserId()));
        i.putExtra("otherUserName", owner.getUserName());
        i.putExtra("otherUserPath", "");
        PersonCenterActivity p = start(PersonCenterActivity.class, i);
        // page is an out slot, because the method returns the list but callers also need the page
        // itself.
        page[0] = p;
        click(p, R.id.ll_garage);
        PersonGarageFragment f = null;
        for (Fragment x : p.getSupportFragmentManager().getFragments()) if (x instanceof PersonGarageFragment) f = (PersonGarageFragment) x;
        PersonGarageFragment tab = f;
        // The view must exist before refresh is read as finished.
        waitFor("garage tab answer", () -> tab.getView() != null && !tab.refresh);
        return tab.getView().findViewById(R.id.xListView);
    }

    @Test
    public void userPageGarageTabShowsCarsReadOnly() {
        UserLoginEntity owner = newUser(), visitor = newUser();
        // Eleven cars, years 2000 to 2010, exceed the ten-row page. The visitor's own car must not
        // appear in the owner's list.
        for (int i = 0; i < 11; i++) addCarByApi(owner, 2000 + i);
        addCarByApi(visitor, 2020);
        login(visitor);
        PersonCenterActivity[] page = new PersonCenterActivity[1];
        ListView list = userGarage(page, owner);
        assertEquals(owner.getUserName(), text(page[0].getWindow().getDecorView(), R.id.tv_user_name));
        assertEquals(View.VISIBLE, page[0].findViewById(R.id.v_line_garage).getVisibility());
        assertEquals(View.INVISIBLE, page[0].findViewById(R.id.v_line_circle).getVisibility());
        assertEquals(10, count(list));
        // After two load-more taps the count is 11, so the eleventh car shows and none repeats.
        loadMore(list);
        loadMore(list);
        assertEquals(11, count(list));
        // The last row holds the first car added, year 2000, so the list runs newest first.
        assertEquals("2000", text(row(list, 10), R.id.tv_year));
        JsonArray cars = cars(owner.getUserId());
        for (int i = 0; i < 2; i++) {
            View row = row(list, i);
            assertEquals(cars.get(i).getAsJsonObject().get("carAge").getAsString(), text(row, R.id.tv_year));
            // Another user's cars show no edit button.
            assertEquals(View.GONE, row.findViewById(R.id.btn_edit).getVisibility());
        }
        row(list, 0).findViewById(R.id.iv_cover).performClick();
        GarageCarLogActivity log = follow(page[0], GarageCarLogActivity.class);
        // A log screen opened by a visitor hides the add control.
        assertEquals(View.GONE, log.findViewById(R.id.iv_add_car_log).getVisibility());
    }

    @Test
    public void carDetailShowsItsOwnList() {
        // Started with no Intent, the screen still loads a list of three entries.
        GarageCarDetailActivity d = start(GarageCarDetailActivity.class, null);
        assertEquals(str(R.string.str_garage), text(d.getWindow().getDecorView(), R.id.tv_title));
        ListView list = d.findViewById(R.id.xListView);
        assertEquals(3, count(list));
        View row = row(list, 0);
        assertFalse(text(row, R.id.tv_content).isEmpty());
        // The first row's comment badge reads 11, while its inline comment list holds 3 rows.
        assertEquals("11", text(row.findViewById(R.id.comment_view), R.id.tv_number));
        assertEquals(3, ((ListView) row.findViewById(R.id.lv_comment)).getAdapter().getCount());
    }

    @Test
    public void ownerAddsAndEditsCarsWritesLogsAndAnotherUserLikesOne() throws Exception {
        UserLoginEntity owner = newUser(), visitor = newUser();
        logIn(owner);
        MainActivity a = start(MainActivity.class, null);
        View tab = garageTab(a);
        // Brand index 2 with model 0 and a red cover, then brand 0 with model 2 and a blue cover.
        // Since the list runs newest first, row 1 is then the 2008 car.
        addCar(a, tab, 2008, 2, 0, "red");
        addCar(a, tab, 2019, 0, 2, "blue");
        ListView mine = tab.findViewById(R.id.xListView);
        row(mine, 1).findViewById(R.id.btn_edit).performClick();
        GarageCarEditActivity e = follow(a, GarageCarEditActivity.class);
        // Only the year changes: brand -1 and a null cover skip those steps.
        fillCar(e, 2009, -1, 0, null);
        click(e, R.id.btn_save);
        waitFor("car edited", e::isFinishing);
        assertEquals("2009", text(row(mine, 1), R.id.tv_year));
        // The server's second car, the edited one, still serves its cover with status 200 after an
        // edit that set no new cover.
        assertEquals(200, imageStatus(cars(owner.getUserId()).get(1).getAsJsonObject().get("imgPath").getAsString()));

        row(mine, 1).findViewById(R.id.iv_cover).performClick();
        GarageCarLogActivity log = follow(a, GarageCarLogActivity.class);
        // The log list's first load must end before the add control is used.
        waitFor("log answer", () -> !log.refresh);
        writeLog(log, "Bought it", "one", "two");
        writeLog(log, "First service", "three");
        // The later entry is row 0.
        assertEquals("First service", text(row(log.findViewById(R.id.xListView), 0), R.id.tv_content));

        // Plain login without the event, since the visitor only opens new screens from here on.
        login(visitor);
        PersonCenterActivity[] page = new PersonCenterActivity[1];
        ListView list = userGarage(page, owner);
        // The visitor sees both of the owner's cars, with the edited one as row 1.
        assertEquals(2, count(list));
        View car = row(list, 1);
        assertEquals("2009", text(car, R.id.tv_year));
        car.findViewById(R.id.iv_cover).performClick();
        GarageCarLogActivity seen = follow(page[0], GarageCarLogActivity.class);
        waitFor("log answer", () -> !seen.refresh);
        ListView logs = seen.findViewById(R.id.xListView);
        assertEquals(2, count(logs));
        assertEquals("Bought it", text(row(logs, 1), R.id.tv_content));
        // The two photos of the first entry show as two grid cells.
        assertEquals(2, ((GridView) row(logs, 1).findViewById(R.id.my_gridview)).getAdapter().getCount());
        View liked = row(logs, 1);
        liked.findViewById(R.id.fl_thumb_up).performClick();
        // The like count is the second child of the thumb's parent. Its text turning to 1 shows
        // the like was answered.
        TextView badge = (TextView) ((android.view.ViewGroup) liked.findViewById(R.id.fl_thumb_up).getParent()).getChildAt(1);
        waitFor("like stored", () -> badge.getText().toString().equals("1"));

        int garageId = cars(owner.getUserId()).get(1).getAsJsonObject().get("garageId").getAsInt();
        JsonArray stored = logs(garageId, visitor.getUserId());
        // As the visitor sees them, the newer entry has no likes and the older has one. isPraise 1
        // marks that older entry as liked by this viewer.
        assertEquals(0, stored.get(0).getAsJsonObject().get("praiseNumber").getAsInt());
        JsonObject first = stored.get(1).getAsJsonObject();
        assertEquals(1, first.get("praiseNumber").getAsInt());
        assertEquals(1, first.get("isPraise").getAsInt());
    }
}
