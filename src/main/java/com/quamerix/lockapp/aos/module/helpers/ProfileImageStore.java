/*
 * Saves bitmaps as PNG files under the app's files directory and later decodes one of those files
 * into an ImageView. saveProfileImage returns the absolute path. The caller keeps that path and
 * later passes it to loadProfileImage, and the two methods share nothing else.
 */
package com.quamerix.lockapp.aos.module.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Keeps the bike-share's icon and logo as PNG files in the app's private storage.
 */
public class ProfileImageStore {

    /**
     * Every call writes a new file, so the icon and logo of one service never overwrite each other.
     * Returns the file's path, or null when the bitmap could not be written.
     */
    public static String saveProfileImage(Bitmap bitmap, Context context) {
        // The random UUID keeps names from colliding, so every call adds a new file and nothing
        // here deletes an earlier one.
        File file = new File(context.getFilesDir(), "image_" + UUID.randomUUID() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect. The path is returned
            // before the finally block closes the stream.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogHelper.e("ProfileImageStore", "Could not save image: " + e.getMessage());
            return null;
        } finally {
            // out is still null when the FileOutputStream constructor threw, so only an opened
            // stream is closed. A failed close is only logged, and the path from the try block is
            // still returned.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogHelper.e("ProfileImageStore", "Could not close image: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Shows the saved image. Without a saved path or a readable file the view keeps its image.
     */
    public static void loadProfileImage(String path, ImageView imageView) {
        if (path == null) {
            return;
        }
        // decodeFile gives null for a missing file or one that is not a decodable image, and then
        // the view is left unchanged.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
