/*
 * Robolectric tests of the screens that list circles: the circle tab of MainActivity with its
 * advert banner and its recommended and newest pages, keyword search with paging, the user's own
 * and followed circles, and the creator's and author's circle lists. Each test first builds its
 * data through the backend with the CircleSteps helpers. It then starts a screen, waits for its
 * pull list to answer and reads rows through the unwrapped adapter. Each tap is checked by the one
 * intent it started, taken with started, which usually carries the chosen CircleEntity under
 * circleEntity.
 */
package com.la.garage.circle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import com.la.garage.R;
import com.la.garage.activity.CircleFriendshipChannelActivity;
import com.la.garage.activity.CircleMyFavoriteActivity;
import com.la.garage.activity.CircleSearchActivity;
import com.la.garage.activity.CircleThemeActivity;
import com.la.garage.activity.PersonCenterActivity;
import com.la.garage.activity.LoginActivity;
import com.la.garage.activity.MainActivity;
import com.la.garage.base.BaseApplication;
import com.la.garage.fragment.CircleNewestFragment;
import com.la.garage.fragment.CircleRecommendFragment;
import com.la.garage.fragment.PersonCircleFragment;
import com.la.garage.fragment.TwoFragment;
import com.la.garage.http.json.AdvertEntity;
import com.la.garage.widget.marquee.MarqueeLineLayout;
import com.nortavik.entity.CircleEntity;
import com.la.garage.view.xscrollview.ItemCircleView;
import com.la.garage.widget.refresh.listview.XListView;
import com.la.garage.widget.refresh.listview.XScrollView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CircleListsTest extends CircleSteps {
    @Test
    public void circleTabShowsBannerRecommendedAndNewestCircles() {
        // One owner makes two circles: Quiet lane gets one theme, and Hot laps, created second,
        // gets three. The lists then have both a theme-count order and a creation order to check.
        String owner = register();
        String quiet = circle(owner, "Quiet lane");
        api("/theme/addTheme.do", "userId", owner, "circleId", quiet, "content", "hello", "themePath", "");
        String hot = circle(owner, "Hot laps");
        for (int i = 0; i < 3; i++) api("/theme/addTheme.do", "userId", owner, "circleId", hot, "content", "lap " + i, "themePath", "");
        MainActivity main = start(MainActivity.class, null);
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Adverts arrive asynchronously in the application's shared listAdvert, so the wait lets
        // the two bare entries below be appended after the server's entries.
        waitFor("adverts", () -> !app.listAdvert.isEmpty());
        // adverts without a picture get a placeholder page
        for (String path : new String[] { null, "[]" }) {
            // One advert with a null image path and one with an empty JSON array, both added
            // before the circle tab is shown.
            AdvertEntity bare = new AdvertEntity();
            bare.setAdvertImgPath(path);
            app.listAdvert.add(bare);
        }
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Tab index 1 is the circle tab. Idling the main looper runs the queued fragment work and
        // layout, so the views looked up below exist.
        tabs.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();

        // logged out, creating a circle and my circles go to the login screen; search opens as it is
        click(main, R.id.btn_create_circle);
        // started pops the next recorded intent, so each click is matched only against the screen
        // that click opened; while logged out, both buttons lead to LoginActivity.
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
        click(main, R.id.btn_favorite);
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
        click(main, R.id.btn_circle_search);
        assertEquals(CircleSearchActivity.class.getName(), started(main).getComponent().getClassName());

        // one banner page an advert; a tap opens its link
        ViewPager banner = main.findViewById(R.id.marquee_image_viewpager);
        // Five pages and five dots: the rule is one page per advert, counted after the two bare
        // adverts were added.
        assertEquals(5, banner.getAdapter().getCount());
        LinearLayout dots = main.findViewById(R.id.marquee_image_bottomviewgroup);
        assertEquals(5, dots.getChildCount());
        // Page 0 belongs to listAdvert.get(0), so the VIEW intent must carry that advert's URL as
        // its data.
        banner.getChildAt(0).performClick();
        Intent browse = started(main);
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(app.listAdvert.get(0).getAdvertUrl(), browse.getDataString());

        // recommended list: the busier circle first, with its theme count; a tap opens the circle
        ListView recommend = fragment(main, CircleRecommendFragment.class).getView().findViewById(R.id.xListView);
        // The recommended list is nested inside the circle tab's fragment; fragment searches child
        // managers to reach it.
        loaded(recommend);
        List<String> titles = texts(recommend, R.id.tv_circle_title);
        // indexOf returns -1 for an absent title, so the first condition stops a missing Hot laps
        // from passing the order check.
        assertTrue(titles.indexOf("Hot laps") >= 0 && titles.indexOf("Hot laps") < titles.indexOf("Quiet lane"));
        // The explain line fills str_theme_number with the circle's theme count, which is "3" for
        // the three themes added to Hot laps.
        assertEquals(str(R.string.str_theme_number, "3"), text(row(recommend, titles.indexOf("Hot laps")), R.id.tv_circle_explain));
        row(recommend, titles.indexOf("Quiet lane")).performClick();
        Intent open = started(main);
        assertEquals(CircleThemeActivity.class.getName(), open.getComponent().getClassName());
        // The circle page receives the whole CircleEntity as the serializable extra circleEntity,
        // not just its id.
        assertEquals("Quiet lane", ((CircleEntity) open.getSerializableExtra("circleEntity")).getCircleTitle());

        // newest list: newest first
        click(main, R.id.ll_newest);
        // The newest page is an XScrollView whose content view holds one ItemCircleView per
        // circle, not an adapter-backed ListView, so rows are read as children.
        XScrollView newest = fragment(main, CircleNewestFragment.class).getView().findViewById(R.id.xScrollView);
        loaded(newest);
        ItemCircleView first = (ItemCircleView) newest.getContentView().getChildAt(0);
        // Hot laps was created after Quiet lane, so newest-first puts it at child 0 even though it
        // had more themes.
        assertEquals("Hot laps", first.tv_circle_title.getText().toString());
        assertEquals("Quiet lane", ((ItemCircleView) newest.getContentView().getChildAt(1)).tv_circle_title.getText().toString());
        first.performClick();
        assertEquals("Hot laps", ((CircleEntity) started(main).getSerializableExtra("circleEntity")).getCircleTitle());

        // new banner data replaces the dots
        ((MarqueeLineLayout) main.findViewById(R.id.marqueeImage)).setData(new ArrayList<>(Arrays.asList(new View(main), new View(main))));
        // dots is the same container fetched earlier, so a count of 2 shows the old five dots were
        // replaced rather than added to.
        assertEquals(2, dots.getChildCount());

        // leaving the tab and coming back: the pages belong to the circle tab and load again
        tabs.setCurrentTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        tabs.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Back on the circle tab, the recommended page is looked up again. Its parent check
        // asserts that it sits inside TwoFragment, not directly in the activity.
        CircleRecommendFragment again = fragment(main, CircleRecommendFragment.class);
        assertTrue(again.getParentFragment() instanceof TwoFragment);
        recommend = again.getView().findViewById(R.id.xListView);
        // The page loads again on return, so loaded must wait before its rows are read.
        loaded(recommend);
        assertTrue(texts(recommend, R.id.tv_circle_title).contains("Hot laps"));
    }

    @Test
    public void searchFindsCirclesByKeyword() {
        String owner = register();
        // Eleven matching circles, one more than the first page holds, plus one circle the keyword
        // must not match.
        for (int i = 1; i <= 11; i++) circle(owner, "Kart club " + i);
        circle(owner, "Other club");
        CircleSearchActivity search = start(CircleSearchActivity.class, null);
        click(search, R.id.btn_search);
        // An empty keyword is refused with a toast, without reading any list.
        waitForToast(str(R.string.str_search_is_empty));
        // The lowercase keyword "kart" is expected to match titles that start with "Kart".
        type(search, R.id.edit_search, "kart");
        click(search, R.id.btn_search);
        ListView list = search.findViewById(R.id.xListView);
        // The first answer fills exactly 10 rows, newest first, so Kart club 11 leads.
        waitFor("results", () -> adapter(list).getCount() == 10);
        assertEquals("Kart club 11", texts(list, R.id.tv_circle_title).get(0));
        // a full page offers the next one
        ((View) ReflectionHelpers.getField(list, "mFooterView")).performClick();
        // Tapping the footer, read by reflection from the XListView's private mFooterView,
        // requests the next page; that page holds only the eleventh circle, Kart club 1.
        waitFor("next page", () -> adapter(list).getCount() == 11);
        assertEquals("Kart club 1", texts(list, R.id.tv_circle_title).get(10));
        row(list, 10).performClick();
        assertEquals("Kart club 1", ((CircleEntity) started(search).getSerializableExtra("circleEntity")).getCircleTitle());

        // a new search empties the shown list at once; a refused search says so and stops loading
        type(search, R.id.edit_search, "other");
        click(search, R.id.btn_search);
        // Checked right after the tap, before any answer arrives: the previous rows are already
        // gone.
        assertEquals(0, rows(list));
        waitFor("other results", () -> adapter(list).getCount() == 1);
        // For this one search, search.do is answered by the updateCircle.do handler, so the app
        // gets a refusal; the route comes back afterwards even if the wait fails.
        withRoute("/circle/search.do", "/circle/updateCircle.do", () -> {
            click(search, R.id.btn_search);
            waitForToast(str(R.string.str_get_data_error));
        });
        // After the refusal, the rl_load overlay is hidden rather than left showing.
        assertEquals(View.GONE, search.findViewById(R.id.rl_load).getVisibility());
    }

    /** Rows the list view itself counts, without header and footer. */
    private static int rows(ListView list) {
        // getCount includes header and footer views. For example, one header, one footer and no
        // data give 2, and this returns 0.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void myCirclesListsCreatedAndFollowedCircles() {
        // Another user owns the circle that will be followed; me logs in, creates one circle and
        // follows the other through the backend, so the list mixes both kinds.
        String other = register();
        circle(other, "Followed rally");
        String followed = found(other, "Followed rally").getCircleId().toString();
        String me = login(newUser());
        circle(me, "Own garage talk");
        api("/circle/addFavorites.do", "userId", me, "circleId", followed);
        CircleMyFavoriteActivity mine = start(CircleMyFavoriteActivity.class, null);
        ListView list = mine.findViewById(R.id.xListView);
        loaded(list);
        // The user's own circle comes first and the followed circle second.
        assertEquals(Arrays.asList("Own garage talk", "Followed rally"), texts(list, R.id.tv_circle_title));
        // my own circle is highlighted
        assertEquals(mine.getResources().getColor(R.color.white), ((TextView) row(list, 0).findViewById(R.id.tv_circle_title)).getCurrentTextColor());
        // Only the own circle's title is drawn in white; the followed one stays black.
        assertEquals(mine.getResources().getColor(R.color.black), ((TextView) row(list, 1).findViewById(R.id.tv_circle_title)).getCurrentTextColor());
        // The followed circle has no themes, so its line reads str_circle_has_publish_many_content
        // with "0".
        assertEquals(str(R.string.str_circle_has_publish_many_content, "0"), text(row(list, 1), R.id.tv_circle_explain));
        row(list, 1).performClick();
        assertEquals("Followed rally", ((CircleEntity) started(mine).getSerializableExtra("circleEntity")).getCircleTitle());
        // a refresh redraws the shown rows
        circle(me, "Newer talk");
        ((XListView) list).autoRefresh();
        loaded(list);
        // Reads the first child drawn after the headers rather than a fresh adapter row, so it
        // checks what the list actually shows after autoRefresh.
        assertEquals("Newer talk", text(list.getChildAt(list.getHeaderViewsCount()), R.id.tv_circle_title));
    }

    @Test
    public void creatorsOtherCirclesAndUserPageShowTheirCircles() {
        String owner = register();
        circle(owner, "Channel one");
        circle(owner, "Channel two");
        // Only Channel one gets a theme, so its circle page has a row with the creator and author
        // controls to tap.
        api("/theme/addTheme.do", "userId", owner, "circleId", found(owner, "Channel one").getCircleId().toString(), "content", "first post", "themePath", "");
        String viewer = login(newUser());
        CircleThemeActivity page = openCircle(viewer, "Channel one");
        ListView themes = page.findViewById(R.id.xListView);

        // the creator's circles ("friendship channel")
        row(themes, 0).findViewById(R.id.ll_friendship_channel).performClick();
        // The channel screen is opened from the row's ll_friendship_channel tap by a viewer who is
        // not the owner.
        CircleFriendshipChannelActivity channel = follow(page, CircleFriendshipChannelActivity.class);
        ListView circles = channel.findViewById(R.id.xListView);
        loaded(circles);
        // The creator's circles are listed newest first; Channel two was created after Channel
        // one.
        assertEquals(Arrays.asList("Channel two", "Channel one"), texts(circles, R.id.tv_circle_title));
        // mEnablePullRefresh is private to the list widget and is read by reflection.
        assertTrue("pull to refresh stays on", ReflectionHelpers.getField(circles, "mEnablePullRefresh"));
        row(circles, 0).performClick();
        assertEquals("Channel two", ((CircleEntity) started(channel).getSerializableExtra("circleEntity")).getCircleTitle());

        // the author's page, circles tab
        row(themes, 0).findViewById(R.id.iv_head).performClick();
        PersonCenterActivity person = follow(page, PersonCenterActivity.class);
        // The author's name is expected as "User" followed by the owner's id.
        assertEquals("User" + owner, text(person.findViewById(android.R.id.content), R.id.tv_user_name));
        ListView tab = fragment(person, PersonCircleFragment.class).getView().findViewById(R.id.xListView);
        loaded(tab);
        assertEquals(Arrays.asList("Channel two", "Channel one"), texts(tab, R.id.tv_circle_title));
        // Row 1 is Channel one, the only circle with a theme, so its count reads "1".
        assertEquals(str(R.string.str_theme_number, "1"), text(row(tab, 1), R.id.tv_circle_explain));
        row(tab, 1).performClick();
        assertEquals(CircleThemeActivity.class.getName(), started(person).getComponent().getClassName());
    }
}
