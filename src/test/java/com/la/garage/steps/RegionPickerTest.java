/*
 * Checks the two-level region picker from the sell form's region field: the field requires login,
 * ProvinceActivity lists provinces, ProvinceCityActivity lists the chosen province's cities, and
 * the city travels back through the province screen to the form as "province|city". rows waits for
 * the list to lay out and reads each row's tv_text. The second test recreates the province screen
 * between the two picks.
 */
package com.la.garage.steps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import com.la.garage.AppTest;
import com.la.garage.R;
import com.la.garage.activity.AccessoryAddActivity;
import com.la.garage.activity.LoginActivity;
import com.la.garage.activity.ProvinceActivity;
import com.la.garage.activity.ProvinceCityActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Region picker (util/address.txt), from the sell form's region field (AccessoryAddActivity). */
@RunWith(RobolectricTestRunner.class)
public class RegionPickerTest extends AppTest {

    private static List<String> rows(ListView list, int count) {
        // Rows appear asynchronously; the child count must match exactly, so the whole list has to
        // fit on screen.
        waitFor(count + " rows", () -> list.getChildCount() == count);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) names.add(text(list.getChildAt(i), R.id.tv_text));
        return names;
    }

    @Test
    public void picksProvinceThenItsCity() throws Exception {
        AccessoryAddActivity form = start(AccessoryAddActivity.class, null);
        click(form, R.id.tv_select_polis);
        // Before login the field opens LoginActivity instead of the picker.
        assertEquals(LoginActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        login(newUser());
        click(form, R.id.tv_select_polis);
        ProvinceActivity p = follow(form, ProvinceActivity.class);
        ListView provinces = p.findViewById(R.id.xListView);
        assertEquals(Arrays.asList("Beijing", "Guangdong", "Zhejiang", "Sichuan"), rows(provinces, 4));
        // Row 1 is Guangdong; row 1 of its cities is Shenzhen.
        provinces.getChildAt(1).performClick();
        ProvinceCityActivity c = follow(p, ProvinceCityActivity.class);
        ListView cities = c.findViewById(R.id.xListView);
        assertEquals(Arrays.asList("Guangzhou", "Shenzhen", "Foshan", "Dongguan"), rows(cities, 4));
        cities.getChildAt(1).performClick();
        // The city screen finishes with OK, and returnTo delivers that result to the province
        // screen, which then finishes with the combined address.
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        returnTo(p, c);
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertEquals("Guangdong|Shenzhen", shadowOf(p).getResultIntent().getStringExtra("address"));
        returnTo(form, p);
        // The form shows the address as returned, with the bar kept.
        assertEquals("Guangdong|Shenzhen", text(form.findViewById(android.R.id.content), R.id.tv_select_polis));
    }

    @Test
    public void cityPickedAfterTheProvinceScreenWasRecreated() {
        login(newUser());
        org.robolectric.android.controller.ActivityController<ProvinceActivity> p =
                org.robolectric.Robolectric.buildActivity(ProvinceActivity.class).setup();
        ListView provinces = p.get().findViewById(R.id.xListView);
        rows(provinces, 4);
        // Row 3 is Sichuan.
        provinces.getChildAt(3).performClick();
        ProvinceCityActivity c = follow(p.get(), ProvinceCityActivity.class);
        ((ListView) c.findViewById(R.id.xListView)).getChildAt(0).performClick();
        // The province screen is recreated before the city result arrives, so the new instance
        // must still know which province was chosen.
        p.recreate();
        returnTo(p.get(), c);
        // The expected city is read from the city screen's first row rather than written out.
        assertEquals("Sichuan|" + text(((ListView) c.findViewById(R.id.xListView)).getChildAt(0), R.id.tv_text),
                shadowOf(p.get()).getResultIntent().getStringExtra("address"));
    }
}
