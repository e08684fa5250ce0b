/*
 * Full-screen landscape capture screen for an identity card photo, with a guide frame over a
 * CameraSurfaceView. initData reads the output file name and card side from the Intent and picks
 * the guide image; a tap on the picture area takes one photo, and onPictureTaken decodes it, saves
 * it under IMAGE_NAME and finishes with RESULT_OK. The yes and no buttons and the back key serve a
 * review state in which the preview layout is gone and the image layout shows, letting the bitmap
 * be saved or dropped and the preview resumed.
 */
package com.brinevik.mbank.app.android.activity.camera;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brinevik.android.activity.YTBaseActivity;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.persimissionutil.PermissionsUtils;
import com.brinevik.utils.FileUtils;

/**
 * @title：实名制拍照页面
 */
public class ICCameraActivity extends YTBaseActivity implements OnClickListener, PictureCallback
{	

	private FrameLayout flayoutPreview;
	
	private FrameLayout rlayoutImage;
	
	private CameraSurfaceView cameraSurfaceView;
	/**拍照整个点击区域*/
	private ImageView ivPicture;
	
	private ImageView ivFrame;
	/**拍照结果*/
	private ImageView ivPictureResult;
	
	private ImageView btnOK;
	
	private ImageView btnNO;
	/**翻转摄像头*/
	private ImageView ivFlip;
	
	private Bitmap bitmapResult;
	
	/**
	 * When true, onPictureTaken crops the photo to the guide frame's area instead of keeping the
	 * whole picture.
	 */
	private boolean isPreviewFrame;
	
	/**
	 * "YES" selects the head-side guide and "NO" the other side; it is replaced only when the
	 * Intent carries CARD_TYPE.
	 */
	private String cardType = "YES";
	
	/**
	 * Each flag blocks repeats of its action: btnYesOnClick allows one save from the yes button,
	 * btnYesOnPicture one capture until the no button or back key clears it.
	 */
	private boolean btnYesOnClick = false;
	private boolean btnYesOnPicture = false;

	/**
	 * Static, so the name set by the latest instance is shared by all; initData overwrites it with
	 * the OUTPUT_NAME extra, which is null when the extra is absent.
	 */
	public static String IMAGE_NAME = "id_card_ache.jpg";

	public static final String CARD_TYPE = "CardType";

	public static final String OUTPUT_NAME = "OutputName";
	@Override
	protected int getContentLayout() {
		return R.layout.activity_iccamera;
	}

	@Override
	protected void initGui() {

		flayoutPreview = (FrameLayout) findViewById(R.id.flayout_ic_preview);
		rlayoutImage = (FrameLayout) findViewById(R.id.rlayout_ic_image);// 拍摄完成后图片预览
		
		cameraSurfaceView = (CameraSurfaceView) findViewById(R.id.csfv_ic_camera);
		ivPicture = (ImageView) findViewById(R.id.iv_ic_picture);
		ivFrame = (ImageView) findViewById(R.id.iv_ic_frame);
		ivPictureResult = (ImageView) findViewById(R.id.iv_ic_picture_result);
		btnOK = (ImageView) findViewById(R.id.btn_ic_yes);
		btnNO = (ImageView) findViewById(R.id.btn_ic_no);
	}

	@Override
	protected void initAction() {
		ivPicture.setOnClickListener(this);
		btnNO.setOnClickListener(this);
		btnOK.setOnClickListener(this);
	}

	@Override
	protected void initData() {

		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			// 设置横屏显示  
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
		}
		
		Intent intent = getIntent();
		IMAGE_NAME = intent.getStringExtra(OUTPUT_NAME);
		// A card type other than "YES" or "NO" leaves resID at 0.
		int resID = 0;
		if (intent.getStringExtra(CARD_TYPE) != null) {
			cardType = intent.getStringExtra(CARD_TYPE);
		}
		if (cardType.equals("NO")) {
			resID = R.drawable.bg_idcard_guohui;
		}
		if (cardType.equals("YES")) {
			resID = R.drawable.bg_idcard_head;
		}
		
		// 设置身份证框
		ivFrame.setImageDrawable(getImage(resID));
		
		// Must run before the surface is created, since setParameter only applies a size when this
		// is true.
		cameraSurfaceView.setSame(true);
	}

	@Override
	public void onClick(View v) {
		if(!isFastDoubleClick()){
			switch (v.getId()) {
			case R.id.iv_ic_picture:
				/**
				 * 防止多次点击重复回调onPictureTaken（）
				 */
				if(!btnYesOnPicture){
					btnYesOnPicture = true;
					cameraSurfaceView.takePicture(this);
				}
				break;
			case R.id.btn_ic_no://拍照-点击“×”
				if(btnYesOnPicture){
					btnYesOnPicture = false;
				}
				// Key code 4 is KEYCODE_BACK, so "×" follows the same path as the back key: resume
				// preview and drop the bitmap in the review state, otherwise default back
				// handling.
				onKeyDown(4, null);
				break;
			case R.id.btn_ic_yes://拍照-点击“√”
				if(!btnYesOnClick){
					btnYesOnClick = true;
					// Saves whatever bitmapResult holds at this moment, normally the bitmap set by
					// onPictureTaken.
					String path = FileUtils.getFilePath(IMAGE_NAME).getPath();
					FileUtils.saveBitmap(bitmapResult, path);
					setResult(RESULT_OK);
					finish();
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {		
		super.onBackPressed();	
		if(btnYesOnPicture){
			btnYesOnPicture = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the press, not moves or release, starts a focus pass at the touch point; the empty
		// callback ignores the result.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			cameraSurfaceView.onFocus(new Point((int) event.getX(), (int) event.getY()), new AutoFocusCallback() {
				public void onAutoFocus(boolean success, Camera camera) {
				}
			});
		return super.onTouchEvent(event);
	}

	public void onPictureTaken(byte[] data, Camera camera) {
		Bitmap cameraBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		Bitmap bitmapScale;
		if (isPreviewFrame) {
			// The frame's size is scaled by the photo-to-surface ratio: a 1920-wide photo, a
			// 960-wide surface and a 600-wide frame give a crop 1200 wide.
			int newWidth = (int) (cameraBitmap.getWidth() * ivFrame.getWidth() / cameraSurfaceView.getWidth());
			int newHeight = (int) (cameraBitmap.getHeight() * ivFrame.getHeight() / cameraSurfaceView.getHeight());
			bitmapScale = Bitmap.createBitmap(cameraBitmap, (int) ivFrame.getX(), (int) ivFrame.getY(), newWidth, newHeight);
		} else {
			bitmapScale = cameraBitmap;
		}
		bitmapResult = bitmapScale;
		ivPictureResult.setImageBitmap(bitmapScale);
		// 保存照片并返回结果
		String path = FileUtils.getFilePath(IMAGE_NAME).getPath();
		FileUtils.saveBitmap(bitmapResult, path);
		setResult(RESULT_OK);
		finish();	
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The review state is detected from layout visibility alone; there the key is consumed
			// after preview restarts and the bitmap is recycled, and in any other state the
			// default handling runs.
			if (flayoutPreview.getVisibility() == View.GONE && rlayoutImage.getVisibility() == View.VISIBLE) {
				cameraSurfaceView.preview();
				bitmapResult.recycle();
				bitmapResult = null;
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

    // 转交PermissionsUtils处理权限请求结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtils.getInstance().onRequestPermissionsResult(ICCameraActivity.this, requestCode, permissions, grantResults);
    }
}
