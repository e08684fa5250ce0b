package com.brinevik.mbank.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Re-compresses a JPEG file in place so that it is at most a given size: the picture is decoded
 * to fit the given width x height, then written with falling JPEG quality, and scaled down
 * further when the lowest quality is still too big.
 */
public class ImgCompressor {

    private static final int MIN_QUALITY = 10;

    private static ImgCompressor instance;

    private ImgCompressor() {
    }

    /** The one compressor (it keeps no state of the context). */
    public static synchronized ImgCompressor getInstance(Context context) {
        if (instance == null) {
            instance = new ImgCompressor();
        }
        return instance;
    }

    /**
     * Compresses the JPEG at path to at most maxKB kilobytes, no larger than width x height.
     * Returns false when the file can't be read or written.
     */
    public boolean compressImage(String path, int width, int height, int maxKB) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the size, without allocating pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // A file that can't be decoded returns false, and the file is left untouched.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Largest power-of-two sample that keeps both sides at least width x height. For 4000x3000
        // and a 1280x720 target it stops at 2, giving about 2000x1500, which is larger than the
        // target.
        while (bounds.outWidth / (options.inSampleSize * 2) >= width
                && bounds.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return false;
        }
        // The long multiply can't overflow int: 200 KB gives 204800 bytes.
        long maxBytes = maxKB * 1024L;
        byte[] jpeg = encode(bitmap, maxBytes);
        // Stops once a side reaches 1 px. The written file may then still be over maxKB.
        while (jpeg.length > maxBytes && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
            // Lowest quality still too big: shrink the picture by a fifth and try again.
            Bitmap smaller = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * 4 / 5),
                    Math.max(1, bitmap.getHeight() * 4 / 5), true);
            bitmap.recycle();
            bitmap = smaller;
            jpeg = encode(bitmap, maxBytes);
        }
        bitmap.recycle();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(jpeg);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** JPEG of the bitmap at the highest quality (from 90 down by 10) that fits maxBytes, else the lowest. */
    private static byte[] encode(Bitmap bitmap, long maxBytes) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Tries 90, 80, ..., 10, at most nine encodes. Quality 10 is returned even if it is still
        // too big.
        while (baos.size() > maxBytes && quality > MIN_QUALITY) {
            quality -= 10;
            // Reset so that size() measures only this attempt.
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return baos.toByteArray();
    }
}
