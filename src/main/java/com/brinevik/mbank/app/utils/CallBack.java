/*
 * Base response handler for HttpURLConnectionTask. The constructor captures the subclass's type
 * argument T, and onResponse reads the body in one of three ways. For File it streams the bytes to
 * write(). For no type or String it hands over the raw text. For any other type it parses a
 * STATUS/MSG/RESULT JSON envelope and maps it to T with Gson. The hooks defined here are empty,
 * while onFail, onFinally and onSuccess(InputStream) are left to subclasses. Every hook here fires
 * on the task's worker thread.
 */
package com.brinevik.mbank.app.utils;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.$Gson$Types;
import com.brinevik.logs.Logs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class CallBack<T> implements HttpURLConnectionTask.Result<T>{
    /**
     * T 相当于 Resonse
     */
    static String TAG = CallBack.class.getSimpleName();

    /**
     * This is null when the subclass gives no type argument. readInputStream then treats the body
     * as plain text.
     */
    public Type mType;

    public CallBack() {
        // getClass() is the runtime subclass, so T can only be recovered from a subclass that
        // names a concrete type, e.g. new CallBack<User>(){}.
        mType = getSuperclassTypeParameter(getClass());
    }
    //得到father的type,为后面的 Gson解析  T(RESP)
    private Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        // A raw subclass has a plain Class as its generic superclass, so there is no type argument
        // to read.
        if (superclass instanceof Class) {
            return null;
        }
        // Only the immediate superclass is inspected, and its first type argument is taken as T.
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }
   //读取InputStream 数据流 对返回的数据 反序列化
    String readInputStream(InputStream inputStream){
        Logs.i(TAG,"---readInputStream()");

        try {
            byte[] b = new byte[1024];
            //如果下载文件
            if(mType==File.class){
                // Each chunk is passed with its real length, because the last read can fill only
                // part of the 1024-byte buffer.
                while (true) {
                    int len = inputStream.read(b);
                    if (len == -1)
                        break;
                    write(b, len);
                }
                // The download branch calls no onSuccess, so a caller learns it has finished only
                // through onFinally.
                return "success";
            }

            StringBuilder sb = new StringBuilder();
            // The stream is decoded with the platform default charset. readLine strips line
            // breaks, so a multi-line body is joined into one line.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream),1024);
            String line;
            while ((line = reader.readLine())!=null){
                sb.append(line);
            }

            Logs.i(TAG,"---result="+sb);
            if (mType != null && mType != String.class){
                    parseString(sb.toString());
                }else{
                    onSuccess(sb.toString());
                }
            reader.close();
            return "success";

        }catch (IOException e){
            e.printStackTrace();
            onError(HttpResult.ERROR_CODE_GSON_PARSE,e.toString());
            return e.getMessage();
        }finally {
            try {
                inputStream.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }

    //对返回的请求结果 反序列化
    void parseString(String result) {
        Gson gson;
        // On API 23 and above, final, transient and static fields are skipped during mapping.
        // Older versions use a default Gson, which skips transient and static fields but not final
        // ones.
        if (Build.VERSION.SDK_INT >= 23) {
           //在Android 6.0 (API 23) 之后
            gson = new GsonBuilder().excludeFieldsWithModifiers(
                    Modifier.FINAL,
                    Modifier.TRANSIENT,
                    Modifier.STATIC).create();
        }else
            gson = new Gson();

        try {
            HttpResult httpResult = new HttpResult();
            JsonParser parser = new JsonParser();
            // A body that is not a JSON object throws here. The catch below then reports it as
            // onError -777 with "对象解析失败".
            JsonObject obj = parser.parse(result).getAsJsonObject();
            if (obj.equals("")||result.equals("")){
                Logs.i(TAG, "---error1=" + HttpResult.ERROR_CODE_JSON_PARSE);
                onError(HttpResult.ERROR_CODE_JSON_PARSE, "异常错误请联系管理员");
                return;
            }
            if(obj.has(HttpResult.Key_Code)){
                Logs.i(TAG, "---Key_Code");
                JsonElement status =obj.get(HttpResult.Key_Code);
                // A STATUS value that is not numeric throws and ends in the same onError -777.
                httpResult.status = status.getAsInt();
                Logs.i(TAG, "" + status.getAsInt());
            }
            if(obj.has(HttpResult.Key_Message)){
                Logs.i(TAG, "---Key_Message");
                JsonElement msg =obj.get(HttpResult.Key_Message);
                // A JSON null MSG becomes "" rather than null, so the first success branch still
                // counts it as present.
                if(msg.isJsonNull())
                    httpResult.msg = "";
                else
                    httpResult.msg =msg.getAsString();
            }
            if(obj.has(HttpResult.Key_Result)){
                Logs.i(TAG, "---Key_Result");
                JsonElement object = obj.get(HttpResult.Key_Result);
                // A JSON null RESULT becomes "". That skips the first branch and passes "" to
                // Gson, which yields null, so {"STATUS":1,"MSG":"ok","RESULT":null} calls
                // onSuccess(null). A RESULT that is an object or array makes getAsString throw.
                if(object.isJsonNull()){
                    httpResult.result = "";
                }
                else
                    httpResult.result =object.getAsString();
            }
            // With STATUS 1, a MSG present and no RESULT key, the whole object is mapped to T.
            // Otherwise a non-success STATUS calls onFail, and else a RESULT string is parsed
            // again as JSON into T. Any other case calls no callback.
            if(httpResult.status==HttpResult.CODE_SUCCESS&&httpResult.msg!=null&& httpResult.result ==null){
                T t=gson.fromJson(obj,mType);
                Logs.i(TAG, "---result=" + t.toString());
                onSuccess((T) t);
            }else if(obj.has(HttpResult.Key_Code)&&httpResult.status!=HttpResult.CODE_SUCCESS){
                // For example, STATUS 0 gives onFail(0, msg), where msg stays null if MSG was
                // absent.
                onFail(httpResult.status,httpResult.msg);
            }else if(httpResult.result!=null&&httpResult.result instanceof String){
                // For example, {"STATUS":1,"RESULT":"{\"a\":1}"} has no MSG, so it skips the first
                // branch. RESULT is then parsed a second time as JSON into T.
                T t=gson.fromJson(httpResult.result,mType);
                Logs.i(TAG, "---result=" + t);
                onSuccess((T) t);
            }else if(httpResult.status!=HttpResult.CODE_SUCCESS){
                // This is reached only when STATUS is missing and there is no RESULT, so it gives
                // onFail(-9999, msg) from the default status.
                onFail(httpResult.status,httpResult.msg);
            }
        }catch (Exception e) {
            // Exceptions thrown by a subclass's onSuccess or onFail inside the try also land here
            // as onError -777.
            onError(HttpResult.ERROR_CODE_JSON_PARSE, getErrorMsg(HttpResult.ERROR_CODE_JSON_PARSE));
        }

    }
    @Override
    public void onResponse(InputStream inputStream) {
        Logs.i(TAG,"---onResponse()");
        readInputStream(inputStream);

    }

    @Override
    public void onSuccess(String result) {

    }

    @Override
    public void onSuccess(T result) {

    }


    public void onProgress(long progress) {

    }


    public void onError(int errorCode, String errorMessage) {
    }

    //错误提示信息
    private String getErrorMsg(int code) {
        String msg = "";
        switch (code) {
            //网络连接失败，请稍后重试
            case HttpResult.ERROR_CODE_NET:
                msg = "网络连接失败，请稍后重试";
                break;
            case HttpResult.ERROR_CODE_FROM_JSON_TO_OBJECT:
                msg = "对象转换失败";
                break;
            case HttpResult.ERROR_CODE_JSON_PARSE:
                msg = "对象解析失败";
                break;
            default:
                msg = "未知错误";
                break;
        }
        return msg;
    }

    /**
     * Receives each downloaded chunk when T is File. The same buffer is reused for the next read,
     * so an override must consume or copy the bytes before returning.
     */
    public void write(byte[] b,int length){}



}
