/*
 * Runs the second registration screen. It collects name, employee number, email, an optional
 * telephone and a sex choice, and lets the user take or pick a head photo that is cropped into a
 * cache file. It then posts everything, with the device location, to the register endpoint. The
 * avatar flow goes from the head click through a runtime permission check and a camera-or-gallery
 * popup to onActivityResult, which chains each result into a crop whose PNG is written to
 * headPath. doRegister reads that same headPath file, so the crop output and the upload depend on
 * the single cache path set in initAction. On success, the returned account data and token go to
 * shared preferences and the main screen opens.
 */
package com.brinevik.mbank.app.android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinevik.android.activity.YTBaseActivity;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.entity.user.HistoryUserVo;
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
import com.brinevik.utils.FileUtils;
import com.brinevik.utils.StringTools;
import com.brinevik.utils.StringUtil;
import com.brinevik.utils.ToastTools;
import com.brinevik.utils.sputil.SharedPreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles every click on this screen itself; onClick dispatches on the view id.
 */
public class RegisterSecondActivity extends YTBaseActivity implements View.OnClickListener {
    private TopBarManage topBarManage;
    private EditText register_name_et, register_id_et,register_email_et,register_telephone_et;//注册界面各输入框
    private Button register_btn;//注册界面注册按钮
    private CircleImageView civ_head;//用户头像
    /**
     * photoPath receives the raw camera capture and headPath the cropped PNG. Both are cache files
     * deleted in onDestroy.
     */
    private String photoPath, headPath;//用户照片和头像的路径
    private String headName;
    private TextView tv_click_tip;
    private ImageView iv_select_male,iv_select_female;//选择男女的图片
    private TextView tv_select_male,tv_select_female;//选择男女的字
    /**
     * Filled from the trimmed input fields only when register is tapped. A blank name, ID or email
     * stops before any request is built.
     */
    private String userName, userID,strEmail,strTelephone;//用户注册界面输入框的值
    /**
     * Holds "M" or "F". It starts as "M" in initData and is sent as SEX.
     */
    private String selectedSex;//选择男女的值
    /**
     * Comes from the "user_id" intent extra and is not sent in the request. After success it is
     * the key under which the remembered account, token and login history are stored.
     */
    private String phoneNum;
    /**
     * Comes from the "union_id" extra and is sent as UNIONID only when it is non-empty.
     */
    private String Unionid;
    /**
     * Blocks a second post while one is pending. It is set just before the request and cleared in
     * both the success and failure callbacks.
     */
    private boolean registerClicked = false;

    /**
     * 拍照
     */
    private static final int CODE_CAMERA_REQUEST = 0xa1;
    /**
     * 从相册中选择
     */
    private static final int CODE_GALLERY_REQUEST = 0xa0;
    /**
     * 剪切
     */
    private static final int CODE_RESULT_REQUEST = 0xa2;
    /**
     * Request codes passed to ActivityCompat.requestPermissions when the popup finds storage
     * access missing.
     */
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 1003;
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1004;

    private SelectAttachPopup pop;

    /**
     * Crop output size in pixels. It is square to match the 1:1 aspect requested in cropRawPhoto.
     */
    private static int output_X = 320;
    private static int output_Y = 320;
    /**
     * Reassigned on every getLocation call, together with locationProvider.
     */
    private LocationManager locationManager;//定位管理器
    private String locationProvider;//定位提供者

    /**
     * Receives the outcome of the combined camera and storage check started in onClick. Only
     * results for STSTEMCREAMECODE open the photo source popup.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons(int requestCode) {

            if (requestCode == PermissionsCode.STSTEMCREAMECODE) {
                uploadHeadImage();
            }
        }

        // shouldShowRequestPermissionRationale is an Activity method from API 23, hence the
        // annotation.
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void forbitPermissons(int requestCode, PermissionsUtils permissionUtiles) {

            // A false rationale result covers a camera permission that was denied permanently. In
            // that case the helper shows a dialog offering to go and grant it.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                if (requestCode == PermissionsCode.STSTEMCREAMECODE) {
                    if (permissionUtiles != null) {
                        permissionUtiles.alertPromptJump(activity,"需要打开相机权限和存储权限才能使用此功能，是否需要授权？","取消","去授权",true,true,false);
                    }
                }
            }

        }
    };


    @Override
    protected int getContentLayout() {
        return R.layout.activity_register_second;
    }

    @Override
    protected void initGui() {
        register_name_et = findViewById(R.id.register_name_et);
        register_id_et = findViewById(R.id.register_id_et);
        register_email_et = findViewById(R.id.register_email_et);
        register_telephone_et = findViewById(R.id.register_telephone_et);
        register_btn = findViewById(R.id.register_btn);
        civ_head = findViewById(R.id.civ_head);
        tv_click_tip = findViewById(R.id.tv_click_tip);
        iv_select_male = findViewById(R.id.iv_select_male);
        iv_select_female = findViewById(R.id.iv_select_female);
        tv_select_male = findViewById(R.id.tv_select_male);
        tv_select_female = findViewById(R.id.tv_select_female);

        // The top bar view is optional; when present, its left button just finishes the screen.
        View topBar = findViewById(R.id.top_bar1);
        if (topBar != null) {
            topBarManage = new TopBarManage(activity, topBar);
        }
        if (topBarManage != null) {
            topBarManage.setLeftButton("", true, v -> activity.finish());
        }
        resetTopBar(topBar);
    }

    @Override
    protected void initAction() {
        // Fixed file names mean each new capture or crop overwrites the previous file at the same
        // path.
        photoPath = FileUtils.getCachePath(activity, "temp_photo_img.jpg").getPath();
        headName = "temp_head_img.png";
        headPath = FileUtils.getCachePath(activity, headName).getPath();
    }

    @Override
    protected void initData() {
        register_btn.setOnClickListener(this);
        civ_head.setOnClickListener(this);
        phoneNum = getIntent().getStringExtra("user_id");
        Unionid = getIntent().getStringExtra("union_id");
        iv_select_male.setOnClickListener(this);
        tv_select_male.setOnClickListener(this);
        iv_select_female.setOnClickListener(this);
        tv_select_female.setOnClickListener(this);
        // Default choice; the sex icons and default avatar are only redrawn when selectSex runs.
        selectedSex = "M";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击头像
            case R.id.civ_head: {
                // All three permissions are checked together; the outcome arrives in
                // permissionsResult rather than here.
                String[] ssm = { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                PermissionsUtils.getInstance().chekPermissions(activity, ssm, PermissionsCode.STSTEMCREAMECODE,null,permissionsResult);
                break;
            }
            //选择男女时的显示状态
            case R.id.iv_select_male:
            case R.id.tv_select_male:{
                selectedSex = "M";
                selectSex();
                break;
            }
            case R.id.iv_select_female:
            case R.id.tv_select_female:{
                selectedSex = "F";
                selectSex();
                break;
            }
            // 点击注册按钮
            case R.id.register_btn: {
                userName = register_name_et.getText().toString().trim();//用户名
                userID = register_id_et.getText().toString().trim();//用户ID
                strEmail=register_email_et.getText().toString().trim();//邮箱
                strTelephone=register_telephone_et.getText().toString().trim();//联系方式
                // Checks run in the order name, ID, email, with one toast each. Telephone is not
                // required and is sent as an empty string when blank.
                if (StringTools.isBlank(userName)) {
                    ToastTools.showToast(activity, "请输入姓名");
                    return;
                }
                if (StringTools.isBlank(userID)) {
                    ToastTools.showToast(activity, "请输入员工工号");
                    return;
                }
                if (StringTools.isBlank(strEmail)) {
                    ToastTools.showToast(activity, "请输入邮箱");
                    return;
                }
                doRegister();
                break;
            }
        }
    }

    /**
     * Swaps the selected and unselected icons and puts the matching default avatar drawable into
     * the head view. Any other value leaves the views unchanged.
     */
    private void selectSex(){
        if(selectedSex.equals("M")){
            iv_select_male.setImageDrawable(getImage(R.drawable.icon_sex_selected));
            iv_select_female.setImageDrawable(getImage(R.drawable.icon_sex_unselected));
            civ_head.setImageDrawable(getImage(R.drawable.ic_head_male));
        }else if(selectedSex.equals("F")){
            iv_select_male.setImageDrawable(getImage(R.drawable.icon_sex_unselected));
            iv_select_female.setImageDrawable(getImage(R.drawable.icon_sex_selected));
            civ_head.setImageDrawable(getImage(R.drawable.ic_head_female));
        }
    }

    /**
     * Builds the popup with two listeners: the first starts a camera capture and needs write
     * storage, the second opens the gallery and needs read storage. If the permission is missing,
     * only the request is made and the popup closes, so the user has to choose again.
     */
    public void uploadHeadImage() {
        pop = new SelectAttachPopup(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                } else {
                    choseHeadImageFromCameraCapture();
                }
                pop.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_REQUEST_CODE);
                } else {
                    choseHeadImageFromGallery();
                }
                pop.dismiss();
            }
        });
        pop.showPop(getRootView(activity));
    }

    /* 从相机获取图片 */
    private void choseHeadImageFromCameraCapture() {
        // Without mounted storage, no EXTRA_OUTPUT is set. onActivityResult also checks hasSdcard
        // before cropping, so that case yields no crop.
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (hasSdcard()) {
            //此处的flag主要是在安卓7.0版本以后给intent赋权
            //如果是7.0版本以后
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                intentFromCapture.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // From Android N, file URIs cannot be handed to another app, so a FileProvider
                // content URI is used. Its authority string must match a provider declared in the
                // manifest, and the same string is used again in onActivityResult.
                Uri uriForFile = FileProvider.getUriForFile(activity, "com.jfl.ydyx.mojp", new File(photoPath));
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
            } else {
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
            }

        }
        startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
    }

    /**
     * Only MEDIA_MOUNTED counts as available; a read-only mount returns false.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /* 从相册中获取图片 */
    private void choseHeadImageFromGallery() {
        // ACTION_PICK over the external images collection; the chosen item comes back as a URI in
        // data.getData().
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
        intentFromGallery.setType("image/*"); // 设置文件类型
        intentFromGallery.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
    }

    public static String getRealFilePath(Context context, final Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /* 裁剪大图片 */
    public void cropRawPhoto(Uri uri) {
        // This action is not a public SDK intent and depends on an installed app answering it. If
        // no app answers, startActivityForResult throws ActivityNotFoundException.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 设置裁剪图片宽高
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", output_X);
        intent.putExtra("outputY", output_Y);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("noFaceDetection", true);
        // 设置输出文件和格式
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(headPath)));
        // Requests PNG output so the file at headPath matches the PNG name and the PNG decode in
        // doRegister.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        startActivityForResult(intent, CODE_RESULT_REQUEST);
    }

    /**
     * Builds the registration request from the fields captured in onClick and the cropped avatar,
     * then posts it once per pending request.
     */
    private void doRegister() {
        // 图片转为Base64流
        Bitmap header = BitmapFactory.decodeFile(headPath);//头像
        // An empty string is sent when no cropped file exists or it cannot be decoded.
        String imageCode = "";
        if (header != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument has no effect. NO_WRAP keeps the Base64
            // text on one line for the form field.
            header.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = baos.toByteArray();
            imageCode = Base64.encodeToString(bytes, Base64.NO_WRAP);
        }
        showLoadingView();
        YTRequestParams requestParams = new YTBaseRequestParams(0);
        if(StringUtil.isNotEmpty(Unionid))
        requestParams.put("UNIONID", Unionid);
        requestParams.put("EMP_NAME", userName);//名字
        requestParams.put("USER_NO", userID);//员工号
        requestParams.put("EMAIL", strEmail);//邮箱
        requestParams.put("SEX", selectedSex);//性别
        requestParams.put("LANDLINE_NUMBER", strTelephone);//联系方式
        // Each getLocation call queries the system again. When no provider is enabled or no last
        // fix exists, the fixed coordinates below are sent instead.
        if (getLocation() != null) {
            double X_LINE = getLocation().getLatitude();
            double Y_LINE = getLocation().getLongitude();
            requestParams.put("X_LINE", "" + X_LINE);//纬度
            requestParams.put("Y_LINE", "" + Y_LINE);//经度
        } else {
            requestParams.put("X_LINE", "32.047989");//纬度
            requestParams.put("Y_LINE", "118.790636");//经度
        }
        // Brand and model are joined with no separator.
        requestParams.put("DEVICE_BRAND", Build.BRAND + Build.MODEL);//设备品牌和型号
        requestParams.put("IMG_CODE", imageCode);//头像
        // A tap while a request is pending returns here, after the parameters were built.
        if (registerClicked) {//正在请求则返回
            return;
        }
        registerClicked = true;
        // 密钥
        String key = CryptoUtil.genRandomKey();
        APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("register/employeeRegister.do"),
                requestParams,
                new APPResponseHandler<UserInfoVo>(UserInfoVo.class, key) {
                    @Override
                    public void onSuccess(UserInfoVo data) {
                        registerClicked = false;
                        ToastTools.showShort(activity, activity.getResources().getString(R.string.register_success));
                        hideLoadingView();
                        // Stores the phone number as the remembered account. The later keys read
                        // it back as a prefix, so account "abc" gives "abcGestureWrongTimes",
                        // "abcHeadImageUrl" and "abcHomeIconUrl".
                        SharedPreferenceUtil.setInfoToShared("name_memory_acc", phoneNum);//把用户名存入SharedPreferences

                        SharedPreferenceUtil.setInfoToShared("UserNo", data.getUSER_NO());//保存账号给本地
                        SharedPreferenceUtil.setInfoToShared("Token" + phoneNum, data.getTOKEN());//保存token
                        SharedPreferenceUtil.setInfoToShared(SharedPreferenceUtil.getInfoFromShared("name_memory_acc") + "GestureWrongTimes", 0);//把手势密码错误次数设为0

                        // Only non-empty URLs are written, so an empty reply leaves any earlier
                        // stored value in place.
                        if(data.getIMAGEURL()!=null&&!data.getIMAGEURL().equals("")){
                            SharedPreferenceUtil.setInfoToShared(SharedPreferenceUtil.getInfoFromShared("name_memory_acc") + "HeadImageUrl", data.getIMAGEURL());
                        }
                        if(data.getFILE_PATH()!=null&&!data.getFILE_PATH().equals("")) {
                            SharedPreferenceUtil.setInfoToShared(SharedPreferenceUtil.getInfoFromShared("name_memory_acc") + "HomeIconUrl", data.getFILE_PATH());
                        }
                        addHistoryUser(phoneNum);//将用户名添加到历史记录
                        UserManager.getInstance().setUserInfo(data);//保存用户信息
                        UserManager.getInstance().setFragmentKind(null);//清空fragmentKind

                        // Opens the main screen with the "GotoIndex" action and finishes this one,
                        // so back does not return to registration.
                        Intent intenttoMainActivity = new Intent(activity, MainActivity.class);
                        intenttoMainActivity.setAction("GotoIndex");
                        activity.startActivity(intenttoMainActivity);
                        finish();
                    }

                    @Override
                    public void onFailure(String errorCode, String message) {
                        ToastTools.showShort(activity, message);
                        if (StringUtil.isNotEmpty(errorCode)) {
                            if (errorCode.equals("1199701") || errorCode.equals(
                                    "1199702")) {//这两个错误码时关闭当前界面
                                activity.finish();
                            }
                        }
                        registerClicked = false;
                        hideLoadingView();
                    }
                }, key);
    }

    /**
     * Removes entries equal to the given name, drops index 0 once three or more remain, appends
     * the name, and saves the list as JSON under "HistoricalUser".
     */
    private void addHistoryUser(String userName) {
        List<String> list = getHistoricalUser();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(userName)) {
                list.remove(i);
            }
        }
        if (list.size() >= 3) {
            list.remove(0);
        }
        list.add(userName);
        HistoryUserVo historyUserVo = new HistoryUserVo();
        historyUserVo.setList(list);
        Gson gson = new Gson();
        String json = gson.toJson(historyUserVo);
        SharedPreferenceUtil.setInfoToShared("HistoricalUser", json);
    }

    /**
     * Returns an empty list when nothing is stored. A stored list with more than one entry is
     * returned in reverse order as a new ArrayList.
     */
    private List<String> getHistoricalUser() {
        List<String> list = new ArrayList<>();
        String json = SharedPreferenceUtil.getInfoFromShared("HistoricalUser", null);
        if (json != null && !json.equals("")) {
            Gson gson = new Gson();
            HistoryUserVo historyUserVo = gson.fromJson(json, new TypeToken<HistoryUserVo>() {
            }.getType());
            list = historyUserVo.getList();
            // 倒序排列
            if (historyUserVo.getList() != null && historyUserVo.getList().size() > 1) {
                list = new ArrayList<>();
                for (int i = historyUserVo.getList().size() - 1; i >= 0; i--) {
                    list.add(historyUserVo.getList().get(i));
                }
            }
        }
        return list;
    }

    /**
     * Prefers GPS, then network, among enabled providers. getLastKnownLocation returns a cached
     * fix and may be null even when a provider exists.
     */
    private Location getLocation() {
        //获取地理位置管理器
        locationManager =
                (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        //获取所有可用的位置提供器
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是Network
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            //没有可用的位置提供器
            return null;
        }
        Location location = locationManager.getLastKnownLocation(locationProvider);
        return location;
    }


    /**
     * 方法描述：createCircleImage 头像是圆形时需要把图片处理成圆形
     */
    public static Bitmap createCircleImage(Bitmap source) {
        // Draws an anti-aliased filled circle, then draws the source with SRC_IN so only pixels
        // inside the circle remain. The square target and the diameter both use the source height;
        // a 320-pixel-high source gives a circle centred at (160,160) with radius 160.
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap target = Bitmap.createBitmap(source.getHeight(),
                source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        canvas.drawCircle(source.getHeight() / 2, source.getHeight() / 2,
                source.getHeight() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return target;
    }

    /**
     * Requires exactly eleven characters: a listed prefix followed by eight digits. "15012345678"
     * matches through 15[^4], while a number starting with 154 is rejected.
     */
    public boolean isMobile(String s) {
        if (TextUtils.isEmpty(s))
            return false;
        else
            return s.matches("^((13[0-9])|(14[5,7,9])|(15[^4])|(166)|(18[0-9])|(17[0,1,3,5,6,7,8])|(19[0-9]))\\d{8}$");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result returns at once and never reaches the super call.
        if (resultCode == Activity.RESULT_CANCELED) return;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The camera wrote to photoPath, so the crop is fed the same file, wrapped the
                // same way as at capture time depending on the SDK level.
                case CODE_CAMERA_REQUEST:// 拍照后返回结果
                    if (hasSdcard()) {
                        cropRawPhoto(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                ? FileProvider.getUriForFile(activity, "com.jfl.ydyx.mojp", new File(photoPath))
                                : Uri.fromFile(new File(photoPath)));// 生成裁剪后的图片
                    }
                    break;
                case CODE_GALLERY_REQUEST:// 从相册选择返回结果
                    // 获取图片uri
                    Uri uri = data.getData();
                    // A missing URI returns without cropping and skips the super call.
                    if (uri == null) return;
                    String realName = uri.toString();
                    if (realName.startsWith("file://")) {
                        realName = realName.replace("file://", "");
                    } else {
                        realName = getRealFilePath(activity, uri);
                    }
                    // On N and above, content URIs are passed through unchanged; otherwise a file
                    // URI is built from the resolved path.
                    if (realName != null) cropRawPhoto(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                            ? uri : Uri.fromFile(new File(realName)));
                    break;
                case CODE_RESULT_REQUEST:// 返回裁剪后的头像
                    // The crop wrote its PNG to headPath; decoding it here shows the new avatar
                    // and hides the tap hint.
                    civ_head.setImageBitmap(BitmapFactory.decodeFile(headPath));
                    tv_click_tip.setVisibility(View.GONE);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Deletes both temporary image files, so the next screen instance does not upload a stale
        // avatar.
        FileUtils.delete(new File(photoPath));
        FileUtils.delete(new File(headPath));
        super.onDestroy();
    }

}
