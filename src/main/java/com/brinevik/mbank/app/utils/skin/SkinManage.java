/*
 * Downloads, checks and unpacks skin archives, and records which skin is active. loadPush restores
 * the saved skin and resource base URL from shared preferences, then asks the server for a forced
 * push skin on a new thread that has its own Looper; customSkinDown does the same for a skin the
 * user picked. Both paths go through downLoadSkinZip, which reuses a cached zip when its MD5
 * matches or downloads it, and then through extractSkinZip, which unpacks it and switches the
 * active folder. After a failure the code falls back to the saved custom skin, or to the default
 * skin unpacked from assets.
 */
package com.brinevik.mbank.app.utils.skin;

import android.app.Activity;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.brinevik.logs.Logs;
import com.brinevik.mbank.app.android.entity.skin.SkinThumbnailVo;
import com.brinevik.mbank.app.android.entity.skin.SkinVo;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.mbank.util.security.Md5Util;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;
import com.brinevik.utils.ZipUtil;
import com.brinevik.utils.download.DownloadManager;
import com.brinevik.utils.sputil.SharedPreferenceUtil;

import java.io.File;
import java.io.IOException;

/**
 * 换肤控制类
 */
public class SkinManage {
	
	/**
	 * One shared instance; the activity passed on the first call is kept, and the activity passed
	 * on any later call is ignored.
	 */
	private static SkinManage shareInstance;

	/**
	 * Shared-preference keys for the saved skin id, skin name and resource base URL.
	 */
	private final String USER_SKIN_ID = "userSkinId";
	private final String USER_SKIN_NAME = "userSkinName";
	private final String USER_SKIN_MENU_PATH = "userSkinMenuPath";
	
	private Activity activity = null;
	
	/**
	 * Result codes passed to LoadPushCallback.onFinishEd.
	 */
	private final int FAILURE_CODE = 0;
	private final int SUCCESS_CODE = 1;
	
	/**
	 * One field serves both download paths, so starting a second download before the first ends
	 * replaces the callback the first one reports to.
	 */
	private LoadPushCallback loadPushCallback;

	private SkinManage(Activity activity) {
		this.activity = activity;
	}

	public static SkinManage sharedPushSkinManage(Activity activity) {
		if (shareInstance == null) {
			shareInstance = new SkinManage(activity);
		}
		return shareInstance;
	}

	public void loadPush(LoadPushCallback pLoadPushCallback) {
		// Restores the saved id and name before the request, so the failure fallbacks can choose
		// the saved custom skin.
		SkinContants.setUserSkinId(SharedPreferenceUtil.getInfoFromShared(this.USER_SKIN_ID,null));
		SkinContants.setUserSkinName(SharedPreferenceUtil.getInfoFromShared(this.USER_SKIN_NAME,null));

		// Only a missing entry selects the fixed default resource URL; a saved value, including an
		// empty string, is used as it is.
		String menuPath = SharedPreferenceUtil.getInfoFromShared(this.USER_SKIN_MENU_PATH,null);
		//默认地址资源地址
		if (menuPath == null) {
			ServiceUrlManager.setResourceBaseUrl("https://resource.example:8091/poc_resource/file");
		}else{
			ServiceUrlManager.setResourceBaseUrl(SharedPreferenceUtil.getInfoFromShared(this.USER_SKIN_MENU_PATH,null));
		}

		loadPushCallback = pLoadPushCallback;
		
		// The request runs off the calling thread, and its result arrives through
		// loadPushCallback.
		new Thread(new GetPushSkinRunnalbe()).start();
		
	}
	
	public void customSkinDown(SkinThumbnailVo skinThumbnailVo, LoadPushCallback pLoadPushCallback){
		loadPushCallback = pLoadPushCallback;
		// Unlike loadPush, this does not reload saved values from shared preferences before
		// starting.
		new Thread(new GetCustomSkinRunnalbe(skinThumbnailVo)).start();
	}
	
	private class GetPushSkinRunnalbe implements Runnable{
		@Override
		public void run() {
			// Looper.prepare gives this worker a message queue before the request starts;
			// Looper.loop then keeps the thread processing messages and returns only if the looper
			// is quit.
			Looper.prepare();
			float density = getWindowDensity();
			getForcedPushSkin(density);
			Looper.loop();
		}

	}
	
	private class GetCustomSkinRunnalbe implements Runnable{
		
		private SkinThumbnailVo skinThumbnailVo = null;
		
		public GetCustomSkinRunnalbe(SkinThumbnailVo skinThumbnailVo) {
			this.skinThumbnailVo = skinThumbnailVo;
		}
		
		@Override
		public void run() {
			Looper.prepare();
			float density = getWindowDensity();
			getCustomSkin(density, skinThumbnailVo);
			Looper.loop();
		}

	}

	/**
	 * 设置默认皮肤
	 */
	public void userDefaultSkin(){
		// The folder name is switched first, then the default skin is unpacked from assets if
		// missing. The saved id and name are then cleared to empty strings and the default URL is
		// saved, so the next loadPush treats no custom skin as chosen.
		SkinContants.setUserSkinFileName(SkinContants.DEFULT_SKIN_FILE_NAME);

		float windowDensity = getWindowDensity();
		userDefultSkin(windowDensity);

		SharedPreferenceUtil.setInfoToShared(USER_SKIN_ID, "");
		SharedPreferenceUtil.setInfoToShared(USER_SKIN_NAME, "");
		SharedPreferenceUtil.setInfoToShared(USER_SKIN_MENU_PATH, "https://resource.example:8091/poc_resource/file");

		SkinContants.setUserSkinId("");
		SkinContants.setUserSkinName("");
	}

	/**
	 * 获取屏幕密度
	 */
	private float getWindowDensity() {
		// Reads the density of the activity's default display, for example 3.0 on a 480 dpi
		// screen.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}
	
	private void getForcedPushSkin(final float densityType) {

		// Below 2.0 gives "1", exactly 2.0 gives "2" and above 2.0 gives "3", so 2.75 gives "3"; a
		// NaN density matches no branch and leaves the value null.
		String ADAP_TYPE = null;
		if (densityType < 2.0f) {
			ADAP_TYPE = "1";
		} else if (densityType == 2.0f) {
			ADAP_TYPE = "2";
		} else if (densityType > 2.0f) {
			ADAP_TYPE = "3";
		}

		YTRequestParams params = new YTBaseRequestParams(0);
		params.put("APP_TYPE", "001");
		params.put("ADAP_TYPE", ADAP_TYPE);

		String loginUrl = ServiceUrlManager
				.getServiceAbsUrl("common/skinForceUpdQuery.do");
		Logs.d("SkinManage", "loginUrl:[" + loginUrl + "]");
		final String randomKey = CryptoUtil.genRandomKey();
		APPResponseHandler<SkinVo> loginResponse = new APPResponseHandler<SkinVo>(
				SkinVo.class, randomKey) {

			@Override
			public void onSuccess(SkinVo skinVo) {
				int downLoadResult = FAILURE_CODE;
				//强制换肤，如果成功
				if (skinVo != null) {
					// Only IS_USED "1" makes the push skin active; any other value still downloads
					// and unpacks it, but extractSkinZip then applies the fallback and returns 0.
					boolean isUsed = "1".equals(skinVo.getIS_USED());
					downLoadResult = downLoadSkinZip(densityType,
							skinVo.getMD5_VALUE(), skinVo.getFILE_PATH(),
							isUsed,
							SkinContants.PUSH_FILE_ZIP_NAME,
							SkinContants.getPushSkinPath(activity),
							skinVo.getSKIN_ID(), null, skinVo.getMENU_ICON_PATH());
				}

				//错误则判断是否有换肤，则切换换肤皮肤，
				else {
					// A null body counts as failure: fall back to the saved custom skin if an id
					// is set, otherwise to the default skin, which is unpacked from assets when
					// its folder is absent.
					downLoadResult = FAILURE_CODE;
					if (SkinContants.getUserSkinId() != null && !"".equals(SkinContants.getUserSkinId())){
						SkinContants.setUserSkinFileName("custom/" +SkinContants.getUserSkinId());
					}else {
						SkinContants.setUserSkinFileName("custom/defult");
						userDefultSkin(densityType);
					}

				}
				if (null != loadPushCallback) {
					loadPushCallback.onFinishEd(downLoadResult);
				}
			}

			@Override
			public void onFailure(String errorCode, String errorMsg) {
				// Same fallback as a null body, and the callback gets FAILURE_CODE.
				Logs.e("SkinManage", "errorCode:["+errorCode+"]   errorMsg:["+errorMsg+"]");
				if (SkinContants.getUserSkinId() != null && !"".equals(SkinContants.getUserSkinId())){
					SkinContants.setUserSkinFileName("custom/" +SkinContants.getUserSkinId());
				}else {
					SkinContants.setUserSkinFileName("custom/defult");
					userDefultSkin(densityType);
				}
				if (null != loadPushCallback) {
					loadPushCallback.onFinishEd(FAILURE_CODE);
				}
			}
		};

		APPRestClient.post(loginUrl, params, loginResponse, randomKey);
	}
	
	/**
	 * Returns 1 only when the zip is present with the expected MD5 and extractSkinZip succeeds
	 * with isUsed true, and 0 otherwise. A cached file is reused only if its MD5 matches;
	 * otherwise DownloadManager fetches the file, and its boolean result decides whether unpacking
	 * runs.
	 */
	private int downLoadSkinZip(float densit, String MD5_VALUE, String FILE_PATH, boolean isUsed , String fileName, String skinZipUnPath, String skinId, String skinName, String menuPath) {

		File skinZipFile = new File(SkinContants.getDownLoadPath(activity) + fileName);

		// 是否存在
		boolean isExistence = skinZipFile != null && skinZipFile.exists()
				&& MD5_VALUE.equals(Md5Util.fileMd5(skinZipFile));

		if (!isExistence) {
			DownloadManager mDownloadManager = DownloadManager
					.newInstance(activity);
			isExistence = mDownloadManager.startLocalToDownload(FILE_PATH,
					SkinContants.getDownLoadPath(activity), fileName, MD5_VALUE);
		}
		// A failed download takes the same fallback as a failed request and returns 0.
		int isSuccess = 0;
		if (isExistence) {
			isSuccess = extractSkinZip(isUsed, SkinContants.getDownLoadPath(activity) + fileName, densit,skinZipUnPath, skinId, skinName, menuPath);
		}else {
			if (SkinContants.getUserSkinId() != null && !"".equals(SkinContants.getUserSkinId())){
				SkinContants.setUserSkinFileName("custom/" +SkinContants.getUserSkinId());
			}else {
				SkinContants.setUserSkinFileName("custom/defult");
				userDefultSkin(densit);
			}
		}
		return isSuccess;
	}

	/**
	 * Unpacks from assets only when the default folder is absent, so this method leaves an
	 * existing default folder as it is.
	 */
	private void userDefultSkin(float density) {
		File userSkinPath = new File(SkinContants.getDefultSkinPath(activity));
		if (!userSkinPath.exists()){
			extractSkinToAssetsZip(density);
		}
	}
	
	private void extractSkinToAssetsZip(float density) {
		// The archive follows density, so a 3.0 screen unpacks the 3x archive into the default
		// skin folder.
		ZipUtil.unzipFromAssets(activity, SkinContants.getUserFileName(density), SkinContants.getDefultSkinPath(activity), true);
	}
	
	/**
	 * Unpacking into the push folder makes the push skin active without saving it. Any other
	 * target is a custom skin, whose id, name and menu path are saved to shared preferences and
	 * SkinContants so that loadPush can restore them. A null zip path returns 0 before any
	 * fallback runs.
	 */
	private int extractSkinZip(boolean isUsed, String skinZipPath, float densit, String skinZipUnPath, String skinId, String skinName, String menuPath) {
		boolean isExtract = false;
		 if (skinZipPath != null) {
			isExtract = ZipUtil.unzip(skinZipPath, skinZipUnPath, true);
		} else {
			return 0;
		}

		if (isUsed && isExtract) {
			if (SkinContants.getPushSkinPath(activity).equals(skinZipUnPath)) {
				SkinContants.setUserSkinFileName(SkinContants.PUSH_SKIN_FILE_NAME);
			}else {
				SkinContants.setUserSkinFileName("custom/" +skinId);
				SharedPreferenceUtil.setInfoToShared(USER_SKIN_ID, skinId);
				SharedPreferenceUtil.setInfoToShared(USER_SKIN_NAME, skinName);
				SharedPreferenceUtil.setInfoToShared(USER_SKIN_MENU_PATH, menuPath);

				SkinContants.setUserSkinId(skinId);
				SkinContants.setUserSkinName(skinName);
			}
			return 1;
		}else {
			// Reached when unpacking failed or isUsed is false.
			if (SkinContants.getUserSkinId() != null && !"".equals(SkinContants.getUserSkinId())){
				SkinContants.setUserSkinFileName("custom/" +SkinContants.getUserSkinId());
			}else {
				SkinContants.setUserSkinFileName("custom/defult");
				userDefultSkin(densit);
			}
		}
		
		return 0;
	}

	
	/**
	 * 自定义皮肤换肤
	 * @param density
	 * @param skinThumbnailVo
	 */
	private void getCustomSkin(final float density, SkinThumbnailVo skinThumbnailVo) {

		// The zip name and the unpack folder both come from the skin id; id abc gives abc.zip and
		// custom/abc.
		String skinId = skinThumbnailVo.getSKIN_ID();
		String zipName = skinId + ".zip";
		String unzipPath = SkinContants.getCustomSkinPath(activity, skinId);
		int downLoadResult = FAILURE_CODE;
		// Both paths must resolve strictly inside their base folders. An id whose ".." or
		// separators lead outside, or an empty id that resolves to the custom folder itself, skips
		// the download and reports FAILURE_CODE.
		if (isWithinDir(SkinContants.getDownLoadPath(activity), SkinContants.getDownLoadPath(activity) + zipName)
				&& isWithinDir(SkinContants.getCustomSkinPath(activity, ""), unzipPath)) {
			downLoadResult = downLoadSkinZip(density,
						skinThumbnailVo.getMD5_VALUE(), skinThumbnailVo.getFILE_PATH(),
						true, zipName,
						unzipPath,
						skinId, skinThumbnailVo.getSKIN_NAME(), skinThumbnailVo.getMENU_ICON_PATH());
		} else {
			Logs.e("SkinManage", "invalid skinId:[" + skinId + "]");
		}

		// On this path the callback runs on the worker thread that started it.
		if (null != loadPushCallback) {
			loadPushCallback.onFinishEd(downLoadResult);
		}
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. The target
	 * must begin with the base plus a separator, which rules out the base itself and siblings such
	 * as base2. An IOException counts as outside.
	 */
	private static boolean isWithinDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public interface LoadPushCallback {
		public void onFinishEd(int result);
	}

}
