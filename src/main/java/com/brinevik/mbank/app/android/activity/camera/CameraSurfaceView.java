/*
 * Wraps a device camera in a drawing surface and manages its life: surfaceCreated opens the
 * default camera, configures it and attaches the preview, surfaceChanged starts preview and
 * autofocus, and surfaceDestroyed stops and releases it. Every other method works on the shared
 * mCamera field and does nothing, or only shows a dialog, while it is null. The hosting screen
 * calls setSame before the surface is created, then drives capture, flash, focus and front/back
 * switching through the public methods. Any failure to open or configure a camera shows a dialog
 * whose cancel closes the top activity.
 */
package com.brinevik.mbank.app.android.activity.camera;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.application.MyApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
	
	private SurfaceHolder mHolder;
	public Camera mCamera;
	/**开启闪光灯状态*/
	private int startStatus =0;
	private Context context;
	/**
	 * 1 means the back camera is active and 0 the front one; changeCreen reads it to pick the
	 * opposite facing and flips it after a switch.
	 */
	private int cameraPosition = 1;
	/**
	 * Only when true does setParameter apply a preview and picture size from the supported list.
	 */
	private boolean isSame = false;
	/**
	 * Time of the last accepted takePicture call; it starts at 0, so the first call always passes
	 * the one-second check.
	 */
	long startTime;

	public CameraSurfaceView(Context context) 
	{
		this(context, null);
	}

	public CameraSurfaceView(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}

	public CameraSurfaceView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		// Registering this view as the callback is what makes the surface events below open and
		// release the camera.
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		this.context = context;
	}
	
	/**
	 * Restarts a stopped preview, for example after a capture; errors are swallowed, so a caller
	 * cannot tell whether preview resumed.
	 */
	public void preview() 
	{
		try
		{
			if(mCamera != null)
			{
				mCamera.startPreview();
			}
		}
		catch(Exception e)
		{			
		}		
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		try
		{
			if(mCamera != null)
			{
				mCamera.startPreview();
				mCamera.autoFocus(mAutoFocusCallback);
			}
		}
		catch(Exception e)
		{			
		}
	}

	/**
	 * The null check means a camera left open is reused rather than opened twice; Camera.open()
	 * returns null when there is no back-facing camera, and the IOException sends that case to the
	 * same dialog as any other failure.
	 */
	public void surfaceCreated(SurfaceHolder holder)
	{
		try
		{
			if(mCamera == null)
			{
				mCamera = Camera.open();
				if (mCamera == null)
					throw new IOException();
				
				// Parameters are applied before the preview display is attached, and preview
				// starts later in surfaceChanged.
				setParameter();
				mCamera.setPreviewDisplay(holder);
			}
		} 
		catch (Exception e) 
		{
			displayFrameworkBugMessageAndExit();	
		}
	}

	/**
	 * Releasing and nulling here lets a later surfaceCreated open a fresh camera when the surface
	 * comes back.
	 */
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if (mCamera != null)
		{
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
	
	public void takePicture(PictureCallback callBack)
	{
		// Calls within 1000 ms of the last accepted call are dropped: an accepted call at t=5000
		// makes calls at 5400 and 5999 return, while one at 6000 goes through.
		long nowTime = System.currentTimeMillis();
		if(nowTime-startTime < 1000){
			return;
		}else{
			startTime = nowTime;
		}
		if(mCamera != null)
		{
			mCamera.takePicture(null, null, callBack);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(mCamera != null)
		{
			// Any touch starts an autofocus pass with no focus area set; the event still goes on
			// to the default handling.
			focus(mAutoFocusCallback);
		}		
		return super.onTouchEvent(event);
	}

	public void openLight() 
	{
		try
		{
			// startStatus toggles between 0 (flash off) and 1 (flash on); autofocus is cancelled
			// before the parameters change and restarted after, and any other value does nothing.
			switch (startStatus)
			{
			case 0:
				if(mCamera != null)
				{
					mCamera.cancelAutoFocus();
					startStatus = 1;
					Parameters parameters = mCamera.getParameters();
					parameters.setFlashMode(Parameters.FLASH_MODE_ON);
					mCamera.setParameters(parameters);
					mCamera.autoFocus(mAutoFocusCallback);
				}
				break;
			case 1:
				if(mCamera != null)
				{
					mCamera.cancelAutoFocus();
					startStatus = 0;
					Parameters parameters = mCamera.getParameters();
					parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
					mCamera.setParameters(parameters);
					mCamera.autoFocus(mAutoFocusCallback);
				}
				break;
			default:
				break;
			}
		} 
		catch (Exception e) 
		{
		}
	}

	private AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback()
	{
		// On successful focus the one-shot preview callback is cleared; a failed focus changes
		// nothing.
		public void onAutoFocus(boolean success, Camera camera)
		{
			if (success)
			{
				if(mCamera != null)
				{
					mCamera.setOneShotPreviewCallback(null);
				}
			}
		}
	};
	
	public void setSame(boolean isSame) {
		this.isSame = isSame;
	}
	
	private void setParameter()
	{	
		mCamera.setDisplayOrientation(0);
		Parameters parameters = mCamera.getParameters();
		parameters.setPictureFormat(PixelFormat.JPEG);
		
		// 根据屏幕的大小设置预览图片大小
		int maxHeight = Math.max(getWidth(), getHeight());
		Size size;
		List<Size> pictureSizes = parameters.getSupportedPreviewSizes();
		int maxSize = pictureSizes.size();
		if (maxHeight > 0){
			for(int i=0;i<maxSize;i+=1){
				size = pictureSizes.get(i);
				// The loop has no break, so the last listed size whose longer side reaches the
				// target wins: with a target of 1280 and sizes 1920x1080, 1280x720, 640x480 in
				// that order, 1280x720 is kept.
				if (maxHeight <= Math.max(size.width, size.height) && isSame){
						parameters.setPreviewSize(size.width, size.height);
						parameters.setPictureSize(size.width, size.height);//设置照片的尺寸
				}
			}
		}
		
		parameters.setZoom(0);
		parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		mCamera.setParameters(parameters);
	}
	
	/**
	 * Scans the cameras in index order and opens the first one facing the other way, then flips
	 * cameraPosition; if no such camera exists, nothing changes.
	 */
	public void changeCreen(){
		if(mCamera != null){
			CameraInfo cameraInfo = new CameraInfo();
			int cameraCount = Camera.getNumberOfCameras();   			//得到摄像头的个数  
		    for(int i = 0; i < cameraCount; i++ ) {   
		    	Camera.getCameraInfo(i, cameraInfo);     //得到每一个摄像头的信息
		    	if(cameraPosition == 1) {
		    		
		    		//现在是后置，变更为前置
		    		if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {  //代表摄像头的方位，目前有定义值两个分别为CAMERA_FACING_FRONT前置和CAMERA_FACING_BACK后置
						try{
							mCamera.stopPreview();//停掉原来摄像头的预览
							mCamera.release();	//释放资源
							mCamera = null;		//取消原来摄像头
							mCamera = Camera.open(i);	//打开当前选中的摄像头
							if (mCamera != null)
							{
								setParameter();
								mCamera.setPreviewDisplay(mHolder);
								mCamera.startPreview();
							}
							else
							{
								displayFrameworkBugMessageAndExit();
							}
				    		// Reached only after the old camera is released, so the position is
				    		// flipped even when the new one failed to configure and the dialog was
				    		// shown.
				    		cameraPosition = 0;
				    		break;
		    				
						}catch(Exception e){
							displayFrameworkBugMessageAndExit();
							break;
						}
		    		}
		    	}else { 
		    		
		    		//现在是前置， 变更为后置
		    		if(cameraInfo.facing==Camera.CameraInfo.CAMERA_FACING_BACK) {  //代表摄像头的方位，CAMERA_FACING_FRONT前置      CAMERA_FACING_BACK后置  
		    			try{
							mCamera.stopPreview();//停掉原来摄像头的预览
							mCamera.release();	//释放资源
							mCamera = null;		//取消原来摄像头
							mCamera = Camera.open(i);	//打开当前选中的摄像头
							if (mCamera != null)
							{
								setParameter();
								mCamera.setPreviewDisplay(mHolder);
								mCamera.startPreview();
							}
							else
							{
								displayFrameworkBugMessageAndExit();
							}
				    		cameraPosition = 1;
				    		break;
		    				
						}catch(Exception e){
							displayFrameworkBugMessageAndExit();
							break;
						} 
		    		}
		    	}
		    }
		}		
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected boolean onFocus(Point point, AutoFocusCallback callback) 
	{
		Parameters parameters;
		
		if(mCamera == null)
		{
			return false;
		}
		
		try
		{
			parameters = mCamera.getParameters();
		}
		catch(Exception e)
		{
			return false;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			if (parameters.getMaxNumFocusAreas() <= 0)
			{
				return focus(callback);
			}

			List<Area> areas = new ArrayList<Area>();
			int left = point.x - 300;
			int top = point.y - 300;
			int right = point.x + 300;
			int bottom = point.y + 300;
			left = left < -1000 ? -1000 : left;
			top = top < -1000 ? -1000 : top;
			right = right > 1000 ? 1000 : right;
			bottom = bottom > 1000 ? 1000 : bottom;
			areas.add(new Area(new Rect(left, top, right, bottom), 100));
			parameters.setFocusAreas(areas);

			try 
			{
				mCamera.setParameters(parameters);
			} 
			catch (Exception e) 
			{
				return false;
			}
		}

		return focus(callback);
	}

	/**
	 * Expects mCamera to be non-null; a null camera throws inside the try and reports false like
	 * any other failure.
	 */
	private boolean focus(AutoFocusCallback callback) 
	{
		try 
		{
			mCamera.autoFocus(callback);
		} 
		catch (Exception e) 
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Only cancelling the dialog (back key or outside touch) closes the top activity; the OK
	 * button has no listener and just dismisses it.
	 */
	private void displayFrameworkBugMessageAndExit() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getResources().getString(R.string.app_name));
		builder.setMessage(getResources().getString(R.string.msg_camera_framework_bug_img));
		builder.setPositiveButton(R.string.button_ok, null);
		builder.setOnCancelListener(new OnCancelListener() 
		{
			public void onCancel(DialogInterface dialog) 
			{
				MyApplication.getInstance().popTopActivity();
			}
		});
		builder.show();
	}
}
