/*
 * Hosts a WebViewFragment built from the launching intent's extras and acts as the return point
 * for camera, album, custom-camera, multi-select and video picker activities. initData must run
 * first, because it sets the shared image file name that most result branches read back. Each
 * successful result is turned into Base64 text, either from a rewritten image file, a thumbnail or
 * a zipped video, and is posted as an ImageDataEvent on the default EventBus for whichever
 * subscriber is waiting. The public static fields cardType, strImgName and strImgPath are shared
 * with other classes, and the last writer wins. Heavy encoding for multi-select and video runs on
 * worker threads behind a loading view.
 */
package com.brinevik.mbank.app.android.h5container;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import com.brinevik.android.activity.YTFragmentActivity;
import com.brinevik.logs.Logs;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.plugin.event.ImageDataEvent;
import com.brinevik.mbank.app.android.plugin.photo.CustomCameraPlugin;
import com.brinevik.mbank.app.android.plugin.photo.OpenCellPhotoPlugin;
import com.brinevik.mbank.app.android.widget.CameraImageUtil;
import com.brinevik.mbank.app.persimissionutil.PermissionsUtils;
import com.brinevik.mbank.util.security.Base64Util;
import com.brinevik.utils.BitmapUtil;
import com.brinevik.utils.FileUtil;
import com.brinevik.utils.FileUtils;
import com.brinevik.utils.StringUtil;
import com.brinevik.utils.ToastTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.dorvarel.fimageselectorlibrary.MPhoto;
import me.dorvarel.fimageselectorlibrary.bean.PhotoInfo;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class WebViewActivity extends YTFragmentActivity implements
        EasyPermissions.PermissionCallbacks {
    /**
     * Extra keys offered to callers. This class reads only NAME_JUMP_PAGE itself; the whole extras
     * bundle is passed on to WebViewFragment as its arguments.
     */
    public static final String NAME_URL = "URL";

    public static final String IS_THIRD = "IS_THIRD";

    public static final String NAME_KEYBACK_USE = "KEYBACK_USE";

    /***
     * Activity class that is started on top as soon as this page is set up
     */
    public static final String NAME_JUMP_PAGE = "JUMP_PAGE";


    /**
     * Created only when the launching intent carries extras, so it stays null for a bare intent.
     */
    protected WebViewFragment weviewFragment;

    /**
     * Public and static, so other code can set it before a capture. Only the value "1" changes
     * behaviour: the camera branches (18 and 23) then call the saveAttachBitmap overload with the
     * extra 500 * 1024.0 argument. Any other value, including the default "0", uses the shorter
     * overload.
     */
    public static String cardType = "0";

    /**
     * Fixed name assigned in initData. Result branches 17, 18, 19, 21, 23 and 25 resolve their
     * working file from it through FileUtils.getFilePath.
     */
    public static String strImgName;

    /**
     * Built in initData from the external cache directory plus strImgName. It is static, so a
     * second instance overwrites the value used by the first.
     */
    public static String strImgPath;

    /**
     * Intentionally empty; all setup happens in initData.
     */
    @Override
    protected void initView() {

    }

    /**
     * Intentionally empty; no view listeners are wired in this activity.
     */
    @Override
    protected void initAction() {

    }

    /**
     * Sets the shared image name and path, then shows the web fragment. Without extras nothing is
     * added to the layout.
     */
    @Override
    protected void initData() {
        strImgName = "ln_upload_pic.jpg";
        strImgPath = getExternalCacheDir() + File.separator + strImgName;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            weviewFragment = new WebViewFragment();
            weviewFragment.setArguments(bundle);
            changeFragment(weviewFragment, false, false);
            // The value must be a Class object, and bundle.get returns Object, so any other type
            // fails at this cast. A missing key yields null and skips the launch.
            Class jumpPage = (Class) bundle.get(NAME_JUMP_PAGE);
            // Started after changeFragment, so the extra page opens on top while the web fragment
            // is already in place underneath.
            if (jumpPage != null)
                startActivity(new Intent(this, jumpPage));
        }
    }

    @Override
    public void onBackPressed() {
        // When fragmentCount() reports zero, the activity closes directly instead of going through
        // the default back handling.
        if (fragmentCount() == 0) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.webview_contain;
    }

    /**
     * Only RESULT_OK results are processed; RESULT_CANCELED may close the activity. Codes 17, 18,
     * 19, 21, 22 and 24 form one if-chain, and 23, 25 and 26 form a second, so each code reaches
     * at most one branch. super is called at the end, except where branch 26 returns early.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Bitmap bitmap;
            if (requestCode == 18) { //打开相机拍照
                if(cardType.equals("1")){
                    // The picture is rewritten in place: the source URI and the destination are
                    // the same file.
                    CameraImageUtil.saveAttachBitmap(this, Uri.fromFile(FileUtils.getFilePath(strImgName)), FileUtils.getFilePath(strImgName).getPath(),500 * 1024.0);
                }else{
                    CameraImageUtil.saveAttachBitmap(this, Uri.fromFile(FileUtils.getFilePath(strImgName)), FileUtils.getFilePath(strImgName).getPath());
                }
                Bitmap currunt1 = BitmapFactory.decodeFile(FileUtils.getFilePath(strImgName).getPath());
                // The thumbnail is requested at the decoded bitmap's own width and height. For
                // example, a 1200x900 image gives a 1200x900 "thumbnail", so this step re-encodes
                // the image rather than shrinking it.
                Bitmap thumbBitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(FileUtils.getFilePath(strImgName).getPath()), currunt1.getWidth(), currunt1.getHeight());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // Base64.DEFAULT inserts line breaks every 76 characters. Branches 17 and 21 use
                // NO_WRAP, so the thumb format depends on the request code.
                String upload = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                FileUtils.delete(new File(strImgPath));

                ImageDataEvent imageDataEvent = new ImageDataEvent();
                imageDataEvent.fileName = strImgName;
                imageDataEvent.thumb = upload;
                // The event carries both the re-encoded JPEG (thumb) and the raw bytes of the
                // saved file (original).
                imageDataEvent.original = Base64Util.encode(FileUtil.getFileByte(FileUtils.getFilePath(strImgName)));
                // Delivered to EventBus subscribers registered for ImageDataEvent; this activity
                // keeps no reference to the receiver.
                EventBus.getDefault().post(imageDataEvent);
            } else if (requestCode == 21) {//拍照上传
                // Same flow as 18, but with no cardType check, so the short saveAttachBitmap
                // overload is always used.
                CameraImageUtil.saveAttachBitmap(this, Uri.fromFile(FileUtils.getFilePath(strImgName)), FileUtils.getFilePath(strImgName).getPath());
                Bitmap currunt1 = BitmapFactory.decodeFile(FileUtils.getFilePath(strImgName).getPath());
                Bitmap thumbBitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(FileUtils.getFilePath(strImgName).getPath()), currunt1.getWidth(), currunt1.getHeight());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                String upload = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                FileUtils.delete(new File(strImgPath));

                ImageDataEvent imageDataEvent = new ImageDataEvent();
                imageDataEvent.fileName = strImgName;
                imageDataEvent.thumb = upload;
                imageDataEvent.original = Base64Util.encode(FileUtil.getFileByte(FileUtils.getFilePath(strImgName)));
                EventBus.getDefault().post(imageDataEvent);
            } else if (requestCode == 17) { //打开相册
                Logs.e("zzp", "fileName:----------------" + strImgName);
                // The source is the URI returned by the picker, copied into the strImgName file.
                // Unlike 18 and 21, no file is deleted afterwards.
                CameraImageUtil.saveAttachBitmap(this, data.getData(), FileUtils.getFilePath(strImgName).getPath());
                Bitmap currunt = BitmapFactory.decodeFile(FileUtils.getFilePath(strImgName).getPath());
                Bitmap thumbBitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(FileUtils.getFilePath(strImgName).getPath()), currunt.getWidth(), currunt.getHeight());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                String upload = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);

                ImageDataEvent imageDataEvent = new ImageDataEvent();
                imageDataEvent.fileName = strImgName;
                imageDataEvent.thumb = upload;
                imageDataEvent.original = Base64Util.encode(FileUtil.getFileByte(FileUtils.getFilePath(strImgName)));
                EventBus.getDefault().post(imageDataEvent);
            } else if (requestCode == 19) {
                // 结果码不等于取消时候
                File outputImage = new File(FileUtils.getFilePath(strImgName).getPath());
                // The file is sent unchanged. Its full Base64 content goes in thumb, and original
                // is left unset.
                ImageDataEvent imageDataEvent = new ImageDataEvent();
                imageDataEvent.fileName = strImgName;
                imageDataEvent.thumb = Base64Util.encode(FileUtil.getFileByte(outputImage));
                EventBus.getDefault().post(imageDataEvent);
            } else if (requestCode == 22) {
                // The returning activity supplies the absolute image path under the "path" extra.
                String imgPath = data.getStringExtra("path");
                Bitmap bitmap1 = BitmapFactory.decodeFile(imgPath);
                String imgBase64 = BitmapUtil.bitmapToBase64(bitmap1);
                // The media-scanner broadcast lets the gallery index the new photo.
                this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(new File(imgPath))));
                ImageDataEvent imageDataEvent = new ImageDataEvent();
                imageDataEvent.thumb = imgBase64;
                // Reset before posting, so CustomCameraPlugin can accept a new capture as soon as
                // the event arrives.
                CustomCameraPlugin.isTaking = false;
                EventBus.getDefault().post(imageDataEvent);
            } else if (requestCode == 24) {
                // Read from the MPhoto singleton rather than from the result intent.
                final List<PhotoInfo> list = MPhoto.getInstance().getSelectedList();
                showLoadingView();
                // The per-file compress and Base64 work runs off the main thread. hideLoadingView
                // below is called from this worker thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // With a null or empty selection no event is posted; only the loading view
                        // is hidden.
                        if (list != null && list.size() > 0) {
                            JSONArray jsonArray = new JSONArray();
                            for (int i = 0; i < list.size(); i++) {
                                JSONObject jsonObject = new JSONObject();

                                PhotoInfo mPhotoInfo = list.get(i);
                                String filePath = mPhotoInfo.getPhotoPath();
                                File file = new File(filePath);


                                Logs.e("zzp", "filePath:----------------" + filePath);


                                // Missing files are skipped, so imagesList can be shorter than the
                                // selection. Because names use the original index i, a selection
                                // of three with the second missing yields names ending "_0.jpg"
                                // and "_2.jpg".
                                if (!file.exists()) {
                                    continue;
                                } else {
                                    // Timestamp and index: images handled in the same millisecond keep their own files.
                                    String fileName = System.currentTimeMillis() + "_" + i + ".jpg";
                                    Logs.e("zzp", "fileName:----------------" + fileName);
                                    // Each image is written to a new file under
                                    // FileUtils.getFilePath, and the shared strImgName file is
                                    // left untouched.
                                    CameraImageUtil.saveAttachBitmap(WebViewActivity.this, Uri.fromFile(file), FileUtils.getFilePath(fileName).getPath(), 300 * 1024.0);
                                    String newFilePath = FileUtils.getFilePath(fileName).getPath();
                                    Logs.e("zzp", "newFilePath:----------------" + newFilePath);
                                    String original = Base64Util.encode(FileUtil.getFileByte(new File(newFilePath)));
                                    Logs.e("zzp", "originalStrLenth:----------------" + original.length());
                                    // If a put fails, the trace is printed and the object is still
                                    // appended, possibly with fewer keys.
                                    try {
                                        jsonObject.put("imageName", fileName);
                                        jsonObject.put("original", original);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    jsonArray.put(jsonObject);
                                }
                            }
                            // Result shape is
                            // {"imagesList":[{"imageName":...,"original":...},...]}, carried in
                            // the event's object field instead of fileName, thumb or original.
                            JSONObject resultJson = new JSONObject();
                            try {
                                resultJson.put("imagesList", jsonArray);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ImageDataEvent imageDataEvent = new ImageDataEvent();
                            imageDataEvent.object = resultJson;
                            EventBus.getDefault().post(imageDataEvent);
                        }
                        hideLoadingView();
                    }
                }).start();
            }
            // Produces the same imagesList shape as 24 for a single camera image, with an added
            // thumb entry encoded with Base64.DEFAULT.
            if (requestCode == 23) {
                String thumb1;
                if(cardType.equals("1")){
                    CameraImageUtil.saveAttachBitmap(this, Uri.fromFile(FileUtils.getFilePath(strImgName)), FileUtils.getFilePath(strImgName).getPath(),500 * 1024.0);
                }else{
                    CameraImageUtil.saveAttachBitmap(this, Uri.fromFile(FileUtils.getFilePath(strImgName)), FileUtils.getFilePath(strImgName).getPath());
                }
                Bitmap currunt1 = BitmapFactory.decodeFile(FileUtils.getFilePath(strImgName).getPath());
                Bitmap thumbBitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(FileUtils.getFilePath(strImgName).getPath()), currunt1.getWidth(), currunt1.getHeight());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                thumb1 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                JSONArray jsonArray = new JSONArray();

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("imageName", strImgName);
                    jsonObject.put("thumb", thumb1);
                    jsonObject.put("original", Base64Util.encode(FileUtil.getFileByte(FileUtils.getFilePath(strImgName))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
                JSONObject resultJson = new JSONObject();
                try {
                    resultJson.put("imagesList", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ImageDataEvent imageDataEvent = new ImageDataEvent();
                imageDataEvent.object = resultJson;
                EventBus.getDefault().post(imageDataEvent);
            } else if (requestCode == 25) {
                // "take" means the returning activity saved a photo at the "path" extra. Any other
                // value treats data.getData() as a picked image and copies it into the strImgName
                // file with the 750 * 1024.0 argument.
                String type = data.getStringExtra("type");
                String imgPath = "";
                if (type.equals("take")) {
                    imgPath = data.getStringExtra("path");
                    Bitmap bitmap1 = BitmapFactory.decodeFile(imgPath);
                    String imgBase64 = BitmapUtil.bitmapToBase64(bitmap1);
                    this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(imgPath))));
                } else {

                    CameraImageUtil.saveAttachBitmap(this, data.getData(), FileUtils.getFilePath(strImgName).getPath(), 750 * 1024.0);
                    bitmap = BitmapFactory.decodeFile(FileUtils.getFilePath(strImgName).getPath());
                    Bitmap thumbBitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(FileUtils.getFilePath(strImgName).getPath()), bitmap.getWidth(), bitmap.getHeight());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    String upload = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                }
                // In both cases the event's fileName and original come from the strImgName file.
                ImageDataEvent imageDataEvent = new ImageDataEvent();
                imageDataEvent.fileName = strImgName;
                imageDataEvent.original = Base64Util.encode(FileUtil.getFileByte(FileUtils.getFilePath(strImgName)));
                // Cleared before posting, so OpenCellPhotoPlugin can start another request.
                OpenCellPhotoPlugin.isTaking = false;
                EventBus.getDefault().post(imageDataEvent);
            } else if (requestCode == 26) {
                showLoadingView();
                final Uri selectedVideoUri = data.getData();
                // MediaStore.Images.Media.DATA names the same "_data" column that video rows also
                // expose, so it resolves the file path for the picked video.
                String[] proj = {MediaStore.Images.Media.DATA};
                // query may return null, and an empty cursor or a missing DATA column gives no
                // usable path; the loading view is then hidden and nothing is sent.
                Cursor actualvideocursor = getContentResolver().query(selectedVideoUri, proj, null, null, null);
                if (actualvideocursor == null) {
                    hideLoadingView();
                    return;
                }
                String videoPath = null;
                if (actualvideocursor.moveToFirst() && actualvideocursor.getColumnIndex(proj[0]) >= 0) {
                    videoPath = actualvideocursor.getString(actualvideocursor
                            .getColumnIndex(proj[0]));
                }

                actualvideocursor.close();
                if (videoPath == null) {
                    hideLoadingView();
                    return;
                }
                MediaMetadataRetriever retr = new MediaMetadataRetriever();
                retr.setDataSource(videoPath);
                // The duration metadata is a millisecond count in string form. It is parsed as a
                // float and truncated to an int.
                String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                int time = Float.valueOf(duration).intValue();
                // The limit is 15 * 1000 = 15000 ms. A 15000 ms clip passes; a 15001 ms clip shows
                // the toast and sends nothing.
                if (time > 15 * 1000) {
                    ToastTools.showShort(this, "请选择15秒以内的视频");
                    hideLoadingView();
                    return;
                }
                final String finalPath = videoPath;

                // videoPath is already non-null here, so this check mainly rejects an empty path.
                if (finalPath != null && finalPath.length() > 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Zipping and encoding run on a worker thread. The JSON sent is
                            // {"video": Base64 of the zip bytes}.
                            if (zipFile(finalPath)) {
                                // 2 is Base64.NO_WRAP. The zip is deleted after the event is
                                // posted, and the loading view is then hidden on the main thread.
                                String imgBase64 = Base64.encodeToString(FileUtil.getFileByte(new File(FileUtils.getFilePath("zip.zip").getPath())), 2);
                                JSONObject resultJson = new JSONObject();
                                try {
                                    resultJson.put("video", imgBase64);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                ImageDataEvent imageDataEvent = new ImageDataEvent();
                                imageDataEvent.object = resultJson;
                                EventBus.getDefault().post(imageDataEvent);
                                File file = new File(FileUtils.getFilePath("zip.zip").getPath());
                                if (file.exists()) {
                                    file.delete();
                                }
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoadingView();
                                    }
                                });
                            } else {
                                // If zipping fails, no event is posted; only the loading view is
                                // hidden, through the main looper.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoadingView();
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancel with no result intent is ignored.
            if (data != null) {
                boolean needFinish = data.getBooleanExtra("needFinish", false);
                // needFinish 为true时关闭当前Activity;
                if (needFinish) {
                    finish();
                }
            }
        }
        // Runs after every branch except the early returns in the 26 branch.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Zips one file into the fixed name "zip.zip" under FileUtils.getFilePath, using deflate at
     * normal level. It returns true only when createZipFile completes. An empty path returns false
     * at once. Any exception deletes the partly written zip and returns false, so the caller
     * either finds a finished archive or none.
     */
    private boolean zipFile(String videoPath) {
        if (StringUtil.isNotEmpty(videoPath)) {
            File file = null;
            try {
                // The fixed name means every call writes to the same archive location.
                file = new File(FileUtils.getFilePath("zip.zip").getPath());
                ZipFile zipFile = new ZipFile(file);
                ArrayList files = new ArrayList();
                //需要压缩的文件
                files.add(new File(videoPath));

                ZipParameters parameters = new ZipParameters();
                parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); // 压缩方式
                parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL); // 压缩级别
                zipFile.createZipFile(files, parameters);
                return true;
            } catch (Exception e) {
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is forwarded to the PermissionsUtils singleton after the framework's
        // handling, and that singleton resolves any pending request.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Left empty; EasyPermissions.PermissionCallbacks requires it, and grants are handled through
     * PermissionsUtils.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * Left empty as well; denials get no handling in this activity.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
