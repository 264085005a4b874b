/*
 * Robolectric tests of posting an ad for a part or a whole car. They check the stored fields,
 * photos and categories after a post. They also cover a publish that is rejected and then repeated
 * while a new photo is still compressing, and the order in which the form's checks stop a publish.
 * Ads go through MarketSteps.post or through the screen, and every result is read back from the
 * server's message API.
 */
package com.la.garage.market;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.AdapterView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.la.garage.R;
import com.la.garage.activity.AccessoryAddActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccessoryAddActivityTest extends MarketSteps {

    @Test
    public void postPartAndWholeCarWithPhotos() throws Exception {
        User seller = register();
        String part = post(seller, new Ad("Winter tyres", "Four tyres, one season", false, false, 2, "Honda", "Civic", "3000", "1800", "Guangdong|Shenzhen", 2));
        String car = post(seller, new Ad("My old sedan", "Runs well", true, true, 0, "Toyota", "Camry", "200000", "90000", "Beijing|Beijing", 1));
        // Ad ids are the user id, fourteen digits and four digits, joined by underscores.
        assertTrue(part.matches(seller.id() + "_\\d{14}_\\d{4}"));

        JsonObject p = api("/message/getOneMessage.do", "messageId", part, "userId", "" + seller.id()).getAsJsonObject("data");
        assertEquals("Four tyres, one season", p.get("description").getAsString());
        assertEquals("3000", p.get("originalCost").getAsString());
        assertEquals("1800", p.get("price").getAsString());
        // The part ad is stored with assayId 1, and the whole car below with 2.
        assertEquals(1, p.get("assayId").getAsInt());
        assertEquals("Honda", p.get("brandName").getAsString());
        assertEquals("Civic", p.get("brandModelName").getAsString());
        // path is a JSON string holding one object per photo; the second photo carries number 1.
        JsonArray photos = GSON.fromJson(p.get("path").getAsString(), JsonArray.class);
        assertEquals(2, photos.size());
        assertEquals(1, photos.get(1).getAsJsonObject().get("number").getAsInt());
        // The first photo's file can be fetched from the image endpoint and is not empty.
        assertTrue(get(server.baseUrl() + "/img/getImg.do?path=" + photos.get(0).getAsJsonObject().get("path").getAsString()).length > 0);

        JsonObject c = api("/message/getOneMessage.do", "messageId", car, "userId", "" + seller.id()).getAsJsonObject("data");
        assertEquals(2, c.get("assayId").getAsInt());
        assertEquals(1, GSON.fromJson(c.get("path").getAsString(), JsonArray.class).size());
        // the category went with them: tyres (2) and whole car (17)
        assertEquals(part, list("/message/searchMessage.do", "typesId", "2").get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(car, list("/message/searchMessage.do", "typesId", "17").get(0).getAsJsonObject().get("id").getAsString());
        // The user's newest listing comes first, which is the car posted second, so its address is
        // Beijing|Beijing.
        JsonObject listed = list("/message/getMessageByUserId.do", "userId", "" + seller.id()).get(0).getAsJsonObject();
        assertEquals("Beijing|Beijing", listed.get("address").getAsString());
    }

    @Test
    public void publishAgainAfterARejectionAndWhileNewPhotosAreCompressed() {
        User known = register();
        // the server does not know this account yet, so the first publish is rejected
        login(new User(known.id() + 1, "", "Next"));
        AccessoryAddActivity a = start(AccessoryAddActivity.class, null);
        type(a, R.id.edit_title, "Mud flaps");
        type(a, R.id.edit_content, "Set of four");
        type(a, R.id.edit_original_price, "200");
        type(a, R.id.edit_cash_sale, "120");
        click(a, R.id.tv_brand_model);
        answer(a, Activity.RESULT_OK, brandResult("Audi", "A4"));
        click(a, R.id.tv_select_polis);
        answer(a, Activity.RESULT_OK, new Intent().putExtra("address", "Hubei|Wuhan"));
        // pickPhotos adds one photo before the viewer is opened on it.
        pickPhotos(a, 1);
        // the viewer deletes the only photo: the add tile stays
        AdapterView<?> grid = a.findViewById(R.id.gridview);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_img).performClick();
        // The viewer answers with an empty list, which removes the only photo.
        answer(a, 1003, new Intent().putStringArrayListExtra("imgList", new ArrayList<>()));
        assertEquals(1, grid.getAdapter().getCount());
        pickPhotos(a, 1);
        click(a, R.id.fl_publish);
        // The rejected publish leaves the screen open with the form still filled.
        waitForToast("Please log in first");

        // Registering the next user now creates the account id the screen is logged in as, so the
        // next publish is accepted.
        assertEquals(known.id() + 1, register().id());
        // one more photo, and publish while it is still being compressed
        List<Runnable> held = holdTasks();
        pickPhotos(a, 1);
        click(a, R.id.fl_publish);
        // The executor override is cleared and the held tasks run on the real pool, which lets
        // compression and the pending publish finish.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        waitFor("listing saved", a::isFinishing);
        // Two more seconds pass so that any second upload would land before the count.
        long until = System.currentTimeMillis() + 2000;
        waitFor("any second upload", () -> System.currentTimeMillis() > until);
        JsonArray mine = list("/message/getMessageByUserId.do", "userId", "" + (known.id() + 1));
        // One listing with the two kept photos; the deleted photo is not among them.
        assertEquals(1, mine.size());
        JsonArray photos = GSON.fromJson(mine.get(0).getAsJsonObject().get("path").getAsString(), JsonArray.class);
        assertEquals(2, photos.size());
        assertEquals(1, photos.get(1).getAsJsonObject().get("number").getAsInt());
    }

    @Test
    public void postChecksTitleDescriptionBrandPricesRegionPhotoInOrder() {
        User seller = register();
        login(seller);
        AccessoryAddActivity a = start(AccessoryAddActivity.class, null);
        List<String> toasts = new ArrayList<>();
        // Each publish click records the latest toast, so the list holds one message per click, in
        // order.
        Runnable publish = () -> {
            click(a, R.id.fl_publish);
            toasts.add(ShadowToast.getTextOfLatestToast());
        };
        publish.run();
        // A title of only spaces fails the same way as an empty one.
        type(a, R.id.edit_title, "  ");
        publish.run();
        type(a, R.id.edit_title, "Rims");
        publish.run();
        type(a, R.id.edit_content, "Alloy rims");
        publish.run();
        click(a, R.id.tv_brand_model);
        answer(a, Activity.RESULT_OK, brandResult("Audi", "A4"));
        assertEquals("Audi/A4", text(a.getWindow().getDecorView(), R.id.tv_brand_model));
        publish.run();
        type(a, R.id.edit_original_price, "900");
        publish.run();
        type(a, R.id.edit_cash_sale, "500");
        publish.run();
        click(a, R.id.tv_select_polis);
        answer(a, Activity.RESULT_OK, new Intent().putExtra("address", "Hubei|Wuhan"));
        publish.run();
        // Each field filled moves the failure on to the next check, and the photo check comes
        // last.
        assertEquals(List.of(str(R.string.str_accessory_sell_title_is_not_empty), str(R.string.str_accessory_sell_title_is_not_empty),
                str(R.string.str_accessory_sell_content_is_not_empty), str(R.string.str_brand_is_empty),
                str(R.string.str_original_price_is_not_empty), str(R.string.str_cash_sale_is_not_empty),
                str(R.string.str_please_select_polis), str(R.string.str_please_select_pic)), toasts);
        assertFalse(a.isFinishing());
        // Since no publish passed every check, the screen stays open and nothing is stored for the
        // seller.
        assertEquals(0, list("/message/getMessageByUserId.do", "userId", "" + seller.id()).size());
    }
}
