/*
 * Robolectric tests that drive the listing detail screen and the screens around it (comments,
 * favourites, my listings, a seller's page) against the backend reached through MarketSteps. Each
 * test first creates its own users and listings with register and post. It then opens a screen in
 * one of two ways: through open, which fetches the listing from the seller's backend list and logs
 * the viewer in or out before starting AccessoryDetailActivity, or by capturing the intent another
 * screen started and starting it by hand. waitLoaded must follow open before any field is read,
 * because the title appears only once the detail has loaded. Assertions check both the views and
 * the backend lists.
 */
package com.la.garage.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.la.garage.R;
import com.la.garage.activity.AccessoryCommentActivity;
import com.la.garage.activity.AccessoryDetailActivity;
import com.la.garage.activity.MyFavoriteAccessoryActivity;
import com.la.garage.activity.MySaleActivity;
import com.la.garage.activity.PersonCenterActivity;
import com.la.garage.fragment.PersonAccessoryFragment;
import com.la.garage.http.json.DateDeserializer;
import com.la.garage.keeper.Keeper;
import com.la.garage.widget.refresh.listview.XScrollView;
import com.nortavik.api.vo.MessageDetailVo;
import com.nortavik.api.vo.MessageInfoVo;

import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccessoryDetailActivityTest extends MarketSteps {
    /**
     * Shared listing: a new part in category 2 (second tile of the first row), original price
     * 3000, selling price 1800, two photos; the detail assertions below depend on these values.
     */
    private static final Ad TYRES = new Ad("Winter tyres", "Four tyres, one season", false, false, 2, "Honda", "Civic", "3000", "1800", "Guangdong|Shenzhen", 2);

    /** Opens the detail screen as a list hands it the item (the seller's listing as the backend lists it). */
    private static AccessoryDetailActivity open(User viewer, User seller, String id) {
        // Stays null if the id is not in the first page of the seller's listings, in which case
        // the activity is started with a null extra.
        MessageInfoVo item = null;
        // Matching is by id string; the JSON object becomes a MessageInfoVo through a Gson with
        // DateDeserializer registered for Date fields.
        for (JsonElement e : list("/message/getMessageByUserId.do", "userId", "" + seller.id()))
            if (e.getAsJsonObject().get("id").getAsString().equals(id))
                item = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create().fromJson(e, MessageInfoVo.class);
        // Login state is set before the activity starts, so it is in place from creation; a null
        // viewer logs out anyone left logged in by an earlier step such as post.
        if (viewer != null) login(viewer);
        else Keeper.logOut(RuntimeEnvironment.getApplication());
        // The item goes in as the messageInfoVo extra with list position 0, the same extras a grid
        // tap puts in.
        return start(AccessoryDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), AccessoryDetailActivity.class)
                .putExtra("messageInfoVo", item).putExtra("pos", 0));
    }

    /**
     * Polls until the title view shows the expected title, which serves as the sign that the
     * listing's details have arrived; other fields are read only after this.
     */
    private static void waitLoaded(AccessoryDetailActivity d, String title) {
        waitFor("detail", () -> title.equals(text(d.getWindow().getDecorView(), R.id.tv_message_title)));
    }

    /**
     * True only for VISIBLE; both INVISIBLE and GONE count as not shown.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Scans the adapter in display order and returns -1 when the id is absent, which the delete
     * test uses to prove a row left the grid.
     */
    private static int positionOf(AdapterView<?> grid, String id) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((MessageInfoVo) grid.getAdapter().getItem(i)).getId().equals(id)) return i;
        return -1;
    }

    @Test
    public void viewListingAsBuyerAndAsOwner() {
        User seller = register();
        String id = post(seller, TYRES);
        AccessoryDetailActivity d = open(register(), seller, id);
        waitLoaded(d, "Winter tyres");
        View v = d.getWindow().getDecorView();
        // From TYRES: the selling price 1800 goes to tv_ys_price and the original 3000 to
        // tv_qx_price, each with a leading space and a yen sign.
        assertEquals(" ¥1800", text(v, R.id.tv_ys_price));
        assertEquals(" ¥3000", text(v, R.id.tv_qx_price));
        assertEquals(str(R.string.str_new), text(v, R.id.tv_type));
        assertEquals("Honda/Civic", text(v, R.id.tv_sy_car_type));
        assertEquals("Four tyres, one season", text(v, R.id.tv_seller_description));
        assertEquals(seller.name(), text(v, R.id.tv_user_name));
        assertEquals("Guangdong|Shenzhen", text(v, R.id.tv_address));
        // A viewer who is not the seller sees ll_other and not ll_oneself; the second half of the
        // test flips this for the seller.
        assertTrue(shown(d, R.id.ll_other));
        assertFalse(shown(d, R.id.ll_oneself));
        // The scroll view's single child holds the photo views; with TYRES's two photos, child 1
        // is visible and child 2 is GONE.
        ViewGroup photos = (ViewGroup) ((HorizontalScrollView) d.findViewById(R.id.horizontalScrollView)).getChildAt(0);
        assertEquals(View.VISIBLE, photos.getChildAt(1).getVisibility());
        assertEquals(View.GONE, photos.getChildAt(2).getVisibility());
        // Clicking the second photo starts the image pager with both photo URLs and index 1; the
        // URL check shows each photo is fetched by the listing's messageId.
        photos.getChildAt(1).performClick();
        Intent pager = shadowOf(d).getNextStartedActivity();
        assertEquals(2, pager.getStringArrayListExtra("image_urls").size());
        assertTrue(pager.getStringArrayListExtra("image_urls").get(1).contains("messageId=" + id));
        assertEquals(1, pager.getIntExtra("image_index", -1));

        // Same listing opened by its seller, with login switched to them.
        AccessoryDetailActivity own = open(seller, seller, id);
        waitLoaded(own, "Winter tyres");
        assertTrue(shown(own, R.id.ll_oneself));
        assertFalse(shown(own, R.id.ll_other));
    }

    @Test
    public void favouriteListingAndSeeItInMyFavourites() {
        User seller = register();
        String id = post(seller, TYRES);
        AccessoryDetailActivity anonymous = open(null, seller, id);
        // Tapping favourite while logged out only shows the login toast.
        click(anonymous, R.id.fl_thumb_up);
        waitForToast("Please log in first");

        User buyer = register();
        AccessoryDetailActivity d = open(buyer, seller, id);
        click(d, R.id.fl_thumb_up);
        ImageView thumb = d.findViewById(R.id.iv_thumb_up);
        // The favourite has taken effect once the icon shows the selected drawable; the backend
        // lists are read only after this point.
        waitFor("thumb", () -> shadowOf(thumb.getDrawable()).getCreatedFromResId() == R.drawable.icon_thumb_up_select);
        // The listing is in the buyer's favourites and not the seller's, so the favourite is
        // stored under the viewer rather than the owner.
        assertEquals(id, list("/message/getAllAttention.do", "userId", "" + buyer.id()).get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(0, list("/message/getAllAttention.do", "userId", "" + seller.id()).size());

        // The buyer is still logged in from open, so the my tab shows the buyer's favourites.
        MyFavoriteAccessoryActivity mine = openFromMyTab(R.id.ll_favorite, MyFavoriteAccessoryActivity.class);
        AdapterView<?> grid = mine.findViewById(R.id.gridview);
        waitFor("favourites", () -> grid.getAdapter().getCount() == 1);
        assertEquals("Winter tyres", rowText(grid, 0, R.id.tv_accessory_title));
        tap(grid, 0);
        // The favourites grid opens the detail with startActivityForResult and the listing as
        // messageInfoVo.
        Intent detail = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals(id, ((MessageInfoVo) detail.getSerializableExtra("messageInfoVo")).getId());
    }

    @Test
    public void commentOnListing() {
        User seller = register();
        String id = post(seller, TYRES);
        // One comment is stored directly through the backend, so the list already has an entry
        // when the screen opens.
        api("/message/addComment.do", "messageId", id, "userId", "" + seller.id(), "content", "Ask me anything");
        User buyer = register();
        AccessoryDetailActivity d = open(buyer, seller, id);
        waitLoaded(d, "Winter tyres");
        click(d, R.id.fl_comment);
        AccessoryCommentActivity c = follow(d, AccessoryCommentActivity.class);
        AdapterView<?> list = c.findViewById(R.id.xListView);
        // the list has a pull header and a footer around the comments
        waitFor("comments", () -> list.getAdapter().getCount() == 3);
        assertEquals("Ask me anything", rowText(list, 1, R.id.tv_comment_content));
        // tv_right opens the comment dialog; publishing it with empty content shows the
        // empty-content toast.
        click(c, R.id.tv_right);
        Dialog box = ShadowDialog.getLatestDialog();
        box.findViewById(R.id.fl_publish).performClick();
        assertEquals(str(R.string.str_comment_content_is_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) box.findViewById(R.id.edit_comment_content)).setText(" Is it still for sale? ");
        // The typed text has leading and trailing spaces; both the list row and the stored comment
        // below hold it trimmed.
        box.findViewById(R.id.fl_publish).performClick();
        waitFor("new comment", () -> list.getAdapter().getCount() == 4);
        // The new comment lands at row 1, under the header and ahead of the older one, with the
        // buyer as author; the count goes from 3 to 4.
        assertEquals("Is it still for sale?", rowText(list, 1, R.id.tv_comment_content));
        assertEquals(buyer.name(), rowText(list, 1, R.id.tv_user_name));
        assertFalse(box.isShowing());
        // The backend query passes the listing and the buyer; its first entry must hold the
        // trimmed text under the buyer's id.
        JsonArray stored = list("/message/getComment.do", "messageId", id, "userId", "" + buyer.id());
        assertEquals("Is it still for sale?", stored.get(0).getAsJsonObject().get("messageCommentContent").getAsString());
        assertEquals(buyer.id(), stored.get(0).getAsJsonObject().get("userId").getAsInt());
    }

    @Test
    public void commentPagesThenListingDeletedMeanwhile() {
        User seller = register();
        // A unique id from nanoTime lets the listing be saved directly with only title and price,
        // skipping the post screen.
        String id = "c" + System.nanoTime();
        api("/message/saveMessage.do", "message_id", id, "userId", "" + seller.id(), "title", "Rims", "price", "100");
        // Twelve comments is more than one page of ten, so paging is needed to see them all.
        for (int i = 0; i < 12; i++) api("/message/addComment.do", "messageId", id, "userId", "" + seller.id(), "content", "c" + i);
        User buyer = register();
        login(buyer);
        // The comment screen is started by hand with a MessageDetailVo carrying only the id, built
        // by a JSON round trip; this intent is reused at the end.
        Intent comments = new Intent(RuntimeEnvironment.getApplication(), AccessoryCommentActivity.class)
                .putExtra("messageDetailVo", GSON.fromJson(GSON.toJson(Map.of("id", id)), MessageDetailVo.class));
        AdapterView<?> list = start(AccessoryCommentActivity.class, comments).findViewById(R.id.xListView);
        // a full page of ten, then the footer loads the other two
        waitFor("first page", () -> list.getAdapter().getCount() == 12);
        // Row 11 is the footer (header plus ten comments come before it); tapping it loads the
        // remaining two, so the count goes from 12 to 14.
        tap(list, 11);
        waitFor("second page", () -> list.getAdapter().getCount() == 14);

        Intent detail = new Intent(RuntimeEnvironment.getApplication(), AccessoryDetailActivity.class)
                .putExtra("messageInfoVo", GSON.fromJson(GSON.toJson(Map.of("id", id, "userId", seller.id())), MessageInfoVo.class));
        // The listing is deleted before the detail screen starts, so its load finds nothing.
        api("/message/delMessage.do", "messageId", id, "userId", "" + seller.id());
        AccessoryDetailActivity d = start(AccessoryDetailActivity.class, detail);
        waitForToast("This listing no longer exists");
        // With no listing loaded, share and call must do nothing: no activity started and no
        // dialog created.
        click(d, R.id.fl_share);
        click(d, R.id.btn_call);
        assertNull(shadowOf(d).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        // Reopening the comments of the deleted listing now ends in the data error toast.
        start(AccessoryCommentActivity.class, comments);
        waitForToast(str(R.string.str_get_data_error));
    }

    @Test
    public void shareListing() {
        User seller = register();
        String id = post(seller, TYRES);
        AccessoryDetailActivity anonymous = open(null, seller, id);
        waitLoaded(anonymous, "Winter tyres");
        // A logged-out viewer gets a dialog holding the login button.
        click(anonymous, R.id.fl_share);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_login));

        User buyer = register();
        AccessoryDetailActivity d = open(buyer, seller, id);
        waitLoaded(d, "Winter tyres");
        click(d, R.id.fl_share);
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.iv_qq).performClick();
        // Without that package installed, the share icon only shows the not-installed toast.
        assertEquals(str(R.string.str_not_install_qzone), ShadowToast.getTextOfLatestToast());

        // Installing a package by this name in the shadow package manager makes the same tap go
        // through.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        // Toasts are reset so that the zero count below covers only the second tap.
        ShadowToast.reset();
        click(d, R.id.fl_share);
        share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.iv_qq).performClick();
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(share.isShowing());
        // The share URL is read from the first share_debug log entry and must end with the
        // viewer's id and the listing id.
        String url = ShadowLog.getLogsForTag("share_debug").get(0).msg;
        assertTrue(url, url.endsWith("accessoriesShare.do?userId=" + buyer.id() + "&id=" + id));
    }

    @Test
    public void deleteMyListingFromMyListingsOnSale() {
        User seller = register();
        String first = post(seller, TYRES);
        // Posted after the first listing, so it is newest and leads the seller's list.
        String second = post(seller, new Ad("Roof box", "Fits most cars", false, true, 15, "Audi", "Q5", "2000", "800", "Beijing|Beijing", 1));
        login(seller);
        MySaleActivity sale = openFromMyTab(R.id.ll_sale, MySaleActivity.class);
        AdapterView<?> grid = sale.findViewById(R.id.gridview);
        waitFor("my listings", () -> grid.getAdapter().getCount() == 2);
        assertEquals(0, positionOf(grid, second));
        assertEquals("Roof box", rowText(grid, 0, R.id.tv_accessory_title));
        tap(grid, 1);
        // Robolectric does not launch started activities, so the captured intent is started by
        // hand; it is kept to route the result back.
        Intent open = shadowOf(sale).getNextStartedActivityForResult().intent;
        AccessoryDetailActivity d = start(AccessoryDetailActivity.class, open);
        waitLoaded(d, "Winter tyres");
        click(d, R.id.btn_delete);
        // Deleting finishes the screen, with RESULT_OK checked next.
        waitFor("closed", d::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        // Handing the result back to the sale screen is what removes the row: the count is checked
        // right after with no wait, so the row leaves the grid on the result itself.
        shadowOf(sale).receiveResult(open, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(-1, positionOf(grid, first));
        JsonArray left = list("/message/getMessageByUserId.do", "userId", "" + seller.id());
        assertEquals(1, left.size());
        assertEquals(second, left.get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void tenFavouritesEndTheListAndMyListingsRefreshToEmpty() {
        User seller = register(), buyer = register();
        String lot = "L" + System.nanoTime();
        // Ten listings saved and favourited directly, exactly one page of ten.
        for (int i = 0; i < 10; i++) {
            api("/message/saveMessage.do", "message_id", lot + i, "userId", "" + seller.id(), "title", "Rims", "price", "100");
            api("/message/saveAttention.do", "messageId", lot + i, "userId", "" + buyer.id());
        }
        login(buyer);
        MyFavoriteAccessoryActivity mine = start(MyFavoriteAccessoryActivity.class, null);
        AdapterView<?> grid = mine.findViewById(R.id.gridview);
        View more = mine.findViewById(R.id.xlistview_footer_content);
        // A full page keeps the load-more footer open, that is with a height other than 0.
        waitFor("a full page", () -> grid.getAdapter().getCount() == 10 && more.getLayoutParams().height != 0);
        // the next page is empty: load-more goes off
        ((XScrollView) mine.findViewById(R.id.pull_scoll_view)).startLoadMore();
        waitFor("end of favourites", () -> more.getLayoutParams().height == 0);

        login(seller);
        MySaleActivity sale = start(MySaleActivity.class, null);
        AdapterView<?> onSale = sale.findViewById(R.id.gridview);
        View saleMore = sale.findViewById(R.id.xlistview_footer_content);
        waitFor("my listings", () -> onSale.getAdapter().getCount() == 10 && saleMore.getLayoutParams().height != 0);
        // All ten are deleted through the backend while the screen still shows them; the forced
        // refresh must then empty the grid and collapse the footer.
        for (int i = 0; i < 10; i++) api("/message/delMessage.do", "messageId", lot + i, "userId", "" + seller.id());
        ((XScrollView) sale.findViewById(R.id.pull_scoll_view)).autoRefresh();
        waitFor("none left", () -> onSale.getAdapter().getCount() == 0 && saleMore.getLayoutParams().height == 0);
    }

    @Test
    public void callSellerOnlyWithElevenDigitPhone() {
        User seller = register();
        String id = post(seller, TYRES);
        AccessoryDetailActivity d = open(register(), seller, id);
        waitLoaded(d, "Winter tyres");
        // The seller comes from register(), so the phone has full length, and tapping call starts
        // ACTION_CALL to tel: plus that number.
        click(d, R.id.btn_call);
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + seller.phone(), call.getData().toString());

        // register(10) gives a phone one digit shorter; with that seller the call button starts
        // nothing.
        User shortPhone = register(10);
        AccessoryDetailActivity other = open(register(), shortPhone, post(shortPhone, TYRES));
        waitLoaded(other, "Winter tyres");
        click(other, R.id.btn_call);
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void sellersPageListsTheirListings() {
        User seller = register();
        String id = post(seller, TYRES);
        AccessoryDetailActivity d = open(register(), seller, id);
        // Tapping the seller's head picture opens their person page, which must show their name.
        click(d, R.id.iv_user_head);
        PersonCenterActivity page = follow(d, PersonCenterActivity.class);
        assertEquals(seller.name(), text(page.getWindow().getDecorView(), R.id.tv_user_name));
        click(page, R.id.ll_accessory);
        View tab = null;
        // After ll_accessory is clicked, the listings tab is found as the PersonAccessoryFragment
        // among the page's fragments.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) if (f instanceof PersonAccessoryFragment) tab = f.getView();
        AdapterView<?> grid = tab.findViewById(R.id.gridview);
        waitFor("their listings", () -> grid.getAdapter().getCount() == 1);
        assertEquals("Winter tyres", rowText(grid, 0, R.id.tv_accessory_title));
        tap(grid, 0);
        // Tapping the row opens the detail for result with the same listing.
        Intent detail = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(id, ((MessageInfoVo) detail.getSerializableExtra("messageInfoVo")).getId());
    }
}
