/*
 * Downloads the shared common offline packages for an OfflineEngine and counts how many succeeded
 * or failed. setPackages installs a new list and resets the counters, the failure queue and the
 * first-run flag. The first startDownload after that starts one async RealPackageDownloadTask per
 * package; each later call restarts only the packages queued as failed. Each task's onProcess
 * verifies and then loads its package, and its onSuccess or onFailure callback updates the
 * counters under the manager's monitor. getStatus reads those counters under the same lock to
 * report whether the round is still downloading, finished with failures, or finished.
 */
package com.brinevik.mobile.h5core.offline;

import com.brinevik.mobile.h5core.offline.entity.OfflinePackageVo;
import com.brinevik.mobile.h5core.offline.loader.PackageLoader;
import com.brinevik.mobile.h5core.offline.utils.OfflineLog;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

class CommonPackageMgr {
    /**
     * Handed to every RealPackageDownloadTask created here.
     */
    private final OfflineEngine mEngine;
    // 公共离线包列表
    private List<OfflinePackageVo> mPackages;
    // 下载成功个数
    private int mSuccessNum = 0;
    // 下载失败个数
    private int mFailureNum = 0;
    // 下载失败的离线包队列
    private Queue<OfflinePackageVo> mFailurePackages;

    /**
     * Set by setPackages and cleared by the next startDownload, which then takes the full-download
     * branch; later calls go to the retry branch.
     */
    private volatile boolean isFirstExecute = true;

    public CommonPackageMgr(OfflineEngine engine){
        mEngine = engine;
        mFailurePackages = new LinkedList<OfflinePackageVo>();
    }

    /**
     * Tasks started for an earlier list still hold this manager, so their callbacks report into
     * these same counters and queue.
     */
    public void setPackages(List<OfflinePackageVo> packages){
        mPackages = packages;
        mSuccessNum = 0;
        mFailureNum = 0;
        mFailurePackages.clear();
        isFirstExecute = true;
    }

    /**
     * Returns at once until setPackages has supplied a list. A retry round starts only when
     * getStatus is not 3002, so it waits until every task already started has reported back.
     */
    public void startDownload(){
        if(mPackages==null){
            return;
        }

        if(isFirstExecute){
            isFirstExecute = false;
            for(int i=0;i<mPackages.size();i++){
                final OfflinePackageVo packageInfo = mPackages.get(i);
                // packageInfo is captured so the failure callback can requeue this exact item.
                new RealPackageDownloadTask(mEngine, packageInfo).executeAsyn(new PackageDownloadCallbck() {
                    @Override
                    public boolean onProcess(PackageDownloadTask task, PackageLoader loader) {
                        // Loading happens only when verify returns 1000; onProcess returns false
                        // both for that case and when loadPackage fails.
                        if(loader.verify()!= 1000){
                            OfflineLog.d(OfflineConfig.LOG_TAG, String.format("[common-download] (编号: %s、版本: %s)-公共离线包校验失败 ",
                                    task.packageInfo().getPackNo(), task.packageInfo().getPackVersion()));
                            return false;
                        }

                        if(!loader.loadPackage()){
                            return false;
                        }

                        OfflineLog.d(OfflineConfig.LOG_TAG, String.format("[common-download] (编号: %s、版本: %s)-公共离线包加载成功",
                                task.packageInfo().getPackNo(), task.packageInfo().getPackVersion()));
                        return true;
                    }

                    @Override
                    public void onFailure(PackageDownloadTask task, int errorCode) {
                        // Callbacks may run on other threads, so the counter and queue are changed
                        // under the manager's monitor, the same lock that getStatus holds.
                        synchronized (CommonPackageMgr.this) {
                            mFailureNum++;
                            mFailurePackages.add(packageInfo);
                        }
                    }

                    @Override
                    public void onSuccess(PackageDownloadTask task) {
                        synchronized (CommonPackageMgr.this) {
                            mSuccessNum++;
                        }
                    }
                });
            }
        }else{
            if(getStatus()== 3002){
                return;
            }
            // The count is read once because each pass below lowers it. For example, with 2
            // failures the loop polls both packages and mFailureNum drops to 0; any that fail
            // again raise it back.
            int len = mFailureNum;
            for(int i=0;i<len;i++){
                final OfflinePackageVo packageInfo;
                synchronized (this) {
                    // Taking a package out of both the queue and the count makes getStatus report
                    // 3002 until its retry reports. For example, 3 packages with 1 success and 2
                    // failures give 3004; after one package is polled the sum is 1+1, which is
                    // below 3, so the status is 3002.
                    packageInfo = mFailurePackages.poll();
                    mFailureNum--;
                }
                new RealPackageDownloadTask(mEngine, packageInfo).executeAsyn(new PackageDownloadCallbck() {
                    @Override
                    public boolean onProcess(PackageDownloadTask task, PackageLoader loader) {
                        if(loader.verify()!= 1000){
                            OfflineLog.d(OfflineConfig.LOG_TAG, String.format("[common-download] (编号: %s、版本: %s)-公共离线包校验失败 ",
                                    task.packageInfo().getPackNo(), task.packageInfo().getPackVersion()));
                            return false;
                        }

                        if(!loader.loadPackage()){
                            return false;
                        }

                        OfflineLog.d(OfflineConfig.LOG_TAG, String.format("[common-download] (编号: %s、版本: %s)-公共离线包加载成功",
                                task.packageInfo().getPackNo(), task.packageInfo().getPackVersion()));
                        return true;
                    }

                    @Override
                    public void onFailure(PackageDownloadTask task, int errorCode) {
                        synchronized (CommonPackageMgr.this) {
                            mFailureNum++;
                            mFailurePackages.add(packageInfo);
                        }
                    }

                    @Override
                    public void onSuccess(PackageDownloadTask task) {
                        synchronized (CommonPackageMgr.this) {
                            mSuccessNum++;
                        }
                    }
                });
            }
        }
    }

    /**
     * Compares finished work to the list size. With 4 packages, 2 successes and 1 failure give
     * 3002, 3 and 1 give 3004, and 4 and 0 give 3003. An empty list gives 3003 at once.
     * setPackages must have been called first.
     */
    public synchronized int getStatus(){
        if((mSuccessNum+mFailureNum) < mPackages.size()){
            // 下载中
            return 3002;
        }else if(mSuccessNum<mPackages.size()){
            // 下载完成,失败
            return 3004;
        }else{
            // 下载完成,成功
            return 3003;
        }
    }
}
