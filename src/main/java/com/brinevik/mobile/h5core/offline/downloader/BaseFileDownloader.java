/*
 * Opens an HTTP connection to the given URL with ten-second connect and read timeouts and returns
 * the response body stream.
 */
package com.brinevik.mobile.h5core.offline.downloader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <b>功能描述：</b>默认文件下载实现<br>
 */
public class BaseFileDownloader implements FileDownloader{

	@Override
	public InputStream loadFromServer(String url) {
		InputStream is = null;

		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			
			int code = conn.getResponseCode();
			// Any status other than 200, or any exception, yields null instead of a stream.
			if (code == 200) {
				is = conn.getInputStream();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return is;
	}

}
