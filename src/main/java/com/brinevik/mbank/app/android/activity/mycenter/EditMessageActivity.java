/*
 * Runs the screen where a signed-in user sees their profile and changes their head picture. Cached
 * user info fills the avatar and labels first, and then a server query overwrites the labels and
 * fills the contact fields. Tapping the head row checks the camera and storage permissions and
 * then opens a camera/gallery popup. Each pick returns through onActivityResult to a system crop
 * that writes a square PNG to headPath, which uploadHeadImg reads, Base64-encodes and posts.
 * photoPath and headPath are shared by the capture, crop and upload steps and must be set by
 * initAction before any of them runs.
 */
package com.brinevik.mbank.app.android.activity.mycenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevik.android.activity.YTBaseActivity;
import com.brinevik.android.dialog.CommentPointDialog;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.entity.EditUserInfo;
import com.brinevik.mbank.app.android.entity.user.UserInfoVo;
import com.brinevik.mbank.app.android.popupwindow.SelectAttachPopup;
import com.brinevik.mbank.app.android.view.CircleImageView;
import com.brinevik.mbank.app.android.widget.TopBarManage;
import com.brinevik.mbank.app.persimissionutil.PermissionsCode;
import com.brinevik.mbank.app.persimissionutil.PermissionsUtils;
import com.brinevik.mbank.app.utils.UserManager;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brinevik.utils.FileUtils;
import com.brinevik.utils.StringUtil;
import com.brinevik.utils.ToastTools;
import com.brinevik.utils.sputil.SharedPreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

/**
 * Implements OnClickListener so the head row and the logout button share one onClick; the
 * permission callback at the end of the class leads on to uploadHeadImage.
 */
public class EditMessageActivity extends YTBaseActivity implements View.OnClickListener {

    /**
     * 请求CODE
     */
    private static final int CODE_GALLERY_REQUEST = 160;
    /**
     * Returned after the camera has written its shot to photoPath; that file is then sent to the
     * crop.
     */
    private static final int CODE_CAMERA_REQUEST = 161;
    /**
     * Returned after the crop activity has written headPath; an OK result starts the upload.
     */
    private static final int CODE_RESULT_REQUEST = 162;

    /**
     * Crop output size in pixels, sent as outputX/outputY; with the 1:1 aspect the cropped head
     * comes out 320 by 320.
     */
    private static int output_X = 320;
    private static int output_Y = 320;

    /**
     * 自定义标题栏
     */
    private TopBarManage topBarManage;

    /**
     * Shows the head from IMAGEURL or a default drawable, and after a successful upload the
     * freshly cropped bitmap cut to a circle.
     */
    private CircleImageView civ_head;
    private TextView tv_name;
    private TextView tv_department;
    private TextView tv_job;
    /**
     * Contact fields are disabled in initGui, so they only show server values; their watchers
     * still fire when queryUserInfo writes into them.
     */
    private EditText et_phone;
    private EditText et_telephone;
    private EditText et_email;
    /**
     * Tapping this row starts the permission check that leads to the camera/gallery popup.
     */
    private RelativeLayout ll_edit_head;
    private Button btn_exit;

    /**
     * Rebuilt on every uploadHeadImage call; both option handlers dismiss it after acting.
     */
    private SelectAttachPopup pop;// 弹出相册相机底部列表

    /**
     * photoPath holds the camera's full-size shot and headPath the PNG the crop writes and
     * uploadHeadImg reads; both files are deleted once the image is encoded.
     */
    private String headName;// 图片名
    private String headPath;// 裁剪后的图片
    private String photoPath;// 原图路径

    /**
     * Passed to requestPermissions when the popup's camera or gallery option finds its storage
     * permission missing.
     */
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 1003;
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1004;

    /**
     * dataLoaded becomes true once the profile query succeeds, and dataChanged on any change to a
     * contact field; saveData posts only when both are true.
     */
    private boolean dataLoaded = false;
    private boolean dataChanged = false;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_edit_message;
    }

    @Override
    protected void initGui() {
        // The top bar is optional in the layout: a null view leaves topBarManage null and skips
        // the title and back button setup.
        View view = findViewById(R.id.top_bar1);
        if (view != null) {
            topBarManage = new TopBarManage(activity, view);
        }
        if (topBarManage != null) {
            topBarManage.initTopBarTitle(activity.getResources().getString(R.string.my_edit_center));
            //返回按钮,左侧按钮
            topBarManage.setLeftButton("", true, v -> onBackPressed());
        }
        resetTopBar(view);
        civ_head = findViewById(R.id.civ_head);
        tv_name = findViewById(R.id.tv_name);
        tv_department = findViewById(R.id.tv_department);
        tv_job = findViewById(R.id.tv_job);
        et_phone = findViewById(R.id.et_phone);
        et_telephone = findViewById(R.id.et_telephone);
        et_email = findViewById(R.id.et_email);
        ll_edit_head = findViewById(R.id.ll_edit_head);
        btn_exit = findViewById(R.id.btn_exit);
        // Both clicks go to onClick, which first drops fast repeated clicks.
        ll_edit_head.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
        // Each field gets its own watcher instance, but all of them set the same dataChanged flag.
        et_phone.addTextChangedListener(new MyTextWatcher());
        et_telephone.addTextChangedListener(new MyTextWatcher());
        et_email.addTextChangedListener(new MyTextWatcher());
        // With the fields disabled the user cannot type; their values come only from
        // queryUserInfo.
        et_phone.setEnabled(false);
        et_telephone.setEnabled(false);
        et_email.setEnabled(false);
    }

    @Override
    protected void initAction() {
        // A cache path with one of these names is removed only when it exists as a directory, so a
        // directory under the image name is cleared before that name is used for a file; a regular
        // file of that name is left alone.
        if (new File(activity.getExternalCacheDir() + File.separator + "temp_photo_img.jpg").isDirectory()){
            deleteDirectory(activity.getExternalCacheDir() + File.separator + "temp_photo_img.jpg");
        }
        if (new File(activity.getExternalCacheDir() + File.separator + "temp_head_img.png").isDirectory()){
            deleteDirectory(activity.getExternalCacheDir() + File.separator + "temp_head_img.png");
        }
        // The temp files come from FileUtils.getPublicPicFile: the camera JPEG goes to photoPath
        // and the cropped PNG to headPath.
        photoPath = FileUtils.getPublicPicFile(activity,"temp_photo_img.jpg").getPath();
        headName = "temp_head_img.png";
        headPath = FileUtils.getPublicPicFile(activity, headName).getPath();
    }

    /**
     * 删除单个文件
     * @param   filePath    被删除文件的文件名
     * @return 文件删除成功返回true,否则返回false
     */
    public static boolean deleteSelectFile(String filePath) {
        // Returns true only when the path is an existing regular file and delete succeeds; a
        // missing path or a directory is logged and returns false.
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                System.out.println("删除单个文件" + filePath + "成功！");
                return true;
            } else {
                System.out.println("删除单个文件" + filePath + "失败！");
                return false;
            }
        } else {
            System.out.println("删除单个文件失败：" + filePath + "不存在！");
            return false;
        }
    }

    /**
     * 删除目录及目录下的文件
     * @param   filePath    要删除的目录的文件路径
     * @return  目录删除成功返回true,否则返回false
     */
    public static boolean deleteDirectory(String filePath) {
        //如果filePath不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            // For example "/cache/temp_head_img.png" becomes "/cache/temp_head_img.png/";
            // java.io.File drops the trailing separator again, so the checks below see the same
            // path.
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        // Ends at once with false when the path is missing or is a regular file.
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            System.out.println("删除目录失败：" + filePath + "不存在！");
            return false;
        }
        boolean flag = true;
        //删除文件夹中的所有文件包括子目录
        File[] files = dirFile.listFiles();
        // Works depth-first: files are deleted directly and subdirectories recursively. The first
        // failure breaks the loop and leaves the remaining entries and the directory itself in
        // place.
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteSelectFile(files[i].getAbsolutePath());
                if (!flag) break;
            }
            //删除子目录
            else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) {
            System.out.println("删除目录失败！");
            return false;
        }
        //删除当前目录
        if (dirFile.delete()) {
            System.out.println("删除目录" + filePath + "成功！");
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void initData() {

        // A non-empty IMAGEURL is loaded from the server. Otherwise the default picture follows
        // SEX, where "M" is male, "F" is female and anything else, including null, is the generic
        // head.
        if (UserManager.getInstance().getUserInfo().getIMAGEURL() != null
                && !UserManager.getInstance().getUserInfo().getIMAGEURL().equals("")) {
            // The stored IMAGEURL is made absolute by ServiceUrlManager before ImageLoader fetches
            // it into civ_head.
            ImageLoader.getInstance().displayImage(ServiceUrlManager.getServiceAbsUrl(UserManager.getInstance().getUserInfo().getIMAGEURL()), civ_head);
        } else {
            if ("M".equals(UserManager.getInstance().getUserInfo().getSEX())) {
                civ_head.setImageDrawable(getImage(R.drawable.ic_head_male));
            } else if ("F".equals(UserManager.getInstance().getUserInfo().getSEX())) {
                civ_head.setImageDrawable(getImage(R.drawable.ic_head_female));
            } else {
                civ_head.setImageDrawable(getImage(R.drawable.head));
            }
        }

        queryUserInfo();

        tv_name.setText(UserManager.getInstance().getUserInfo().getUSER_NAME());
        tv_department.setText(UserManager.getInstance().getUserInfo().getDEPT_NAME());
        tv_job.setText(UserManager.getInstance().getUserInfo().getPOSITION());
    }

    //个人资料查询
    private void queryUserInfo() {
        // Queries by the cached USER_NO; the same fresh key from CryptoUtil.genRandomKey is given
        // to both the response handler and the post call.
        YTRequestParams requestParams = new YTBaseRequestParams(0);
        requestParams.put("PER_USER_NO",UserManager.getInstance().getUserInfo().getUSER_NO());
        String sessionId = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("user/userInfoQuery.do"),requestParams, new APPResponseHandler<EditUserInfo>(EditUserInfo.class,sessionId) {
            @Override
            @SuppressLint("WrongConstant")
            public void onSuccess(EditUserInfo editUserInfo) {
                // Writing the three contact fields fires their watchers, so a successful load also
                // leaves dataChanged true.
                dataLoaded = true;
                tv_name.setText(editUserInfo.getPER_USER_NAME());
                tv_department.setText(editUserInfo.getPER_DEPT_NAME());
                tv_job.setText(editUserInfo.getPER_POSITION());
                et_phone.setText(editUserInfo.getPER_PHONE());
                et_telephone.setText(editUserInfo.getPER_LANDLINE_NUMBER());
                et_email.setText(editUserInfo.getPER_EMAIL_ADDRESS());
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                // Codes 005 and 006, while logged in, call fastLogin with the stored USER_ID; its
                // success does nothing more here and its failure toasts the message. 009, 101, 102
                // and 103 open the session timeout dialog, and any other or empty code toasts
                // errorMsg. For example, 006 while logged out is not retried and only toasts.
                if (StringUtil.isNotEmpty(errorCode)) {
                    if ((errorCode.equals("005") || errorCode.equals("006")) && UserManager.getInstance().isLogin()) {
                        UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                            @Override
                            public void onSuccess(UserInfoVo userInfoVo) {

                            }

                            @Override
                            public void onFailure(String s, String s1) {
                                ToastTools.showShort(activity, s1);
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                    } else if (errorCode.equals("009") || errorCode.equals("101") || errorCode.equals("102") || errorCode.equals("103")) {
                        UserManager.getInstance().showSessionTimeOutDialog(activity, errorMsg);
                    } else {
                        ToastTools.showShort(activity, errorMsg);
                    }
                } else {
                    ToastTools.showShort(activity, errorMsg);
                }
            }
        },sessionId);
    }

    @Override
    public void onClick(View v) {
        if (isFastDoubleClick()) {// 如果有快速点击，则只做第一次点击的事件，其他取消  --> 防止不停弹出 dialog
            return;
        }
        switch (v.getId()) {
            case R.id.ll_edit_head:
                // Offered only to a logged-in user. Camera and both storage permissions are
                // checked in one call, and a grant reaches permissionsResult.passPermissons, which
                // opens the popup.
                if (UserManager.getInstance().isLogin()) {
                    String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    PermissionsUtils.getInstance().chekPermissions(activity, permissions, PermissionsCode.STSTEMCREAMECODE, null, permissionsResult);
                }
                break;
            case R.id.btn_exit:
                exitDialog();
                break;

            default:
                break;
        }
    }

    //退出帐号
    private void exitDialog() {
        // "Yes" is set as the negative button: it records ManualLogout in shared preferences,
        // clears the login flag, calls loginOut and closes this screen. "No" only dismisses the
        // dialog.
        new CommentPointDialog.Builder(activity)
                .setTitle("退出登录")
                .setContent("确定要退出登录吗？")
                .setNegativeButton(2, "是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SharedPreferenceUtil.setInfoToShared("ManualLogout", true);
                        UserManager.getInstance().setLogin(false);
                        UserManager.getInstance().loginOut(activity);
                        finish();
                    }
                })
                .setPositiveButton(0,"否", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * Shared by the three contact fields; only afterTextChanged acts, marking the form as changed.
     */
    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            dataChanged = true;
        }
    }

    /**
     * 保存数据
     */
    private void saveData() {
        // Posts phone, landline and email trimmed of spaces. On success only the landline and
        // email are written back to the cached user info, and onFinish closes the activity when
        // the handler reports the request finished.
        if (dataLoaded && dataChanged) {
            YTRequestParams requestParams = new YTBaseRequestParams(0);
            requestParams.put("PHONE", et_phone.getText().toString().trim());
            requestParams.put("LANDLINE_NUMBER", et_telephone.getText().toString().trim());
            requestParams.put("EMAIL", et_email.getText().toString().trim());
            String sessionId = CryptoUtil.genRandomKey();
            APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("user/updateUserInfo.do"),requestParams, new APPResponseHandler<Map>(Map.class,sessionId) {
                @Override
                @SuppressLint("WrongConstant")
                public void onSuccess(Map editUserInfo) {
                    UserManager.getInstance().getUserInfo().setLANDLINE_NUMBER(et_telephone.getText().toString().trim());
                    UserManager.getInstance().getUserInfo().setEMAIL_ADDRESS(et_email.getText().toString().trim());
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    if (StringUtil.isNotEmpty(errorCode)) {
                        // Same error routing as queryUserInfo: codes 005 and 006 while logged in
                        // retry the login, the timeout codes open the session dialog, and anything
                        // else toasts errorMsg.
                        if ((errorCode.equals("005") || errorCode.equals("006")) && UserManager.getInstance().isLogin()) {
                            UserManager.getInstance().fastLogin(activity, UserManager.getInstance().getUserInfo().getUSER_ID(), new UserManager.OnFastLoginListener() {
                                @Override
                                public void onSuccess(UserInfoVo userInfoVo) {

                                }

                                @Override
                                public void onFailure(String s, String s1) {
                                    ToastTools.showShort(activity, s1);
                                }

                                @Override
                                public void onFinish() {

                                }
                            });
                        } else if (errorCode.equals("009") || errorCode.equals("101") || errorCode.equals("102") || errorCode.equals("103")) {
                            UserManager.getInstance().showSessionTimeOutDialog(activity, errorMsg);
                        } else {
                            ToastTools.showShort(activity, errorMsg);
                        }
                    } else {
                        ToastTools.showShort(activity, errorMsg);
                    }
                }

                @Override
                public void onFinish() {
                    finish();
                }
            },sessionId);
        }
    }

    public void uploadHeadImage() {
        // The first listener leads to the camera and the second to the gallery. Each starts its
        // picker only if the matching storage permission is granted, otherwise it requests that
        // permission. Either way the popup is dismissed.
        pop = new SelectAttachPopup(activity,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ContextCompat.checkSelfPermission(activity,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // 申请WRITE_EXTERNAL_STORAGE权限
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                        } else {
                            choseHeadImageFromCameraCapture();
                        }
                        pop.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ContextCompat.checkSelfPermission(activity,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // 申请READ_EXTERNAL_STORAGE权限
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                                    READ_EXTERNAL_STORAGE_REQUEST_CODE);
                        } else {
                            choseHeadImageFromGallery();
                        }
                        pop.dismiss();
                    }
                });
        // The popup is anchored to the activity's root view.
        pop.showPop(getRootView(activity));
    }

    /**
     * 从相机获取
     */
    private void choseHeadImageFromCameraCapture() {
        // When storage is mounted, the camera is told to write into photoPath. From API 24 (N) on,
        // a FileProvider content URI with write permission is used, since file URIs cannot be
        // handed to other apps there; older versions get a plain file URI.
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (hasSdcard()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intentFromCapture.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(activity, "com.jfl.ydyx.mojp", new File(photoPath)));
            } else {
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(photoPath)));
            }
        }
        startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
    }

    //判断sdcard是否被挂载
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so a read-only or missing card returns false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            //有存储的SDCard
            return true;
        } else {
            return false;
        }
    }

    /**
     * 从图库获取
     */
    private void choseHeadImageFromGallery() {
        // Picks from the external image store; the chosen item's URI comes back as the intent data
        // under CODE_GALLERY_REQUEST.
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
        intentFromGallery.setType("image/*");
        intentFromGallery.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
    }

    /**
     * Maps a URI to a filesystem path. A null URI gives null, and no scheme or the file scheme
     * returns the URI path. The content scheme reads the DATA column of the first row. Any other
     * scheme, a null or empty cursor, or a missing column leaves the result null.
     */
    public static String getRealFilePath(Context mContext, Uri uri) {
        if (null == uri) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = mContext.getContentResolver().query(uri, new String[]{
                    MediaStore.Images.ImageColumns.DATA
            }, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return data;
    }

    /**
     * 打开截图界面
     *
     * @param uri 原图的Url
     */
    public void cropRawPhoto(Uri uri) {
        // Uses the system crop action with a 1:1 aspect and 320x320 output, scaling up smaller
        // images. It grants read access so a content URI from FileProvider or the gallery can be
        // opened, and the PNG result is written to headPath.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 设置裁剪
        intent.putExtra("crop", "true");
        // 裁剪宽高比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪输出大小
        intent.putExtra("outputX", output_X);
        intent.putExtra("outputY", output_Y);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("noFaceDetection", true);
        /*以Uri的方式返回*/
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(headPath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        startActivityForResult(intent, CODE_RESULT_REQUEST);
    }

    /**
     * 上传头像文件转为byte[]
     */
    private void uploadHeadImg(Intent result) {

        // The cropped image is read back from headPath; a missing or undecodable file ends the
        // upload silently.
        Bitmap photo = BitmapFactory.decodeFile(headPath);
        if (photo == null) {
            return;
        }
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // Re-encoded as PNG, which ignores the quality value of 100, then Base64 without line
        // breaks so the image fits in one request parameter.
        photo.compress(Bitmap.CompressFormat.PNG, 100, outStream);

        String imageBase64 = Base64.encodeToString(outStream.toByteArray(), Base64.NO_WRAP);
        // Both temp files are deleted once the bytes are in memory; photo keeps the bitmap for the
        // avatar update on success.
        FileUtils.delete(new File(photoPath));
        FileUtils.delete(new File(headPath));

        YTRequestParams requestParams = new YTBaseRequestParams(0);
        requestParams.put("USER_ID", UserManager.getInstance().getUserInfo().getUSER_ID());
        requestParams.put("IMG_CODE", imageBase64);
        String sessionId = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("common/uploadHeadImg.do"), requestParams, new APPResponseHandler<Map>(Map.class,sessionId) {
            @Override
            public void onSuccess(Map map) {
                ToastTools.showShort(activity, getResources().getString(R.string.head_img_upload_success));
                // Only a non-empty IMAGEURL in the reply updates civ_head, the cached user info
                // and the stored URL; the success toast shows either way. The preference key is
                // the remembered account name plus "HeadImageUrl", so account "abc" stores under
                // "abcHeadImageUrl".
                if (map.get("IMAGEURL") != null && !map.get("IMAGEURL").equals("")) {
                    String imageUrl = (String) map.get("IMAGEURL");
                    civ_head.setImageBitmap(createCircleImage(photo));
                    UserManager.getInstance().getUserInfo().setIMAGEURL(imageUrl);
                    SharedPreferenceUtil.setInfoToShared(SharedPreferenceUtil.getInfoFromShared("name_memory_acc") + "HeadImageUrl", imageUrl);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                ToastTools.showShort(activity, getResources().getString(R.string.head_img_upload_fail));
            }
        },sessionId);
    }

    /**
     * 用户头像，异形转圆形
     *
     * @param bitmap
     * @return
     */
    public static Bitmap createCircleImage(Bitmap bitmap) {
        // Draws an opaque circle, then the bitmap with SRC_IN so only pixels inside the circle
        // remain. The square's side is the source height: a 320x320 crop gives radius 160 centred
        // at (160,160), and integer division turns 321 into 160 as well. The bitmap is drawn from
        // its top-left corner without scaling.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        int length = bitmap.getHeight();
        Bitmap target = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        canvas.drawCircle((float) (length / 2), (float) (length / 2), (float) (length / 2), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return target;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode 0 is RESULT_CANCELED, so a cancelled picker, camera or crop does nothing.
        if (resultCode == 0) return;//只有在操作成功时才拍照
        switch (requestCode) {
            case CODE_GALLERY_REQUEST://相册
                if (resultCode == activity.RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri == null) {
                        return;
                    }
                    String photoPath = null;
                    String srcUriPath = uri.toString();
                    //利用这个URI判断是否来自于图库
                    if (srcUriPath.startsWith("file://")) {
                        photoPath = srcUriPath.replace("file://", "");
                    } else {
                        photoPath = getRealFilePath(activity, uri);
                    }
                    // From API 24 on, a content URI is passed to the crop as it is; otherwise a
                    // file URI is built from the resolved path. A null path skips cropping.
                    if (photoPath != null) {
                        cropRawPhoto(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                                ? uri : Uri.fromFile(new File(photoPath)));
                    }
                    break;
                }
            case CODE_CAMERA_REQUEST://相机
                if (resultCode == activity.RESULT_OK) {
                    if (hasSdcard()) {
                        // The camera's output in photoPath goes to the crop through FileProvider
                        // from API 24 on, matching the URI that was given to the camera.
                        cropRawPhoto(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                ? FileProvider.getUriForFile(activity, "com.jfl.ydyx.mojp", new File(photoPath))
                                : Uri.fromFile(new File(photoPath)));
                    }
                    break;
                }
            case CODE_RESULT_REQUEST://裁剪之后拿到图片
                if (resultCode == activity.RESULT_OK) {
                    uploadHeadImg(data);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Callback for the combined camera and storage check in onClick: a grant for STSTEMCREAMECODE
     * opens the camera/gallery popup.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons(int requestCode) {
            if (requestCode == PermissionsCode.STSTEMCREAMECODE) {
                uploadHeadImage();
            }


        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void forbitPermissons(int requestCode, PermissionsUtils permissionsUtils) {
            // When permission is refused and the system will no longer show a rationale for
            // CAMERA, the helper shows a prompt asking the user to grant the camera and storage
            // permissions.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                if (requestCode == PermissionsCode.STSTEMCREAMECODE && permissionsUtils != null) {
                    permissionsUtils.alertPromptJump(activity, "需要打开相机权限和存储权限才能使用此功能，是否需要授权？", "取消", "去授权", true, true, false);
                }
            }
        }
    };
}
