package com.gd.platform.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;

import com.gd.utils.ResLoader;

import java.io.OutputStream;

/**
 * The guest's account as a picture in the gallery, so a player can find the guest id and
 * password again (the guest-account recovery form asks for both).
 */
public class GDBitmap {

    /** Draws the game's name, the guest id and the password and saves it as a PNG image. */
    public static Uri saveTrialUIDBitmap(Context context, String showid, String randomPwd, String gameName) {
        Bitmap bitmap = Bitmap.createBitmap(720, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(40);
        canvas.drawText(String.valueOf(gameName), 40, 80, paint);
        canvas.drawText(ResLoader.getString(context, "gd_trial_bitmap_id") + showid, 40, 170, paint);
        canvas.drawText(ResLoader.getString(context, "gd_trial_bitmap_password") + randomPwd, 40, 250, paint);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, gameName + "_" + showid + ".png");
        values.put(MediaStore.Images.Media.TITLE, gameName + " " + showid);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        ContentResolver resolver = context.getContentResolver();
        OutputStream out = null;
        try {
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            out = resolver.openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
