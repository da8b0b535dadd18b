package com.lanrato.riversdk.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    private static final String TAG = "FileUtils";
    private static final int MAX_IMAGE_SIDE = 1280;
    private static final int JPEG_QUALITY = 85;

    /** True when the path names a readable file; a missing file is logged. */
    public static boolean checkFile(String filePath) {
        // An empty path, a directory or an unreadable file all give false.
        boolean ok = !StringUtils.isEmpty(filePath) && new File(filePath).isFile()
                && new File(filePath).canRead();
        if (!ok) {
            LogHelper.w(TAG, "checkFile: no readable file at " + filePath);
        }
        return ok;
    }

    /**
     * Rewrites the image at its own path, scaled down so that its longer side is at most 1280
     * pixels; a PNG stays PNG, anything else becomes JPEG. Returns false when it is not an image.
     */
    public static boolean compressImage(String imagePath) {
        if (!checkFile(imagePath)) {
            return false;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Reads only the size and type, loading no pixels; an undecodable file leaves outWidth at
        // -1.
        BitmapFactory.decodeFile(imagePath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        // Largest power-of-two sample whose decoded longer side stays at least 1280 (1 for smaller
        // images): 5000 px gives sample 2, about 2500 px, which the step below brings to 1280.
        while (longer / (options.inSampleSize * 2) >= MAX_IMAGE_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return false;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side > MAX_IMAGE_SIDE) {
            // Exact downscale to 1280 on the longer side, keeping the aspect ratio.
            float scale = (float) MAX_IMAGE_SIDE / side;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        boolean png = "image/png".equals(bounds.outMimeType);
        // Opening the stream empties the original file before the new bytes are written; the image
        // is re-encoded even when no scaling was needed.
        try (FileOutputStream out = new FileOutputStream(imagePath)) {
            // PNG ignores the quality value.
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                    JPEG_QUALITY, out);
        } catch (IOException e) {
            LogHelper.e(TAG, "compressImage failed", e);
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    /** Deletes the file, or a folder with all it holds; true when nothing is left at the path. */
    public static boolean deleteFile(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return false;
        }
        return delete(new File(filePath));
    }

    private static boolean delete(File file) {
        // listFiles is null for a plain file; children go first because a folder must be empty to
        // be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A path that is already gone also counts as deleted.
        return file.delete() || !file.exists();
    }
}
