package com.la.garage.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TabHost;

import com.la.garage.R;
import com.la.garage.activity.AccessoryActivity;
import com.la.garage.activity.AccessoryAddActivity;
import com.la.garage.activity.MainActivity;
import com.nortavik.api.vo.MessageInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccessoryActivityTest extends MarketSteps {

    @Test
    public void partsForMyCarFromMyGarage() {
        User seller = register();
        String fits = post(seller, new Ad("Civic bumper", "Front bumper", false, true, 13, "Honda", "Civic", "1500", "700", "Hubei|Wuhan", 1));
        String other = post(seller, new Ad("Camry bumper", "Rear bumper", false, true, 13, "Toyota", "Camry", "1500", "700", "Hubei|Wuhan", 1));
        User owner = register();
        api("/user/saveCar.do", "userId", "" + owner.id(), "brandModelId", "" + modelId("Honda", "Civic"), "carAge", "2012", "numberNo", "0", "imgPath", "");
        login(owner);
        MainActivity main = start(MainActivity.class, null);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        idle();
        AdapterView<?> cars = main.getSupportFragmentManager().findFragmentByTag("Tab3").getView().findViewById(R.id.xListView);
        // the list has a pull header and a footer around the cars
        waitFor("my garage", () -> cars.getAdapter().getCount() == 3);
        cars.getAdapter().getView(1, null, cars).findViewById(R.id.btn_accessory).performClick();
        AccessoryActivity a = follow(main, AccessoryActivity.class);
        View v = a.getWindow().getDecorView();
        assertEquals("Honda/Civic", text(v, R.id.tv_title));
        AdapterView<?> grid = a.findViewById(R.id.pull_scoll_view).findViewById(R.id.gridview);
        waitFor("parts for the Civic", () -> grid.getAdapter().getCount() > 0
                && ((MessageInfoVo) grid.getAdapter().getItem(0)).getId().equals(fits));
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            assertNotEquals(other, ((MessageInfoVo) grid.getAdapter().getItem(i)).getId());

        click(a, R.id.btn_search);
        assertEquals(str(R.string.str_news_search_hint_text), ShadowToast.getTextOfLatestToast());
        click(a, R.id.tv_right);
        assertEquals(AccessoryAddActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
