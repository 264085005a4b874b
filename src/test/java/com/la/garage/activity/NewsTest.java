/*
 * Drives the news screens end to end under Robolectric against a backend reached through api: each
 * test seeds users, likes or comments over HTTP, starts an activity, taps views, then polls with
 * waitFor until the UI or the stored JSON reaches the expected state. The helpers find rows by
 * scanning only the child views a ListView has laid out. They reach the article page's bottom bar
 * as the last child of its root layout. They check icons by the resource id a drawable was created
 * from. Tests log in before starting an activity whenever the like or comment state depends on the
 * user.
 */
package com.la.garage.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import backend.NewsSeed;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.la.garage.AppTest;
import com.la.garage.R;
import com.la.garage.http.base.BaseHttpResponseListenerInterface;
import com.la.garage.http.op.NewsHttp;
import com.la.garage.widget.refresh.listview.XListView;
import com.nortavik.entity.InformationEntity;
import com.nortavik.entity.UserLoginEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** News: search, read, like, comment on and share a news article. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NewsTest extends AppTest {
    @Test
    public void searchFindsArticleByTitleWordAndOpensIt() {
        login(newUser());
        MainActivity main = start(MainActivity.class, null);
        type(main, R.id.edit_search, "tyres");
        click(main, R.id.btn_search);
        NewsSearchActivity search = follow(main, NewsSearchActivity.class);
        ListView list = search.findViewById(R.id.xListView);
        // The tyres row is kept because the item click at the end needs this exact view.
        View hit = waitForRow(list, "How to check your tyres in five minutes");
        // the winter article has tyres in its text
        waitForRow(list, "Getting your car ready for winter");
        // The XListView wraps its adapter so that the count includes header and footer views;
        // subtracting them leaves exactly the two matching articles.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // A query of spaces only counts as empty: the screen shows the empty-search toast instead
        // of searching.
        type(search, R.id.edit_search, "  ");
        click(search, R.id.btn_search);
        assertEquals(str(R.string.str_search_is_empty), ShadowToast.getTextOfLatestToast());

        // performItemClick needs the row's adapter position, taken from the view itself so that
        // header rows are accounted for.
        list.performItemClick(hit, list.getPositionForView(hit), 0);
        NewsDetailActivity detail = follow(search, NewsDetailActivity.class);
        assertEquals("How to check your tyres in five minutes", text(detail, R.id.tv_title));
    }

    @Test
    public void readArticleShowsBlocksHotCommentsAndRelatedNews() {
        String title = "Electric cars: charging at home made simple";
        UserLoginEntity one = newUser(), two = newUser();
        int id = articleId(title);
        // Both comments are stored before any screen opens, so the detail page loads them; the
        // second one is a reply to the first user.
        post("/information/addComment.do", "informationId", "" + id, "userId", "" + one.getUserId(), "content", "First!");
        post("/information/addComment.do", "informationId", "" + id, "userId", "" + two.getUserId(), "content", "Welcome",
                "replyUserId", "" + one.getUserId());
        MainActivity main = start(MainActivity.class, null);
        NewsDetailActivity detail = openFromList(main, title);

        assertEquals(title, text(detail, R.id.tv_title));
        ViewGroup blocks = detail.findViewById(R.id.ll_content);
        // The body is rendered as one child per block: the first block has a picture and the
        // second has none.
        assertEquals(2, blocks.getChildCount());
        assertTrue(text(blocks.getChildAt(0), R.id.tv_content).length() > 0);
        assertEquals(View.VISIBLE, blocks.getChildAt(0).findViewById(R.id.iv_img).getVisibility());
        assertEquals(View.GONE, blocks.getChildAt(1).findViewById(R.id.iv_img).getVisibility());
        // Tapping the picture starts the image pager at index 0; only a fragment of the first URL
        // is compared.
        blocks.getChildAt(0).findViewById(R.id.iv_img).performClick();
        Intent pager = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(0, pager.getIntExtra("image_index", -1));
        assertTrue(pager.getStringArrayListExtra("image_urls").get(0).contains("type=5&userId=0&path=seed/"));

        ListView hot = detail.findViewById(R.id.lv_hot_comment);
        // Hot comments arrive asynchronously, so the test polls instead of asserting at once.
        waitFor("hot comments", () -> hot.getChildCount() >= 2);
        // Newest first: a reply shows the reply prefix, the replied-to name, a colon and the text,
        // with no space after the prefix, unlike the reply hint checked in the comment test.
        assertEquals(str(R.string.str_reply) + one.getUserName() + ":Welcome", text(hot.getChildAt(0), R.id.tv_comment_content));
        assertEquals("First!", text(hot.getChildAt(1), R.id.tv_comment_content));

        ListView more = detail.findViewById(R.id.lv_more_content);
        waitFor("related news", () -> more.getChildCount() > 0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_more_content).getVisibility());
        // Exactly one related article is listed for this one.
        assertEquals(1, more.getChildCount());
        View related = more.getChildAt(0);
        assertEquals("Motor show opens with twenty new models", text(related, R.id.tv_title));
        // The related row's ll_other area is the tap target; it opens a second detail page on top
        // of this one.
        related.findViewById(R.id.ll_other).performClick();
        NewsDetailActivity next = follow(detail, NewsDetailActivity.class);
        assertEquals("Motor show opens with twenty new models", text(next, R.id.tv_title));
    }

    @Test
    public void likeArticleCountsOnceAndReachesTheList() {
        String title = "How to check your tyres in five minutes";
        UserLoginEntity me = newUser();
        login(me);
        MainActivity main = start(MainActivity.class, null);
        ListView list = main.findViewById(R.id.xListView);
        View row = waitForRow(list, title);
        // The starting like count is read from the list badge, so every later check is relative to
        // it.
        int likes = Integer.parseInt(badge(row.findViewById(R.id.fl_thumb_up)));
        // two pages of the same article opened before the like
        NewsDetailActivity detail = openFromList(main, title);
        // Both pages were opened before the like, so stale still shows the article as not liked.
        NewsDetailActivity stale = openFromList(main, title);

        clickBar(detail, R.id.fl_thumb_up);
        waitFor("like", () -> badge(bar(detail, R.id.fl_thumb_up)).equals("" + (likes + 1)));
        // Robolectric shadows record which resource a drawable came from, which tells the selected
        // icon from the plain one.
        assertEquals(R.drawable.icon_thumb_up_select, shadowOf(((ImageView) bar(detail, R.id.iv_thumb_up)).getDrawable()).getCreatedFromResId());
        // The article is read for this user, so isGreat reflects this user's like.
        JsonObject stored = article(title, me.getUserId());
        assertEquals(likes + 1, stored.get("informationGreatNumber").getAsInt());
        assertEquals(1, stored.get("isGreat").getAsInt());
        // The row is looked up again on each poll because the list may rebind or recreate its row
        // views after the update.
        waitFor("list count", () -> badge(waitForRow(list, title).findViewById(R.id.fl_thumb_up)).equals("" + (likes + 1)));
        ImageView rowIcon = waitForRow(list, title).findViewById(R.id.iv_thumb_up);
        assertEquals(R.drawable.icon_thumb_up_select, shadowOf(rowIcon.getDrawable()).getCreatedFromResId());

        // liking twice: the page knows, and a page that does not know is refused by the server
        clickBar(detail, R.id.fl_thumb_up);
        // The page that already shows the like answers locally with a toast.
        assertEquals(str(R.string.str_has_thumb_up), ShadowToast.getTextOfLatestToast());
        // The stale page still sends the like; there is no UI change to wait for, so a fixed idle
        // gives the refusal time to come back.
        clickBar(stale, R.id.fl_thumb_up);
        idle(3000);
        // After the refusal the stale badge keeps the old count, and neither the server nor the
        // list counts the like twice.
        assertEquals("" + likes, badge(bar(stale, R.id.fl_thumb_up)));
        assertEquals(likes + 1, article(title, me.getUserId()).get("informationGreatNumber").getAsInt());
        assertEquals("" + (likes + 1), badge(waitForRow(list, title).findViewById(R.id.fl_thumb_up)));
    }

    @Test
    public void commentAndReplyReachTheListAndTheServer() {
        String title = "Getting your car ready for winter";
        UserLoginEntity other = newUser();
        int id = articleId(title);
        // Another user's comment is stored first, so there is a comment to reply to later.
        post("/information/addComment.do", "informationId", "" + id, "userId", "" + other.getUserId(), "content", "Check the battery");
        UserLoginEntity me = newUser();
        login(me);
        MainActivity main = start(MainActivity.class, null);
        ListView list = main.findViewById(R.id.xListView);
        int comments = Integer.parseInt(badge(waitForRow(list, title).findViewById(R.id.fl_comment)));
        NewsDetailActivity detail = openFromList(main, title);
        ListView hot = detail.findViewById(R.id.lv_hot_comment);
        waitFor("hot comments", () -> hot.getChildCount() > 0);

        clickBar(detail, R.id.fl_comment);
        // The comment box is a dialog; ShadowDialog returns the newest one.
        Dialog box = ShadowDialog.getLatestDialog();
        ((TextView) box.findViewById(R.id.edit_comment_content)).setText("   ");
        box.findViewById(R.id.fl_publish).performClick();
        // Whitespace-only content is refused with a toast, and the dialog stays open for the next
        // attempt.
        assertEquals(str(R.string.str_comment_content_is_empty), ShadowToast.getTextOfLatestToast());
        ((TextView) box.findViewById(R.id.edit_comment_content)).setText("Good tips");
        // a second tap while the comment is in flight sends nothing more
        box.findViewById(R.id.fl_publish).performClick();
        // If this second tap were sent, the counts checked below would be comments + 3 instead of
        // comments + 2.
        box.findViewById(R.id.fl_publish).performClick();
        waitFor("comment", () -> !box.isShowing());
        // The new comment becomes the first hot comment row.
        waitFor("comment row", () -> text(hot.getChildAt(0), R.id.tv_comment_content).equals("Good tips"));
        assertEquals("" + (comments + 1), badge(bar(detail, R.id.fl_comment)));

        View theirs = null;
        // The other user's row is found by its text; if it is missing, theirs stays null and the
        // tap below throws.
        for (int i = 0; i < hot.getChildCount(); i++)
            if (text(hot.getChildAt(i), R.id.tv_comment_content).equals("Check the battery")) theirs = hot.getChildAt(i);
        theirs.performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        TextView edit = reply.findViewById(R.id.edit_comment_content);
        // Unlike the shown reply text, the hint has a space after the reply prefix.
        assertEquals(str(R.string.str_reply) + " " + other.getUserName() + ":", edit.getHint().toString());
        edit.setText("Thanks");
        reply.findViewById(R.id.fl_publish).performClick();
        waitFor("reply row", () -> text(hot.getChildAt(0), R.id.tv_comment_content).equals(str(R.string.str_reply) + other.getUserName() + ":Thanks"));
        assertEquals("" + (comments + 2), badge(bar(detail, R.id.fl_comment)));

        // The first page of ten comments comes back newest first: index 0 is the reply and index 1
        // is the plain comment.
        JsonArray stored = post("/information/getComment.do", "informationId", "" + id, "pageNumber", "0", "pageSize", "10").getAsJsonArray("data");
        JsonObject last = stored.get(0).getAsJsonObject();
        assertEquals("Thanks", last.get("informationCommentContent").getAsString());
        assertEquals(me.getUserId(), last.get("userId").getAsInt());
        assertEquals(other.getUserId(), last.get("replyUserId").getAsInt());
        assertEquals("Good tips", stored.get(1).getAsJsonObject().get("informationCommentContent").getAsString());
        // A plain comment stores no replyUserId field at all.
        assertFalse(stored.get(1).getAsJsonObject().has("replyUserId"));
        // Two comments were added to the starting count; the double tap added nothing.
        assertEquals(comments + 2, article(title, me.getUserId()).get("informationCommentNumber").getAsInt());
        waitFor("list count", () -> badge(waitForRow(list, title).findViewById(R.id.fl_comment)).equals("" + (comments + 2)));
    }

    @Test
    public void allCommentsScreenListsAndAddsComment() {
        String title = "Motor show opens with twenty new models";
        UserLoginEntity other = newUser();
        int id = articleId(title);
        post("/information/addComment.do", "informationId", "" + id, "userId", "" + other.getUserId(), "content", "Which models?");
        UserLoginEntity me = newUser();
        login(me);
        MainActivity main = start(MainActivity.class, null);
        ListView newsList = main.findViewById(R.id.xListView);
        View row = waitForRow(newsList, title);
        // For this article the count sits in the fl_first_comment cell, so the final check reads
        // the same cell.
        int comments = Integer.parseInt(badge(row.findViewById(R.id.fl_first_comment)));
        InformationEntity entity = (InformationEntity) newsList.getItemAtPosition(newsList.getPositionForView(row));
        // The all-comments screen starts directly with the entity the list row is bound to,
        // together with pos 0.
        Intent intent = new Intent(main, NewsDetailCommentActivity.class).putExtra("informationEntity", entity).putExtra("pos", 0);
        NewsDetailCommentActivity all = start(NewsDetailCommentActivity.class, intent);
        ListView list = all.findViewById(R.id.xListView);
        waitForRow(list, "Which models?");

        // tv_right opens the comment dialog on this screen.
        click(all, R.id.tv_right);
        Dialog box = ShadowDialog.getLatestDialog();
        ((TextView) box.findViewById(R.id.edit_comment_content)).setText("The electric ones");
        box.findViewById(R.id.fl_publish).performClick();
        waitFor("comment", () -> !box.isShowing());
        // The new comment is the first data row, right after the header views.
        waitFor("comment row", () -> text(list.getChildAt(list.getHeaderViewsCount()), R.id.tv_comment_content).equals("The electric ones"));
        JsonObject last = post("/information/getComment.do", "informationId", "" + id, "pageNumber", "0", "pageSize", "10")
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("The electric ones", last.get("informationCommentContent").getAsString());
        assertEquals(me.getUserId(), last.get("userId").getAsInt());
        // A comment posted from this screen is plain, not a reply.
        assertFalse(last.has("replyUserId"));
        waitFor("list count", () -> badge(waitForRow(newsList, title).findViewById(R.id.fl_first_comment)).equals("" + (comments + 1)));
    }

    @Test
    public void searchAgainReplacesRowsAndPictures() {
        // Six more articles are added, whose titles match the second search.
        NewsSeed.fill(server, 6);
        // The expected row count comes from the server's own search, with the same page size of
        // ten.
        int older = post("/information/search.do", "content", "Older news", "pageNumber", "0", "pageSize", "10").getAsJsonArray("data").size();
        // opened with no search text, the screen waits for the button
        NewsSearchActivity search = start(NewsSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewsSearchActivity.class));
        ListView list = search.findViewById(R.id.xListView);
        type(search, R.id.edit_search, "tyres");
        click(search, R.id.btn_search);
        waitForRow(list, "Getting your car ready for winter");
        // Polls until both tyre results show a downloaded picture.
        waitFor("pictures", () -> pictures(list) == 2);
        // the older news have no picture; their rows reuse the two above
        type(search, R.id.edit_search, "Older news");
        click(search, R.id.btn_search);
        waitForRow(list, "Older news 5");
        // The second search replaces the rows instead of appending to them.
        assertEquals(older, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Recycled rows must drop the earlier pictures and show the placeholder.
        waitFor("placeholders", () -> pictures(list) == 0);

        // a search that fails leaves the results screen, not the loading view
        search.http = new NewsHttp() {
            @Override
            public void httpPostSearch(Context c, BaseHttpResponseListenerInterface l, String type, String ts, String page, String size,
                    String user, String content, Object tag, Class<?> json) {
                // The stub reports failure at once, with no response.
                l.onFailure(null);
            }
        };
        // The old text is still in the field, so the tap runs the stubbed search.
        click(search, R.id.btn_search);
        waitForToast(str(R.string.str_server_error));
        assertEquals(View.GONE, search.findViewById(R.id.rl_load).getVisibility());
    }

    @Test
    public void commentsOfAnArticleTheServerNoLongerHasSayWhy() {
        login(newUser());
        // An article id the server has no record of.
        InformationEntity gone = new Gson().fromJson("{informationId: 999999}", InformationEntity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailCommentActivity.class).putExtra("informationEntity", gone);
        NewsDetailCommentActivity all = start(NewsDetailCommentActivity.class, intent);
        waitForToast(str(R.string.str_get_data_error));
        // The toast is reset so that the second wait proves loading more pages reports the error
        // again.
        ShadowToast.reset();
        all.onLoadMore();
        waitForToast(str(R.string.str_get_data_error));

        click(all, R.id.tv_right);
        Dialog box = ShadowDialog.getLatestDialog();
        ((TextView) box.findViewById(R.id.edit_comment_content)).setText("Is it gone?");
        box.findViewById(R.id.fl_publish).performClick();
        waitForToast(str(R.string.str_add_comment_error));
        // A failed comment also hides the dialog's progress bar again.
        assertEquals(View.GONE, box.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void headerRowShowsTheLikeOfItsOwnArticle() {
        UserLoginEntity me = newUser();
        login(me);
        // The newest article shows in the first-row layout, whose like icon is iv_first_thumb_up.
        String newest = NewsSeed.titles(server).get(0), fresh = "New car park opens in the centre";
        // The like is stored before the screen starts, so the first load already shows the icon as
        // selected.
        post("/information/addThumbUp.do", "informationId", "" + articleId(newest), "userId", "" + me.getUserId());
        MainActivity main = start(MainActivity.class, null);
        XListView list = main.findViewById(R.id.xListView);
        ImageView icon = waitForRow(list, newest).findViewById(R.id.iv_first_thumb_up);
        assertEquals(R.drawable.icon_thumb_up_select, shadowOf(icon.getDrawable()).getCreatedFromResId());
        NewsSeed.publish(server, fresh);
        try {
            // After the refresh, the fresh article takes the first row and must show the plain
            // icon, not the one left from the previous first article.
            list.autoRefresh();
            ImageView first = waitForRow(list, fresh).findViewById(R.id.iv_first_thumb_up);
            assertEquals(R.drawable.icon_thumb_up, shadowOf(first.getDrawable()).getCreatedFromResId());
        } finally {
            // The published article is removed even if an assertion fails, so later tests see only
            // the seeded set.
            NewsSeed.drop(server, fresh);
        }
    }

    // --- helpers ---

    /** api(...) that fails the test unless the replacement accepted the call. */
    static JsonObject post(String path, String... kv) {
        JsonObject json = api(path, kv);
        // An error code of "0" means success; the server message is put into the failure text.
        assertEquals(path + ": " + json.get("msg"), "0", json.get("errorcode").getAsString());
        return json;
    }

    /** The article with this title as the backend lists it for the user. */
    static JsonObject article(String title, int userId) {
        // Only the first page of ten is scanned; a title beyond it, or an absent one, gives null.
        for (JsonElement e : post("/information/getAll.do", "userId", "" + userId, "pageNumber", "0", "pageSize", "10").getAsJsonArray("data"))
            if (e.getAsJsonObject().get("informationTitle").getAsString().equals(title)) return e.getAsJsonObject();
        return null;
    }

    static int articleId(String title) {
        // User 0 is used when only the id matters, not a user's like state.
        return article(title, 0).get("informationId").getAsInt();
    }

    /** The shown row of the list that has a visible text equal to title (null if none yet). */
    static View row(ListView list, String title) {
        // Only laid-out rows are children, which is why the class runs on a tall h2000dp screen; a
        // row further down would not be found.
        for (int i = 0; i < list.getChildCount(); i++)
            if (hasText(list.getChildAt(i), title)) return list.getChildAt(i);
        return null;
    }

    static View waitForRow(ListView list, String title) {
        waitFor("row " + title, () -> row(list, title) != null);
        return row(list, title);
    }

    private static boolean hasText(View v, String text) {
        // Views that are not visible are skipped, so hidden text in an unused layout does not
        // match.
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView) return text.equals(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Taps the news list row of the article and opens the detail page it starts. */
    static NewsDetailActivity openFromList(MainActivity main, String title) {
        View row = waitForRow(main.findViewById(R.id.xListView), title);
        View first = row.findViewById(R.id.ll_first);
        (first.getVisibility() == View.VISIBLE ? first : row.findViewById(R.id.ll_other)).performClick();
        return follow(main, NewsDetailActivity.class);
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The view in the article page's bottom bar (rows of related news have the same ids). */
    static View bar(Activity a, int id) {
        // Assumes the layout root is the first child of the content frame and that the bottom bar
        // is its last child.
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        return root.getChildAt(root.getChildCount() - 1).findViewById(id);
    }

    /** Taps the bar cell as a finger does: a touch at its centre, handed to the window. */
    static void clickBar(Activity a, int id) {
        View cell = bar(a, id);
        int[] at = new int[2];
        cell.getLocationInWindow(at);
        // The centre of the cell in window coordinates, which is what the decor view expects for
        // dispatched touches.
        float x = at[0] + cell.getWidth() / 2f, y = at[1] + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = a.getWindow().getDecorView();
        // A down and an up at the same point, 50 ms apart and sharing the down time t, make a tap.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Running the main looper lets the click handler and anything it posts finish before the
        // caller checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Rows whose title image shows a downloaded picture, not the placeholder. */
    static int pictures(ListView list) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView iv = list.getChildAt(i).findViewById(R.id.iv_title_img_path);
            // Rows without this image view are skipped; a row counts only if its bitmap was not
            // created from the placeholder resource.
            if (iv != null && iv.getDrawable() instanceof BitmapDrawable
                    && shadowOf(iv.getDrawable()).getCreatedFromResId() != R.drawable.icon_zx_default_375x375) n++;
        }
        return n;
    }

    static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // waitFor serves as a timed wait here: the condition becomes true once ms milliseconds
        // have passed.
        waitFor("time", () -> System.currentTimeMillis() > end);
    }
}
