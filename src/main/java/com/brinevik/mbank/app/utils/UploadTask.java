/*
 * Uploads string and file form fields to a URL as one multipart/form-data POST on an AsyncTask
 * worker thread, and can resume file content from a byte offset. A Builder collects the URL,
 * headers, cookie, fields and start offset and hands them to the private constructor, and
 * execute() is given the CallBack. doInBackground opens and configures the HttpURLConnection.
 * sendRequest then writes the text parts, the file parts and the closing boundary, and getResponse
 * passes the reply stream to the callback. Progress goes out per block of up to 1024 bytes through
 * the shared uploadLength counter, and onPostExecute ends with onFinally.
 */
package com.brinevik.mbank.app.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.brinevik.logs.Logs;
import com.brinevik.mbank.app.consts.Constans;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * httpurlconnection支持的文件上传功能，还支持断点续传
 */

public class UploadTask extends AsyncTask<CallBack, Object, String> {

	private String url;
	private Map<String,String> stringParams;
	private Map<String,File> fileParams;
	private String cookie;
	private boolean isProxy;
	private HttpURLConnection connection;
	private CallBack callBack;
	/**
	 * Running byte total passed to onProgress. It starts at the builder's start offset so progress
	 * counts the whole file: with start 4096, a first 1024-byte block reports 5120.
	 */
	private long uploadLength;
	/**
	 * Offset at which every file part starts reading; 0 sends each file whole.
	 */
	private int start;
	private Map<String,String> headers;

	String TAG = "UploadTask";
	String charset = "UTF-8"; // 设置编码
	/**
	 * Part separator built from the creation time in milliseconds. The same value goes into the
	 * Content-Type header and into every delimiter line, so it must not appear inside any part
	 * body.
	 */
	String boundary = "----------"+System.currentTimeMillis();
	/**
	 * A delimiter line is prefix + boundary + end; the final one puts a second prefix before end.
	 */
	String prefix = "--";
	String end = "\r\n";

	private UploadTask(UploadTask.Builder builder){
		url = builder.url;
		stringParams = builder.stringParams;
		fileParams = builder.fileParams;
		cookie = builder.cookie;
		isProxy = builder.isProxy;
		start = builder.start;
		headers = builder.headers;
		uploadLength = start;
	}

	@Override
	protected void onCancelled(String s) {
		// Disconnecting here breaks off a request still running on the worker thread; connection
		// is still null if the task is cancelled before doInBackground opens it.
		super.onCancelled(s);
		if (connection != null) {
			connection.disconnect();
		}
		Log.d("UploadTask" , "onCancelled: ");
	}

	/**
	 * Each Builder creates its own maps, and the task keeps references to those same maps, so
	 * changes made through the Builder after build() still reach the task.
	 */
	public static class Builder {
		String TAG = "Builder";
		private String url;
		private final Map<String,String> stringParams = new HashMap<>();
		private final Map<String,File> fileParams = new HashMap<>();
		private final Map<String,String> headers = new HashMap<>();
		private String cookie;
		/**
		 * Defaults to true; the task only logs this flag.
		 */
		private boolean isProxy = true;
		private int start = 0;

		public Builder header(String name, String value){

			// A repeated name replaces the earlier value, since headers is a HashMap.
			headers.put(name, value);
			return this;
		}

		public Builder headers(Map<String,String> headers){
			for(String key : headers.keySet()){
				String value = headers.get(key);
				header(key,value);
			}
			return this;
		}

		/**
		 * Sorts values by runtime type: a String becomes a text part and a File becomes a file
		 * part. Anything else, null included, throws ClassCastException. A name used for both
		 * kinds ends up in both maps.
		 */
		public Builder param(String name, Object value){
			if( value instanceof String){
				stringParams.put(name,(String)value);
			}
			else if(value instanceof File){
				fileParams.put(name,(File)value);
			}
			else{
				throw new ClassCastException("\u53c2\u6570\u7c7b\u578b\u5f02\u5e38\uff01");
			}
			return this;
		}
		public Builder cookie(String key, String val){
			// Keeps only one key=value pair, and a later call replaces it. A null key or value
			// leaves the earlier cookie in place. The log shows the url set so far, which is null
			// if url() comes later.
			if(key!=null && val!=null) {
				cookie = key + "=" + val;
				Logs.i(TAG, "url=" + url);
			}
			return this;
		}
		public Builder params(Map<String,Object> map){
			for(String key : map.keySet()){
				Object val = map.get(key);
				param(key,val);
			}
			return this;
		}
		public Builder url(String url){
			this.url = url;
			return this;
		}
		public Builder setProxy(boolean isProxy){
			this.isProxy = isProxy;
			return this;
		}
		/**
		 * The offset is an int, so resume points stay below 2^31 bytes, and it applies to every
		 * file in fileParams.
		 */
		public Builder setStart(int start){
			this.start = start;
			return this;
		}
		public UploadTask build(){
			return new UploadTask(this);
		}
	}

	@Override
	protected String doInBackground(CallBack... params) {
			// Only the first CallBack is used. It is stored in the field so that write() and
			// onPostExecute can reach it.
			callBack = params[0];
			// Stays null on success and holds the exception text on failure; this is the value
			// onPostExecute receives.
			String result = null;
		    try {
			Logs.i(TAG, "---isProxy=" + isProxy);
			URL url = new URL(this.url);
			Logs.i(TAG, "url="+this.url);

			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST"); // 默认是GET
			connection.setDoOutput(true); // 允许输入输出流
			connection.setDoInput(true);
			connection.setUseCaches(false); // 不允许使用缓存
			// Chunked mode is turned on only when files are sent, so file bytes stream out in
			// 1024-byte chunks instead of being buffered whole to compute Content-Length.
			// Text-only bodies are buffered.
			if (fileParams != null && fileParams.size() > 0) {
				Logs.i(TAG, "---setChunkedStreamingMode()");
				connection.setChunkedStreamingMode(1024);
			}

			connection.setReadTimeout(10 * 1000);
			connection.setConnectTimeout(10 * 1000);
			// Custom headers are set first, so the Connection, Charset, Content-Type and Cookie
			// values set after them override any header with the same name.
			if (headers != null && headers.size() > 0) {
				Logs.i(TAG, "---setRequestProperty()");
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					connection.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			connection.setRequestProperty("Connection", "Keep-Alive"); // 维持长连接
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			connection.setRequestProperty("Cookie", cookie);
			Logs.i(TAG, "---Cookie set=" + (cookie != null));
			// Must run before getOutputStream() connects, because request properties can no longer
			// be read once the connection is open.
			getRequestHeader(connection);
			// 发送请求参数
			sendRequest(connection);
			// 获取返回结果
			getResponse(connection, params[0]);
			// Reached only after the whole body is written and the reply handed to the callback.
			connection.disconnect();

		} catch (Exception e) {
			// Any failure, including a status of 400 or above that makes getInputStream throw,
			// reaches onFail with code 100 and the exception text. Unless the task was cancelled,
			// onFinally still follows in onPostExecute.
			result = e.toString();
			e.printStackTrace();
			params[0].onFail(100, e.toString());
		}

		return result;
	}

	/**
	 * Builds one key:value line per request property, logs the text and also returns it.
	 */
	private String getRequestHeader(HttpURLConnection connection) {
		Iterator<String> keys = connection.getRequestProperties().keySet().iterator();
		StringBuilder sb = new StringBuilder();
		while (keys.hasNext()) {
			String key = keys.next();
			// 会话凭据不写入日志
			String value = "Cookie".equalsIgnoreCase(key) ? "***" : connection.getRequestProperty(key);
			sb.append(key).append(":").append(value).append("\n");
		}
		Logs.i(TAG, "---\u8bf7\u6c42\u5934:\n" + sb.toString());

		return sb.toString();
	}

	/**
	 * Works like the request-header dump but over the reply fields. getHeaderField gives the last
	 * value of a repeated header, and the status line appears under a null key.
	 */
	private String getResponseHeader(HttpURLConnection connection) {
		StringBuilder sb = new StringBuilder();
		Iterator<String> keys = connection.getHeaderFields().keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			String value = connection.getHeaderField(key);
			sb.append(key).append(":").append(value).append("\n");
		}
		Logs.i(TAG, "---\u54cd\u5e94\u5934:\n" + sb.toString());
		return sb.toString();
	}

	@Override
	protected void onPostExecute(String o) {
		super.onPostExecute(o);
		Logs.i(TAG, "--->onPostExecute():");
		callBack.onFinally();

	}

	public void sendRequest(HttpURLConnection connection)
			throws Exception {
		DataOutputStream dos = new DataOutputStream(connection.getOutputStream());

		// String parameters are written first, then file parameters, then the closing boundary.
		if(stringParams != null && stringParams.size() > 0){
			writeStringParams(dos);
		}
		if(fileParams != null && fileParams.size() > 0){
			writeFileParams(dos);
		}
		// The closing delimiter (--boundary--) is written even when there are no fields, so an
		// empty form is a body with only that line.
		dos.write((prefix + boundary + prefix + end).getBytes());

		dos.flush();

	}


	/**
	 * 写入text到输出流
	 * @param dos
	 * @throws Exception
	 */
	private void writeStringParams(DataOutputStream dos) throws Exception
	{
		// All text parts are built into one string and written with a single call. getBytes() uses
		// the platform default charset, which is UTF-8 on Android and matches the charset named in
		// each part.
		StringBuilder sb = new StringBuilder();
		for(Map.Entry<String,String> entry : stringParams.entrySet()){
			sb.append(prefix).append(boundary).append(end);
			sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\""+end);
			sb.append("Content-Type: text/plain; charset=" + charset +end);
			sb.append("Content-Transfer-Encoding: 8bit"+end);
			sb.append(end);
			sb.append(entry.getValue());
			sb.append(end);
		}

		dos.write(sb.toString().getBytes());
	}



	/**
	 * 写入文件内容到输出流
	 * @param dos
	 * @throws Exception
	 */
	private void writeFileParams(DataOutputStream dos) throws Exception
	{
		// Each file gets its own part header, with the map key as field name and the file's own
		// name as filename. Its bytes and a line end follow, before the next delimiter.
		for(String paramName : fileParams.keySet())
		{
			File file = fileParams.get(paramName);
			StringBuilder sb = new StringBuilder();
			sb.append(prefix).append(boundary).append(end);
			sb.append("Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\"" + file.getName() + "\"" + end);
			sb.append("Content-Type: " + getContentType(file) + end);
			sb.append(end);
			dos.write(sb.toString().getBytes());
			write(dos , file);
			dos.write(end.getBytes());
		}

	}

	private void write(DataOutputStream dos , File file) throws Exception{
		RandomAccessFile ra = new RandomAccessFile(file , "r");
		// Resumes from the builder's start offset. The file part carries only the bytes from here to
		// the end of file.
		ra.seek(start);
		int length = 0;
		byte[] buffer = new byte[1024];

		// The global Constans.UPLOAD_FLAG is checked before each block is sent. When it is false,
		// the loop stops, the part ends with the bytes sent so far, and the closing boundary still
		// follows.
		while((length = ra.read(buffer)) != -1){
			if(!Constans.UPLOAD_FLAG){
				break;
			}

			uploadLength += length;
			Logs.i(TAG , "---upload.length="+uploadLength);
			// onProgress runs on the worker thread, not the main thread.
			callBack.onProgress(uploadLength);
			dos.write(buffer , 0 , length);
			// Flushing each block pushes it out as its own chunk, so progress tracks what has been
			// handed to the connection.
			dos.flush();
		}

		ra.close();
	}

	/**
	 * 获取文件Mime type
	 * @param file
	 * @return
	 * @throws Exception
	 */
	private String getContentType(File file) throws Exception
	{
		// Only the lower-cased file-name suffix is checked: PHOTO.JPG gives image/jpg and
		// report.pdf falls through to application/octet-stream. A null file gives the empty
		// string.
		String contentType = "";
		if(file != null)
		{
			String fileName = file.getName().toLowerCase(Locale.US);
			if(fileName.endsWith(".jpg")){
				contentType = "image/jpg";
			}
			else if(fileName.endsWith(".png")){
				contentType = "image/png";
			}
			else if(fileName.endsWith(".jpeg")){
				contentType = "image/jpeg";
			}
			else if(fileName.endsWith(".gif")){
				contentType = "image/gif";
			}
			else if( fileName.endsWith(".bmp")){
				contentType = "image/bmp";
			}
			else{
				contentType = "application/octet-stream";
			}
		}
		return contentType;
	}


	public String getResponse(HttpURLConnection con , HttpURLConnectionTask.Result callBack)throws IOException{
		Logs.i(TAG,"---getResponse()");

		// getInputStream sends nothing more; it waits for the reply and throws on an error status.
		InputStream is = con.getInputStream();
		int res = con.getResponseCode();
		Logs.i(TAG,"res = "+res);
		getResponseHeader(con);
		// The callback gets the open stream and must read it during onResponse, because the stream
		// is closed right after. The returned "success" is ignored by doInBackground.
		callBack.onResponse(is);
		is.close();
		return "success";
	}

	private String encode(String str) throws Exception{
		return URLEncoder.encode(str, "UTF-8");
	}




}
