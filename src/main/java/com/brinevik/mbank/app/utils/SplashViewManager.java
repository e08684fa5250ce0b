/*
 * Supplies the splash view shown at launch and keeps a cache of the splash media in a "splash"
 * folder under the app's files directory. loadSplashView first starts a cache refresh, then builds
 * a view from whatever file is already cached, so a newly downloaded file only appears on a later
 * launch. The refresh reads the stored "QD" config when ConfigManager reports it current, and
 * otherwise queries the server and stores the reply; either way the first listed file is
 * downloaded on a background thread when its hashed name is not on disk. Picture or video
 * subclasses are picked by file extension and report their end through OnStopListener.
 */
package com.brinevik.mbank.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.brinevik.logs.Logs;
import com.brinevik.mbank.app.R;
import com.brinevik.mbank.app.android.entity.DynamicSplashPageList;
import com.brinevik.mbank.app.android.entity.DynamicSplashPageVo;
import com.brinevik.mbank.app.utils.config.ConfigManager;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.mbank.util.security.Md5Util;
import com.brinevik.mbank.util.security.SafeCloseUtils;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;
import com.brinevik.utils.FileUtil;
import com.brinevik.utils.StringTools;
import com.brinevik.utils.ToastTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 开机动态启动页面管理器
 */
public class SplashViewManager {
	private static final String TAG = SplashViewManager.class
			.getSimpleName();

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile SplashViewManager instance;

	private SplashViewManager() {
	};

	public static SplashViewManager getInstance() {
		if (instance == null) {
			synchronized (SplashViewManager.class) {
				// Second check inside the lock stops two racing threads from each creating an
				// instance.
				if (instance == null) {
					instance = new SplashViewManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 加载动画
	 */
	public BaseSplashView loadSplashView(Context context) {
		// The refresh is asynchronous or skipped, so the view built next always comes from the
		// previous cache.
		requestSplashResource(context);
		return getLastSplashView(context);
	}

	/**
	 * 根据资源创建视图
	 */
	private BaseSplashView createSplashView(Context context, String path) {
		BaseSplashView splashView;
		// Extension after the last dot, lower-cased: "x/a.JPG" gives "jpg"; an empty path gives
		// lastIndexOf -1, substring(0) is "", and the default branch is taken.
		String type = path.substring(path.lastIndexOf(".")+1,path.length()).toLowerCase();
		if (type.equals("png")||type.equals("jpg")) {
			splashView = new PictureSplashView(context);
			splashView.setResousePath(path);
		} else if (type.equals("mp4")||type.equals("3gp")) {
			splashView = new VideoSplashView(context);
			splashView.setResousePath(path);
		} else {
			// Unknown extensions and an empty cache both fall back to the bundled bg_splash
			// drawable.
			splashView = new PictureSplashView(context);
			splashView.setResouseID(R.drawable.bg_splash);
		}
		return splashView;
	}

	/**
	 * 请求动态启动页资源,并将其下载到本地
	 */
	public void requestSplashResource(final Context context) {
		// When the "QD" config needs no update, the stored copy is parsed instead of calling the
		// server.
		if(!ConfigManager.getInstance().isConfigTypeUpdate("QD")){
			DynamicSplashPageList spl = (DynamicSplashPageList) ConfigManager.getInstance()
					.parseConfigContent("QD", DynamicSplashPageList.class);
			List<DynamicSplashPageVo> splashPageList = spl.getDataList();
			if (splashPageList != null && splashPageList.size() > 0) {
				// Only the first entry of the list is ever used.
				String requestUrl = splashPageList.get(0).getFILE_PATH();
				String type = requestUrl.substring(requestUrl.lastIndexOf(".")+1,requestUrl.length()).toLowerCase();
				try {
					// The cached name is the MD5 of the URL plus its extension, so a changed URL
					// yields a new file name and triggers a fresh download.
					String requestName = Md5Util.encode(requestUrl);
					String filePath = requestName +"."+ type;
					String targetPath = getDiskCachePath(context)+filePath;
					if(!StringTools.isEmpty(requestName) && !StringTools.isEmpty( getDiskCachePath(context))){
						File file = new File(targetPath);
						if (!file.exists()) {
							// The folder is cleared before the new download; getLastSplashView
							// takes the first listed file, so one cached file is expected.
							FileUtil.deleteFiles(getDiskCachePath(context));
							downLoadSplashResource(requestUrl, targetPath);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else {
			YTRequestParams params = new YTBaseRequestParams(0);
			params.put("PAGE_TYPE","0");
			params.put("ADAP_FBL", "1");
			// The same random tag goes to both the handler and the post call.
			final String tag = CryptoUtil.genRandomKey();


			APPRestClient.post(ServiceUrlManager.getServiceAbsUrl("common/queryStartPage.do"),params,new APPResponseHandler<DynamicSplashPageList>(DynamicSplashPageList.class, tag){

				@Override
				public void onSuccess(DynamicSplashPageList resbody) {
					// Stores the raw reply as the new "QD" config so later launches can take the
					// offline branch above.
					ConfigManager.getInstance().updateLocalConfig("QD",getResponseString());
					List<DynamicSplashPageVo> splashPageList = resbody.getDataList();
					if (splashPageList != null && splashPageList.size() > 0) {
						String requestUrl = splashPageList.get(0).getFILE_PATH();
						String type = requestUrl.substring(requestUrl.lastIndexOf(".")+1,requestUrl.length()).toLowerCase();
						try {
							String requestName = Md5Util.encode(requestUrl);
							String filePath = requestName +"."+ type;
							String targetPath = getDiskCachePath(context)+filePath;
							if(!StringTools.isEmpty(requestName) && !StringTools.isEmpty( getDiskCachePath(context))){
								File file = new File(targetPath);
								if (!file.exists()) {
									FileUtil.deleteFiles(getDiskCachePath(context));
									downLoadSplashResource(requestUrl, targetPath);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(String errCode, String message) {
					// Failure is only logged; the cached file and config stay as they were.
					Logs.d(TAG,message);
				}
			},tag);

		}

	}


	/**
	 * 从缓存目录读取上次下载的启动页资源并创建视图
	 */
	public BaseSplashView getLastSplashView(Context context) {
		// Stays empty when no file is cached, which createSplashView turns into the bundled
		// drawable.
		String path = "";
		String targetPath = getDiskCachePath(context);
		File file = new File(targetPath);
		if (!file.exists()) {
			// On first run the folder is created and the default splash is returned.
			file.mkdirs();
		} else {
			if (file.isDirectory()) { // 判断是文件还是目录
				File[] files = file.listFiles(); // 获取目录下所有的文件
				if(files != null&&files.length>0){
					// listFiles order is unspecified, so with several files any one may be chosen.
					path = files[0].getAbsolutePath();
				}
			}
		}
		return createSplashView(context, path);
	}

	/**
	 * 获取本地磁盘缓存文件夹路径
	 */
	private String getDiskCachePath(Context context) {
		// The trailing slash lets a file name be appended directly.
		return context.getFilesDir() + "/splash/";
	}

	/**
	 * 下载文件并缓存到磁盘
	 */
	private void downLoadSplashResource(final String urlPath, final String filePath) {
		// Downloads on a plain thread with no callback; a failure leaves no file, and nothing
		// retries until the next check finds the file missing.
		new Thread(new Runnable() {

			@Override
			public void run() {
				InputStream is = null;
				FileOutputStream fos = null;
				boolean done = false;
				try {
					URL url = new URL(urlPath);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// Five-second connect and read timeouts bound how long a stalled download
					// holds the thread.
					conn.setConnectTimeout(5 * 1000);
					conn.setReadTimeout(5 * 1000);
					int code = conn.getResponseCode();
					// Only HTTP 200 writes a file; other codes leave nothing on disk.
					if (code == 200) {
						is = conn.getInputStream();
						fos = new FileOutputStream(filePath);
						int len;
						byte[] buf = new byte[1024 * 4];
						while ((len = is.read(buf)) != -1) {
							fos.write(buf, 0, len);
						}
						fos.flush();
						// Set only after the full copy and flush succeed.
						done = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					SafeCloseUtils.close(is);
					SafeCloseUtils.close(fos);
					// A partly written file is removed so a later launch does not show a truncated
					// resource; if the stream never opened, no file was created.
					if (!done && fos != null) {
						new File(filePath).delete();
					}
				}
			}
		}).start();
	}

	/**
	 * 画面停止接口
	 */
	public interface OnStopListener {
		/**
		 * Fired when the splash finishes: after the fade-in for pictures, after playback completes
		 * for video.
		 */
		public void onStoped();
	}

	/**
	 * 抽象父类View
	 */
	public abstract class BaseSplashView {
		/**
		 * Must be set before start(); if null, the end of the splash goes unreported.
		 */
		protected OnStopListener onStopListener;

		public void setOnStopListener(OnStopListener onStopListener) {
			this.onStopListener = onStopListener;
		}

		/**
		 * Assigned by each subclass constructor before the view is created.
		 */
		protected Context mContext;

		public abstract void setResouseID(int resID);

		public abstract void setResousePath(String path);

		public abstract View getView();

		public abstract void start();

		public abstract void stop();
	}

	/**
	 * 视频启动页
	 */
	class VideoSplashView extends BaseSplashView {
		private VideoView mView;

		public VideoSplashView(Context context) {
			super();
			this.mContext = context;
			mView = new VideoView(mContext);
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// Match-parent size plus all four ALIGN_PARENT rules make the view fill a
			// RelativeLayout parent.
			mView.setLayoutParams(rp);
		}

		@Override
		public void setResousePath(String path) {
			mView.setVideoPath(path);
		}

		@Override
		public View getView() {
			return mView;
		}

		@Override
		public void start() {
			mView.start();
			// On completion a toast is shown first, then the listener is told.
			mView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					ToastTools.showLong(mContext, mContext.getResources().getString(R.string.finish_play));
					if (onStopListener != null) {
						onStopListener.onStoped();
					}
				}
			});
		}

		@Override
		public void setResouseID(int resID) {
			String uri = "android.resource://" + mContext.getPackageName() + "/" + resID;
			mView.setVideoURI(Uri.parse(uri));
		}

		@Override
		public void stop() {
			// Releases the playback.
			mView.stopPlayback();
		}
	}

	/**
	 * 图片启动页
	 */
	@SuppressLint("NewApi")
	class PictureSplashView extends BaseSplashView {
		private ImageView mView;

		public PictureSplashView(Context context) {
			super();
			this.mContext = context;
			mView = new ImageView(mContext);
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mView.setLayoutParams(rp);
		}

		@Override
		public void setResousePath(String path) {
			// decodeFile returns null for a missing or unreadable file, leaving the background
			// empty.
			Bitmap bm = BitmapFactory.decodeFile(path);
			// setBackground exists from API 16; older releases use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mView.setBackground(new BitmapDrawable(mContext.getResources(), bm));
			} else {
				mView.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bm));
			}
		}

		@Override
		public View getView() {
			return mView;
		}

		@Override
		public void start() {
			// Fades from transparent to opaque over 1000 ms; its end is what reports the splash as
			// finished.
			AlphaAnimation aa = new AlphaAnimation(0, 1.0f);
			aa.setDuration(1000);
			aa.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (onStopListener != null) {
						onStopListener.onStoped();
					}
				}
			});
			mView.startAnimation(aa);
		}

		@Override
		public void setResouseID(int resID) {
			// Used by createSplashView for the bundled fallback image.
			mView.setBackgroundResource(resID);
		}

		@Override
		public void stop() {
			// Cancels the running fade-in.
			mView.clearAnimation();
		}
	}
}
