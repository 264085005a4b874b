/*
 * Checks avatar upload from PersonInfoActivity with native graphics, so bitmaps are really decoded
 * and encoded. A picked image is compressed into the image cache folder, uploaded, saved as the
 * user's head path and served back byte for byte. A picked file deleted before compression ends in
 * the upload-error toast and leaves the saved path as it was.
 */
package com.la.garage.steps;

import static org.junit.Assert.*;

import android.widget.GridView;
import com.la.garage.AppTest;
import com.la.garage.R;
import com.la.garage.activity.ImageGridActivity;
import com.la.garage.activity.PersonInfoActivity;
import com.la.garage.keeper.Keeper;
import com.la.garage.util.StorageUtil;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Compress and upload, from the avatar of PersonInfoActivity (picked with the photo picker, upload type 1), under the start's native graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoUploadTest extends AppTest {

    private static void pickAvatar(PersonInfoActivity info, int cell) {
        click(info, R.id.iv_user_head);
        ImageGridActivity g = follow(info, ImageGridActivity.class);
        GridView grid = g.findViewById(R.id.gv_img_list);
        // Three cells: the camera tile and the two seeded images.
        waitFor("pictures", () -> grid.getChildCount() == 3);
        grid.getChildAt(cell).findViewById(R.id.iv_img).performClick();
        // For the avatar a single tap finishes the picker.
        assertTrue(g.isFinishing());
        returnTo(info, g);
    }

    @Test
    public void avatarIsCompressedUploadedAndServed() throws Exception {
        Steps.mediaStore();
        String gone = Steps.addImage("DCIM/Camera", "gone.png", 40, 30, 100);
        String big = Steps.addImage("DCIM/Camera", "big.png", 400, 300, 200);
        // gone.png starts under 100 KiB, so only big.png shows the size cap at work.
        assertTrue(new File(gone).length() < 100 * 1024);
        String id = login(newUser());
        PersonInfoActivity info = start(PersonInfoActivity.class, null);

        // Cell 1 is big.png, the newer image (200 against 100).
        pickAvatar(info, 1);
        waitFor("avatar saved", () -> Keeper.getUserHeadPath(info).length() > 0);
        String path = Keeper.getUserHeadPath(info);
        // The compressed copy is named from the hex hash of the source path and the source file
        // name, and must be non-empty and at most 100 KiB.
        File small = new File(StorageUtil.getImageDirPath(info), "nortavik_cache_" + Integer.toHexString(big.hashCode()) + "_big.png");
        assertTrue(small.length() > 0 && small.length() <= 100 * 1024);
        // The server returns, for upload type "1", exactly the bytes of the compressed file.
        assertArrayEquals(Files.readAllBytes(small.toPath()), get(Keeper.getBigImagePath(id, "1", path)));
        String user = new String(get(server.baseUrl() + "/user/getOneUserInfoByUserId.do?userId=" + id), StandardCharsets.UTF_8);
        // The user's record holds the new head path as a quoted JSON string.
        assertTrue(user, user.contains("\"" + path + "\""));

        // a picture that is gone by the time it is compressed gets no reply: the screen says so
        new File(gone).delete();
        // Cell 2 is gone.png, already deleted.
        pickAvatar(info, 2);
        waitForToast(str(R.string.str_upload_pic_error));
        // The failed upload leaves the earlier head path in place.
        assertEquals(path, Keeper.getUserHeadPath(info));
    }
}
