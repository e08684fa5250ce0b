/*
 * Shows a full-screen portrait camera preview and returns either a captured photo path or a
 * gallery pick to the calling activity through setResult. onCreate reads the caller's extras, and
 * SurfaceCallback opens the camera once the surface exists, picks preview and picture sizes, and
 * starts continuous focus retries. A shutter tap or camera key takes a JPEG, and MyPictureCallback
 * hands it to saveToSDCard, which rotates it and writes it through savePic. Back, cancel and
 * camera failure all return RESULT_CANCELED with a needFinish extra derived from backFlag. Touches
 * on the preview are throttled by isFastClick and turned into a focus area in the camera's
 * -1000..1000 coordinate space.
 */
package com.brinevik.mbank.app.android.activity.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.brinevik.logs.Logs;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.h5container.WebViewActivity;
import com.brinevik.mbank.app.android.plugin.photo.OpenCellPhotoPlugin;
import com.brinevik.utils.ToastTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class OpenCellPhotoActivity extends Activity implements
		Camera.AutoFocusCallback, View.OnTouchListener,
		View.OnClickListener {
	/**
	 * Display size from onCreate, used only to fix the surface buffer size.
	 */
	private int width, height;
	private Camera camera;
	private Parameters parameters = null;
	private SurfaceView surfaceView;
	/**
	 * Opaque value from the caller's "callback" extra, echoed back unchanged in the photo result.
	 */
	private String callbackStr = "";
	private String CURRENT_FILENAME = "";
	private Handler handler = new Handler();
	/**
	 * JPEG quality passed to Bitmap.compress, on the 0..100 scale.
	 */
	private int compress_quilty = 100;
	/**
	 * Portrait screen size; surfaceCreated compares camera sizes against these with width and
	 * height swapped.
	 */
	private int screenWidth;
	private int screenHeight;
	private String filename;
	private String Path = "";
	private ImageView takePicBtn, backImg, camera_flashbtn;
	private Button choosePicBtn;
	private View layout;
	/**
	 * Request code for the gallery pick started from choosePicBtn.
	 */
	public static final int REQUEST_CODE_TAKE_PICTRUE = 17;
	/**
	 * Set on the first shutter tap so a second tap cannot start another capture, and so
	 * onBackPressed stops setting a cancel result once a capture is under way.
	 */
	private boolean isClicked = false;
	/**
	 * -1 means the caller sent no BACK_FLAG, so cancel results carry no needFinish extra; 0 maps
	 * to true and 1 to false.
	 */
	private int backFlag = -1;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_cell_photo_activity);
		layout = this.findViewById(R.id.meida_camera_buttonLayout);
		takePicBtn = (ImageView) this.findViewById(R.id.takepicture);
		takePicBtn.setOnClickListener(this);
		backImg = (ImageView) this.findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		choosePicBtn = (Button) this.findViewById(R.id.choosePicBtn);
		choosePicBtn.setOnClickListener(this);
		camera_flashbtn = (ImageView) this.findViewById(R.id.camera_flashbtn);
		camera_flashbtn.setOnClickListener(this);
		surfaceView = (SurfaceView) this
				.findViewById(R.id.meida_camera_surfaceView);
		// The camera is bound to the surface only in SurfaceCallback.surfaceCreated, so nothing
		// here touches the camera.
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		surfaceView.getHolder().setFixedSize(width, height);
		surfaceView.getHolder().setKeepScreenOn(true);
		surfaceView.getHolder().addCallback(new SurfaceCallback());
		surfaceView.setOnTouchListener(this);
		// 获取intent中的信息。
		Intent intent = getIntent();
		if (intent != null) {
			try {
				if (intent.hasExtra("callback")) {
					callbackStr = intent.getStringExtra("callback");
				}
				// 根据backFlag决定返回事件
				if (intent.hasExtra("BACK_FLAG")) { // 是否需要finish调用方页面
					backFlag = intent.getIntExtra("BACK_FLAG", -1);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		getScreenSize();
		Path = Environment.getExternalStorageDirectory().toString() + "/.YT_ydyx/";
	}
	public void getScreenSize() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = wm.getDefaultDisplay();
		screenWidth = mDisplay.getWidth();
		screenHeight = mDisplay.getHeight();
	}

	/**
	 * Returns the view's drawing-cache bitmap, or null for a null view; the cache stays enabled
	 * after the call.
	 */
	public static Bitmap loadBitmapFromViewBySystem(View v) {
		if (v == null) {
			return null;
		}
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
		Bitmap bitmap = v.getDrawingCache();
		return bitmap;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.takepicture:

				if (!isClicked) {
					isClicked = true;
					// The capture is async; MyPictureCallback saves the picture and finishes the
					// activity.
					camera.takePicture(null, null, new MyPictureCallback());

				}
				break;
			case R.id.choosePicBtn:
				// The picked image comes back in onActivityResult, which forwards it to the
				// caller.
				Intent cameraintent = new Intent(Intent.ACTION_PICK);
				cameraintent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(cameraintent,
						REQUEST_CODE_TAKE_PICTRUE);
				break;
			case R.id.backImg:
				if (camera != null) {
					if (isFlashOn()) {
						closeFlash();
					}
					// onBackPressed builds the cancel result and releases the torch again if it is
					// still on.
					onBackPressed();
					finish();
				}
				break;
			case R.id.camera_flashbtn:
				// 已经开启的话，再做点击就是关闭闪光灯
				if (isFlashOn()) {
					closeFlash();
					// Icons show the action the next tap will perform: torch on shows flashon, off
					// shows flashoff.
					camera_flashbtn.setImageResource(R.drawable.flashon);
				} else {
					startFlash();
					camera_flashbtn.setImageResource(R.drawable.flashoff);
				}
				break;
			default:
				break;
		}
	}

	public String saveToSDCard(byte[] data) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Rotates 90 degrees to undo the camera's landscape sensor orientation, matching
		// setDisplayOrientation(90) on the preview.
		bitmap =  rotateBitmapByDegree(bitmap, 90);
		return savePic(bitmap);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_CAMERA:
				// Repeat count 0 reacts only to the first press of a held key. This path does not
				// set isClicked.
				if (camera != null && event.getRepeatCount() == 0) {
					camera.takePicture(null, null, new MyPictureCallback());
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							camera_flashbtn.setVisibility(View.GONE);
						}
					}, 100);
				}
				break;
			case KeyEvent.KEYCODE_FOCUS:
				break;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 将照片保存至sd卡中
	 *
	 * @param b
	 */
	private String savePic(Bitmap b) {
		// savePic both returns this path and leaves it in the filename field, which the result
		// intent reads.
		filename = Path + WebViewActivity.strImgName;
		FileOutputStream fos = null;
		File path = new File(Path);
		try {
			if (!path.exists())
				path.mkdirs();
			fos = new FileOutputStream(filename);
			if (null != fos) {
				b.compress(Bitmap.CompressFormat.JPEG, compress_quilty, fos);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A null filename makes MyPictureCallback return RESULT_CANCELED.
			filename = null;
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return filename;
	}

	private final class SurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// Opens the default camera. Any exception in this block, including one from an
				// empty preview-size list at widths[0], ends in the cancel branch below.
				camera = Camera.open();
				camera.setPreviewDisplay(holder);
				camera.setDisplayOrientation(90);
				parameters = camera.getParameters();
				parameters.setPictureFormat(ImageFormat.JPEG);
				parameters.setJpegQuality(100);
				// 获取上面两个的一个最适合的值。

				List<Size> lSizes = parameters.getSupportedPreviewSizes();
				int[] widths = new int[lSizes.size()];
				int[] heights = new int[lSizes.size()];
				boolean sure = false;
				for (int i = 0; i < lSizes.size(); i++) {

					int iHeight = lSizes.get(i).height;
					int iWidth = lSizes.get(i).width;
					// Camera sizes are landscape, so size width is compared with screen height and
					// size height with screen width.
					widths[i] = Math.abs(iWidth - screenHeight);
					heights[i] = Math.abs(iHeight - screenWidth);
					// An exact 1920x1080 entry wins over the closest-size search.
					if (iWidth == 1920 && iHeight == 1080) {
						sure = true;
					}
				}
				int resultW = (widths[0]);
				int resultH = (heights[0]);

				int wLoc = 0;
				int hLoc = 0;

				// The <= keeps the last index with the smallest width gap. With screenHeight 2340
				// and sizes 1280x720 and 2560x1440, the gaps are 1060 and 220, so wLoc is 1 and
				// 2560x1440 is chosen.
				for (int j = 0; j < widths.length; j++) {
					if (widths[j] <= resultW) {
						resultW = widths[j];
						wLoc = j;
					}
				}
				// hLoc feeds only the log line; the chosen size comes wholly from wLoc.
				for (int j = 0; j < heights.length; j++) {
					if (heights[j] < resultH) {
						resultH = heights[j];
						hLoc = j;
					}
				}
				List<Integer> iCapResult = parameters
						.getSupportedPreviewFrameRates();
				if (sure) {
					parameters.setPreviewSize(1920, 1080);
					parameters.setPictureSize(1920, 1080);
				} else {
					Logs.d("camera---", "result="
							+ lSizes.get(wLoc).width + "x"
							+ lSizes.get(hLoc).height);
					parameters.setPreviewSize(lSizes.get(wLoc).width,
							lSizes.get(wLoc).height);
					parameters.setPictureSize(lSizes.get(wLoc).width,
							lSizes.get(wLoc).height);

				}
				// Uses the last entry of the supported frame-rate list.
				parameters.setPreviewFrameRate(iCapResult.get(iCapResult
						.size() - 1));
				camera.setParameters(parameters);
				camera.startPreview();
				// Starts the retry loop in the callback field, which keeps calling autoFocus until
				// one attempt succeeds.
				camera.autoFocus(callback);
			} catch (Exception exception) {
				exception.printStackTrace();
				ToastTools.showShort(
						OpenCellPhotoActivity.this, "摄像头不可用");
				// Same needFinish mapping as onBackPressed, so the caller handles camera failure
				// like a user cancel.
				Intent intent = new Intent();
				// 根据backFlag决定返回事件
				if (backFlag == 0) { // 是否需要finish调用方页面
					intent.putExtra("needFinish", true);
				} else if (backFlag == 1) {
					intent.putExtra("needFinish", false);
				}
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (camera != null) {
				camera.stopPreview();
				// Releasing here lets the camera be reopened when the surface is created again.
				camera.release();
				camera = null;
			}
		}
	}

	private final class MyPictureCallback implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(final byte[] data, Camera camera) {
			try {
				// The handler was created with the activity, so decoding, rotating and writing the
				// file run on the main thread. The inner post runs only after the save has
				// finished.
				handler.post(new Runnable() {
					@Override
					public void run() {
						CURRENT_FILENAME = saveToSDCard(data);
						handler.post(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent();
								intent.putExtra("type", "take");
								intent.putExtra("path", filename);
								intent.putExtra("callback", callbackStr);
								setResult(filename != null ? RESULT_OK : RESULT_CANCELED, intent);
								finish();
							}
						});
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 按角度旋转图片
	 *
	 * @param bm
	 *            原图
	 * @param degree
	 *            旋转角度
	 * @return 旋转后的bitmap，旋转失败时返回原图
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		// 图片旋转后保留原图变量：origin
		Bitmap origin = bm;
		int width = origin.getWidth();
		int height = origin.getHeight();
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap newBM = null;
		try {
			// The final true enables filtering while rotating. On OutOfMemoryError, newBM stays
			// null and the unrotated original is returned.
			newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix,
					true);
		} catch (OutOfMemoryError e) {
		}
		if (null == newBM) {
			newBM = origin;
		}
		// The source is recycled only when a new bitmap replaced it, so callers must not reuse the
		// bitmap they passed in.
		if (origin != newBM) {
			origin.recycle();
		}
		return newBM;
	}

	long lastTime = 0;

	/**
	 * Returns true within 500 ms of the last accepted call without moving lastTime. Calls at 1000,
	 * 1300 and 1600 ms give false, true, false.
	 */
	public boolean isFastClick() {
		long curr = System.currentTimeMillis();
		if (curr - lastTime < 500) {
			return true;
		} else {
			lastTime = curr;
			return false;
		}
	}

	public void startFlash() {
		if (camera != null) {
			parameters = camera.getParameters();
			// Torch mode keeps the LED lit during preview, not just at capture time.
			parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
		}
	}

	public void closeFlash() {
		if (camera != null) {
			parameters = camera.getParameters();
			parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
		}
	}

	public boolean isFlashOn() {
		if (camera == null) {
			return false;
		}
		parameters = camera.getParameters();
		// Any mode other than torch, such as auto, counts as off.
		if (Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
			return true;
		} else if (Parameters.FLASH_MODE_OFF.equals(parameters.getFlashMode())) {
			return false;
		} else {
			return false;
		}
	}

	private Camera.AutoFocusCallback callback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// On success, canceling clears the focus lock. A failed attempt re-arms autoFocus with
			// this callback, repeating until focus succeeds.
			if (success) {
				try {
					camera.cancelAutoFocus();
				} catch (RuntimeException e) {

				}
			} else {
				camera.autoFocus(callback);
			}
		}
	};

	@Override
	public void onAutoFocus(boolean success, Camera camera) {

	}

	protected void focusOnRect(Rect targetFocusRect) { // 参数就是接收到的触摸区域
		if (camera != null) {
			// Re-reads parameters so the flash mode and sizes already set are kept when the focus
			// area is applied.
			Parameters params = camera.getParameters();
			params.setFocusMode(Parameters.FOCUS_MODE_AUTO);

			if (params.getMaxNumFocusAreas() > 0) { // 判断支持的最大焦点个数
				List<Area> focusAreas = new ArrayList<Area>();
				focusAreas.add(new Area(targetFocusRect, 1000)); // 1000是权重，表示优先级,详看Area类的说明
				params.setFocusAreas(focusAreas); // 设置感光区域
			}
			camera.startPreview(); // 预览与对焦代码都是在startPreview方法之后
			camera.cancelAutoFocus(); // 先要取消掉进程中所有的聚焦功能
			camera.setParameters(params); // 一定要记得把相应参数设置给相机！！！
			camera.autoFocus(this); // 一定要有这句！！！这是真正的触发聚焦事件啊！！
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so other listeners still see it.
		if (!isFastClick()) {
			// The visibility check uses the shutter icon as a proxy for the camera screen being
			// active.
			if (camera != null && takePicBtn.getVisibility() == View.VISIBLE) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				focusOnTouch(x, y);
			}
		}
		return false;
	}

	private void focusOnTouch(int x, int y) {
		// Builds a 200 px square around the touch and maps view pixels linearly to -1000..1000. On
		// a 1080x1920 view, a touch at 540,960 gives the rect -186,-105,185,104.
		Rect rect = new Rect(x - 100, y - 100, x + 100, y + 100);
		int left = rect.left * 2000 / surfaceView.getWidth() - 1000;
		int top = rect.top * 2000 / surfaceView.getHeight() - 1000;
		int right = rect.right * 2000 / surfaceView.getWidth() - 1000;
		int bottom = rect.bottom * 2000 / surfaceView.getHeight() - 1000;
		// 如果超出了(-1000,-1000)到(1000, 1000)的范围，则会导致相机崩溃
		left = left < -1000 ? -1000 : left;
		top = top < -1000 ? -1000 : top;
		right = right > 1000 ? 1000 : right;
		bottom = bottom > 1000 ? 1000 : bottom;
		focusOnRect(new Rect(left, top, right, bottom));
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 设置false值，下次可以跳转页面，不阻止
		OpenCellPhotoPlugin.isTaking = false;
		if (camera != null) {
			// The camera is also released in surfaceDestroyed and reopened in surfaceCreated.
			camera.release();
			camera = null;
		}

	}

	@Override
	public void onBackPressed() {

		if (!isClicked) {
			if (camera != null) {
				if (isFlashOn()) {
					closeFlash();
				}
				Intent intent = new Intent();
				// 根据backFlag决定返回事件
				if (backFlag == 0) { // 是否需要finish调用方页面
					intent.putExtra("needFinish", true);
				} else if (backFlag == 1) {
					intent.putExtra("needFinish", false);
				}
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Only a successful pick is forwarded, with type "choose" added to the gallery's own
			// result intent; a canceled pick leaves the camera screen open.
			data.putExtra("type", "choose");
			setResult(RESULT_OK, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
