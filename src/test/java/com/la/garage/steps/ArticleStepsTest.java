/*
 * Drives a news article screen end to end: each test opens the newest article from the main news
 * list, clicks controls of its bottom bar or body, and checks the dialog, started activity, share
 * payload or image pager that follows. openArticle waits for the list to fill, clicks the first
 * data row and follows into NewsDetailActivity. open reaches the bottom bar, runs pending
 * main-thread work and returns the dialog that is showing. Results travel through shared
 * recorders, Platform.lastShare and the shadow's queue of started activities, so each check reads
 * them right after the click that fills them.
 */
package com.la.garage.steps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.support.v4.view.ViewPager;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import com.la.garage.AppTest;
import com.la.garage.R;
import com.la.garage.activity.ImagePagerActivity;
import com.la.garage.activity.LoginActivity;
import com.la.garage.activity.MainActivity;
import com.la.garage.activity.NewsDetailActivity;
import com.la.garage.activity.RegisterActivity;
import com.nortavik.entity.InformationEntity;
import java.io.File;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login dialog, share and image viewer, from a news article (NewsDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class ArticleStepsTest extends AppTest {

    /** The newest article, opened from its row on the news tab. */
    private static NewsDetailActivity openArticle() {
        MainActivity main = start(MainActivity.class, null);
        ListView list = main.findViewById(R.id.xListView);
        // The adapter is set only once the news request has answered, so the test waits; more than
        // two rows guarantees a data row exists past any header.
        waitFor("news", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // Position getHeaderViewsCount() is the first data row after the headers; building that
        // row with getView and clicking its ll_first child starts the detail screen.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.ll_first).performClick();
        return follow(main, NewsDetailActivity.class);
    }

    private static InformationEntity article(NewsDetailActivity a) {
        // Reading the article back from the "informationEntity" extra lets tests compare against
        // the exact data the screen was opened with.
        return (InformationEntity) a.getIntent().getSerializableExtra("informationEntity");
    }

    /** Clicks a control of the bottom bar (rows of related news hold the same ids). */
    private static Dialog open(NewsDetailActivity a, int control) {
        // The content root's first child is the layout, and its last child is the bottom bar;
        // searching only inside it avoids hitting the same ids in related-news rows.
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(root.getChildCount() - 1).findViewById(control).performClick();
        // The dialog appears through posted main-thread work, so the looper is idled before
        // getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void loginDialogLeadsToLoginOrRegister() {
        NewsDetailActivity a = openArticle();
        // With no user logged in, comment, share and thumb-up all show the same login dialog.
        Dialog d = open(a, R.id.fl_comment);
        d.findViewById(R.id.btn_register).performClick();
        assertFalse(d.isShowing());
        // getNextStartedActivity removes the intent it returns, so each later check sees only what
        // the following click started.
        assertEquals(RegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        open(a, R.id.fl_share).findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        d = open(a, R.id.fl_thumb_up);
        d.findViewById(R.id.iv_clear).performClick();
        assertFalse(d.isShowing());
        // Both earlier intents were already taken, so null here proves that iv_clear started
        // nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void shareNeedsTheAppThenHandsOverTitleAndLink() throws Exception {
        String userId = login(newUser());
        NewsDetailActivity a = openArticle();
        // Clearing the recorder lets the assertion after the loop prove that no share went out
        // while the apps were missing.
        Platform.lastShare = null;
        int[] icons = { R.id.iv_weixin, R.id.iv_weixin_friend, R.id.iv_sina, R.id.iv_qq };
        // Both iv_weixin icons share one missing-app message, and the iv_qq icon uses the
        // str_not_install_qzone message.
        int[] missing = { R.string.str_not_install_weixin, R.string.str_not_install_weixin, R.string.str_not_install_sina,
                R.string.str_not_install_qzone };
        for (int i = 0; i < icons.length; i++) {
            open(a, R.id.fl_share).findViewById(icons[i]).performClick();
            assertEquals(str(missing[i]), ShadowToast.getTextOfLatestToast());
        }
        assertNull(Platform.lastShare);

        // Registering these packages with the shadow package manager makes the app-presence checks
        // pass for all four icons.
        for (String app : new String[] { "com.tencent.mm", "com.sina.weibo", "com.tencent.mobileqq" }) {
            PackageInfo p = new PackageInfo();
            p.packageName = app;
            shadowOf(a.getPackageManager()).installPackage(p);
        }
        String title = article(a).getInformationTitle();
        // The expected link joins the test server's base URL, the id returned by login and the
        // article id.
        String link = server.baseUrl() + "/share/informationShare.do?userId=" + userId + "&id=" + article(a).getInformationId();
        String[] names = { Wechat.NAME, WechatMoments.NAME, SinaWeibo.NAME, QQ.NAME };
        for (int i = 0; i < icons.length; i++) {
            Dialog d = open(a, R.id.fl_share);
            d.findViewById(icons[i]).performClick();
            assertFalse(d.isShowing());
            assertEquals(names[i], Platform.lastShare.get("platform"));
            Map<String, Object> sent = Platform.lastShare;
            // The third icon, iv_sina, gets title and link in one text joined by a space; the
            // others carry the title as text and the link as titleUrl.
            if (i == 2) {
                assertEquals(title + " " + link, sent.get("text"));
            } else {
                assertEquals(title, sent.get("text"));
                assertEquals(link, sent.get("titleUrl"));
            }
        }
        // After the loop this is the QQ share, whose imagePath must name a non-empty file.
        assertTrue(new File((String) Platform.lastShare.get("imagePath")).length() > 0);
    }

    @Test
    public void imageViewerOpensAtTheTappedImageAndSwipes() {
        NewsDetailActivity a = openArticle();
        ViewGroup content = a.findViewById(R.id.ll_content);
        content.getChildAt(0).findViewById(R.id.iv_img).performClick();
        ImagePagerActivity v = follow(a, ImagePagerActivity.class);
        // The pager's indicator is one-based, "position / count", where count is the number of
        // URLs handed to the viewer.
        int count = v.getIntent().getStringArrayListExtra("image_urls").size();
        ViewPager pager = v.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1 / " + count, text(v.findViewById(android.R.id.content), R.id.btn_indicator));
        // Loading is asynchronous; a bitmap exactly 480 wide marks the picture served by getImg.do
        // rather than a placeholder.
        waitFor("the picture from getImg.do", () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                Drawable d = ((ImageView) pager.getChildAt(i).findViewById(R.id.iv_image)).getDrawable();
                if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 480) return true;
            }
            return false;
        });

        // A leftward drag at y 200: down at x 300, moves at 260, 220 … 20 (seven steps) timed t +
        // (300 − x) / 4, that is 10 to 70 ms, then up at t + 80; 280 px in 80 ms is enough to turn
        // one page.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        for (int x = 260; x >= 20; x -= 40) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + (300 - x) / 4, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 20, 200, 0));
        // The page settles after the fling, so the test waits for item 1 before reading the
        // indicator.
        waitFor("second image", () -> pager.getCurrentItem() == 1);
        assertEquals("2 / " + count, text(v.findViewById(android.R.id.content), R.id.btn_indicator));
    }
}
