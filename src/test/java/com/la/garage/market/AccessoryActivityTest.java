/*
 * Robolectric tests of the parts market screen for one car. They cover reaching it from a car in
 * the user's garage, filtering by that car's model, the search and add controls, and searching by
 * word and area. Ads and cars are created through MarketSteps and the server API. Screens are then
 * started or followed, and their adapters are polled with waitFor until the server's answers show.
 */
package com.la.garage.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabHost;

import com.la.garage.R;
import com.la.garage.activity.AccessoryActivity;
import com.la.garage.activity.AccessoryAddActivity;
import com.la.garage.activity.AccessorySearchActivity;
import com.la.garage.activity.MainActivity;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.json.MessageInfoVoJson;
import com.la.garage.http.op.AccessoryHttp;
import com.nortavik.api.vo.CarbarnVo;
import com.nortavik.api.vo.MessageInfoVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccessoryActivityTest extends MarketSteps {

    @Test
    public void partsForMyCarFromMyGarage() {
        User seller = register();
        // One ad fits the owner's Civic and one fits a Camry; only the first may show.
        String fits = post(seller, new Ad("Civic bumper", "Front bumper", false, true, 13, "Honda", "Civic", "1500", "700", "Hubei|Wuhan", 1));
        String other = post(seller, new Ad("Camry bumper", "Rear bumper", false, true, 13, "Toyota", "Camry", "1500", "700", "Hubei|Wuhan", 1));
        User owner = register();
        // The owner's car is saved straight through the server with the Civic's brandModelId, so
        // the garage tab lists exactly one car.
        api("/user/saveCar.do", "userId", "" + owner.id(), "brandModelId", "" + modelId("Honda", "Civic"), "carAge", "2012", "numberNo", "0", "imgPath", "");
        login(owner);
        MainActivity main = start(MainActivity.class, null);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        idle();
        AdapterView<?> cars = main.getSupportFragmentManager().findFragmentByTag("Tab3").getView().findViewById(R.id.xListView);
        // the list has a pull header and a footer around the cars
        waitFor("my garage", () -> cars.getAdapter().getCount() == 3);
        // Position 1 skips the pull header, so this is the single car row.
        cars.getAdapter().getView(1, null, cars).findViewById(R.id.btn_accessory).performClick();
        AccessoryActivity a = follow(main, AccessoryActivity.class);
        View v = a.getWindow().getDecorView();
        assertEquals("Honda/Civic", text(v, R.id.tv_title));
        AdapterView<?> grid = a.findViewById(R.id.pull_scoll_view).findViewById(R.id.gridview);
        // The Civic ad must come first; the loop below then checks that the Camry ad is nowhere in
        // the grid.
        waitFor("parts for the Civic", () -> grid.getAdapter().getCount() > 0
                && ((MessageInfoVo) grid.getAdapter().getItem(0)).getId().equals(fits));
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            assertNotEquals(other, ((MessageInfoVo) grid.getAdapter().getItem(i)).getId());

        // Searching with the field empty only shows the hint text as a toast.
        click(a, R.id.btn_search);
        assertEquals(str(R.string.str_news_search_hint_text), ShadowToast.getTextOfLatestToast());
        click(a, R.id.tv_right);
        // getNextStartedActivity takes the started Intent off the queue, so the second check sees
        // only the next button's start.
        assertEquals(AccessoryAddActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a, R.id.btn_add_accessory);
        assertEquals(AccessoryAddActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchesListEachPartOnceAndKeepToTheArea() {
        User seller = register();
        int model = modelId("Audi", "A4");
        // A fresh word keeps other ads out of the results, and the area embeds it too.
        String word = "Part" + System.nanoTime(), area = "Tibet|" + word;
        // Ten ads go in the new area and an eleventh in Hubei|Wuhan, all with the same word and
        // model.
        for (int i = 0; i < 11; i++)
            api("/message/saveMessage.do", "message_id", word + i, "userId", "" + seller.id(), "title", word, "price", "10",
                    "brand_model_id", "" + model, "address", i < 10 ? area : "Hubei|Wuhan");
        login(seller);
        // The car passed to the screen is built by turning a map into JSON and back, with only the
        // model id and the two names set.
        CarbarnVo car = GSON.fromJson(GSON.toJson(Map.of("brandModelId", model, "brandName", "Audi", "brandModelName", "A4")), CarbarnVo.class);
        AccessoryActivity a = start(AccessoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), AccessoryActivity.class).putExtra("carbarnVo", car));
        assertOnePage(a.findViewById(R.id.pull_scoll_view).findViewById(R.id.gridview));

        // two searches within the delay of the first
        AccessorySearchActivity s = start(AccessorySearchActivity.class, null);
        type(s, R.id.edit_search, word);
        click(s, R.id.btn_search);
        click(s, R.id.btn_search);
        assertOnePage(s.findViewById(R.id.gridview));

        List<String> inArea = new ArrayList<>();
        // The search is called directly with the area and word so its answer can be read. The
        // listener collects each ad's address.
        new AccessoryHttp().httpPostSearchAccessory(s, new BaseHttpResponseListenerInterface() {
            public void onSuccess(Object o) {
                for (MessageInfoVo m : ((MessageInfoVoJson) o).getData()) inArea.add(m.getAddress());
            }
            public void onFailure(Object o) { }
        }, null, null, null, null, area, null, word, "0", "20", "0", "0", "area", MessageInfoVoJson.class);
        waitFor("area search", () -> !inArea.isEmpty());
        // Exactly ten results, all in the area, so the Hubei|Wuhan ad is left out.
        assertEquals(Collections.nCopies(10, area), inArea);
    }
}
