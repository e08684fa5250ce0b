/*
 * Compares per-block versions stored locally with a newline-separated version file from the
 * server, and fetches resource lists for blocks that differ. check stores the local list and
 * callback, then requests the version file. Each differing block gets its own resource-list
 * request, tracked in downloadFlagMap. When every tracked request has finished, the callback
 * receives either one failure or the full list of changed blocks. Block IDs are line positions:
 * line i of the version file is compared with element i of the local list.
 */
package com.brinevik.h5cache;

import android.text.TextUtils;

import com.brinevik.h5cache.bean.H5CacheResourceVo;
import com.brinevik.h5cache.bean.H5CacheVersionVo;
import com.brinevik.h5cache.utils.H5CacheLog;
import com.brinevik.http.TextHttpResponseHandler;
import com.brinevik.service.http.APPRestClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

/**
 * H5离线本地缓存更新服务
 *
 */
public class H5CacheVersionCheck {

    public static final int ERROR_VERSION_API = 1;

    public static final int ERROR_RESOUCE_API = 2;

    //清空本地缓存
    public static final int RESULT_FLAG_CLEAN = 1;

    //无需更新
    public static final int RESULT_FLAG_NO_UPADATE = 2;

    //服务器端数据与本地数据不一致，需要更新本地缓存
    public static final int RESULT_FLAG_UPDATE = 3;

    /**
     * Indexed by position in versionCompare, not by any stored block ID.
     */
    private List<H5CacheVersionVo> listLocalBlockVersions;

    //H5缓存下载后的后期处理
    private CheckResultCallback checkResultCallback;

    private String downloadBaseUrl;

    private String versionUrl;

    private String resourceUrl;

    /**
     * Maps block index to request state; a round is complete when no entry is still
     * DOWNLOAD_START.
     */
    private Map<Integer, Integer> downloadFlagMap = new HashMap<>();

    private static final int DOWNLOAD_START = 0;

    private static final int DOWNLOAD_SUCCESS = 1;

    private static final int DOWNLOAD_FAILURE = 2;

    //服务器端有更新的版本信息和相关文件资源信息
    private List<H5CacheVersionVo> listNeedUpdateBlockVersion = new ArrayList<>();

    public H5CacheVersionCheck(String versionUrl, String resourceUrl, String downloadBaseUrl) {
        this.versionUrl = versionUrl;
        this.resourceUrl = resourceUrl;
        this.downloadBaseUrl = downloadBaseUrl;
    }

    /**
     * 对本地缓存和服务缓存进行差异化比较
     * @param listLocalBlockVersions db中本地保存的各个块的版本号合集
     */
    public void check(List<H5CacheVersionVo> listLocalBlockVersions,
                      CheckResultCallback checkResultCallback) {
        //本地版本号
        this.listLocalBlockVersions = listLocalBlockVersions;
        //H5缓存下载后的后期处理
        this.checkResultCallback = checkResultCallback;
        // A fresh list each round, so blocks from an earlier round are not reported again.
        listNeedUpdateBlockVersion = new ArrayList<>();
        checkVersion();
    }

    /**
     * 从服务端获取最新的缓存版本号
     */
    private void checkVersion() {
        // Cleared per round, so checkDownloadList counts only this round's requests.
        downloadFlagMap.clear();
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                // An empty version file is treated as an instruction to drop the local cache,
                // reported with a null list.
                if (TextUtils.isEmpty(responseString)) {
                    //如果服务器端版本文件为空，清空本地缓存
                    checkResultCallback.onSuccess(RESULT_FLAG_CLEAN, null);
                } else {
                    // 逐个比较版本 （服务端的版本和本地保存的版本比较）
                    versionCompare(responseString);
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String responseString, Throwable throwable) {
                H5CacheLog.e(H5Const.LOG_TAG, "[version-check] 缓存版本文件请求失败, 失败原因：%s", throwable.getMessage());
                checkResultCallback.onFailure(ERROR_VERSION_API);
            }
        };
        APPRestClient.post(versionUrl, (String) null, handler, null);
    }

    private void versionCompare(String responseString) {
        // Each line is one block's version; for example, "v1\nv2\nv3" gives blocks 0, 1 and 2.
        String[] ss = responseString.split("\n");
        // With nothing stored locally, every server block is fetched.
        if (listLocalBlockVersions.size() == 0) {
            //如果本地版本文件为空，则下载全部的版本
            for (int i = 0; i < ss.length; i++) {
                downloadResourceInfos(i, ss[i]);
                downloadFlagMap.put(i, DOWNLOAD_START);
            }
        } else {
            boolean flag = false;
            for (int i = 0; i < ss.length; ++i) {
                // Example: local versions a, b and server lines a, c, d fetch block 1 (changed)
                // and block 2 (new), and skip block 0.
                if (i <= listLocalBlockVersions.size() - 1) {
                    String version = listLocalBlockVersions.get(i).getVersion();
                    if (!version.equals(ss[i])) {
                        //服务器版本和本地版本不一致时才下载
                        downloadResourceInfos(i, ss[i]);
                        downloadFlagMap.put(i, DOWNLOAD_START);
                        flag = true;
                    }
                } else {//之前没有存储过
                    downloadResourceInfos(i, ss[i]);
                    downloadFlagMap.put(i, DOWNLOAD_START);
                    flag = true;
                }
            }
            // Reported here only when no block was fetched; otherwise the result comes from
            // checkDownloadList once the requests finish. Local entries beyond the server's line
            // count are not examined.
            if (!flag) {//无需更新
                checkResultCallback.onSuccess(RESULT_FLAG_NO_UPADATE, null);
            }
        }
    }

    private void downloadResourceInfos(final int blockId, final String serverVersion) {
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                List<H5CacheResourceVo> resInfos = new ArrayList<>();
                if (!TextUtils.isEmpty(responseString)) {
                    // Each line has the form path=value; lines without exactly one '=' are
                    // skipped, and the path is prefixed with downloadBaseUrl to form the resource
                    // URL.
                    String[] lines = responseString.split("\n");
                    for (int j = 0; j < lines.length; ++j) {
                        String[] arrays2 = lines[j].split("=");
                        if (arrays2 != null && arrays2.length == 2) {
                            H5CacheResourceVo ef = new H5CacheResourceVo(downloadBaseUrl + arrays2[0], arrays2[1], blockId);
                            resInfos.add(ef);
                        }
                    }
                }
                // An empty response still records the block, with an empty resource list and the
                // new server version.
                H5CacheVersionVo entity = new H5CacheVersionVo(blockId, serverVersion, 0);
                entity.setListBlockRes(resInfos);
                listNeedUpdateBlockVersion.add(entity);
                downloadFlagMap.put(blockId, DOWNLOAD_SUCCESS);
                checkDownloadList();
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String responseString, Throwable throwable) {
                H5CacheLog.e(H5Const.LOG_TAG, "[version-check] 资源文件请求失败[blockid=%d], 失败原因：%s", blockId, throwable.getMessage());
                downloadFlagMap.put(blockId, DOWNLOAD_FAILURE);
                checkDownloadList();
            }
        };
        // The block index is substituted into resourceUrl, so a pattern ending like
        // H5Const.H5CACHE_RESOURCE_URL gives R/R.2.conf for block 2.
        APPRestClient.post(String.format(resourceUrl, blockId), (String) null, handler, null);
    }

    /**
     * 检查缓存下载是否完成
     */
    private void checkDownloadList() {
        // Counts finished requests. For example, three tracked blocks with two successes and one
        // failure are complete and report ERROR_RESOUCE_API, while any block still at
        // DOWNLOAD_START makes this return without a callback.
        int downloadSuccessCount = 0;
        int downloadErrorCount = 0;
        Collection<Integer> values = downloadFlagMap.values();
        for (Integer flag : values) {
            if (flag == DOWNLOAD_SUCCESS) {
                downloadSuccessCount++;
            } else if (flag == DOWNLOAD_FAILURE) {
                downloadErrorCount++;
            }
        }
        // Only the response that finishes the last tracked request makes the counts match the map
        // size.
        if ((downloadSuccessCount + downloadErrorCount) == downloadFlagMap.size()) {
            if (downloadErrorCount > 0) {
                //有资源清单请求失败
                checkResultCallback.onFailure(ERROR_RESOUCE_API);
            } else {
                checkResultCallback.onSuccess(RESULT_FLAG_UPDATE, listNeedUpdateBlockVersion);
            }
        }
    }

    /**
     * 检测结果回调
     */
    public static interface CheckResultCallback {

        /**
         * 检测成功
         * @param resultFlag 包括无需更新、需要清除缓存、需要更新
         * @param listNeedUpdate 需要更新的缓存数据列表
         */
        public void onSuccess(int resultFlag, List<H5CacheVersionVo> listNeedUpdate);

        /**
         * 检测过程中出错
         * @param errorFlag
         */
        public void onFailure(int errorFlag);
    }
}
