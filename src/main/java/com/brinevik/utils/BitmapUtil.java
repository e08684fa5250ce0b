/*
 * Static image helpers that share no state beyond the two size limits. They cover JPEG encoding of
 * a bitmap (decoded back, or as Base64), decoding a file at a power-of-two sample size, mapping
 * picked URIs to file paths through a media-store data-column query, and turning a bitmap upright
 * by its file's EXIF orientation. compressImage and solveRotate both take a file path, which
 * getPath can produce from a URI.
 */
package com.brinevik.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Image helpers: JPEG re-compression, Base64, down-sampled decoding, content URI to path and
 * EXIF rotation.
 */
public class BitmapUtil {

    /** Longest sides a down-sampled photo is decoded to (see {@link #compressImage}). */
    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;

    /** Re-encodes the bitmap as JPEG at the given quality (0-100) and decodes it back. */
    public static Bitmap compressPicture(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The result is a new, lossy copy with the same dimensions; the input bitmap is left as it
        // is, so the caller still owns both.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
    }

    /** JPEG (full quality) of the bitmap as one-line Base64; null for null. */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // NO_WRAP keeps the output free of line breaks, so it can go into a single text field as
        // it is.
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Decodes the image file down-sampled (by a power of two) so that it fits about 480x800;
     * null when the file is not an image.
     */
    public static Bitmap compressImage(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the header sizes without allocating pixels; for a non-image,
        // outWidth and outHeight come back as -1, so sample stays 1 and the second decode returns
        // null.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int w = opts.outWidth;
        int h = opts.outHeight;
        // Long side is compared with long side and short with short, so portrait and landscape
        // photos are treated alike.
        int longSide = Math.max(MAX_WIDTH, MAX_HEIGHT);
        int shortSide = Math.min(MAX_WIDTH, MAX_HEIGHT);
        int sample = 1;
        if (w > 0 && h > 0) {
            int imgLong = Math.max(w, h);
            int imgShort = Math.min(w, h);
            // Example 4000x3000: sample 1 gives 2000/1500, both within limits, so 2; then
            // 1000/750, so 4; then 500 is under 800, so it stops at 4. The decoded size is
            // 1000x750, never smaller than the target on either side when the source was larger.
            while (imgLong / (sample * 2) >= longSide && imgShort / (sample * 2) >= shortSide) {
                sample *= 2;
            }
        }
        // Without clearing this flag the second call would again decode bounds only and return
        // null.
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /** File path behind a file: or content: URI (media store, documents, downloads); null if none. */
    public static String getPath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Document ids look like "primary:DCIM/a.jpg"; only the primary volume is mapped
                // to a path, and other volumes give null.
                String[] split = docId.split(":");
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" id carries the file path itself after the four-character prefix.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    // Numeric ids are looked up as public downloads; a non-numeric id throws
                    // NumberFormatException below and yields null.
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // Media ids have the form type:id; the type picks the media table and the id is
                // bound to the _id selection.
                String[] split = docId.split(":");
                if (split.length < 2) {
                    return null;
                }
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        // Plain content URIs are queried directly for their data column, and file URIs carry their
        // path.
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Queries only the DATA column and returns the first row's value, or null when there is no
     * row, no such column, or the query throws; the cursor is closed on every path.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            // provider without a _data column, or no permission
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Turns the bitmap upright according to the EXIF orientation of the file it came from. The
     * bitmap is returned as it is when the file or its EXIF data can't be read.
     */
    public static Bitmap solveRotate(String path, Bitmap bitmap) {
        if (bitmap == null || path == null) {
            return bitmap;
        }
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            // Only the three pure rotations are handled; mirrored or transposed orientations fall
            // to default and leave the bitmap unrotated.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            return bitmap;
        }
        // The same instance is returned when no rotation is needed, so callers can't rely on
        // getting a copy.
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // For 90 and 270 degrees, width and height are swapped in the result; filtering smooths
        // the resampled pixels, and the source bitmap is not recycled.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
