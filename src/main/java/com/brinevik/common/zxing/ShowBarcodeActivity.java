/*
 * Shows a string as a QR code on its own screen. open puts the content and title into Intent
 * extras. onCreate reads them back and fills the title bar, falling back to a string resource when
 * the title is empty. It makes the left button close the screen and renders the content with
 * encode. encode gets the code's bit matrix from zxing and paints each module black or white into
 * an ARGB bitmap.
 */
package com.brinevik.common.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Shows a text as a QR code (drawn with the zxing core), with the given title.
 */
public class ShowBarcodeActivity extends Activity {

    private static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_TITLE = "title";

    /** Opens the screen for the content; an empty title shows the default one. */
    public static void open(Activity activity, String content, String title) {
        Intent intent = new Intent(activity, ShowBarcodeActivity.class);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_barcode);
        String content = getIntent().getStringExtra(EXTRA_CONTENT);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        TextView tvTitle = (TextView) findViewById(R.id.tvTopTextTitle);
        if (TextUtils.isEmpty(title)) {
            tvTitle.setText(R.string.barcode_create);
        } else {
            tvTitle.setText(title);
        }
        findViewById(R.id.btnTopLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.barcode_text)).setText(com.brinevik.mbank.app.R.string.device_barcode_tip);
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // The code gets 7/8 of the shorter screen side, so it fits in either orientation; on a
        // 1080x1920 screen that is 1080 * 7 / 8 = 945 px.
        int size = Math.min(width, height) * 7 / 8;
        // Null content becomes "". QRCodeWriter rejects empty contents with
        // IllegalArgumentException, so encode returns null and the image view is left unchanged.
        Bitmap bitmap = encode(content == null ? "" : content, size);
        if (bitmap != null) {
            ((ImageView) findViewById(R.id.show_barcode_image)).setImageBitmap(bitmap);
        }
    }

    /** The QR code of the text, size x size pixels, or null when it can't be encoded. */
    static Bitmap encode(String content, int size) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        // A quiet zone of one module instead of zxing's default of four leaves more of the bitmap
        // for the code itself.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            // The size comes from the matrix, not from size, because the writer can return a
            // larger matrix when size is too small for the code's modules.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // The row-major index y * w + x matches the stride w passed to setPixels
                    // below.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
