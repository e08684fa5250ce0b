/*
 * Shows an enlarged key as a separate window through WindowManager. show makes the overlay twice
 * the key's width minus 10, scales it to the background image's aspect ratio, aligns its bottom
 * with the key's bottom, draws the key's text onto a new bitmap and adds the image view. dismiss
 * removes the view only while it is attached, and dismissDelayed does so after 150 ms; the window
 * takes neither focus nor touches.
 */
package com.brinevik.android.widget.keyboard.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;

import com.brinevik.android.widget.keyboard.R;
import com.brinevik.android.widget.keyboard.util.ScreenUtils2;

/**
 * 按键放大浮层，其背景图固定，只有文字为动态绘制
 */
public class EnlargePopup
{
	protected Context context = null;
	protected ImageView imageView = null;
	protected LayoutParams layoutParams = null;
	Paint paint = new Paint();
	/**
	 * Decoded once and used only for its width and height to keep the aspect ratio; the ImageView
	 * shows the same drawable as its background.
	 */
	Bitmap bitmap = null;//全局图片
	protected WindowManager windowManager;
	
	public EnlargePopup(Context context)
	{
		this.context = context;
		this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);  
		this.imageView  = new ImageView(context);
		this.imageView.setBackgroundResource(R.drawable.key_qwerty_enlarge);
		this.bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.key_qwerty_enlarge);
	    this.layoutParams = new LayoutParams();
		this.layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		this.layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE	    	// 浮层窗口不获得焦点
		        | LayoutParams.FLAG_NOT_TOUCHABLE;	// 浮层窗口不接收触摸事件
		this.layoutParams.format = PixelFormat.TRANSLUCENT;// 透明色
	}
	
	//动态绘制文字
	private void drawText(String text, Canvas canvas, RectF rect)
	{
		this.paint.setTypeface(null);
		this.paint.setAntiAlias(true);
		this.paint.setShader(null);
		this.paint.setFakeBoldText(true);
		this.paint.setTextSize(this.context.getResources().getDimension(R.dimen.keyboard_enlarge_text_size));
		this.paint.setColor(this.context.getResources().getColor(R.color.keyboard_enlarge_text_color));
		this.paint.setUnderlineText(false);
		
		// The horizontal centre is (left + right) / 2 minus half the text width. The vertical
		// anchor sits 30% of the way down, and adding half the font height then subtracting the
		// descent centres the text on that line; a rect 100 px tall puts the anchor at 30 px.
		float offsetX = rect.left + rect.right;
		double offsetY = rect.top * 0.7 + rect.bottom * 0.3;
		offsetX /= 2.0f;
		offsetX -= this.paint.measureText(text) / 2.0f;
		
		offsetY += (this.paint.getFontMetrics().descent - this.paint.getFontMetrics().ascent) / 2.0f;
		offsetY -= this.paint.getFontMetrics().descent;
		
		canvas.drawText(text, offsetX, (float) offsetY, this.paint);
	}
	
	void dismiss()
	{
		if(imageView.getParent() != null) {
			windowManager.removeViewImmediate(imageView);
		}
	}
	
	void show(Button keyView)
	{
		if (keyView == null)
		{
			return;
		}
		// If the popup is already shown, show returns without moving it, so callers must dismiss
		// before showing another key.
		if(imageView.getParent() != null) {
			return; 
		}
		// A 60 px key gives a 110 px popup shifted 25 px left so both share a centre; a 200x100
		// background then gives a height of 55, plus 10 for the border, so 65.
		int newWidth = keyView.getWidth() * 2 - 10;
		int newHeight = this.bitmap.getHeight() * newWidth / this.bitmap.getWidth();
		//弹出层边框厚度
		int borderWidth = 5;
		
		newHeight += borderWidth * 2;
		
		//控件宽度相对弹出层位置
		int offsetX = (newWidth - keyView.getWidth()) / 2;
		
		int[] keyViewLocation = new int[]{0, 0};
		keyView.getLocationOnScreen(keyViewLocation);
		this.layoutParams.x = keyViewLocation[0] - offsetX;
		this.layoutParams.y = keyViewLocation[1] - ScreenUtils2.getStatusBarHeight(this.context) - newHeight + keyView.getHeight();
		this.layoutParams.width = newWidth;
		this.layoutParams.height = newHeight;
		
		RectF rect = new RectF(0, 0, layoutParams.width, layoutParams.height);
		//动态绘制
		Bitmap drawingBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(drawingBitmap);
		drawText(keyView.getText().toString(), canvas, rect);
		this.imageView.setImageBitmap(drawingBitmap);
		windowManager.addView(this.imageView, layoutParams);
	}
	
	void dismissDelayed()
	{
		// Handler() binds to the calling thread's looper, so this must be called from a thread
		// that has one, such as the UI thread.
		new Handler().postDelayed(new Runnable()
		{
			
			@Override
			public void run()
			{
				dismiss();
			}
		}, 150);
	}

}
