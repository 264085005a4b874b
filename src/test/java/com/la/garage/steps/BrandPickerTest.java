/*
 * Checks the brand and model picker opened from the sell form's brand field: brand order, the side
 * index bar, the search filter, the model list and the result handed back to the form. brands
 * reads only data rows by unwrapping the header adapter, and touch turns a letter into a y
 * position on the SideBar. The steps run in order on one screen, so each filter is cleared before
 * the next check.
 */
package com.la.garage.steps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.la.garage.AppTest;
import com.la.garage.R;
import com.la.garage.activity.AccessoryAddActivity;
import com.la.garage.activity.SearchCarBrandActivity;
import com.la.garage.model.AdapterItem;
import com.la.garage.view.SideBar;
import com.nortavik.api.vo.BrandModelVo;
import com.nortavik.api.vo.BrandVo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Brand and model picker, from the sell form's brand field (AccessoryAddActivity). */
@RunWith(RobolectricTestRunner.class)
public class BrandPickerTest extends AppTest {

    private static List<String> brands(ListView list) {
        // Header views wrap the adapter in a HeaderViewListAdapter; unwrapping skips them so
        // indices match the data list.
        ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) names.add(((AdapterItem) a.getItem(i)).getName());
        return names;
    }

    private static void touch(SideBar bar, int action, String letter) {
        // The bar is split into 27 equal slots, A–Z then #, and 0.5 aims at a slot's middle; for
        // "H", index 7, y = 7.5 × height / 27.
        float y = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter) + 0.5f) * bar.getHeight() / 27;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, y, 0));
    }

    @Test
    public void picksBrandAndModelFromPinyinSortedBrands() {
        AccessoryAddActivity form = start(AccessoryAddActivity.class, null);
        click(form, R.id.tv_brand_model);
        SearchCarBrandActivity s = follow(form, SearchCarBrandActivity.class);
        ListView list = s.findViewById(R.id.lv_brand);
        waitFor("brands", () -> list.getAdapter() != null);
        // The Chinese name sorts by its pinyin, after the H names and before the T names.
        List<String> all = Arrays.asList("Audi", "BMW", "Buick", "Honda", "红旗", "Toyota", "Volkswagen");
        assertEquals(all, brands(list));

        // the index bar moves the list to the letter's first brand
        SideBar bar = s.findViewById(R.id.sideBar);
        touch(bar, MotionEvent.ACTION_DOWN, "H");
        touch(bar, MotionEvent.ACTION_UP, "H");
        // Data index 3 is the first H brand; ListView positions count the headers, so they are
        // added.
        waitFor("list at H", () -> list.getFirstVisiblePosition() == 3 + list.getHeaderViewsCount());

        // the search box keeps names containing the text or pinyin starting with it
        type(s, R.id.edit_search, "hong");
        waitFor("filtered", () -> brands(list).equals(Arrays.asList("红旗")));
        type(s, R.id.edit_search, "B");
        waitFor("filtered", () -> brands(list).equals(Arrays.asList("BMW", "Buick")));
        type(s, R.id.edit_search, "");
        waitFor("all", () -> brands(list).equals(all));

        // Data index 4 is the Chinese-named brand, whose two models then appear.
        list.performItemClick(null, 4 + list.getHeaderViewsCount(), 0);
        ListView models = s.findViewById(R.id.lv_brand_type);
        waitFor("models", () -> models.getVisibility() == View.VISIBLE);
        assertEquals(2, models.getAdapter().getCount());
        assertEquals("H5", ((BrandModelVo) models.getAdapter().getItem(0)).getName());
        // Focusing the search box hides the model list again.
        s.findViewById(R.id.edit_search).requestFocus();
        assertEquals(View.GONE, models.getVisibility());

        // Position 1 is the second model, H9; the result carries both the brand and the model.
        models.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertEquals("红旗", ((BrandVo) shadowOf(s).getResultIntent().getSerializableExtra("brandVo")).getName());
        assertEquals("H9", ((BrandModelVo) shadowOf(s).getResultIntent().getSerializableExtra("brandModelVo")).getName());
        returnTo(form, s);
        // The form joins brand and model with a slash.
        assertEquals("红旗/H9", text(form.findViewById(android.R.id.content), R.id.tv_brand_model));
    }
}
