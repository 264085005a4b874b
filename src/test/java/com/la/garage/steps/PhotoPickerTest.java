/*
 * Exercises the photo picker and preview from the sell form, against four 40×30 images seeded in
 * two folders before each test. Picker cell 0 is the camera tile and pictures follow newest first,
 * so cells 1–4 are pic2, cam2, pic1, cam1. The form's grid shows its photos then one add tile.
 * Helpers wait for grids to lay out because pictures load off the main thread, and picked checks
 * that the screen finished and reads its "imgList" result.
 */
package com.la.garage.steps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import com.la.garage.AppTest;
import com.la.garage.R;
import com.la.garage.activity.AccessoryAddActivity;
import com.la.garage.activity.ImageGridActivity;
import com.la.garage.activity.LookPhotoDetailsActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** Photo picker and preview, from the sell form (AccessoryAddActivity) that uses both. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest extends AppTest {
    /**
     * Paths of the seeded images, set again before every test.
     */
    private String cam1, pic1, cam2, pic2;

    @Before
    public void deviceImages() throws Exception {
        Steps.mediaStore();
        // The last argument orders the pictures: 400 (pic2) comes first in the grid and 100 (cam1)
        // last.
        cam1 = Steps.addImage("DCIM/Camera", "c1.png", 40, 30, 100);
        pic1 = Steps.addImage("Pictures", "p1.png", 40, 30, 200);
        cam2 = Steps.addImage("DCIM/Camera", "c2.png", 40, 30, 300);
        pic2 = Steps.addImage("Pictures", "p2.png", 40, 30, 400);
    }

    private static View cell(GridView grid, int count, int i) {
        waitFor(count + " cells", () -> grid.getChildCount() == count);
        return grid.getChildAt(i);
    }

    private static ImageGridActivity openPicker(AccessoryAddActivity form, int tile) {
        GridView photos = form.findViewById(R.id.gridview);
        // The add tile sits after the form's photos, so with tile photos the grid has tile + 1
        // cells.
        cell(photos, tile + 1, tile).findViewById(R.id.iv_img).performClick();
        ImageGridActivity g = follow(form, ImageGridActivity.class);
        // the media store is read by a loader off the main thread
        GridView grid = g.findViewById(R.id.gv_img_list);
        waitFor("pictures", () -> grid.getAdapter().getCount() > 0);
        return g;
    }

    private static void tap(ImageGridActivity g, int... cells) {
        GridView grid = g.findViewById(R.id.gv_img_list);
        // Waits until every adapter item, camera tile included, is laid out before clicking the
        // cell.
        for (int i : cells) cell(grid, grid.getAdapter().getCount(), i).findViewById(R.id.iv_img).performClick();
    }

    private static List<String> picked(Activity done, int code) {
        assertTrue(done.isFinishing());
        assertEquals(code, shadowOf(done).getResultCode());
        return shadowOf(done).getResultIntent().getStringArrayListExtra("imgList");
    }

    @Test
    public void picksPhotosNewestFirstUpToNine() {
        AccessoryAddActivity form = start(AccessoryAddActivity.class, null);
        ImageGridActivity g = openPicker(form, 0);
        GridView grid = g.findViewById(R.id.gv_img_list);
        // Cells 1, 3, 2 select pic2, pic1, cam2; the second tap on 2 unselects cam2, leaving pic2
        // then pic1.
        tap(g, 1, 3, 2, 2);
        assertEquals(View.VISIBLE, cell(grid, 5, 1).findViewById(R.id.iv_select_img).getVisibility());
        assertEquals(View.GONE, cell(grid, 5, 2).findViewById(R.id.iv_select_img).getVisibility());
        click(g, R.id.tv_right);
        // Result code 1000; the list keeps the order of the taps.
        assertEquals(Arrays.asList(pic2, pic1), picked(g, 1000));
        returnTo(form, g);
        GridView photos = form.findViewById(R.id.gridview);
        // Two photos plus the add tile.
        assertEquals(3, photos.getAdapter().getCount());

        // the picker counts the form's photos: 2 + 4, then 6 + 3 reach the limit of 9
        g = openPicker(form, 2);
        tap(g, 1, 2, 3, 4);
        click(g, R.id.tv_right);
        returnTo(form, g);
        g = openPicker(form, 6);
        // 6 + 3 reaches nine, so the fourth tap only shows the limit toast and selects nothing.
        tap(g, 1, 2, 3, 4);
        assertEquals("最多只能添加9张", ShadowToast.getTextOfLatestToast());
        click(g, R.id.tv_right);
        assertEquals(Arrays.asList(pic2, cam2, pic1), picked(g, 1000));
        returnTo(form, g);
        // Nine photos and no add tile once the limit is reached.
        assertEquals(9, photos.getAdapter().getCount());
    }

    @Test
    public void albumsGroupByFolderAndCameraTileReturnsTheShot() {
        ImageGridActivity g = openPicker(start(AccessoryAddActivity.class, null), 0);
        GridView grid = g.findViewById(R.id.gv_img_list);
        // Waits for the camera tile and four pictures before opening the album list.
        cell(grid, 5, 0);
        click(g, R.id.btn_select_photo_album);
        PopupWindow popup = shadowOf(g.getApplication()).getLatestPopupWindow();
        ListView albums = popup.getContentView().findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < albums.getAdapter().getCount(); i++) {
            names.add(text(albums.getAdapter().getView(i, null, albums), R.id.tv_title));
        }
        // "All pictures" comes first with the total, then one row per folder with its count.
        assertEquals(Arrays.asList("All pictures (4)", "Pictures (2)", "Camera (2)"), names);
        // Row 2 is the Camera folder: the popup closes, the button shows the folder name and the
        // grid holds the camera tile plus two pictures.
        albums.performItemClick(null, 2, 2);
        assertFalse(popup.isShowing());
        assertEquals("Camera", text(g.findViewById(android.R.id.content), R.id.btn_select_photo_album));
        assertEquals(3, grid.getAdapter().getCount());

        // the camera tile does nothing without a camera, else shoots into DCIM/Camera
        tap(g, 0);
        // Without the camera feature the tile starts nothing.
        assertNull(shadowOf(g).getNextStartedActivity());
        shadowOf(g.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        tap(g, 0);
        Intent shot = shadowOf(g).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        String path = ((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // The capture is written into the same folder as cam1.
        assertEquals(new File(cam1).getParent(), new File(path).getParent());
        // On OK the picker finishes at once with the shot alone as its result and hands the path
        // to the media scanner.
        shadowOf(g).receiveResult(shot, Activity.RESULT_OK, null);
        assertEquals(1000, shadowOf(g).getResultCode());
        assertEquals(Arrays.asList(path), shadowOf(g).getResultIntent().getStringArrayListExtra("imgList"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
    }

    @Test
    public void picksStayWithTheirPicturesAcrossAlbums() {
        ImageGridActivity g = openPicker(start(AccessoryAddActivity.class, null), 0);
        GridView grid = g.findViewById(R.id.gv_img_list);
        tap(g, 1);
        click(g, R.id.btn_select_photo_album);
        ListView albums = shadowOf(g.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        albums.performItemClick(null, 2, 2);
        // Cell 1 of the Camera album is cam2, which is not marked even though pic2 is selected.
        assertEquals(View.GONE, cell(grid, 3, 1).findViewById(R.id.iv_select_img).getVisibility());
        tap(g, 1);
        click(g, R.id.tv_right);
        // The pick made in the All album survives the switch and comes first.
        assertEquals(Arrays.asList(pic2, cam2), picked(g, 1000));
    }

    @Test
    public void anEmptyGalleryOffersTheCameraWhoseShotOutlivesRecreation() {
        Steps.mediaStore();
        ActivityController<ImageGridActivity> c = Robolectric.buildActivity(ImageGridActivity.class).setup();
        shadowOf(c.get().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // The grid holds only the camera tile.
        cell(c.get().findViewById(R.id.gv_img_list), 1, 0).findViewById(R.id.iv_img).performClick();
        Intent shot = shadowOf(c.get()).getNextStartedActivity();
        // The result reaches a new instance, which must still know the output path to return it.
        c.recreate();
        shadowOf(c.get()).receiveResult(shot, Activity.RESULT_OK, null);
        String path = ((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        assertEquals(Arrays.asList(path), shadowOf(c.get()).getResultIntent().getStringArrayListExtra("imgList"));
    }

    @Test
    public void previewRemovesAPhotoAndReturnsTheRest() {
        AccessoryAddActivity form = start(AccessoryAddActivity.class, null);
        ImageGridActivity g = openPicker(form, 0);
        tap(g, 1, 2, 3);
        click(g, R.id.tv_right);
        returnTo(form, g);
        GridView photos = form.findViewById(R.id.gridview);
        // Three photos plus the add tile; cell 1 opens the preview on the second photo, "2 / 3".
        cell(photos, 4, 1).findViewById(R.id.iv_img).performClick();
        LookPhotoDetailsActivity p = follow(form, LookPhotoDetailsActivity.class);
        assertEquals("2 / 3", text(p.findViewById(android.R.id.content), R.id.tv_left));
        // tv_right removes the shown photo, cam2, leaving pic2 and pic1 at "1 / 2"; tv_left
        // returns them with code 1003.
        click(p, R.id.tv_right);
        assertEquals("1 / 2", text(p.findViewById(android.R.id.content), R.id.tv_left));
        click(p, R.id.tv_left);
        assertEquals(Arrays.asList(pic2, pic1), picked(p, 1003));
        returnTo(form, p);
        assertEquals(3, photos.getAdapter().getCount());

        // removing the only photo left returns an empty list at once
        cell(photos, 3, 0).findViewById(R.id.iv_img).performClick();
        p = follow(form, LookPhotoDetailsActivity.class);
        click(p, R.id.tv_right);
        click(p, R.id.tv_right);
        assertEquals(Arrays.asList(), picked(p, 1003));
    }
}
