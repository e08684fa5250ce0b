/*
 * Sends one multipart/form-data POST on an AsyncTask worker thread. The Builder collects the URL,
 * string and file fields, cookie and timeouts. doInBackground opens the connection, logs the
 * headers, writes every field as a form part, and passes the response stream to the CallBack given
 * to execute. onPostExecute then calls that callback's onFinally on the main thread. Any exception
 * during the exchange becomes onFail(100, text) on the worker thread.
 */
package com.brinevik.mbank.app.utils;

import android.os.AsyncTask;

import com.brinevik.logs.Logs;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpURLConnectionTask extends AsyncTask<CallBack, Object, String>{

    String TAG = HttpURLConnectionTask.class.getSimpleName();
    private String url;
    private int connectTime;
    private int readTime;
    private String cookie;
    private Map<String,String> stringParams;
    private Map<String,File> fileParams;
    /**
     * This is set in doInBackground and read in onPostExecute. AsyncTask runs the two in that
     * order.
     */
    private CallBack callBack;
    String charset = "UTF-8";
    /**
     * Built once per task. The Content-Type header and every part delimiter must use this same
     * value.
     */
    String boundary = "----------" + System.currentTimeMillis();
    String prefix = "--";
    /**
     * CRLF line ending, as multipart framing requires between headers, blank lines and part
     * bodies.
     */
    String end = "\r\n";


    public interface Result<T> {
        void onSuccess(T t);
        void onSuccess(String string);
        void onSuccess(InputStream inputstream);
        void onFail(int status, String str);
        void onResponse(InputStream inputstream);
        void onFinally();
    }

    /**
     * Tasks are created only through Builder.build(). The maps are taken by reference, so later
     * Builder.param calls also change this task's fields.
     */
    private HttpURLConnectionTask(Builder builder){
        url = builder.url;
        stringParams = builder.stringParams;
        fileParams = builder.fileParams;
        cookie = builder.cookie;
        connectTime = builder.connectTime;
        readTime = builder.readTime;
    }


    @Override
    protected String doInBackground(CallBack... params) {
        // execute must be given at least one CallBack, and only the first is used.
        callBack = params[0];

        String result = null;
        try{
            URL url = new URL(this.url);
            Logs.i(TAG,"url="+this.url);
            HttpURLConnection conn =(HttpURLConnection) url.openConnection();//通过URL 请求连接
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);

            // Chunked mode streams file uploads without first buffering the whole body to work out
            // Content-Length. It must be set before the connection opens.
            if(fileParams!=null&&fileParams.size()>0)
            {
                Logs.i(TAG,"---setChunkedStreamingMode()");
                conn.setChunkedStreamingMode(1024);
            }
            // Timeouts are in milliseconds and default to 10000 from the Builder.
            conn.setReadTimeout(readTime);
            conn.setConnectTimeout(connectTime);
            conn.setRequestProperty("Connection","Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type","multipart/form-data;boundary=" + boundary);
            // Holds "name=value" as built by Builder.cookie.
            conn.setRequestProperty("Cookie", cookie);
            Logs.i(TAG,"---Cookie="+cookie);

            // This must run before sendRequest, because getRequestProperties throws
            // IllegalStateException once the connection is open.
            getRequestHeader(conn);
            sendRequest(conn);
            // The response is fully handled, including the callback's reading of the stream,
            // before disconnect.
            getResponse(conn,params[0]);
            conn.disconnect();
        }catch (Exception e){
            // The exception text becomes the task result. onPostExecute ignores it and still calls
            // onFinally, so onFinally follows both success and failure.
            result = e.toString();
            e.printStackTrace();
            params[0].onFail(100,e.toString());
        }
        return result;
    }
    //请求头
    private String getRequestHeader(HttpURLConnection conn) {
        Map<String, List<String>> headerFields = conn.getRequestProperties();
        Set<String> headerFieldsSet = headerFields.keySet();
        Iterator<String> iterator = headerFieldsSet.iterator();
        StringBuilder sb = new StringBuilder();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = conn.getRequestProperty(key);
            sb.append(key).append(":").append(value).append("\n");
        }
        Logs.i(TAG,"---请求头:\n"+sb.toString());
        return sb.toString();
    }
    private String getResponseHeader(HttpURLConnection conn) {
        StringBuilder sb = new StringBuilder();
        // 从Url连接当中获取HttpHeader并遍历打印
        for (String key : conn.getHeaderFields().keySet()) {
            String value = conn.getHeaderField(key);
            sb.append(key).append(":").append(value).append("\n");
        }
        Logs.i(TAG,"---响应头:\n"+sb.toString());
        return sb.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Logs.i(TAG, "--->onPostExecute():");
        // Runs on the main thread once doInBackground returns, whatever the outcome.
        callBack.onFinally();
    }


    /**
     * 对请求参数进行编码，并存储请求参数
     *
     * @throws Exception
     */
    public void sendRequest(HttpURLConnection conn) throws Exception{
        conn.connect();
        DataOutputStream os2 = new DataOutputStream(conn.getOutputStream());

        if(stringParams!=null&&stringParams.size()>0){
            writeStringParams(os2);
        }
        if(fileParams!=null&&fileParams.size()>0){
            writeFileParams(os2);
        }
        // Writes the closing delimiter "--" + boundary + "--" that ends the multipart body,
        // followed by an extra CRLF.
        os2.writeBytes(prefix + boundary + prefix + end);
        os2.writeBytes(end);
        // The output stream is flushed but not closed. Reading the response in getResponse
        // completes the request.
        os2.flush();
    }
    private void writeStringParams(DataOutputStream os) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Each string field becomes a part made of the delimiter line, Content-Disposition,
        // Content-Type, Content-Transfer-Encoding, a blank line, then the value and CRLF. All
        // parts are written in one go.
        for (Map.Entry<String, String> entry : stringParams.entrySet()) {
            sb.append(prefix);
            sb.append(boundary);
            sb.append(end);
            sb.append("Content-Disposition: form-data; name=\""
                    + entry.getKey() + "\"" + end);
            sb.append("Content-Type: text/plain; charset=" + charset + end);
            sb.append("Content-Transfer-Encoding: 8bit" + end);
            sb.append(end);
            sb.append(entry.getValue());
            sb.append(end);
        }
        os.write(sb.toString().getBytes());
    }
    private void writeFileParams(DataOutputStream os) throws Exception {
        Set<String> keySet = fileParams.keySet();
        for (String key : keySet) {
            File file = fileParams.get(key);
            StringBuilder sb = new StringBuilder();
            sb.append(prefix);
            sb.append(boundary);
            sb.append(end);

            sb.append("Content-Disposition: form-data; name=\"" + key
                    + "\"; filename=\"" + encode(file.getName()) + "\"" + end);
            sb.append("Content-Type: application/octet-stream; charset=" + charset
                    + end);
            sb.append(end);
            os.write(sb.toString().getBytes());
            // The file's bytes follow the part headers, copied in 1024-byte chunks, then a CRLF
            // before the next delimiter.
            write(os, file);
            os.writeBytes(end);
        }
    }
    private void write(DataOutputStream os, File file) throws Exception {
        FileInputStream is = new FileInputStream(file);
        byte[] b = new byte[1024];
        int len = 0;
        while ((len = is.read(b)) != -1) {
            Logs.i(TAG,"---upload.length="+len);
            os.write(b, 0, len);
            os.flush();
        }
        is.close();
    }
    //请求响应
    public String getResponse(HttpURLConnection conn,Result callBack) throws IOException {
        Logs.i(TAG,"---getResponse()");
        // HttpURLConnection throws here for error statuses such as 404 or 500. doInBackground then
        // reports that as onFail(100, ...) without reading any body.
        InputStream is = conn.getInputStream();

        // The status code is only logged, so any status that did not throw above is passed on as a
        // normal response.
        int res = 	conn.getResponseCode();
        Logs.i(TAG, "res = " + res);
        getResponseHeader(conn);
        // CallBack.onResponse reads the stream and closes it itself.
        callBack.onResponse(is);

        is.close();

        return "success";
    }

    //把带中文字段的文字转码成UTF-8
    private String encode(String value) throws Exception{
        return URLEncoder.encode(value, "UTF-8");
    }



    /**
     * Collects the request settings. build() hands its maps to the task by reference.
     */
    public static class Builder{

        String TAG="Builder";
        private String url;
        private boolean isProxy = true;
        /**
         * Default connect and read timeouts of 10 seconds each.
         */
        private int connectTime = 10000;
        private int readTime = 10000;
        private final Map<String,String> stringParams = new HashMap<>();
        private final Map<String,File> fileParams = new HashMap<>();
        private String cookie;

        /**
         * Only String and File values are accepted, and anything else, including null, throws
         * ClassCastException. A repeated key replaces the earlier value of the same kind.
         */
        public Builder param(String key,Object object){
            if(object instanceof  String )
                stringParams.put(key,(String)object);
            else if(object instanceof File){
               fileParams.put(key,(File)object);
            }else
                throw new ClassCastException("参数类型异常！");
            return this;
        }
        //为请求网络添加cookie
        public Builder cookie(String YTSSID,String cookie){
            // The cookie is set only when both arguments are non-null, as "YTSSID=cookie".
            // Otherwise any earlier cookie is kept.
            if(YTSSID!=null &&cookie!=null ){
                this.cookie=YTSSID+"="+cookie;
                Logs.i(TAG,"url="+this.url);
            }

            return this;
        }
        public Builder params(Map<String,Object> params){
            // Each entry goes through param. A bad value throws partway through, after the earlier
            // entries have already been added.
            for(String key:params.keySet()){
                param(key,params.get(key));
            }
            return this;
        }

        public Builder url(String url){
            this.url=url;
            return  this;
        }
        public Builder isProxy(Boolean isProxy){
            this.isProxy = isProxy;
            return this;
        }

        public Builder connectTime(int connectTime){
            this.connectTime=connectTime;
            return this;
        }

        public Builder readTime(int readTime){
            this.readTime=readTime;
            return this;
        }

        /**
         * Each call creates a new task, but every task shares this builder's parameter maps.
         */
        public HttpURLConnectionTask build(){
            return new HttpURLConnectionTask(this);
        }
    }



}
