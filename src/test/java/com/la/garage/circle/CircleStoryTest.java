/*
 * Runs one long scenario on a single MainActivity across three users. The first creates a circle
 * with a picked cover; the second searches for it, follows it and publishes a two-photo theme; the
 * third likes, comments on and reports that theme. The newest, recommended, search and my-circles
 * lists are opened early, kept, and checked later to show they count the new theme. The order of
 * the logins decides who performs each step. At the end the backend is read directly to confirm
 * what was stored.
 */
package com.la.garage.circle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import com.google.gson.JsonObject;
import com.la.garage.R;
import com.la.garage.activity.*;
import com.la.garage.fragment.CircleNewestFragment;
import com.la.garage.fragment.CircleRecommendFragment;
import com.la.garage.view.xscrollview.ItemCircleView;
import com.la.garage.widget.refresh.listview.XListView;
import com.la.garage.widget.refresh.listview.XScrollView;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** One user creates a circle, a second finds, follows and posts in it, a third reacts. */
@RunWith(RobolectricTestRunner.class)
public class CircleStoryTest extends CircleSteps {
    @Test
    public void oneCreatesAnotherFollowsAndPostsAThirdReacts() {
        MainActivity main = start(MainActivity.class, null);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView recommend = fragment(main, CircleRecommendFragment.class).getView().findViewById(R.id.xListView);
        XScrollView newest = fragment(main, CircleNewestFragment.class).getView().findViewById(R.id.xScrollView);
        loaded(recommend);
        // Both circle pages load before anyone logs in, so the later checks show the lists update
        // in place.
        loaded(newest);
        // nanoTime makes the title unique, so the search and found's exact-title match can only
        // hit this circle.
        String title = "Story circle " + System.nanoTime();

        // the first user creates the circle
        String a = login(newUser());
        click(main, R.id.btn_create_circle);
        CircleCreateIncipitActivity intro = follow(main, CircleCreateIncipitActivity.class);
        click(intro, R.id.btn_create_circle);
        CircleCreateActivity create = follow(intro, CircleCreateActivity.class);
        type(create, R.id.edit_circle_title, title);
        type(create, R.id.edit_circle_content, "Stories from the road");
        click(create, R.id.iv_circle_pic);
        // The picture tap started the picker; its intent is answered with result code 1000 and one
        // generated photo.
        shadowOf(create).receiveResult(started(create), 1000, picked(photo("story", 0x336699)));
        click(create, R.id.btn_create_circle);
        // The create screen finishing marks the circle as stored.
        waitFor("circle created", create::isFinishing);
        // newestRow is the live first child of the kept newest page; it already shows the new
        // circle and is checked again after the theme is posted.
        ItemCircleView newestRow = (ItemCircleView) newest.getContentView().getChildAt(0);
        assertEquals(title, newestRow.tv_circle_title.getText().toString());

        // the second user finds it, follows it and posts two photos
        String b = login(newUser());
        click(main, R.id.btn_circle_search);
        CircleSearchActivity search = follow(main, CircleSearchActivity.class);
        type(search, R.id.edit_search, title);
        click(search, R.id.btn_search);
        ListView results = search.findViewById(R.id.xListView);
        // The unique title gives exactly one search result.
        waitFor("search results", () -> adapter(results).getCount() == 1);
        row(results, 0).performClick();
        CircleThemeActivity page = follow(search, CircleThemeActivity.class);
        ListView themes = page.findViewById(R.id.xListView);
        loaded(themes);
        row(themes, 0).findViewById(R.id.ll_favorite).performClick();
        waitForToast(str(R.string.str_add_favorite_success));
        click(main, R.id.btn_favorite);
        ListView mine = follow(main, CircleMyFavoriteActivity.class).findViewById(R.id.xListView);
        loaded(mine);
        // The followed circle is the second user's only circle, so it is row 0 of my circles.
        assertEquals(title, text(row(mine, 0), R.id.tv_circle_title));
        ((XListView) recommend).autoRefresh(); // pulled down: the followed circle is recommended now
        loaded(recommend);

        click(page, R.id.iv_publish);
        inDialog(R.id.ll_img_text).performClick();
        CircleThemePublishActivity publish = follow(page, CircleThemePublishActivity.class);
        type(publish, R.id.edit_circle_content, "Sunrise on the pass");
        click(publish, R.id.iv_publish_default_pic);
        shadowOf(publish).receiveResult(started(publish), 1000, picked(photo("pass1", 0xffaa00), photo("pass2", 0x0099ff)));
        // Publishing waits until the publish screen's private compassPathArray is set for the
        // picked photos.
        waitFor("photos compressed", () -> ReflectionHelpers.getField(publish, "compassPathArray") != null);
        click(publish, R.id.fl_publish);
        waitFor("theme published", publish::isFinishing);
        returnTo(page, publish);
        // A fresh row 0 of the circle page shows the two photos in its grid.
        assertEquals(2, ((GridView) row(themes, 0).findViewById(R.id.my_gridview)).getAdapter().getCount());
        // every open list counts the new theme
        String one = str(R.string.str_theme_number, "1");
        // The favourites list, search results, newest row and recommended row were all opened
        // before the post, and each now shows a count of 1.
        assertEquals(str(R.string.str_circle_has_publish_many_content, "1"), text(row(mine, 0), R.id.tv_circle_explain));
        assertEquals(one, text(row(results, 0), R.id.tv_circle_explain));
        assertEquals(one, newestRow.tv_circle_explain.getText().toString());
        // The recommended row is found by title, because the refreshed order is not asserted here.
        assertEquals(one, text(row(recommend, texts(recommend, R.id.tv_circle_title).indexOf(title)), R.id.tv_circle_explain));

        // the third user likes, comments on and reports it
        String c = login(newUser());
        // The third user opens the circle from the kept newest row, so that row still opens the
        // right page.
        newestRow.performClick();
        page = follow(main, CircleThemeActivity.class);
        themes = page.findViewById(R.id.xListView);
        loaded(themes);
        View post = row(themes, 0);
        assertEquals("Sunrise on the pass", text(post, R.id.tv_content));
        post.findViewById(R.id.fl_thumb_up).performClick();
        // Polls the same row view that was tapped until its thumb-up badge reads "1".
        waitFor("liked", () -> badge(post.findViewById(R.id.fl_thumb_up)).equals("1"));
        post.findViewById(R.id.fl_comment).performClick();
        CircleThemeCommentActivity comments = follow(page, CircleThemeCommentActivity.class);
        loaded(comments.findViewById(R.id.xListView));
        type(comments, R.id.edit_send, "Great shots");
        click(comments, R.id.btn_send);
        waitForToast(str(R.string.str_add_comment_success));
        // A fresh row 0 of the circle page counts the comment sent from the comment screen.
        assertEquals("1", badge(row(themes, 0).findViewById(R.id.fl_comment)));
        row(themes, 0).findViewById(R.id.fl_report).performClick();
        inDialog(R.id.btn_one).performClick();
        ReportActivity report = follow(page, ReportActivity.class);
        ListView reasons = report.findViewById(R.id.listview);
        waitFor("reasons", () -> reasons.getAdapter().getCount() > 0);
        // Picks the first reason before submitting; without a reason the report is refused.
        reasons.getAdapter().getView(0, null, reasons).findViewById(R.id.rl_item).performClick();
        click(report, R.id.rl_report);
        waitForToast(str(R.string.str_report_success));

        // what the backend keeps
        String circleId = found(b, title).getCircleId().toString();
        // Read as the second user, who followed the circle and posted its single theme.
        assertEquals(1, found(b, title).getIsCollect().intValue());
        assertEquals(1, found(b, title).getThemeNumber().intValue());
        // Read as the third user, so isGreat reflects that user's like; userId is the second user,
        // who posted the theme.
        JsonObject theme = api("/theme/getAllByCircleId.do", "circleId", circleId, "userId", c).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(Integer.parseInt(b), theme.get("userId").getAsInt());
        assertEquals(1, theme.get("themeGreatNumber").getAsInt());
        assertEquals(1, theme.get("themeCommentNumber").getAsInt());
        assertEquals(1, theme.get("isGreat").getAsInt());
        List<Map<String, Object>> reports = ReflectionHelpers.getField(server, "reports");
        // The newest stored report names the theme as businessId and the third user as reporter.
        assertEquals(theme.get("themeId").getAsInt(), reports.get(reports.size() - 1).get("businessId"));
        assertEquals(Integer.parseInt(c), reports.get(reports.size() - 1).get("userId"));
        // The circle's owner is still the first user, its creator.
        assertEquals(Integer.parseInt(a), found(b, title).getUserId().intValue());
    }
}
