/*
 * Shared steps for the market tests, using AppTest's api, login, start, follow, answer, type and
 * waitFor. Users are registered through the backend and kept as User records. post creates a
 * listing by filling AccessoryAddActivity as a user would, answering its brand, region and photo
 * pickers, and reading the new id back from the seller's list. list, brandId and modelId query the
 * backend, while tap and rowText read adapter rows by building them afresh.
 */
package com.la.garage.market;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.la.garage.AppTest;
import com.la.garage.R;
import com.la.garage.activity.AccessoryAddActivity;
import com.la.garage.activity.MainActivity;
import com.nortavik.api.vo.BrandModelVo;
import com.nortavik.api.vo.BrandVo;
import com.nortavik.api.vo.MessageInfoVo;
import com.nortavik.entity.UserLoginEntity;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps the market tests share: users, calls to the backend replacement, photo files, posting through the post screen. */
abstract class MarketSteps extends AppTest {
    /**
     * Plain Gson that builds VOs and entities from maps by serializing the map and parsing it
     * back.
     */
    static final Gson GSON = new Gson();

    record User(int id, String phone, String name) { }

    /** One listing as the post screen is filled: car = "sell a car" tab, category = tile 1..16 otherwise. */
    record Ad(String title, String description, boolean car, boolean used, int category, String brand, String model,
              String original, String price, String region, int photos) { }

    static JsonArray list(String path, String... kv) {
        // Appends the first-page paging pairs (pageNumber 0, pageSize 10, timestamp 0) to the
        // given pairs and returns the response's data array; for example, ("userId", "7") becomes
        // eight strings ending in "timestamp", "0".
        String[] all = java.util.Arrays.copyOf(kv, kv.length + 6);
        System.arraycopy(new String[] {"pageNumber", "0", "pageSize", "10", "timestamp", "0"}, 0, all, kv.length, 6);
        return api(path, all).getAsJsonArray("data");
    }

    /** Registers a new account with a fresh 11-digit phone and logs it in through the backend. */
    static User register() {
        return register(11);
    }

    static User register(int digits) {
        // The phone is 139 plus the tail of newPhone() from index 14 minus digits; asking for 10
        // starts one character later than 11, so register(10) yields a phone one digit shorter.
        String phone = "139" + newPhone().substring(14 - digits);
        UserLoginEntity u = newUser(phone);
        return new User(u.getUserId(), phone, u.getUserName());
    }

    /** Saves the login as LoginActivity does. */
    static void login(User u) {
        // The entity is built from a map with an empty head image URL and passed to the inherited
        // login.
        login(GSON.fromJson(GSON.toJson(Map.of("userId", u.id(), "userName", u.name(), "headImgUrl", "")), UserLoginEntity.class));
    }

    static int brandId(String brand) {
        for (JsonElement e : api("/brand/allBrand.do").getAsJsonArray("data"))
            if (e.getAsJsonObject().get("name").getAsString().equals(brand)) return e.getAsJsonObject().get("id").getAsInt();
        // An unknown name fails the test with that name instead of returning a default.
        throw new AssertionError("no brand " + brand);
    }

    static int modelId(String brand, String model) {
        // Calls brandId first, so each lookup makes two backend calls.
        for (JsonElement e : api("/brand/allBrandModel.do", "brand_id", "" + brandId(brand)).getAsJsonArray("data"))
            if (e.getAsJsonObject().get("name").getAsString().equals(model)) return e.getAsJsonObject().get("id").getAsInt();
        throw new AssertionError("no model " + model);
    }

    /** The brand picker's answer: RESULT_OK with brandVo and brandModelVo. */
    static Intent brandResult(String brand, String model) {
        // The VOs carry only id and name.
        return new Intent()
                .putExtra("brandVo", GSON.fromJson(GSON.toJson(Map.of("id", brandId(brand), "name", brand)), BrandVo.class))
                .putExtra("brandModelVo", GSON.fromJson(GSON.toJson(Map.of("id", modelId(brand, model), "name", model)), BrandModelVo.class));
    }

    /** Real PNG files the photo picker returns. */
    static ArrayList<String> photos(int n) {
        ArrayList<String> out = new ArrayList<>();
        try {
            for (int i = 0; i < n; i++) {
                BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = img.createGraphics();
                // Red is 40 times the index, so each file gets its own colour.
                g.setColor(new Color(40 * i, 120, 200));
                g.fillRect(0, 0, 64, 48);
                g.dispose();
                // Files go to the app's cache dir; any error is rethrown unchecked, so callers
                // need no throws clause.
                File f = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
                ImageIO.write(img, "png", f);
                out.add(f.getPath());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return out;
    }

    static void idle() {
        // Runs every task queued on the main looper, letting posted UI work finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of an adapter view as a user would: its own click listener or the item click. */
    static void tap(AdapterView<?> list, int position) {
        // Builds a fresh row with no recycled view; a row with its own listener gets the click,
        // otherwise the adapter view's item click fires with the position as id.
        View row = list.getAdapter().getView(position, null, list);
        if (row.hasOnClickListeners()) row.performClick();
        else list.performItemClick(row, position, position);
        idle();
    }

    static String rowText(AdapterView<?> list, int position, int id) {
        // Reads from a freshly built row, so it reflects the adapter's data rather than the row on
        // screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Opens the app on tab 5 ("my") as the logged-in user, taps one of its rows and opens the screen it starts. */
    static <T extends Activity> T openFromMyTab(int row, Class<T> screen) {
        MainActivity main = start(MainActivity.class, null);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        idle();
        main.getSupportFragmentManager().findFragmentByTag("Tab5").getView().findViewById(row).performClick();
        return follow(main, screen);
    }

    /** Opens the post screen as the seller, fills it, picks brand, region and photos, publishes; returns the new listing's id. */
    static String post(User seller, Ad ad) {
        login(seller);
        AccessoryAddActivity a = Robolectric.buildActivity(AccessoryAddActivity.class).setup().get();
        // Tiles sit four to a row: category 5 gives row (5 - 1) / 4 = 1 and column (5 - 1) % 4 =
        // 0, so ll_first of the second row; category 2 gives ll_two of the first row.
        if (ad.car()) a.findViewById(R.id.btn_sell_car).performClick();
        else ((android.view.ViewGroup) a.findViewById(R.id.ll_accessory)).getChildAt((ad.category() - 1) / 4)
                .findViewById(new int[] {R.id.ll_first, R.id.ll_two, R.id.ll_three, R.id.ll_four}[(ad.category() - 1) % 4]).performClick();
        a.findViewById(ad.used() ? R.id.btn_used : R.id.btn_newest).performClick();
        type(a, R.id.edit_title, ad.title());
        type(a, R.id.edit_content, ad.description());
        type(a, R.id.edit_original_price, ad.original());
        type(a, R.id.edit_cash_sale, ad.price());
        a.findViewById(R.id.tv_brand_model).performClick();
        // Each picker's answer follows the click that opens it.
        answer(a, Activity.RESULT_OK, brandResult(ad.brand(), ad.model()));
        a.findViewById(R.id.tv_select_polis).performClick();
        answer(a, Activity.RESULT_OK, new Intent().putExtra("address", ad.region()));
        pickPhotos(a, ad.photos());
        a.findViewById(R.id.fl_publish).performClick();
        // Publishing finishes the screen once the listing is saved.
        waitFor("listing saved", a::isFinishing);
        // Clears the intents started while posting, so later getNextStartedActivity calls see only
        // the test's own.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        JsonArray mine = list("/message/getMessageByUserId.do", "userId", "" + seller.id());
        // The newest listing is taken as the first entry and checked by title before its id is
        // returned.
        JsonObject newest = mine.get(0).getAsJsonObject();
        assertEquals(ad.title(), newest.get("title").getAsString());
        return newest.get("id").getAsString();
    }

    /** Taps the "+" tile of the photo grid and hands back the picker's answer: 1000 with imgList. */
    static void pickPhotos(Activity a, int n) {
        AdapterView<?> grid = a.findViewById(R.id.gridview);
        // The grid's last tile is the add tile; the picker's answer uses request code 1000 with
        // the file paths under imgList.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.iv_img).performClick();
        answer(a, 1000, new Intent().putStringArrayListExtra("imgList", photos(n)));
    }

    /** Waits for the grid's first page and until a second answer would have come: ten parts, each once. */
    static void assertOnePage(AdapterView<?> grid) {
        waitFor("first page", () -> grid.getAdapter().getCount() >= 10);
        // After the first page arrives, waits two more seconds for any late second response.
        long until = System.currentTimeMillis() + 2000;
        waitFor("any later answer", () -> System.currentTimeMillis() > until);
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) ids.add(((MessageInfoVo) grid.getAdapter().getItem(i)).getId());
        // Exactly ten rows with ten distinct ids: no page appended and no row doubled.
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals(10, ids.size());
    }
}
