/*
 * Robolectric tests of MainActivity's market tab: listing order, the three filter popups, keyword
 * search, brand selection, sorting and the category tiles. openMarket logs in, switches to the
 * fourth tab and stores the activity and the tab's root view in fields, so it must run before
 * choose or search. Listings are posted through MarketSteps and then expected in the grid, read
 * back in display order with ids. Each expectation is polled with waitFor.
 */
package com.la.garage.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.la.garage.R;
import com.la.garage.activity.AccessoryDetailActivity;
import com.la.garage.activity.AccessorySearchActivity;
import com.la.garage.activity.MainActivity;
import com.nortavik.api.vo.MessageInfoVo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FourFragmentTest extends MarketSteps {
    /**
     * Set by openMarket and read by the other helpers; null until openMarket runs.
     */
    private MainActivity main;
    private View four;

    /** Opens the app on tab 4 (the market) as the given user. */
    private AdapterView<?> openMarket(User viewer) {
        login(viewer);
        main = start(MainActivity.class, null);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // Tab index 3 is the fourth tab, whose fragment is tagged Tab4; idle runs the pending tab
        // switch so the fragment has a view.
        idle();
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("Tab4");
        four = f.getView();
        return four.findViewById(R.id.pull_scoll_view).findViewById(R.id.gridview);
    }

    /**
     * Ids of all adapter rows in display order, for exact-order comparisons; rows are cast to
     * MessageInfoVo.
     */
    static List<String> ids(AdapterView<?> grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) out.add(((MessageInfoVo) grid.getAdapter().getItem(i)).getId());
        return out;
    }

    /** Opens one of the three filter popups and picks an option. */
    private void choose(int filter, int option) {
        four.findViewById(filter).performClick();
        // The filter click opens a popup window; its list is taken from the app's latest popup, so
        // it must be the one just opened.
        ListView options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        tap(options, option);
    }

    private void search(String keyword) {
        ((EditText) four.findViewById(R.id.edit_search)).setText(keyword);
        four.findViewById(R.id.btn_search).performClick();
        // idle lets the work queued by the click finish before the caller checks.
        idle();
    }

    @Test
    public void browseMarketNewestFirstAndOpenListing() {
        User seller = register();
        String part = post(seller, new Ad("Brake pads", "Front pads", false, false, 3, "BMW", "X5", "600", "350", "Shanghai|Shanghai", 1));
        String car = post(seller, new Ad("Family wagon", "One owner", true, true, 0, "Volkswagen", "Passat", "150000", "60000", "Shanghai|Shanghai", 1));
        AdapterView<?> grid = openMarket(register());
        // The car was posted last, so newest-first puts it at row 0 and the part at row 1; other
        // tests' listings may follow, hence the at-least-two check.
        waitFor("market", () -> ids(grid).size() >= 2 && ids(grid).get(0).equals(car));
        assertEquals(part, ids(grid).get(1));
        assertEquals("Family wagon", rowText(grid, 0, R.id.tv_accessory_title));
        // The grid shows the selling price 60000, not the original 150000.
        assertEquals("60000", rowText(grid, 0, R.id.tv_accessory_price));
        assertEquals(str(R.string.str_used), rowText(grid, 0, R.id.tv_accessory_type));
        assertEquals(str(R.string.str_new), rowText(grid, 1, R.id.tv_accessory_type));

        tap(grid, 1);
        Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AccessoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(part, ((MessageInfoVo) detail.getSerializableExtra("messageInfoVo")).getId());
        // pos carries the tapped row, 1 here.
        assertEquals(1, detail.getIntExtra("pos", -1));
    }

    @Test
    public void buyerFindsListingByNewOrUsedCategoryBrandModelAndKeyword() {
        User seller = register();
        String word = "Kw" + System.nanoTime();
        String tyres = post(seller, new Ad("Tyres " + word, "Four winter tyres", false, false, 2, "Honda", "Civic", "3000", "1800", "Guangdong|Shenzhen", 2));
        String car = post(seller, new Ad("Sedan", "Runs well", true, true, 0, "Toyota", "Camry", "200000", "90000", "Beijing|Beijing", 1));
        AdapterView<?> grid = openMarket(register());
        waitFor("market", () -> ids(grid).contains(tyres) && ids(grid).contains(car));

        // Option 2 of the first filter keeps only used listings, option 1 only new ones, and
        // option 0 clears the filter; the button label changes to the chosen option.
        choose(R.id.ll_all, 2);
        assertEquals("二手", text(four, R.id.btn_all));
        waitFor("used only", () -> ids(grid).get(0).equals(car) && !ids(grid).contains(tyres));
        choose(R.id.ll_all, 1);
        waitFor("new only", () -> ids(grid).get(0).equals(tyres) && !ids(grid).contains(car));
        choose(R.id.ll_all, 0);
        waitFor("all again", () -> ids(grid).contains(tyres) && ids(grid).contains(car));

        // Category options line up with Ad.category: option 2 matches the tyres posted as category
        // 2, option 17 matches the car, and option 0 shows all.
        choose(R.id.ll_classify, 17);
        assertEquals("整车", text(four, R.id.btn_classify));
        waitFor("whole cars", () -> ids(grid).get(0).equals(car) && !ids(grid).contains(tyres));
        choose(R.id.ll_classify, 2);
        waitFor("tyres", () -> ids(grid).get(0).equals(tyres) && !ids(grid).contains(car));
        choose(R.id.ll_classify, 0);
        waitFor("all again", () -> ids(grid).contains(tyres) && ids(grid).contains(car));

        // The keyword is unique to this test, so exactly one listing must match.
        search(word);
        waitFor("keyword", () -> ids(grid).equals(List.of(tyres)));
        String many = "Many" + System.nanoTime();
        // Eleven listings share a new title, one more than a page.
        for (int i = 0; i < 11; i++) api("/message/saveMessage.do", "message_id", many + i, "userId", "" + seller.id(), "title", many, "price", "10");
        ((EditText) four.findViewById(R.id.edit_search)).setText(many);
        four.findViewById(R.id.btn_search).performClick();
        // Search is pressed twice without idling; assertOnePage then needs exactly ten distinct
        // rows, so the second press must neither duplicate nor append results.
        four.findViewById(R.id.btn_search).performClick();
        assertOnePage(grid);
        // An empty keyword only shows the hint toast.
        search("");
        assertEquals(str(R.string.str_news_search_hint_text), ShadowToast.getTextOfLatestToast());

        four.findViewById(R.id.ll_select_brand).performClick();
        // The brand picker's answer is handed back to main as RESULT_OK; the label then reads
        // brand/model and the grid narrows to that model.
        answer(main, Activity.RESULT_OK, brandResult("Toyota", "Camry"));
        assertEquals("Toyota/Camry", text(four, R.id.tv_select_brand));
        waitFor("brand and model", () -> ids(grid).get(0).equals(car) && !ids(grid).contains(tyres));
    }

    @Test
    public void sortNewestPriceHighPriceLowMostPopular() {
        User seller = register();
        String lot = "Lot" + System.nanoTime();
        // The three seats share a unique lot string in their description, which the search below
        // matches; their selling prices are 500, 90000 and 1800.
        String a = post(seller, new Ad("Seat A", "Seat " + lot, false, true, 14, "Audi", "A6", "900", "500", "Hubei|Wuhan", 1));
        String b = post(seller, new Ad("Seat B", "Seat " + lot, false, true, 14, "Audi", "A6", "90000", "90000", "Hubei|Wuhan", 1));
        String c = post(seller, new Ad("Seat C", "Seat " + lot, false, true, 14, "Audi", "A6", "2000", "1800", "Hubei|Wuhan", 1));
        User fan = register();
        // b gets a favourite and a comment, a only a favourite, c nothing, so by popularity the
        // order is b, a, c.
        api("/message/saveAttention.do", "messageId", b, "userId", "" + fan.id());
        api("/message/addComment.do", "messageId", b, "userId", "" + fan.id(), "content", "Still there?");
        api("/message/saveAttention.do", "messageId", a, "userId", "" + fan.id());
        AdapterView<?> grid = openMarket(fan);
        search(lot);
        // Newest first gives c, b, a; price high gives b (90000), c (1800), a (500); price low
        // reverses that.
        waitFor("newest", () -> ids(grid).equals(List.of(c, b, a)));
        choose(R.id.ll_sort, 1);
        assertEquals("价格最高", text(four, R.id.btn_sort));
        waitFor("price high", () -> ids(grid).equals(List.of(b, c, a)));
        choose(R.id.ll_sort, 2);
        waitFor("price low", () -> ids(grid).equals(List.of(a, c, b)));
        choose(R.id.ll_sort, 3);
        waitFor("most popular", () -> ids(grid).equals(List.of(b, a, c)));
        choose(R.id.ll_sort, 0);
        waitFor("newest again", () -> ids(grid).equals(List.of(c, b, a)));
    }

    @Test
    public void browseOneCategoryFromItsTile() {
        User seller = register();
        String pads = post(seller, new Ad("Pads", "Rear pads", false, false, 3, "BMW", "X5", "600", "350", "Shanghai|Shanghai", 1));
        String tyres = post(seller, new Ad("Tyres", "Summer tyres", false, true, 2, "BMW", "X5", "600", "350", "Shanghai|Shanghai", 1));
        openMarket(register());
        ViewPager tiles = four.findViewById(R.id.viewPager);
        AdapterView<?> firstPage = tiles.getChildAt(0).findViewById(R.id.gridview);
        // The category tiles sit in a ViewPager whose first page holds 8 tiles.
        assertEquals(8, firstPage.getAdapter().getCount());
        // The tile at index 2 matches category 3, the pads, so the search screen opens on that
        // category with the pads and without the category-2 tyres.
        tap(firstPage, 2);
        AccessorySearchActivity s = follow(main, AccessorySearchActivity.class);
        assertEquals("制动系统", text(s.getWindow().getDecorView(), R.id.btn_classify));
        AdapterView<?> grid = s.findViewById(R.id.gridview);
        waitFor("brakes", () -> ids(grid).size() > 0 && ids(grid).get(0).equals(pads) && !ids(grid).contains(tyres));
        // An empty search on that screen also shows the hint toast.
        click(s, R.id.btn_search);
        assertEquals(str(R.string.str_news_search_hint_text), ShadowToast.getTextOfLatestToast());
    }
}
