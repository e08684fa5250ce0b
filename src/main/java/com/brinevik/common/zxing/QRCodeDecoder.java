/*
 * Reads the text of a barcode from a camera preview frame or a bitmap. Each input is wrapped in a
 * zxing luminance source and passed to decode. decode binarizes the image and runs it through one
 * reader. That reader is an instance field, configured once in the constructor, and reset after
 * every attempt.
 */
package com.brinevik.common.zxing;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Reads QR / barcodes with the zxing core: from a camera preview frame (NV21) or from a bitmap.
 */
final class QRCodeDecoder {

    private final MultiFormatReader reader = new MultiFormatReader();

    QRCodeDecoder() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    /** Text of the code in a preview frame (luminance plane first), or null. */
    String decodeFrame(byte[] data, int width, int height) {
        // The frame must hold at least the luminance plane, width * height bytes; for 640x480 that
        // is 307200. Any chroma bytes after it are not read.
        if (data == null || data.length < width * height) {
            return null;
        }
        // The crop covers the whole frame from (0,0), and false means the image is not mirrored
        // horizontally.
        return decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
    }

    /** Text of the code in the picture, or null. */
    String decodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Stride w copies the ARGB rows into a packed row-major array that RGBLuminanceSource can
        // read.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return decode(new RGBLuminanceSource(w, h, pixels));
    }

    private String decode(LuminanceSource source) {
        try {
            // decodeWithState keeps the hints set in the constructor, so the format list and
            // TRY_HARDER apply to every call.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        } finally {
            // Runs after a hit and after a miss, so each decode starts with no state left over
            // from the previous image.
            reader.reset();
        }
    }
}
