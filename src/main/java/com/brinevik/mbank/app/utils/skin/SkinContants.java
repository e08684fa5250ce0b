/*
 * Keeps the current skin choice in static fields shared across the process and builds the file
 * paths used for skins under the app's internal files directory. Downloaded archives go to a
 * download folder, and unpacked skins go to a skin folder split into custom/<id>, custom/defult
 * and the push folder. SkinManage reads and writes this state while it downloads and switches
 * skins.
 */
package com.brinevik.mbank.app.utils.skin;

import android.content.Context;

import com.brinevik.logs.Logs;

public class SkinContants {

	/**
	 * 用户下载皮肤文件夹名称
	 */
	private static String userFileName = "custom/defult"; // 用户皮肤文件

	private static final String DEFULT_FOLDER = "/blue"; //默认的内置皮肤
	/**
	 * Public and not final, so it can be reassigned; it starts equal to DEFULT_FOLDER.
	 */
	public static String USER_FOLDER = DEFULT_FOLDER;
	private static final String VIP_FOLDER = "/vip"; //vip皮肤

	private static final String downLoadPath = "/download/"; //下载下来的皮肤包存放路径
	private static final String extractSkinZipPath = "/skin/"; //下载皮肤包解压的路径
	
	public static String PUSH_FILE_ZIP_NAME = "pushskin.zip";

    public static final String CUSTOM_SKIN_FILE_NAME = "custom/";

    /**
     * Same text as the starting userFileName and as the folder that getDefultSkinPath builds.
     */
    public static final String DEFULT_SKIN_FILE_NAME = CUSTOM_SKIN_FILE_NAME +"defult";

    /**
     * Same text as the folder name that getPushSkinPath appends.
     */
    public static final String PUSH_SKIN_FILE_NAME = "puch";


    /**
     * Asset archives for the built-in default skin, chosen by getUserFileName.
     */
    private static String defultAssetsName2X = "defult_skin_2x.zip";
    private static String defultAssetsName3X = "defult_skin_3x.zip";
	
	private static String userSkinId;
	private static String userSkinName;
	
	private static String getBaseSkinCacheDir(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}
	
	public static String getUserSkinId() {
		return userSkinId;
	}

	
	public static void setUserSkinId(String userSkinId) {
		Logs.d("SkinLog", "setUserSkinId    userSkinId:["+userSkinId+"]");
		SkinContants.userSkinId = userSkinId;
	}

	
	public static String getUserSkinName() {
		return userSkinName;
	}

	
	public static void setUserSkinName(String userSkinName) {
		SkinContants.userSkinName = userSkinName;
	}
	
	/**
	 * Only a density strictly above 2.0 picks the 3x archive: 3.0 gives defult_skin_3x.zip, while
	 * 2.0 and anything lower give the 2x one.
	 */
	public static String getUserFileName(float density) {
        if(2.0f < density) {
            return defultAssetsName3X;
        }
		return defultAssetsName2X;
	}
	
	public static String getUserSkinFileName() {
		return userFileName;
	}
	
	public static void setUserSkinFileName(String userFile) {
		userFileName = userFile;
	}
	
	/**
	 * The result ends with a slash, so callers append a file name directly.
	 */
	public static String getDownLoadPath(Context context) {
		return getBaseSkinCacheDir(context) + downLoadPath;
	}
	
	public static String getExtractSkinZipPath(Context context) {
		// Follows the current userFileName, so the result moves with every setUserSkinFileName
		// call; with the starting value it equals getDefultSkinPath.
		return getBaseSkinCacheDir(context) + extractSkinZipPath + getUserSkinFileName();
	}
	
	public static String getDefultSkinPath(Context context) {
		return getBaseSkinCacheDir(context) + extractSkinZipPath + "custom/" + "defult";
	}
	
	/**
	 * skinId is appended as given, so an empty id yields the custom folder itself, which
	 * SkinManage uses as the base of its containment check.
	 */
	public static String getCustomSkinPath(Context context ,String skinId) {
		return getBaseSkinCacheDir(context) + extractSkinZipPath + "custom/" + skinId;
	}

	public static String getPushSkinPath(Context context) {
		return getBaseSkinCacheDir(context) + extractSkinZipPath + "puch";
	}

	/**
	 * Always returns an empty string, whatever context is passed.
	 */
	public static String getSkinPathByLogin(Context ctx) {
		//默认
		return "";
	}
	


}
