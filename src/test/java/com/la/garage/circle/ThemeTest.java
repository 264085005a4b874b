/*
 * Tests of the circle page and its theme actions: viewing themes and pictures, following,
 * publishing with photos or as text only, liking, commenting and replying, sharing and inviting,
 * reporting, and the comment dialog. Most tests try an action while logged out, expecting the
 * login screen or a login dialog, then log in and repeat it. Results are checked on the phone
 * through toasts and views, through started intents, and in storage through themesOf, found or the
 * server's private reports list. Sharing is observed through share_debug log messages and through
 * packages registered with the shadow package manager.
 */
package com.la.garage.circle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.la.garage.R;
import com.la.garage.activity.CircleInviteFriendsActivity;
import com.la.garage.activity.CircleMyFavoriteActivity;
import com.la.garage.activity.CirclePublishCommentDialogActivity;
import com.la.garage.activity.CircleThemeActivity;
import com.la.garage.activity.CircleThemeCommentActivity;
import com.la.garage.activity.CircleThemePublishActivity;
import com.la.garage.activity.ImageGridActivity;
import com.la.garage.activity.ImagePagerActivity;
import com.la.garage.activity.LoginActivity;
import com.la.garage.activity.ReportActivity;
import com.la.garage.http.util.ServerUrl;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest extends CircleSteps {
    /**
     * Reads a circle's themes as seen by one viewer, so per-viewer fields such as isGreat can be
     * checked.
     */
    private static JsonArray themesOf(String circleId, String viewer) {
        return api("/theme/getAllByCircleId.do", "circleId", circleId, "userId", viewer).getAsJsonArray("data");
    }

    @Test
    public void viewCircleAndItsThemes() {
        // The text-only theme by the owner comes first and the two-picture theme by the poster
        // second; Empty circle gets no themes.
        String owner = register(), poster = register();
        String id = circle(owner, "Viewed circle");
        circle(owner, "Empty circle");
        theme(owner, id, "Text only", "");
        theme(poster, id, "Two pictures", "[{\"number\":0,\"path\":\"8/a.png\"},{\"number\":1,\"path\":\"8/b.png\"}]");
        // Opened with viewer id "0", before any login.
        CircleThemeActivity page = openCircle("0", "Viewed circle");
        ListView list = page.findViewById(R.id.xListView);
        // The first row carries the circle header together with the newest theme, so two themes
        // give two rows.
        assertEquals(2, adapter(list).getCount());
        // header: circle title, creator, description; rows newest first
        assertEquals("Viewed circle", text(row(list, 0), R.id.tv_circle_title));
        // The creator line joins str_circle_creator, a space and the owner's name.
        assertEquals(str(R.string.str_circle_creator) + " User" + owner, text(row(list, 0), R.id.tv_circle_creator));
        assertEquals("Viewed circle talk", text(row(list, 0), R.id.tv_circle_content));
        // The viewer does not follow the circle, so the button reads str_favorite.
        assertEquals(str(R.string.str_favorite), text(row(list, 0), R.id.btn_favorite));
        // Two pictures was posted last, so it is row 0.
        assertEquals("Two pictures", text(row(list, 0), R.id.tv_content));
        assertEquals("User" + poster, text(row(list, 0), R.id.tv_user_name));
        assertEquals("0", badge(row(list, 0).findViewById(R.id.fl_thumb_up)));
        GridView grid = row(list, 0).findViewById(R.id.my_gridview);
        // The two entries in themePath give two grid cells.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Text only", text(row(list, 1), R.id.tv_content));
        // The text-only row hides ll_title and its picture grid.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.ll_title).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.my_gridview).getVisibility());
        // a picture opens full screen
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_img).performClick();
        // The tap on grid cell 1 opens ImagePagerActivity.
        Intent pager = started(page);
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        // image_index is the tapped position.
        assertEquals(1, pager.getIntExtra("image_index", -1));
        // Each URL in image_urls is built from the poster's id and the stored path of that
        // picture.
        assertTrue(pager.getStringArrayListExtra("image_urls").get(1).contains("type=8&userId=" + poster + "&path=8/b.png"));

        // a circle without themes still shows its header
        CircleThemeActivity empty = openCircle("0", "Empty circle");
        ListView one = empty.findViewById(R.id.xListView);
        // Without themes there is one row holding only the header, with its theme part ll_content
        // hidden.
        assertEquals(1, adapter(one).getCount());
        assertEquals("Empty circle", text(row(one, 0), R.id.tv_circle_title));
        assertEquals(View.GONE, row(one, 0).findViewById(R.id.ll_content).getVisibility());
    }

    @Test
    public void followCircle() {
        String owner = register();
        circle(owner, "Followed once");
        CircleThemeActivity page = openCircle("0", "Followed once");
        row(page.findViewById(R.id.xListView), 0).findViewById(R.id.ll_favorite).performClick();
        // Following while logged out sends the viewer to the login screen.
        assertEquals(LoginActivity.class.getName(), started(page).getComponent().getClassName());

        String me = login(newUser());
        page = openCircle(me, "Followed once");
        row(page.findViewById(R.id.xListView), 0).findViewById(R.id.ll_favorite).performClick();
        waitForToast(str(R.string.str_add_favorite_success));
        // The backend now reports the circle as followed for this viewer.
        assertEquals(1, found(me, "Followed once").getIsCollect().intValue());
        // following twice: the circle, opened again, is known as followed
        ShadowToast.reset();
        // The toast list was reset just before, so the check below reads only the toast from this
        // tap.
        page = openCircle(me, "Followed once");
        row(page.findViewById(R.id.xListView), 0).findViewById(R.id.ll_favorite).performClick();
        // The reopened page knows the circle is followed and shows str_has_add_favorite at once,
        // without waiting.
        assertEquals(str(R.string.str_has_add_favorite), ShadowToast.getTextOfLatestToast());
        // The user owns no circles, so the single entry shows the follow was stored only once.
        assertEquals(1, api("/circle/getAllByUserId.do", "userId", me).getAsJsonArray("data").size());
    }

    @Test
    public void publishThemeWithPhotosOrAsText() {
        String owner = register();
        String id = circle(owner, "Publish here");
        String me = login(newUser());
        api("/circle/addFavorites.do", "userId", me, "circleId", id);
        // The favourites list is opened before publishing and kept, so its theme count can be
        // checked later.
        ListView mine = start(CircleMyFavoriteActivity.class, null).findViewById(R.id.xListView);
        loaded(mine);
        CircleThemeActivity page = openCircle(me, "Publish here");
        ListView list = page.findViewById(R.id.xListView);

        // photos and text
        click(page, R.id.iv_publish);
        inDialog(R.id.ll_img_text).performClick();
        CircleThemePublishActivity publish = follow(page, CircleThemePublishActivity.class);
        click(publish, R.id.fl_publish);
        // An empty text is refused first.
        waitForToast(str(R.string.str_circle_publish_content_is_emply));
        type(publish, R.id.edit_circle_content, "Two photos from the track");
        click(publish, R.id.fl_publish);
        // With text but no picture, picture mode is refused next.
        waitForToast(str(R.string.str_please_select_at_least_a_picture));
        click(publish, R.id.iv_publish_default_pic);
        Intent pick = started(publish);
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        // The picker opened by the default picture allows at most 9 photos.
        assertEquals(9, pick.getIntExtra("maxCount", 0));
        shadowOf(publish).receiveResult(pick, 1000, picked(photo("track1", 0xaa2222), photo("track2", 0x22aa22)));
        waitFor("photos compressed", () -> ReflectionHelpers.getField(publish, "compassPathArray") != null);
        // The title is optional; it is typed here only so its stored value can be checked.
        type(publish, R.id.edit_circle_title, "Track day");
        // the server refuses the first try; a second tap publishes with the photos once
        withRoute("/theme/addTheme.do", "/theme/addThumbUp.do", () -> {
            click(publish, R.id.fl_publish);
            // addTheme.do is answered by the addThumbUp.do handler, so the first publish is
            // refused with that handler's message.
            waitForToast("This post no longer exists");
        });
        // The second tap goes through the normal route.
        click(publish, R.id.fl_publish);
        waitFor("theme published", publish::isFinishing);
        returnTo(page, publish);

        JsonObject stored = themesOf(id, me).get(0).getAsJsonObject();
        assertEquals("Two photos from the track", stored.get("themeContent").getAsString());
        assertEquals("Track day", stored.get("themeTitle").getAsString());
        JsonArray paths = new Gson().fromJson(stored.get("themePath").getAsString(), JsonArray.class);
        // Exactly two stored paths: the refused first try did not leave the photos stored twice.
        assertEquals(2, paths.size());
        // Stored picture paths start with "8/".
        assertTrue(paths.get(1).getAsJsonObject().get("path").getAsString().startsWith("8/"));
        assertEquals("Two photos from the track", text(row(list, 0), R.id.tv_content));
        assertEquals(2, ((GridView) row(list, 0).findViewById(R.id.my_gridview)).getAdapter().getCount());
        // The kept favourites list counts the new theme without a reload.
        assertEquals(str(R.string.str_circle_has_publish_many_content, "1"), text(row(mine, 0), R.id.tv_circle_explain));

        // text only
        click(page, R.id.iv_publish);
        // The ll_text choice opens the same publish screen in text-only mode.
        inDialog(R.id.ll_text).performClick();
        CircleThemePublishActivity text = follow(page, CircleThemePublishActivity.class);
        // Text-only mode hides the picture area ll_pic.
        assertEquals(View.GONE, text.findViewById(R.id.ll_pic).getVisibility());
        type(text, R.id.edit_circle_content, "Just words");
        click(text, R.id.fl_publish);
        waitFor("text published", text::isFinishing);
        returnTo(page, text);
        // A text-only theme is stored with an empty themePath.
        assertEquals("", themesOf(id, me).get(0).getAsJsonObject().get("themePath").getAsString());
        assertEquals("Just words", text(row(list, 0), R.id.tv_content));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.my_gridview).getVisibility());
        assertEquals(str(R.string.str_circle_has_publish_many_content, "2"), text(row(mine, 0), R.id.tv_circle_explain));
        // The backend counts both themes.
        assertEquals(2, found(me, "Publish here").getThemeNumber().intValue());
    }

    @Test
    public void likeTheme() {
        String owner = register();
        String id = circle(owner, "Likes");
        theme(owner, id, "Like me", "");
        CircleThemeActivity page = openCircle("0", "Likes");
        ListView list = page.findViewById(R.id.xListView);
        row(list, 0).findViewById(R.id.fl_thumb_up).performClick();
        // Liking while logged out shows a dialog with btn_login instead of sending a like.
        assertNotNull(inDialog(R.id.btn_login));

        String me = login(newUser());
        page = openCircle(me, "Likes");
        list = page.findViewById(R.id.xListView);
        // liked keeps the tapped row view, and its badge is polled.
        View liked = row(list, 0);
        liked.findViewById(R.id.fl_thumb_up).performClick();
        waitFor("liked", () -> badge(liked.findViewById(R.id.fl_thumb_up)).equals("1"));
        // The thumb icon switches to icon_thumb_up_select, checked through the drawable's resource
        // id.
        assertEquals(R.drawable.icon_thumb_up_select, shadowOf(((ImageView) liked.findViewById(R.id.iv_thumb_up)).getDrawable()).getCreatedFromResId());
        assertEquals(1, themesOf(id, me).get(0).getAsJsonObject().get("isGreat").getAsInt());
        // a second like is refused on the phone
        row(list, 0).findViewById(R.id.fl_thumb_up).performClick();
        // Read right after the tap without waiting: the second like is refused on the phone, and
        // the stored count stays 1.
        assertEquals(str(R.string.str_has_thumb_up), ShadowToast.getTextOfLatestToast());
        assertEquals(1, themesOf(id, me).get(0).getAsJsonObject().get("themeGreatNumber").getAsInt());
    }

    @Test
    public void commentOnThemeAndReply() {
        String owner = register();
        String id = circle(owner, "Comments");
        String themeId = theme(owner, id, "Talk to me", "");
        // The owner comments through the backend, so the comment list starts with one entry.
        api("/theme/addComment.do", "userId", owner, "themeId", themeId, "content", "First!");
        CircleThemeActivity page = openCircle("0", "Comments");
        ListView list = page.findViewById(R.id.xListView);
        row(list, 0).findViewById(R.id.fl_comment).performClick();
        CircleThemeCommentActivity comments = follow(page, CircleThemeCommentActivity.class);
        ListView rows = comments.findViewById(R.id.xListView);
        loaded(rows);
        assertEquals(Arrays.asList("First!"), texts(rows, R.id.tv_comment_content));
        click(comments, R.id.btn_send);
        // Sending while logged out opens the login screen.
        assertEquals(LoginActivity.class.getName(), started(comments).getComponent().getClassName());

        String me = login(newUser());
        row(list, 0).findViewById(R.id.fl_comment).performClick();
        comments = follow(page, CircleThemeCommentActivity.class);
        rows = comments.findViewById(R.id.xListView);
        loaded(rows);
        click(comments, R.id.btn_send);
        // An empty comment is refused with a toast.
        waitForToast(str(R.string.str_comment_content_is_empty));
        type(comments, R.id.edit_send, "Nice one");
        click(comments, R.id.btn_send);
        waitForToast(str(R.string.str_add_comment_success));
        // The newest comment is row 0.
        assertEquals("Nice one", text(row(rows, 0), R.id.tv_comment_content));
        // The page's badge counts both First! and Nice one.
        assertEquals("2", badge(row(list, 0).findViewById(R.id.fl_comment)));

        // reply to the first comment's author
        row(rows, 1).performClick();
        // Row 1 is the owner's First!, so tapping it puts the box in reply mode, shown by a hint
        // naming that author.
        assertEquals(str(R.string.str_reply) + " User" + owner + ":", ((EditText) comments.findViewById(R.id.edit_send)).getHint().toString());
        type(comments, R.id.edit_send, "Thanks");
        // Clears the earlier success toast, so the toast awaited next comes from the reply.
        ShadowToast.reset();
        click(comments, R.id.btn_send);
        waitForToast(str(R.string.str_add_comment_success));
        // The shown reply joins str_reply, the author's name and the text with no space after
        // str_reply, unlike the hint.
        assertEquals(str(R.string.str_reply) + "User" + owner + ":Thanks", text(row(rows, 0), R.id.tv_comment_content));
        assertEquals("3", badge(row(list, 0).findViewById(R.id.fl_comment)));
        // The newest comment, read as me, stores the owner as replyUserId and me as author.
        JsonObject reply = api("/theme/getComment.do", "themeId", themeId, "userId", me).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(owner, reply.get("replyUserId").getAsString());
        assertEquals("User" + me, reply.get("userName").getAsString());
        // the title button goes back to a plain comment
        row(rows, 0).performClick();
        // After row 0 puts the box in reply mode, the tv_right title button returns it to a plain
        // comment with the default hint.
        click(comments, R.id.tv_right);
        assertEquals(str(R.string.str_circle_publish_comment_content_hint), ((EditText) comments.findViewById(R.id.edit_send)).getHint().toString());
    }

    @Test
    public void shareThemeAndInviteFriends() {
        String owner = register();
        String id = circle(owner, "Shared");
        String themeId = theme(owner, id, "Share me", "");
        CircleThemeActivity page = openCircle("0", "Shared");
        row(page.findViewById(R.id.xListView), 0).findViewById(R.id.fl_share).performClick();
        // Sharing while logged out shows the login dialog.
        assertNotNull(inDialog(R.id.btn_login));

        String me = login(newUser());
        page = openCircle(me, "Shared");
        ListView list = page.findViewById(R.id.xListView);
        // share to WeChat: missing, then installed
        row(list, 0).findViewById(R.id.fl_share).performClick();
        inDialog(R.id.iv_weixin).performClick();
        // Before the package is registered, the iv_weixin target answers with a not-installed
        // toast.
        assertEquals(str(R.string.str_not_install_weixin), ShadowToast.getTextOfLatestToast());
        install("com.tencent.mm");
        ShadowToast.reset();
        row(list, 0).findViewById(R.id.fl_share).performClick();
        // Opening the share dialog logs the theme share URL, built from the viewer's id and the
        // theme's id.
        assertEquals(ServerUrl.BASE_SHARE_URL + "circleThemeShare.do?userId=" + me + "&id=" + themeId, lastShareUrl());
        inDialog(R.id.iv_weixin).performClick();
        // With the package registered, the same target shows no toast and the dialog closes.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // invite friends to the circle
        row(list, 0).findViewById(R.id.ll_invite_friends).performClick();
        CircleInviteFriendsActivity invite = follow(page, CircleInviteFriendsActivity.class);
        click(invite, R.id.tv_right);
        // The invite share URL uses circleShare.do with the circle's id, not the theme's.
        assertEquals(ServerUrl.BASE_SHARE_URL + "circleShare.do?userId=" + me + "&id=" + id, lastShareUrl());
        inDialog(R.id.iv_sina).performClick();
        // iv_sina has no registered package and answers with its not-installed toast.
        assertEquals(str(R.string.str_not_install_sina), ShadowToast.getTextOfLatestToast());
        install("com.tencent.mobileqq");
        ShadowToast.reset();
        click(invite, R.id.tv_right);
        inDialog(R.id.iv_qq).performClick();
        // iv_qq works once its package is registered.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Registering the PackageInfo with the shadow package manager makes the app's install
        // lookups find the package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static String lastShareUrl() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("share_debug");
        // Takes the newest share_debug message and drops its "url=" prefix, so "url=X" gives "X";
        // at least one such message must exist.
        return logs.get(logs.size() - 1).msg.substring("url=".length());
    }

    @Test
    public void reportTheme() {
        String owner = register();
        String id = circle(owner, "Reported");
        String themeId = theme(owner, id, "Report me", "");
        String me = login(newUser());
        CircleThemeActivity page = openCircle(me, "Reported");
        row(page.findViewById(R.id.xListView), 0).findViewById(R.id.fl_report).performClick();
        inDialog(R.id.btn_one).performClick();
        ReportActivity report = follow(page, ReportActivity.class);
        ListView reasons = report.findViewById(R.id.listview);
        // The report screen loads four reasons.
        waitFor("reasons", () -> reasons.getAdapter().getCount() == 4);
        click(report, R.id.rl_report);
        assertEquals(str(R.string.str_select_report_type), ShadowToast.getTextOfLatestToast());
        // Submitting without a reason shows str_select_report_type, and the screen stays open.
        assertFalse(report.isFinishing());
        // Picks the reason at position 1.
        reasons.getAdapter().getView(1, null, reasons).findViewById(R.id.rl_item).performClick();
        click(report, R.id.rl_report);
        waitForToast(str(R.string.str_report_success));
        // A successful report closes the screen.
        assertTrue(report.isFinishing());
        List<Map<String, Object>> stored = ReflectionHelpers.getField(server, "reports");
        Map<String, Object> last = stored.get(stored.size() - 1);
        assertEquals(Integer.parseInt(me), last.get("userId"));
        assertEquals(Integer.parseInt(themeId), last.get("businessId"));
        // reportId 2 goes with the reason picked at position 1; type is stored as 5.
        assertEquals(2, last.get("reportId"));
        assertEquals(5, last.get("type"));
    }

    @Test
    public void publishCommentDialogOpensAndCloses() {
        CirclePublishCommentDialogActivity dialog = start(CirclePublishCommentDialogActivity.class, null);
        click(dialog, R.id.ll_content);
        // A tap on ll_content does not close the dialog.
        assertFalse(dialog.isFinishing());
        type(dialog, R.id.edit_comment_content, "Hello");
        click(dialog, R.id.btn_publish);
        // Publishing empties the text box and closes the dialog.
        assertEquals("", text(dialog.findViewById(android.R.id.content), R.id.edit_comment_content));
        assertTrue(dialog.isFinishing());
        dialog = start(CirclePublishCommentDialogActivity.class, null);
        click(dialog, R.id.iv_clear);
        // iv_clear closes the dialog.
        assertTrue(dialog.isFinishing());
        dialog = start(CirclePublishCommentDialogActivity.class, null);
        click(dialog, R.id.layout_full);
        // A tap on layout_full also closes it.
        assertTrue(dialog.isFinishing());
    }
}
