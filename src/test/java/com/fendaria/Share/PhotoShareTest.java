/*
 * Checks PhotoShare.SavePhotoInPhone. A real PNG written to the cache is expected to be inserted
 * into the external images table and announced with one media-scanner broadcast. A text file named
 * .png and a path with no file add neither.
 */
package com.fendaria.Share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.fendaria.game.hl.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class PhotoShareTest {
    @Test
    public void savesADecodableImageInTheGallery() throws Exception {
        // Robolectric's decoder answers null, as Android's does, for a missing or undecodable file.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File shot = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // An 8x8 ARGB bitmap written as PNG is a file the decoder turns into a bitmap.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The insert and broadcast are read from this activity's resolver and shadow, so the
        // path-only call is expected to work on that activity.
        PhotoShare.SavePhotoInPhone(shot.getPath());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        Intent scan = shadowOf(activity).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());

        File text = new File(activity.getCacheDir(), "note.png");
        Files.write(text.toPath(), "not an image".getBytes());
        // Both the text file and the missing file decode to null, so each call must store and
        // broadcast nothing, and the counts below stay at one.
        PhotoShare.SavePhotoInPhone(text.getPath());
        PhotoShare.SavePhotoInPhone(new File(activity.getCacheDir(), "none.png").getPath());
        assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        assertEquals(1, shadowOf(activity).getBroadcastIntents().size());
    }
}
