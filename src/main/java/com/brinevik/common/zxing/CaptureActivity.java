/*
 * Scans QR codes from the camera preview or from a picture picked in the album, posts the first
 * text read as a BarcodeResultEvent and closes. onResume starts a decode thread and opens the
 * camera once the preview surface exists. requestFrame asks for a single preview frame, which is
 * decoded on that thread; the result comes back to mainHandler, which either handles the text or
 * asks for the next frame, so at most one frame is in flight. onPause closes the camera, quits the
 * thread and drops pending main-thread messages.
 */
package com.brinevik.common.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brinevik.common.zxing.event.BarcodeResultEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.InputStream;

/**
 * QR code scanner. Decodes camera preview frames with the zxing core, or a picture picked from
 * the album. The text read is posted as a {@link BarcodeResultEvent}; then the screen closes.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

    private static final int REQUEST_ALBUM = 1;
    /** Longest side an album picture is decoded at. */
    private static final int MAX_ALBUM_SIDE = 1024;

    /**
     * Used from two threads: decodeFrame runs on the decode thread, decodeBitmap on the main
     * thread for album pictures.
     */
    private final QRCodeDecoder decoder = new QRCodeDecoder();
    private Camera camera;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume opens the camera at once when it
     * is set, otherwise it waits for surfaceCreated.
     */
    private boolean hasSurface;
    private boolean flashOn;
    /**
     * Set by the first handleDecode; it blocks a second result and any further frame requests.
     */
    private boolean finished;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * A failed decode and a restart both request the next frame, so scanning loops frame by frame
     * until a decode succeeds.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == R.id.decode_succeeded) {
                handleDecode((String) msg.obj);
            } else if (msg.what == R.id.decode_failed || msg.what == R.id.restart_preview) {
                requestFrame();
            }
        }
    };
    private TextView tvFlash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        ((TextView) findViewById(R.id.tvTopTextTitle)).setText(com.brinevik.mbank.app.R.string.device_scan_title);
        findViewById(R.id.btnTopLeft).setOnClickListener(this);
        Button album = (Button) findViewById(R.id.btnTopRight);
        album.setText(R.string.album);
        album.setVisibility(View.VISIBLE);
        album.setOnClickListener(this);
        tvFlash = (TextView) findViewById(R.id.camera_flash_lamp);
        tvFlash.setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new thread on each resume, because onPause quits the previous one.
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.decode) {
                    // arg1 and arg2 carry the preview width and height set in requestFrame.
                    String text = decoder.decodeFrame((byte[]) msg.obj, msg.arg1, msg.arg2);
                    // A null text is reported as a failure, which makes mainHandler request
                    // another frame.
                    Message.obtain(mainHandler, text != null ? R.id.decode_succeeded : R.id.decode_failed, text)
                            .sendToTarget();
                }
            }
        };
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // A surface that outlived the pause gets no new surfaceCreated call, so the camera is
        // opened here.
        if (hasSurface) {
            openCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
        }
        // Drops queued results and retries so none reach a closed camera.
        mainHandler.removeCallbacksAndMessages(null);
        // Undoes the addCallback of onResume while the surface is still awaited.
        if (!hasSurface) {
            ((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnTopLeft || id == R.id.quit) {
            finish();
        } else if (id == R.id.btnTopRight) {
            Intent pick = new Intent(Intent.ACTION_PICK);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_ALBUM);
        } else if (id == R.id.camera_flash_lamp) {
            setFlash(!flashOn);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, a cancelled pick and a result without a picture.
        if (requestCode != REQUEST_ALBUM || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Decoded on the main thread; loadPicture yields null when the picture cannot be read.
        String text = decoder.decodeBitmap(loadPicture(data.getData()));
        if (text != null) {
            handleDecode(text);
        } else {
            // No code found in the picture: only a short toast, and the screen stays open.
            Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
        }
    }

    /** The picked picture, scaled down so that its longest side is at most MAX_ALBUM_SIDE. */
    private Bitmap loadPicture(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }
            // Halves the picture until its longest side fits. Example: 4000x3000 gives 4000 >
            // 1024, then 2000 > 1024, then 1000, so inSampleSize is 4 and the bitmap is about
            // 1000x750. The stream is reopened for the second pass because the bounds pass
            // consumed it.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_ALBUM_SIDE) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            // Any read failure, including a null stream failing at close, ends as a null picture.
            return null;
        }
    }

    /** A code was read: beep, hand the text on and close. */
    private void handleDecode(String text) {
        // Guards against a second result, for example an album pick arriving after a frame was
        // decoded.
        if (finished) {
            return;
        }
        finished = true;
        playBeep();
        EventBus.getDefault().post(new BarcodeResultEvent(text));
        finish();
    }

    private void playBeep() {
        AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The beep plays only in normal ringer mode.
        if (audio == null || audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        try {
            final MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
            if (player != null) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Each player frees itself after playing.
                        mp.release();
                    }
                });
                player.start();
            }
        } catch (RuntimeException e) {
            // no sound: the result still counts
        }
    }

    private void openCamera(SurfaceHolder holder) {
        if (camera != null) {
            return;
        }
        try {
            // Opens the first back-facing camera; null when there is none, handled as an error
            // below.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            // Rotates the preview display by 90 degrees.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            // Continuous-picture focus is set only where the camera lists it; otherwise the
            // parameters stay untouched.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // Starts the frame loop.
            requestFrame();
        } catch (IOException | RuntimeException e) {
            // Releases a half-opened camera before the error dialog.
            closeCamera();
            showCameraError();
        }
    }

    /** Asks the camera for the next preview frame, which goes to the decode thread. */
    private void requestFrame() {
        // No frame is requested without a camera or decode handler, or once a result was handled.
        if (camera == null || decodeHandler == null || finished) {
            return;
        }
        // One-shot callback: one frame per request, the next request comes from mainHandler.
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                Camera.Size size = cam.getParameters().getPreviewSize();
                if (decodeHandler != null && size != null) {
                    Message.obtain(decodeHandler, R.id.decode, size.width, size.height, data).sendToTarget();
                }
            }
        });
    }

    private void setFlash(boolean on) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Torch mode keeps the light on. flashOn and the label change only after the camera
            // accepts the parameters, so a camera without flash leaves both as they were.
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            flashOn = on;
            tvFlash.setText(on ? R.string.flash_lamp_close : R.string.flash_lamp_open);
        } catch (RuntimeException e) {
            // no flash on this camera
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // Clears a pending frame request before stopping and releasing the camera.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void showCameraError() {
        new android.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.msg_camera_framework_bug))
                .setPositiveButton(R.string.button_ok, null)
                .show();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera only on the first creation of the surface.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After this, the next onResume waits for surfaceCreated before opening the camera.
        hasSurface = false;
    }
}
