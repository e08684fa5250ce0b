/*
 * Serves cached web resources and preloads them on a background thread. Callers queue resources,
 * and startDownload launches a worker that takes the queue head every 100 ms and downloads
 * whatever has neither a final nor a temp file yet, until stopDownload clears the flag.
 * loadResource reads from the disk cache first; if only a temp file exists it waits on
 * waitResourceLoadLock, which the worker holds while saving, then retries. Failing that, it drops
 * the resource from the queue, fetches it from the server, saves it and reloads it through the
 * cache. The queue is guarded by synchronizing on itself.
 */
package com.brinevik.h5cache;

import com.brinevik.h5cache.bean.H5CacheResourceVo;
import com.brinevik.h5cache.downloader.H5ResourceDownloader;
import com.brinevik.h5cache.utils.H5CacheLog;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 缓存下载服务
 * <p>
 * 用于预加载下载包 或者本地磁盘没有的文件
 */
class H5ResourceDownloaderService {

    /**
     * Starts true so the first startDownload launches the worker; volatile so the worker sees
     * stopDownload's write.
     */
    private volatile boolean isStopThread = true;

    private H5ResourceDownloader resDownloader;
    private H5ResourceDiskCache resDiskCache;
    private Lock waitResourceLoadLock = new ReentrantLock();
    private Queue<H5CacheResourceVo> queueDownLoadResource = new LinkedList<>();

    /**
     * Each pass handles at most one resource and then sleeps 100 ms, so ten queued items take at
     * least a second plus download time; an interrupt is only printed and the loop goes on.
     */
    private Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            while (!isStopThread) {
                // 获取下载队列头部资源
                H5CacheResourceVo resourceVo = popHeaderResource();
                if (resourceVo != null) {
                    downloadResource(resourceVo);
                }

                // 延迟100ms 继续检查下载队列
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public H5ResourceDownloaderService(H5ResourceDownloader resDownloader, H5ResourceDiskCache resDiskCache) {
        this.resDownloader = resDownloader;
        this.resDiskCache = resDiskCache;
    }

    /**
     * 开始下载
     */
    public void startDownload() {
        // A repeated call while the worker runs does nothing, so only one worker loops at a time.
        if (isStopThread) {
            isStopThread = false;
            new Thread(downloadRunnable).start();
        }
    }

    /**
     * 停止下载
     */
    public void stopDownload() {
        // Only sets the flag: the worker exits after finishing its current download and sleep, and
        // queued items stay queued.
        isStopThread = true;
    }

    /**
     * 添加预加载链接列表
     *
     * @param resourceList
     */
    public void addResourceInfos(List<H5CacheResourceVo> resourceList) {
        // Holding the queue monitor for the whole list keeps the worker from polling between
        // items; Java monitors are reentrant, so addResource can lock it again.
        synchronized (queueDownLoadResource) {
            for (H5CacheResourceVo resourceVo : resourceList) {
                addResource(resourceVo);
            }
        }
    }

    protected H5CacheResourceVo popHeaderResource() {
        synchronized (queueDownLoadResource) {
            if ((queueDownLoadResource == null) || (queueDownLoadResource.size() == 0)) {
                return null;
            }

            return queueDownLoadResource.poll();
        }
    }

    protected void addResource(H5CacheResourceVo resourceVo) {
        synchronized (queueDownLoadResource) {
            if ((queueDownLoadResource == null)) {
                return;
            }

            queueDownLoadResource.offer(resourceVo);
        }
    }

    protected H5CacheResourceVo removeResource(H5CacheResourceVo resourceVo) {
        return removeResource(resourceVo.getUrl());
    }

    /**
     * Returns null when the queue is empty or no entry has this URL; otherwise the matching entry
     * is removed and returned.
     */
    protected H5CacheResourceVo removeResource(String resourceUrl) {
        H5CacheResourceVo targetResource = null;

        synchronized (queueDownLoadResource) {
            if ((queueDownLoadResource == null) || (queueDownLoadResource.size() == 0)) {
                return null;
            }

            for (H5CacheResourceVo resourceInfo : queueDownLoadResource) {
                if (resourceInfo.getUrl().equals(resourceUrl)) {
                    targetResource = resourceInfo;
                }
            }

            if (targetResource != null) {
                queueDownLoadResource.remove(targetResource);
            }
        }

        return targetResource;
    }

    /**
     * 加载资源
     *
     * @param resourceVo
     * @return
     */
    public InputStream loadResource(H5CacheResourceVo resourceVo) {
        // 尝试从磁盘缓存 读取
        InputStream resDataStream = resDiskCache.loadResourceFromCache(resourceVo);
        // A temp file means a save is under way; blocking on the lock until the worker's
        // saveResource returns, then reading again, avoids a duplicate download.
        if (resDataStream == null && resDiskCache.resourceTempFileExist(resourceVo)) {
            H5CacheLog.d("H5CacheLog", "[intercept] 本地缓存临时文件已经存在，等待完成加载 [%s][%s]", resourceVo.getUrl(), resourceVo.getFileMd5());
            waitResourceLoadLock.lock();
            resDataStream = resDiskCache.loadResourceFromCache(resourceVo);
            waitResourceLoadLock.unlock();
        }

        // 磁盘缓存文件缺失，尝试从服务器获取
        if (resDataStream == null) {
            // Drops any pending preload for this resource, since this call fetches it now.
            removeResource(resourceVo);
            H5CacheLog.d("H5CacheLog", "[intercept] 本地缓存文件不存在，远程加载 [%s][%s]", resourceVo.getUrl(), resourceVo.getFileMd5());
            resDataStream = resDownloader.loadFromServer(resourceVo.getUrl());
            if (resDataStream != null) {
                // 数据流 写入本地磁盘文件
                resDiskCache.saveResource(resourceVo, resDataStream);
                // Reloads from disk because saveResource closed the server stream; the returned
                // stream is then MD5-checked, and mismatching data is deleted and yields null.
                resDataStream = resDiskCache.loadResourceFromCache(resourceVo);
            }
        } else {
            H5CacheLog.d("H5CacheLog", "[intercept] 本地缓存文件已存在，本地加载 [%s][%s]", resourceVo.getUrl(), resourceVo.getFileMd5());
        }

        return resDataStream;
    }

    /**
     * 本地缓存是否存在 不存在则下载
     *
     * @param resourceVo
     */
    private void downloadResource(H5CacheResourceVo resourceVo) {
        // Skips resources that are finished or being written, so a save started by loadResource is
        // not repeated.
        if (resDiskCache.resouceCacheFileExist(resourceVo) ||
                resDiskCache.resourceTempFileExist(resourceVo)) {
            H5CacheLog.e("H5CacheLog", "[preload] 缓存文件已经存在 [%s][%s]", resourceVo.getUrl(), resourceVo.getFileMd5());
            return;
        }

        InputStream inputStream = resDownloader.loadFromServer(resourceVo.getUrl());
        if (inputStream != null) {
            // The download itself happens outside the lock; only the save is locked, which is what
            // loadResource waits on.
            waitResourceLoadLock.lock();
            resDiskCache.saveResource(resourceVo, inputStream);
            waitResourceLoadLock.unlock();

            H5CacheLog.d("H5CacheLog", "[preload] 缓存文件下载成功 [%s][%s]", resourceVo.getUrl(), resourceVo.getFileMd5());
        } else {
            H5CacheLog.e("H5CacheLog", "[preload] 缓存文件下载失败 [%s][%s]", resourceVo.getUrl(), resourceVo.getFileMd5());
        }
    }
}
