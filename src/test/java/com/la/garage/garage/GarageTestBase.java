/*
 * Shared steps for the garage tests, built on AppTest's helpers. Some steps reach the server
 * straight through api and read its JSON answers. Others drive real screens by clicks, and by
 * answering their pickers with ready Intents. They then block in waitFor until a flag, a finishing
 * screen or a view state shows the async work is done. brandResult feeds both paths, since
 * addCarByApi takes its model id from it. The photo and list helpers make what the screens expect
 * to exist: PNG files in the cache dir, and a fixed 1080 by 8000 layout so ListView rows are built
 * before they are read.
 */
package com.la.garage.garage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.la.garage.AppTest;
import com.la.garage.R;
import com.la.garage.activity.GarageAddCarLogActivity;
import com.la.garage.activity.GarageCarEditActivity;
import com.la.garage.activity.GarageCarLogActivity;
import com.la.garage.activity.MainActivity;
import com.la.garage.fragment.ThreeFragment;
import com.la.garage.http.util.ServerUrl;
import com.la.garage.model.EventLoginModel;
import com.la.garage.widget.refresh.listview.XListViewFooter;
import com.la.garage.widget.wheel.WheelView;
import com.nortavik.api.vo.BrandModelVo;
import com.nortavik.api.vo.BrandVo;
import com.nortavik.entity.UserLoginEntity;
import com.sun.net.httpserver.HttpServer;
import de.greenrobot.event.EventBus;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps the garage tests share: accounts, the replacement's answers, picker results, photos. */
abstract class GarageTestBase extends AppTest {
    /** Saves the login as LoginActivity does and tells the screens about it. */
    static void logIn(UserLoginEntity user) {
        // The account is stored first. Then an EventLoginModel with checkLogin true goes to the
        // default EventBus for any subscribed screen.
        login(user);
        EventLoginModel m = new EventLoginModel();
        m.setCheckLogin(true);
        EventBus.getDefault().post(m);
    }

    /**
     * First page of the owner's cars in the server's order: page 0, size 10, timestamp 0, so at
     * most ten entries come back. Callers read entries by index in this order.
     */
    static JsonArray cars(int ownerId) {
        return api("/user/getAllCar.do", "userId", String.valueOf(ownerId), "pageNumber", "0", "pageSize", "10", "timestamp", "0").getAsJsonArray("data");
    }

    /**
     * First page of a car's log entries. viewerId is sent as userId, so the answer is the entries
     * as that user sees them.
     */
    static JsonArray logs(int garageId, int viewerId) {
        return api("/user/getCarLogByCarId.do", "garageId", String.valueOf(garageId), "userId", String.valueOf(viewerId),
                "pageNumber", "0", "pageSize", "10", "timestamp", "0").getAsJsonArray("data");
    }

    /** Adds a car for the user straight through the replacement; returns its garageId. */
    static int addCarByApi(UserLoginEntity user, int year) {
        // The first seed brand's first model, read through brandResult, supplies the brandModelId.
        // numberNo is sent as 0.
        BrandModelVo model = (BrandModelVo) brandResult(0, 0).getSerializableExtra("brandModelVo");
        JsonObject r = api("/user/saveCar.do", "userId", String.valueOf(user.getUserId()), "carAge", String.valueOf(year),
                "numberNo", "0", "brandModelId", String.valueOf(model.getId()));
        // The new car's id is read from data.garageId. An answer without it fails here with an
        // exception rather than later.
        return r.getAsJsonObject("data").get("garageId").getAsInt();
    }

    /**
     * Posts a text-only entry (empty logContentImgPath) for the car and returns data.logId from
     * the answer.
     */
    static int addLogByApi(UserLoginEntity user, int garageId, String text) {
        JsonObject r = api("/user/addCarLog.do", "userId", String.valueOf(user.getUserId()), "garageId", String.valueOf(garageId),
                "logContentText", text, "logContentImgPath", "");
        return r.getAsJsonObject("data").get("logId").getAsInt();
    }

    /** HTTP status of the first image an imgPath names, as the app asks for it. */
    static int imageStatus(String imgPath) throws Exception {
        // imgPath is a JSON array of objects, and only the first object's path field is requested.
        // For example, [{"path":"a.png"}] asks for path=a.png.
        String path = new Gson().fromJson(imgPath, JsonArray.class).get(0).getAsJsonObject().get("path").getAsString();
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/img/getImg.do?type=3&userId=0&path=" + path).openConnection();
        // Only the status code is returned; the body is never read.
        return c.getResponseCode();
    }

    /** The brand picker's answer for a seed brand and one of its models. */
    static Intent brandResult(int brandIndex, int modelIndex) {
        // The first index is into the server's brand list and the second into the models of that
        // brand's id. Both must be in range or get throws.
        JsonElement brand = api("/brand/allBrand.do", "userId", "0").getAsJsonArray("data").get(brandIndex);
        JsonElement model = api("/brand/allBrandModel.do", "brand_id", brand.getAsJsonObject().get("id").getAsString())
                .getAsJsonArray("data").get(modelIndex);
        Intent data = new Intent();
        // Both extras carry Serializable value objects parsed from the JSON the server sent.
        data.putExtra("brandVo", new Gson().fromJson(brand, BrandVo.class));
        data.putExtra("brandModelVo", new Gson().fromJson(model, BrandModelVo.class));
        return data;
    }

    /** The photo picker's answer: real image files written for the test. */
    static Intent photoResult(String... names) throws Exception {
        ArrayList<String> list = new ArrayList<>();
        for (String name : names) {
            // nanoTime in the file name keeps repeated names from overwriting each other's files
            // within one run.
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + System.nanoTime() + ".png");
            Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            // The red channel follows the name's length: "red" gives 120 and "blue" gives 160, so
            // names of different length make different images.
            bmp.eraseColor(Color.rgb(name.length() * 40 % 256, 120, 200));
            // try-with-resources closes the stream before the path is handed on, so the picked
            // file is complete.
            try (FileOutputStream out = new FileOutputStream(f)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
            list.add(f.getPath());
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("imgList", list);
        return data;
    }

    /** Opens tab 3 of the main screen, waits for the garage's first answer and returns the tab's view. */
    static View garageTab(MainActivity a) {
        TabHost host = a.findViewById(android.R.id.tabhost);
        // Child 2 is the third tab. Idling the main looper after the click lets the fragment
        // transaction run, so the fragment list then includes ThreeFragment.
        host.getTabWidget().getChildTabViewAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ThreeFragment f = null;
        // Keeps the last ThreeFragment found. The copy into tab gives the lambda an effectively
        // final variable.
        for (Fragment x : a.getSupportFragmentManager().getFragments()) if (x instanceof ThreeFragment) f = (ThreeFragment) x;
        ThreeFragment tab = f;
        // refresh going false marks the end of the fragment's first load.
        waitFor("garage answer", () -> !tab.refresh);
        return tab.getView();
    }

    /** The edit screen's steps: year on the wheel, brand and model from the picker, a cover photo. */
    static void fillCar(GarageCarEditActivity e, int year, int brand, int model, String cover) throws Exception {
        // Each step is skipped by its sentinel: a year of 0 or less, a brand below 0, or a null
        // cover. This lets an edit change only the year.
        if (year > 0) {
            click(e, R.id.ll_year);
            WheelView wheel = ShadowDialog.getLatestDialog().findViewById(R.id.wl_select_remind_time);
            // The wheel index counts from 1900, so year 2009 selects item 109.
            wheel.setCurrentItem(year - 1900);
            ShadowDialog.getLatestDialog().dismiss();
        }
        if (brand >= 0) {
            click(e, R.id.ll_brand);
            answer(e, Activity.RESULT_OK, brandResult(brand, model));
        }
        if (cover != null) {
            click(e, R.id.iv_cover);
            answer(e, 1000, photoResult(cover));
            // the screen compresses on pick; the steps after it start from the compressed cover
            Field done = GarageCarEditActivity.class.getDeclaredField("compassPathArray");
            done.setAccessible(true);
            waitFor("compressed cover", () -> { try { return done.get(e) != null; } catch (IllegalAccessException x) { throw new RuntimeException(x); } });
        }
    }

    /** Adds a car from tab 3 (empty view or title button) and waits until the screen closes. */
    static void addCar(MainActivity a, View root, int year, int brand, int model, String cover) throws Exception {
        // An empty garage shows rl_not_garage with its own add button. Otherwise the title bar's
        // tv_right is the add control.
        View add = root.findViewById(R.id.rl_not_garage).getVisibility() == View.VISIBLE ? root.findViewById(R.id.iv_add_car) : root.findViewById(R.id.tv_right);
        add.performClick();
        GarageCarEditActivity e = follow(a, GarageCarEditActivity.class);
        fillCar(e, year, brand, model, cover);
        click(e, R.id.btn_save);
        // The edit screen finishing is the sign that the save answer came back.
        waitFor("car saved", e::isFinishing);
    }

    /** Writes a log entry from the log screen's add control and hands the result back. */
    static GarageAddCarLogActivity writeLog(GarageCarLogActivity log, String text, String... photos) throws Exception {
        click(log, R.id.iv_add_car_log);
        GarageAddCarLogActivity add = follow(log, GarageAddCarLogActivity.class);
        type(add, R.id.edit_content, text);
        // With no photos the picker is never opened, and the entry goes out as text only.
        if (photos.length > 0) {
            click(add, R.id.iv_publish_default_pic);
            answer(add, 1000, photoResult(photos));
        }
        click(add, R.id.fl_publish);
        waitFor("log saved", add::isFinishing);
        // returnTo brings the log screen back after the add screen closes. The add screen is still
        // returned for later checks.
        returnTo(log, add);
        return add;
    }

    /** Taps the list's "load more" footer and waits while its spinner shows. */
    static void loadMore(ListView list) {
        // Lays the list out first so the footer exists as a child; the last XListViewFooter among
        // the children is the one clicked. If none is found, the click throws.
        layout(list);
        View footer = null;
        for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i) instanceof XListViewFooter) footer = list.getChildAt(i);
        footer.performClick();
        View spinner = footer.findViewById(R.id.xlistview_footer_progressbar);
        // The spinner hides once the page answer is handled, which ends the wait.
        waitFor("load more answer", () -> spinner.getVisibility() != View.VISIBLE);
    }

    static int count(ListView list) {
        // The list wraps its adapter with headers and footers, so the wrapped adapter's count is
        // just the data rows. An unwrapped adapter would throw ClassCastException here.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }


    static void layout(ListView list) {
        // Exact specs of 1080 by 8000 pixels give the ListView room to build child views for the
        // rows of a page. It only builds them once measured and laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
    }

    /** The row view of a list, laid out so its children exist. */
    static View row(ListView list, int position) {
        layout(list);
        // The child index is position plus headers minus the first visible position. For example,
        // position 1 with one header and first visible 0 is child 2.
        View v = list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        if (v == null) throw new AssertionError("no row " + position);
        return v;
    }

    /** Runs step while every upload is answered with body (HTTP 200), as a failing upload server may answer. */
    static void withUploadAnswer(String body, Runnable step) throws Exception {
        // answering starts a local server that sends body. UPLOAD_URL is static, so it is swapped
        // only for the step. The finally block restores it and stops the server even when the step
        // throws.
        HttpServer s = answering(body);
        String url = ServerUrl.UPLOAD_URL;
        ServerUrl.UPLOAD_URL = "http://127.0.0.1:" + s.getAddress().getPort() + "/?";
        try { step.run(); } finally { ServerUrl.UPLOAD_URL = url; s.stop(0); }
    }
}
