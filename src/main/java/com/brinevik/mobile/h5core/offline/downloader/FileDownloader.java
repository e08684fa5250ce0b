/*
 * Fetches a resource by URL and returns its content as a stream.
 */
package com.brinevik.mobile.h5core.offline.downloader;

import java.io.InputStream;

/**
 * <b>功能描述：</b>文件下载接口<br>
 */
public interface FileDownloader {
	
	public InputStream loadFromServer(String url);
}
