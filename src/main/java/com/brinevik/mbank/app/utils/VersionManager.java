/*
 * Checks the server for a newer app version and reports the outcome to a VersionCheckListener as
 * one of the UPDATE_TYPE codes. A double-checked, volatile singleton keeps the last activity,
 * listener and VersionInfoVo between calls, so a later versionCheck can reuse the cached reply
 * instead of asking again. versionUpdate posts the app type, the installed version and a sign
 * number, caches the reply and lets update() map it to a code. The dialog helpers build optional
 * or forced update prompts, and their confirm button opens the reply's download URL.
 */
package com.brinevik.mbank.app.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.brinevik.android.dialog.CommentPointDialog;
import com.brinevik.mbank.app.android.entity.VersionInfoVo;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPResponseHandler;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.service.param.YTBaseRequestParams;
import com.brinevik.service.param.YTRequestParams;
import com.brinevik.utils.AndroidUtil;
import com.brinevik.utils.StringTools;

/**
 * 版本管理 检测并更新
 */

public class VersionManager {

    /**
     * -1 means the check itself failed. 0, 1 and 2 match the server's IS_NEED_UPD strings "0", "1"
     * and "2" as update() maps them.
     */
    public static final int UPDATE_TYPE_FAILURE = -1;
    public static final int UPDATE_TYPE_NO = 0;
    public static final int UPDATE_TYPE_OPT = 1;
    public static final int UPDATE_TYPE_FORCED = 2;


    /**
     * Replaced on every versionCheck; the dialogs and downloadFromUrl use the activity passed most
     * recently.
     */
    private Activity activity;
    private VersionCheckListener versionCheckListener;
    /**
     * Last successful server reply, kept for the life of the singleton. A failed check leaves the
     * previous reply in place.
     */
    private VersionInfoVo versionInfo;
    /**
     * volatile, so that a thread skipping the lock in getInstance sees a fully built instance.
     */
    private static volatile VersionManager instance;

    public static VersionManager getInstance() {
        if (instance == null) {
            synchronized (VersionManager.class) {
                if (instance == null) {
                    instance = new VersionManager();
                }
            }
        }
        return instance;
    }

    private VersionManager() {}

    /**
     * With isNeedVersoinInfo true and a cached reply, the listener is answered without a request;
     * otherwise the server is asked. The first call after start always goes to the network,
     * because versionInfo begins as null.
     */
    public void versionCheck(Activity activity, VersionCheckListener versionCheckListener, boolean isNeedVersoinInfo) {
        this.activity = activity;
        this.versionCheckListener = versionCheckListener;
        if (isNeedVersoinInfo && this.versionInfo != null) {
            update();
        } else {
            versionUpdate();
        }
    }

    private void versionUpdate() {
        YTRequestParams params = new YTBaseRequestParams(0);
        params.put("APP_TYPE", "001");
        params.put("APP_VER_NO", AndroidUtil.getAppVersion(activity));
        params.put("SIGN_NO", "01");
        String tdesKey = CryptoUtil.genRandomKey();
        APPRestClient.appUpdate(ServiceUrlManager.getServiceAbsUrl("common/appVersion.do"), params, new APPResponseHandler<VersionInfoVo>(VersionInfoVo.class, tdesKey) {
            @Override
            public void onSuccess(VersionInfoVo responseVo) {
                // Cached before update() reads it, so this result and later cached checks share
                // the same object.
                VersionManager.this.versionInfo = responseVo;
                update();
            }

            @Override
            public void onFailure(String rspCd, String rspMsg) {
                if (versionCheckListener != null) {
                    // The listener gets UPDATE_TYPE_FAILURE and no version, together with the
                    // previous cached reply, which is null if no check has succeeded yet.
                    versionCheckListener.onResult(UPDATE_TYPE_FAILURE, null, versionInfo);
                }
            }
        }, tdesKey);
    }

    public void update() {
        // Requires versionInfo to be set. Only "0", "1" and "2" reach the listener; any other
        // value, null included, produces no callback at all.
        String updateType = versionInfo.getIS_NEED_UPD();
        if ("1".equals(updateType)) {
            if (this.versionCheckListener != null) {
                versionCheckListener.onResult(UPDATE_TYPE_OPT, versionInfo.getAPP_VER_NO(), versionInfo);
            }
        } else if ("2".equals(updateType)) {
            if (versionCheckListener != null) {
                versionCheckListener.onResult(UPDATE_TYPE_FORCED, versionInfo.getAPP_VER_NO(), versionInfo);
            }
        } else if ("0".equals(updateType)) {
            if (versionCheckListener != null) {
                versionCheckListener.onResult(UPDATE_TYPE_NO, versionInfo.getAPP_VER_NO(), versionInfo);
            }
        }
    }

    /**
     * Optional prompt with confirm and cancel buttons. Both buttons dismiss it and tell the
     * listener whether the user agreed.
     */
    private void showOptDialog() {
        CommentPointDialog.Builder builder = new CommentPointDialog.Builder(activity);
        builder.setTitle("\u662f\u5426\u4e0b\u8f7d\u6700\u65b0\u7248\u5ba2\u6237\u7aef\uff1f");
        builder.setContent(versionInfo.getAPP_VER_DESC());
        builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                downloadFromUrl(versionInfo.getAPP_VER_URL());
                if (versionCheckListener != null) {
                    versionCheckListener.onClick(UPDATE_TYPE_OPT, true);
                }
            }
        });
        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (versionCheckListener != null) {
                    versionCheckListener.onClick(UPDATE_TYPE_OPT, false);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Forced prompt: only a confirm button, which starts the download and reports
     * onClick(UPDATE_TYPE_FORCED, true).
     */
    private void showForceDialog() {
        CommentPointDialog.Builder builder = new CommentPointDialog.Builder(activity);
        builder.setTitle("\u4e0b\u8f7d\u6700\u65b0\u7248\u5ba2\u6237\u7aef\uff1f");
        builder.setContent(versionInfo.getAPP_VER_DESC());
        builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                downloadFromUrl(versionInfo.getAPP_VER_URL());
                if (versionCheckListener != null) {
                    versionCheckListener.onClick(UPDATE_TYPE_FORCED, true);
                }
            }
        });
        builder.create().show();
    }

    private void downloadFromUrl(String url) {
        // When StringTools.isEmpty reports the URL empty, nothing happens; otherwise ACTION_VIEW
        // hands the URL to an app that can open it.
        if (StringTools.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * onResult carries the type code, the server's version number (null on failure) and the cached
     * reply; onClick reports a dialog button press, with true for confirm.
     */
    public interface VersionCheckListener {
        void onResult(int type, String version, VersionInfoVo versionInfo);

        void onClick(int type,boolean isConfirm);
    }

}
