/*
 * Runs a full-screen camera preview and stamps a snapshot of an overlay layout onto each photo,
 * while keeping date, time and location text views up to date. Then it hands the saved file path
 * back to the caller. The surface callback opens the camera and picks preview and picture sizes,
 * and touches on the preview drive tap-to-focus. The shutter, either the button or key code 27,
 * captures the overlay into markBitmap before taking the picture. The captured JPEG is shown
 * stamped in a popup. Confirming releases the camera, writes the bytes to a file, rotates and
 * re-stamps them, saves the result under the DCIM Camera folder and returns it through setResult
 * with the caller's callback string.
 */
package com.brinevik.mbank.app.android.activity.camera;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.github.chrisbanes.photoview.PhotoView;
import com.brinevik.android.dialog.CommentPointDialog;
import com.brinevik.logs.Logs;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.plugin.photo.CustomCameraPlugin;
import com.brinevik.mbank.app.persimissionutil.PermissionsUtils;
import com.brinevik.mbank.app.utils.location.LocactionGdUtil;
import com.brinevik.mbank.app.utils.location.LocationResult;
import com.brinevik.utils.BitmapUtil;
import com.brinevik.utils.FileUtil;
import com.brinevik.utils.ToastTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Acts as its own auto-focus callback for tap-to-focus, whose results are only logged. It is also
 * the touch listener for the preview and the click listener for the shutter, flash and cancel
 * controls.
 */
public class CustomCameraActivity extends Activity implements Camera.AutoFocusCallback, View.OnTouchListener, View.OnClickListener {

    /**
     * Popup created anew for each capture in showBostPage; the retake handler dismisses it through
     * this field.
     */
    private PopupWindow popupWindow;
    /**
     * Open camera, or null before surfaceCreated succeeds and after surfaceDestroyed, backPhoto or
     * onDestroy releases it. Each of those release sites sets it back to null, so the camera is
     * released only once.
     */
    private Camera camera;
    /**
     * Cached parameters; the flash helpers and isFlashOn overwrite them with a fresh read each
     * time, so they reflect the camera's current settings before being changed.
     */
    private Camera.Parameters parameters = null;

    private SurfaceView surfaceView;
    private ImageView camera_flashbtn;

    private ImageView takePicBtn;

    private Button cancelBtn;
    /**
     * Value from the launching intent's callback extra, echoed back unchanged in the result
     * intent.
     */
    private String callbackStr = "";
    /**
     * Path of the raw capture file between saveToSDCard and waterMark; backPhoto resets it before
     * the new file is written.
     */
    private String CURRENT_FILENAME = "";
    private String type = "";
    private boolean isNomalPic = true;
    private Handler handler = new Handler();
    /**
     * Display size read in onCreate and used as the fixed surface size.
     */
    private int width, height;
    /**
     * JPEG quality used only by savePic; the watermarked output in waterMark uses 100.
     */
    private int compress_quilty = 80;
    /**
     * Prefix taken from getCacheDir in onCreate. File paths are formed by appending a UUID and
     * .jpg directly to this string, with no separator added.
     */
    private String Path = "";
    private String imgId;
    /**
     * Last written output path, assigned by savePic and by waterMark; the value set in waterMark
     * is the one returned in the result intent.
     */
    private String filename;
    private SimpleDateFormat sdf = new SimpleDateFormat("");
    /**
     * Set when a capture starts and cleared by retake. It blocks a second takePicture while one is
     * pending, and it makes back press skip the flash-off-and-finish step.
     */
    private boolean isClicked = false;
    /**
     * Final folder for watermarked photos on external storage; it ends in a separator so file
     * names can be appended directly.
     */
    String cameraPath = Environment.getExternalStorageDirectory() + File.separator
            + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
    private View layout;
    /**
     * Snapshot of the overlay layout taken just before each capture. Both watermarking paths read
     * its size, so it must be set before the picture callback runs.
     */
    Bitmap markBitmap = null;
    /**
     * Display size from getScreenSize. The size-selection loops compare camera widths with
     * screenHeight and camera heights with screenWidth, because the preview is turned 90 degrees.
     */
    private int screenWidth;
    private int screenHeight;
    private RelativeLayout rlayout_loc;
    private RelativeLayout rlayout_mark;
    private TextView tv_loc;
    private TextView tv_date;
    private TextView tv_time;

    /**
     * Wires the views and listeners, shows the current date and time with a locating placeholder,
     * and prepares the surface. The camera itself is opened later, when the surface callback
     * fires.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_camera_activity);
        layout = (View) findViewById(R.id.meida_camera_buttonLayout);

        takePicBtn = (ImageView) findViewById(R.id.takepicture);
        takePicBtn.setOnClickListener(this);
        cancelBtn = (Button) findViewById(R.id.canceltakepicture);
        cancelBtn.setOnClickListener(this);
        tv_date = (TextView) findViewById(R.id.custom_tv_date);
        tv_time = (TextView) findViewById(R.id.custom_tv_time);
        tv_loc = (TextView) findViewById(R.id.custom_tv_loc);
        rlayout_loc = (RelativeLayout) findViewById(R.id.custom_rlayout_loc);
        rlayout_mark = (RelativeLayout) findViewById(R.id.custom_rlayout_mark);
        tv_date.setText(getDate());
        tv_time.setText(getTime());
        rlayout_loc.setVisibility(View.VISIBLE);
        // This exact text doubles as the not-located-yet marker: the shutter handler compares
        // against it, and only a successful fix in onResume replaces it.
        tv_loc.setText("正在定位...");
        camera_flashbtn = (ImageView) findViewById(R.id.camera_flashbtn);
        camera_flashbtn.setOnClickListener(this);
        surfaceView = (SurfaceView) findViewById(R.id.meida_camera_surfaceView);

        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        WindowManager manager = getWindowManager();
        width = manager.getDefaultDisplay().getWidth();
        height = manager.getDefaultDisplay().getHeight();
        surfaceView.getHolder().setFixedSize(width, height);// 预览大小
        surfaceView.getHolder().setKeepScreenOn(true);// 保持屏幕常亮
        // surfaceCreated on this callback opens the camera and starts the preview;
        // surfaceDestroyed stops and releases it.
        surfaceView.getHolder().addCallback(new SurfaceCallback());

        //重新聚焦
        surfaceView.setOnTouchListener(this);

        //获取回调标识
        Intent data = this.getIntent();
        // The extra is optional; without it callbackStr stays empty and an empty string is
        // returned to the caller.
        if (data != null) {
            try {
                if (data.hasExtra("callback")) {
                    callbackStr = data.getStringExtra("callback");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Must run here, before the surface exists, because the size selection in surfaceCreated
        // reads screenWidth and screenHeight.
        getScreenSize();
        // Created in onCreate because onResume and onStop, which the lifecycle always runs after
        // onCreate, use it without a null check.
        locactionGdUtil = LocactionGdUtil.getInstance(this);
        Path = getCacheDir().getPath();
    }

    /**
     * Probes the camera by opening it, round-tripping its parameters and releasing it. Any
     * exception, such as the camera already being held, yields false.
     */
    public boolean cameraIsCanUse() {
        try {
            Camera mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
            mCamera.release();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stores the default display's size: the same values as width and height in onCreate, kept in
     * separate fields for the size selection.
     */
    public void getScreenSize() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

    /**
     * Renders the view's drawing cache from its current state, so callers must update the text
     * views before calling it. A null view gives null.
     */
    public static Bitmap loadBitmapFromViewBySystem(View v) {
        if (v == null) {
            return null;
        }
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        return v.getDrawingCache();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.takepicture:
                // While the location text is still the placeholder, a notice dialog is built and
                // the capture is refused, so no capture starts before a location has been
                // received.
                if (tv_loc.getText().equals("正在定位...")) {
                    CommentPointDialog.Builder builder = new CommentPointDialog.Builder(this);

                    builder.setContent(getResources().getString(R.string.no_location_info))

                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    return;
                }
                // isClicked lets repeated taps or a held shutter key start only one capture, until
                // retake clears it.
                if (!isClicked) {
                    isClicked = true;
                    cancelBtn.setVisibility(View.GONE);
                    // Date and time are refreshed and the overlay is snapshotted before the
                    // shutter fires, so the stamp matches the moment of capture.
                    tv_date.setText(getDate());
                    tv_time.setText(getTime());
                    markBitmap = loadBitmapFromViewBySystem(rlayout_mark);
                    MyPictureCallback myPictureCallback = new MyPictureCallback();
                    // Only the JPEG callback is passed; the shutter and raw callbacks are null.
                    // The encoded bytes arrive later in MyPictureCallback.
                    camera.takePicture(null, null, myPictureCallback);
                }
                break;
            case R.id.camera_flashbtn:
                // Uses torch mode rather than flash-on-capture, so the light stays on during the
                // preview until toggled off.
                if (isFlashOn()) {
                    closeFlash();
                    camera_flashbtn.setImageResource(R.drawable.flashon);
                } else {
                    startFlash();
                    camera_flashbtn.setImageResource(R.drawable.flashoff);
                }
                break;

            case R.id.canceltakepicture:
                // Cancel acts only once the camera is open. The torch is turned off before
                // finishing, and the camera itself is released later by surfaceDestroyed or
                // onDestroy.
                if (camera != null) {
                    if (isFlashOn()) {
                        closeFlash();
                    }
                    finish();
                    // Clears the plugin's static isTaking flag, as the back and failure paths also
                    // do.
                    CustomCameraPlugin.isTaking = false;
                }
                break;
        }
    }

    /**
     * Same setup as SurfaceCallback.surfaceCreated, with three differences: it previews into the
     * activity's surface holder, takes the height from a separate closest-height search, and sets
     * the picture size without checking the supported list. Exceptions are only logged.
     */
    private void creatCamera() {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(surfaceView.getHolder());
            // Turns the on-screen preview 90 degrees for portrait. The JPEG bytes are not affected
            // by this, which is why the capture is rotated again in showBostPage and waterMark.
            camera.setDisplayOrientation(90);

            parameters = camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setJpegQuality(100);

            List<Camera.Size> pss = parameters.getSupportedPreviewSizes();
            int[] diffs = new int[pss.size()];
            int[] height = new int[diffs.length];
            boolean is1080 = false;
            for (int i = 0; i < pss.size(); i++) {
                int h = pss.get(i).height;
                int w = pss.get(i).width;
                // Camera sizes are listed in landscape, so width is compared with the screen
                // height and height with the screen width.
                diffs[i] = Math.abs(w - screenHeight);
                height[i] = Math.abs(h - screenWidth);
                Logs.d("camera---", "supportW:" + w + "supportH:" + h);
                if (w == 1920 && h == 1080) {
                    is1080 = true;
                }
            }
            int indexW = 0;
            int minW = diffs[0];//存放差值
            for (int i = 0; i < diffs.length; i++) {
                // With <= the last size that ties for the smallest width difference wins; the
                // height search below uses < and keeps the first.
                if (diffs[i] <= minW) {
                    minW = diffs[i];
                    indexW = i;
                }
            }
            int indexH = 0;
            int minH = height[0];//存放差值
            for (int i = 0; i < height.length; i++) {
                if (height[i] < minH) {
                    minH = height[i];
                    indexH = i;
                }
            }
            Logs.d("camera---", "result=" + pss.get(indexW).width + "x"
                    + pss.get(indexH).height);

            List<Integer> previewFrameRates = parameters
                    .getSupportedPreviewFrameRates();

            if (is1080) {
                parameters.setPreviewSize(1920, 1080);
                parameters.setPictureSize(1920, 1080);
            } else {
                Logs.d("camera---", "result=" + pss.get(indexW).width + "x"
                        + pss.get(indexH).height);
                parameters.setPreviewSize(pss.get(indexW).width, pss.get(indexH).height);
                parameters.setPictureSize(pss.get(indexW).width, pss.get(indexH).height);
            }

            // Uses the last entry of the supported frame-rate list.
            parameters.setPreviewFrameRate(previewFrameRates.get(previewFrameRates
                    .size() - 1));

            camera.setParameters(parameters);
            camera.startPreview();
            // Starts the retrying focus loop in callback.
            camera.autoFocus(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the raw JPEG bytes unchanged to Path plus a random UUID and .jpg, creating the Path
     * directory first if it is missing. It returns that path whether or not the write succeeded;
     * waterMark later reads and deletes the file.
     */
    public String saveToSDCard(byte[] data) {
        String filename = UUID.randomUUID().toString();
        String dir = Path;
        File file = new File(dir);

        if (!file.exists()) {
            file.mkdirs();
        }
        String imgPath = dir + filename + ".jpg";
        File saveFile = new File(imgPath);
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(saveFile);
            os.write(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imgPath;
    }

    /**
     * Key code 27 on its first press (repeat count 0), with an open camera, acts as a shutter tap,
     * and the flash button is hidden 100 ms later. The event still goes on to the default handler.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == 27)) {
            if (camera != null && event.getRepeatCount() == 0) {
                onClick(takePicBtn);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        camera_flashbtn.setVisibility(View.GONE);
                    }
                }, 100);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Compresses a bitmap at compress_quilty to Path plus a UUID, the suffix id=== and .jpg. It
     * records that path in filename and returns it, creating a missing directory first.
     */
    private String savePic(Bitmap btp) {
        String tempImgName = UUID.randomUUID().toString() + "id===";
        String dir = Path;
        filename = dir + tempImgName + ".jpg";


        FileOutputStream out = null;
        try {
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }

            out = new FileOutputStream(filename);
            Logs.e("", "compress_quilty" + compress_quilty);
            if (null != out) {
                btp.compress(Bitmap.CompressFormat.JPEG, compress_quilty, out);
            }
        } catch (FileNotFoundException e1) {
            Logs.d("CustomCameraActivity", "ShotScreen---Exception:FileNotFoundException");
            e1.printStackTrace();
        } finally {
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return filename;
    }

    /**
     * Returns a new ARGB_8888 copy of the photo with the overlay drawn at (10,10). The overlay is
     * scaled by photo width over overlay width, and by a further 1.5 when that ratio exceeds 1. A
     * 540-wide photo with a 1080-wide overlay gives 0.5, so the overlay is drawn 540 wide; a
     * 2160-wide photo gives ratio 2 and a 3x overlay.
     */
    public Bitmap showWaterMark(Bitmap mBitmap) {
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        Bitmap mbpm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        int w0 = mBitmap.getWidth();
        int h0 = mBitmap.getHeight();
        Logs.e("bmp_size", "markW==" + w + "---newh==" + h + "--" + w0 + "--" + h0);
        Canvas canvas = new Canvas(mbpm);
        int markw = markBitmap.getWidth();
        int markh = markBitmap.getHeight();
        float pix = (float) w0 / markw;
        Logs.e("bmp_size", "markW==" + markw + "---markh==" + markh + "---pix===" + pix);
        canvas.drawBitmap(mBitmap, 0, 0, null);
        Bitmap markBmp;
        if (pix > 1) {
            markBmp = getScaledBitmap(markBitmap, pix * 1.5f, pix * 1.5f);
        } else
            markBmp = getScaledBitmap(markBitmap, pix, pix);
        if (markBmp != null) {
            // If scaling failed, getScaledBitmap returns null and the photo is returned without
            // the stamp.
            canvas.drawBitmap(markBmp, 10, 10, null);
        }
        return mbpm;
    }

    /**
     * Produces the final file. It rewrites the raw capture rotated 90 degrees in place, rewrites
     * its orientation tag, reloads it through BitmapUtil.compressImage and stamps the overlay. It
     * then saves the result to cameraPath, deletes the raw file and finishes with the new path. It
     * runs on the main thread through the handler posts in backPhoto.
     */
    public void waterMark(String photoSaveUrl) {
        // 在这里图片完成保存了，再在这里加上水印后，再保存图片
        // 先加载刚保存的图片
        save(rotateBitmapByDegree(BitmapFactory.decodeFile(photoSaveUrl), 90), photoSaveUrl);

        loadBitmap(photoSaveUrl, true);
        // Overwrites the orientation tag on the file that was just rotated.
        setPictureDegreeZero(photoSaveUrl);

        Bitmap bitmap2 = BitmapUtil.compressImage(photoSaveUrl);

        int w = bitmap2.getWidth();
        int h = bitmap2.getHeight();
        Bitmap mbpm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        int w0 = bitmap2.getWidth();
        int h0 = bitmap2.getHeight();
        Logs.e("bmp_size", "markW==" + w + "---newh==" + h + "--" + w0 + "--" + h0);
        Canvas canvas = new Canvas(mbpm);
        int markw = markBitmap.getWidth();
        int markh = markBitmap.getHeight();
        // Same scale rule as showWaterMark, but based on the compressed bitmap's width, so the
        // stamp size follows that width.
        float pix = (float) w0 / markw;
        Logs.e("bmp_size", "markW==" + markw + "---markh==" + markh + "---pix===" + pix);
        canvas.drawBitmap(bitmap2, 0, 0, null);
        Bitmap markBmp;
        if (pix > 1) {
            markBmp = getScaledBitmap(markBitmap, pix * 1.5f, pix * 1.5f);
        } else
            markBmp = getScaledBitmap(markBitmap, pix, pix);
        if (markBmp != null) {
            canvas.drawBitmap(markBmp, 10, 10, null);
        }

        canvas.save();
        canvas.restore();

        // 保存有加水印的图片
        String photoName = UUID.randomUUID().toString() + getTime();
        filename = cameraPath + photoName + ".jpg";
        FileOutputStream fileOutputStream = null;
        boolean saved = false;
        try {
            // The mkdirs result is ignored. A missing folder surfaces as an IOException from the
            // stream constructor, which leaves saved false.
            new File(cameraPath).mkdirs();
            fileOutputStream = new FileOutputStream(filename);
            saved = mbpm.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        } catch (IOException e) {
            Logs.d("ImageUtil", "savePic---IOException:IOException");
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    // A failed flush or close also counts as a failed save.
                    saved = false;
                    e.printStackTrace();
                }
            }
        }
        // On failure the caller receives RESULT_CANCELED with no intent.
        if (!saved) {
            CustomCameraPlugin.isTaking = false;
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // 删除没加水印的图片
        FileUtil.deleteFile(photoSaveUrl);

        // The result carries the saved path under path and echoes the callback extra under
        // callback.
        Intent intent = new Intent();
        intent.putExtra("path", filename);
        intent.putExtra("callback", callbackStr);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 图片缩放比例
     */
    public static Bitmap getScaledBitmap(Bitmap bitmap, float scaleWidth, float scaleHeight) {
        Bitmap mBitmap = null;
        try {
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            mBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mBitmap;
    }

    /**
     * 根据路径获得图片，并按Exif方向旋转
     */

    public Bitmap loadBitmap(String filePath, boolean autoRotate) {

        // Without autoRotate this is a plain decode.
        if (!autoRotate) {
            return loadBitmap(filePath);
        }

        Bitmap bitmap = loadBitmap(filePath);
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int degree = 0;
        if (exif != null) {
            // A missing tag falls back to ORIENTATION_FLIP_VERTICAL. The switch maps that, like
            // every value other than the three rotations, to 0 degrees, so no rotation is applied
            // for it.
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_FLIP_VERTICAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    degree = 0;
                    break;
            }
        }
        if (degree != 0) {
            // 旋转图片
            Matrix m = new Matrix();
            m.postRotate(degree);
            // Rotating by 90 or 270 swaps the dimensions, so 1920x1080 becomes 1080x1920.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), m, true);
        }
        return bitmap;
    }

    /**
     * 根据路径获得图片
     */
    public Bitmap loadBitmap(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }

    /**
     * 将图片按照某个角度旋转
     * <br>Function: rotateBitmapByDegree
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        // On OutOfMemoryError the rotation is skipped and the input is returned unchanged;
        // otherwise the input is recycled, so callers must not use the passed bitmap afterwards.
        // The identity check matters because createBitmap may hand back the source itself, for
        // example for a 0-degree turn.
        Bitmap newBitmap = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError ex) {
        }
        if (newBitmap == null) {
            newBitmap = bitmap;
        }
        if (bitmap != newBitmap) {
            bitmap.recycle();
        }
        return newBitmap;
    }

    /**
     * Overwrites imgUrl with the bitmap as a quality-100 JPEG. Any exception becomes only the
     * failure toast, so the caller carries on with whatever is on disk.
     */
    private void save(Bitmap bitmap, String imgUrl) {
        File file = new File(imgUrl);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            ToastTools.showShort(CustomCameraActivity.this, "拍照成功");
        } catch (Exception e) {
            ToastTools.showShort(CustomCameraActivity.this, "拍照失败！");
        }
    }

    // 设置图片反转角度为0度
    private void setPictureDegreeZero(String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // 修正图片的旋转角度，设置其不旋转。这里也可以设置其旋转的角度，可以传值过去，
            // 例如旋转90度，传值ExifInterface.ORIENTATION_ROTATE_90，需要将这个值转换为String类型的
            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, "no");
            // saveAttributes writes the changed tag back into the file; an IOException is only
            // logged.
            exifInterface.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Epoch milliseconds of the last accepted touch; it is updated only when a touch is accepted.
     */
    long lastTime = 0;

    /**
     * Returns true for a call within 500 ms of the last accepted one, and rejected calls do not
     * move the window. With calls at 1000, 1300 and 1600 ms, 1300 is rejected (300 ms later) and
     * 1600 is accepted (600 ms after 1000).
     */
    public boolean isFastClick() {
        Long nowTime = System.currentTimeMillis();
        long timeD = nowTime - lastTime;
        if (timeD < 500)
            return true;
        else
            lastTime = nowTime;
        return false;
    }

    /**
     * Re-reads the parameters before changing the flash mode, so settings already applied to the
     * camera are kept. Does nothing when no camera is open.
     */
    public void startFlash() {
        if (camera != null) {
            parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
        }
    }

    public void closeFlash() {
        if (camera != null) {
            parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    /**
     * Only torch mode counts as on. Off, any other mode, a null mode on devices without flash, or
     * no open camera all give false.
     */
    public boolean isFlashOn() {
        if (camera == null) {
            return false;
        }
        parameters = camera.getParameters();
        // 不支持闪光灯的设备上getFlashMode()返回null
        if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
            return true;
        } else if (Camera.Parameters.FLASH_MODE_OFF.equals(parameters.getFlashMode())) {
            return false;
        }
        return false;
    }

    /**
     * 执行具体的聚焦逻辑
     */
    protected void focusOnRect(Rect rect) {
        //获取照相机的属性参数
        if (camera != null) {
            // Sets auto focus and, when the device supports focus areas, the given rect as the
            // single area with weight 1000. It then restarts the preview, cancels any running
            // focus, applies the parameters and starts a new focus reported to onAutoFocus.
            Camera.Parameters parameters = camera.getParameters();
            //设置聚焦模式
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            Logs.d("focusOnRect", "parameters.getMaxNumFocusAreas() : " + parameters.getMaxNumFocusAreas());
            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                focusAreas.add(new Camera.Area(rect, 1000));
                parameters.setFocusAreas(focusAreas);
            }
            // Restarts the preview, which takePicture leaves stopped; after retake this call is
            // what brings back the live image.
            camera.startPreview();
            //设置完成后先取消原来的聚焦效果
            camera.cancelAutoFocus();
            camera.setParameters(parameters);
            //添加聚焦回调
            camera.autoFocus(this);
        }
    }

    @Override
    public void onAutoFocus(boolean b, Camera camera) {
        // Tap-to-focus results are only logged; the retrying loop lives in callback instead.
        Logs.d("focusOnRect-onAutoFocus", b + "");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches within 500 ms of the last accepted one are ignored, so focus is not restarted
        // repeatedly.
        if (isFastClick()) {
            return false;
        }
        if (camera == null) {
            return false;
        }
        // Focus is handled only while the shutter button is visible.
        if (takePicBtn.getVisibility() == View.VISIBLE) {
            //获取当前点击的坐标
            int x = (int) event.getX();
            int y = (int) event.getY();
            focusOnTouch(x, y);
        }
        // Always returns false, so the touch is not consumed.
        return false;
    }

    /**
     * Builds a 200x200 box around the touch and maps it from view pixels to the camera's
     * -1000..1000 focus space with v*2000/size-1000. On a 1080x1920 view, a tap at (540,960) gives
     * the box 440..640 by 860..1060. That maps to left -186, right 185, top -105 and bottom 104.
     */
    private void focusOnTouch(int x, int y) {
        Rect focusRect = new Rect(x - 100, y - 100, x + 100, y + 100);
        int left = focusRect.left * 2000 / surfaceView.getWidth() - 1000;
        int top = focusRect.top * 2000 / surfaceView.getHeight() - 1000;
        int right = focusRect.right * 2000 / surfaceView.getWidth() - 1000;
        int bottom = focusRect.bottom * 2000 / surfaceView.getHeight() - 1000;

        //如果超出了（-1000,1000）到（1000， 1000）的范围，则会导致相机崩溃
        left = left < -1000 ? -1000 : left;
        top = top < -1000 ? -1000 : top;
        right = right > 1000 ? 1000 : right;
        bottom = bottom > 1000 ? 1000 : bottom;
        focusOnRect(new Rect(left, top, right, bottom));
    }


    /**
     * Focus loop started after preview start. On success it cancels auto-focus and swallows a
     * RuntimeException; on failure it calls autoFocus again, so focusing repeats until an attempt
     * succeeds.
     */
    private Camera.AutoFocusCallback callback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean b, Camera camera) {
            if (b) {
                try {
                    camera.cancelAutoFocus();
                } catch (RuntimeException e) {
                }

            } else
                camera.autoFocus(callback);
        }
    };

    private LocactionGdUtil locactionGdUtil;

    /**
     * Location is restarted on every resume and stopped in onStop. A successful fix replaces the
     * placeholder with the address, which unlocks the shutter; failures leave the placeholder in
     * place.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //开始定位
        locactionGdUtil.startLocation(new LocationResult() {
            @Override
            public void locateSuccess(AMapLocation amapLocation) {
                // Each later fix overwrites the text again, so the overlay shows the most recent
                // address.
                tv_loc.setText(amapLocation.getAddress());
            }

            @Override
            public void locateFail(int resultCode, String field) {

            }
        });
    }


    /**
     * Ties the camera's lifetime to the surface: it is opened and configured when the surface
     * appears, and stopped and released when the surface goes.
     */
    private final class SurfaceCallback implements
            SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
                                   int arg3) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceholder) {
            try {
                // Camera.open throws when the camera is unavailable or permission is missing. The
                // catch below then builds a notice whose button clears isTaking and finishes the
                // activity.
                camera = Camera.open();
                camera.setPreviewDisplay(surfaceholder);
                // Turns only the on-screen preview; the captured JPEG stays in the camera's
                // landscape layout and is rotated later.
                camera.setDisplayOrientation(90);

                parameters = camera.getParameters();
                parameters.setPictureFormat(ImageFormat.JPEG);
                parameters.setJpegQuality(100);

                // Width is matched to the screen height and the listed size with the closest
                // width is used; 1920x1080 wins whenever it is listed.
                List<Camera.Size> pss = parameters.getSupportedPreviewSizes();
                int[] diffs = new int[pss.size()];
                int[] height = new int[diffs.length];
                boolean is1080=false;
                for (int i = 0; i < pss.size(); i++) {
                    int h = pss.get(i).height;
                    int w = pss.get(i).width;
                    diffs[i] = Math.abs(w - screenHeight);
                    height[i] = Math.abs(h - screenWidth);
                    Logs.d("camera---", "supportW:" + w + "supportH:" + h);
                    if(w==1920&&h==1080){
                        is1080 = true;
                    }
                }
                int indexW = 0;
                int minW = diffs[0];//存放差值
                for (int i = 0; i < diffs.length; i++) {
                    // With screenHeight 1920 and sizes 1280x720, 1440x1080 and 2048x1536, the
                    // differences are 640, 480 and 128, so 2048x1536 is chosen.
                    if (diffs[i] <= minW) {
                        minW = diffs[i];
                        indexW = i;
                    }
                }
                int indexH = 0;
                int minH = height[0];//存放差值
                for (int i = 0; i < height.length; i++) {
                    if (height[i] < minH) {
                        minH = height[i];
                        indexH = i;
                    }
                }

                if(is1080){
                    parameters.setPreviewSize(1920, 1080);
                    parameters.setPictureSize(1920, 1080);
                }else {
                    Logs.d("camera---", "result=" + pss.get(indexW).width + "x" + pss.get(indexW).height);
                    parameters.setPreviewSize(pss.get(indexW).width, pss.get(indexW).height);
                    // Camera.Size equality compares width and height, so the picture size follows
                    // the preview size only when the camera also lists it for pictures. Otherwise
                    // the camera's current picture size is kept.
                    if (parameters.getSupportedPictureSizes().contains(pss.get(indexW))) {
                        parameters.setPictureSize(pss.get(indexW).width, pss.get(indexW).height);
                    }
                }

                List<Integer> previewFrameRates = parameters.getSupportedPreviewFrameRates();
                // Uses the last entry of the supported frame-rate list.
                parameters.setPreviewFrameRate(previewFrameRates.get(previewFrameRates.size() - 1));
                camera.setParameters(parameters);

                camera.startPreview();
                // Starts the retrying focus loop in callback.
                camera.autoFocus(callback);
            } catch (Exception e) {
                e.printStackTrace();
                new CommentPointDialog.Builder(CustomCameraActivity.this)
                        .setContent(getString(R.string.camera_permission_cannot_use))
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                CustomCameraPlugin.isTaking = false;
                                finish();
                            }
                        })
                        .create();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceholder) {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }

    private final class MyPictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            try {
                // Exceptions from building the preview popup are only logged, and no popup is
                // shown.
                showBostPage(data);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the smaller of the rounded height and width ratios, or 1 when the image fits. For
     * 3000x4000 against 800x1080, the ratios are round(3.75)=4 and round(3.70)=4, giving 4. For
     * 1920x1080, the ratios are 2 and 1, giving 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
// 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
// 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
// 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }


    /**
     * Two-pass decode. The first pass, with inJustDecodeBounds, only fills outWidth and outHeight;
     * the second decodes with the sample size computed against an 800x1080 target. Any exception
     * is rethrown as a RuntimeException.
     */
    public static Bitmap getSmallBitmap(String filePath) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, 800, 1080);
            // Decode bitmap with inSampleSize set
            //解码后的图片设置inJustDecodeBounds为false
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
            throw new RuntimeException("图片解析失败");
        }
    }


    /**
     * Formats as year.month.day with a 1-based month and no zero padding.
     */
    private String getDate() {
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);
        int month = ca.get(Calendar.MONTH) + 1;
        int day = ca.get(Calendar.DATE);
        return year + "." + month + "." + day;
    }

    /**
     * Uses 24-hour H:mm. Minutes below 10 get a leading zero and hours are not padded, so 9 h 5
     * min gives 9:05.
     */
    private String getTime() {
        Calendar ca = Calendar.getInstance();
        int hour = ca.get(Calendar.HOUR_OF_DAY);
        int mimuter = ca.get(Calendar.MINUTE);
        if (mimuter < 10)
            return hour + ":0" + mimuter;
        return hour + ":" + mimuter;
    }

    /**
     * Stops the location updates started in onResume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        locactionGdUtil.stopLocaiton();
    }

    /**
     * Clears isTaking in every case. While no capture is pending and the camera is open, it turns
     * the torch off and finishes; the default back handling then runs regardless.
     */
    @Override
    public void onBackPressed() {
        CustomCameraPlugin.isTaking = false;
        if (!isClicked) {
            //按下后退键
            if (camera != null) {
                if (isFlashOn()) {
                    closeFlash();
                }
                finish();
            }
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //释放摄像头资源
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results to the shared PermissionsUtils instance.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }


    //点击拍照后显示的界面布局
    private void showBostPage(final byte[] data) {
        // Decodes the captured JPEG, rotates it 90 degrees to portrait and stamps the overlay
        // through showWaterMark. It then shows the result in a full-screen popup with retake and
        // confirm buttons.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

        //获得就是弹出的界面布局
        View popupView = LayoutInflater.from(CustomCameraActivity.this).inflate(R.layout.custom_camera_popupwindow, null);
        //创建PopupWindow
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

        //旋转图片
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        Button rephotographButton = (Button) popupView.findViewById(R.id.btn_rephotograph);
        Button sureButton = (Button) popupView.findViewById(R.id.btn_sure);
        PhotoView photoView = (PhotoView) popupView.findViewById(R.id.photo_view);

        photoView.setImageBitmap(showWaterMark(bitmap2));
        //设置图片的最小缩放比例
        photoView.setMinimumScale(0.5f);

        //重新拍摄按钮的点击事件
        rephotographButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retake re-enables the shutter and cancel button, then calls focusOnTouch(0,
                // 1000), whose focusOnRect restarts the preview that the capture stopped.
                isClicked = false;
                cancelBtn.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
                if (camera == null) {
                    return;
                }
                if (takePicBtn.getVisibility() == View.VISIBLE) {
                    focusOnTouch(0, 1000);
                }
            }
        });

        //确定
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm passes on the original unstamped bytes; waterMark draws the overlay
                // again onto the saved file.
                backPhoto(data);
            }
        });

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);

        //显示PopupWindow
        View rootView = getWindow().getDecorView();
        popupWindow.showAtLocation(rootView, Gravity.FILL, 0, 0);
    }

    /**
     * Turns the torch off and releases the camera before saving. It then posts the file write and,
     * in a second post, waterMark, so waterMark runs only after CURRENT_FILENAME holds the written
     * path. Both steps run on the main thread through handler.
     */
    private void backPhoto(final byte[] data) {
        try {
            CURRENT_FILENAME = "";
            if (camera != null) {
                closeFlash();
                camera.stopPreview();
                camera.lock();
                camera.release();
                camera = null;
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    CURRENT_FILENAME = saveToSDCard(data);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            waterMark(CURRENT_FILENAME);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
