/*
 * Stores click-stream records as files and sends them in batches to the collection endpoint.
 * postDataUpload hands each record to a thread pool, where storeDataToFile appends it as one line
 * to a file in the save directory. On the next store call, a file that already holds
 * MAX_SAVE_NUMBER_PER_FILE lines is moved to the upload directory and MSG_UPLOAD_DATA is posted to
 * a main-thread handler. If the network is reachable, the handler runs uploadOperate, which turns
 * each pending file into a JSON array and deletes the file only after a "true" status reply.
 * uploadingFiles is shared by uploadOperate and the response callbacks so that a file is never
 * posted twice at once. sendDataUpload posts a single record directly, without using files.
 */
package com.brinevik.analytics.click;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brinevik.analytics.AnalyticsConfig;
import com.brinevik.android.application.YTBaseApplication;
import com.brinevik.http.TextHttpResponseHandler;
import com.brinevik.logs.Logs;
import com.brinevik.mbank.util.security.SafeCloseUtils;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.utils.NetReachableUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Uploader {

    private static final String              TAG           = "Uploader";

    /**
     * The pool creates a thread for each concurrent store call as needed. The writes themselves
     * are serialised by the lock in storeDataToFile.
     */
    private static final Executor            executor      = Executors.newCachedThreadPool();

    // Paths of upload files whose post has not answered yet
    private static final Set<String>         uploadingFiles = Collections.synchronizedSet(new HashSet<String>());

    /**
     * With a limit of 1, each record gets its own file. The first store creates a file and writes
     * one line. The next store finds that file full, moves it for upload and starts a new one, so
     * a record waits in the save directory until another record arrives.
     */
    private static final int                 MAX_SAVE_NUMBER_PER_FILE = 1;                      //单个文件行数最多存多少条报文

    // 数据上传相关
    private static final int                 MSG_UPLOAD_DATA           = 0x10001;               // 上传数据处理消息
    private static final boolean             isDataEncode              = false;                 // 数据是否加密

    private static final String              DataSavePath              = "DataSavePath";
    private static final String              DataUploadPath            = "DataUploadPath";
    /**
     * Both directories sit under the application's internal files directory and are resolved once,
     * when the class loads.
     */
    private static final File                DataSaveDir = new File(YTBaseApplication.getInstance().getFilesDir()
                                                                        + File.separator + DataSavePath);
    private static final File                DataUploadDir = new File(YTBaseApplication.getInstance().getFilesDir()
                                                                        + File.separator + DataUploadPath);

    /**
     * Bound to the main looper, so uploadOperate and its directory listing run on the main thread.
     * When the network is unreachable, the files stay in the upload directory until a later
     * message arrives.
     */
    private Handler                          mHandler                  = new Handler(Looper.getMainLooper()) {
                                                                           @Override
                                                                           public void handleMessage(Message msg) {
                                                                               switch (msg.what) {
                                                                                 case MSG_UPLOAD_DATA:
                                                                                    if (NetReachableUtil.isReachable(YTBaseApplication.getInstance())) {
                                                                                        uploadOperate();
                                                                                    } else {
                                                                                        Logs.d(TAG, "网络未连接暂时不上传");
                                                                                    }                                                                                      
                                                                                   break;
                                                                               }
                                                                           }
                                                                        };


    /**
     * 该方法用来数据上传
     * 
     * @param dataStr >> 上传的数据内容
     * 
     */
    public void sendDataUpload(String dataStr) {
        // Wraps the single record so that the endpoint always receives an array, the same shape
        // that file uploads send.
        String jsonData = getGsonArrayFromString(dataStr);       
        // Nothing is kept for retry: a failed or rejected post is only logged.
        APPRestClient.post(ServiceUrlManager.getCollectAbsUrl(AnalyticsConfig.CLICK_UPLOAD_URL), jsonData, new TextHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String status = jsonObject.optString("status");
                    // Only the exact string "true" counts as success. A missing field gives an
                    // empty string and is logged as a failure.
                    if (status.equals("true")) {
                        Logs.d(TAG, "及时数据上传成功" + responseString);
                    } else {
                        Logs.d(TAG, "及时数据上传失败" + responseString);
                    }
                } catch (JSONException e) {
                    Logs.e(TAG, "及时数据上传失败" + e.getMessage());
                }catch (Exception e) {
                    Logs.e(TAG, "及时数据上传失败" + e.getMessage());
                }
            }
            
            @Override
            public void onFailure(int statusCode, Headers headers, String responseString, Throwable e) {
                Logs.d(TAG, "及时数据上传失败" + responseString);
            }
        }, null);
        
    }

    /**
     * 该方法用来数据保存
     * 
     * @param jsonStr >> 保存的数据内容
     * 
     */
    public void postDataUpload(final String jsonStr) {
        // 任务添加到线程池中进行执行
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the caller's thread, and the caller gets no signal of when, or whether,
                // the write succeeds.
                storeDataToFile(jsonStr);
            }
        });
    }
    
    /**
     * 该方法用来存储数据到内部文件
     * 
     * @param s >> 保存的数据内容
     * 
     */
    private void storeDataToFile(String s) {
       
       // 同步存储数据
       synchronized (Uploader.class) {
            // The class lock is held across listing, moving and appending. This stops two pool
            // threads from choosing the same file with room or creating clashing names.
            try {
                if (!DataSaveDir.exists()) {
                    DataSaveDir.mkdirs();
                }
                if (!DataUploadDir.exists()) {
                    DataUploadDir.mkdirs();
                }
                File dataSave=null;
                File[] files1 = DataSaveDir.listFiles();
                if (files1 != null) {
                    for (File file1 : files1) {                       
                        // The first file with room ends the scan, so files listed after it are
                        // neither checked nor moved in this call.
                        if (getFileLines(file1) < MAX_SAVE_NUMBER_PER_FILE) {
                            dataSave=file1;
                            break;
                        }else if(getFileLines(file1) >= MAX_SAVE_NUMBER_PER_FILE){
                            // 重命名即把文件移动到上传目录
                            file1.renameTo(new File(DataUploadDir, file1.getName()));                           
                            // One message is posted for each moved file, and each message triggers
                            // a full scan of the upload directory. uploadingFiles stops these
                            // repeated scans from posting a file again while its earlier post is
                            // still pending.
                            mHandler.obtainMessage(MSG_UPLOAD_DATA).sendToTarget();
                        }
                    }
                }
                if(dataSave==null){                   
                    // The name has one-second resolution, so a numeric suffix is added while a
                    // file of that name still waits in the upload directory.
                    String currentTimeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());                 
                    String dataSaveName = currentTimeFormat + ".txt";
                    int suffix = 1;
                    // If "<time>.txt" is already waiting, the loop tries "<time>-1.txt", then
                    // "<time>-2.txt", and so on. Only the upload directory is checked for clashes.
                    while (new File(DataUploadDir, dataSaveName).exists()) {
                        dataSaveName = currentTimeFormat + "-" + (suffix++) + ".txt";
                    }
                    dataSave= new File(DataSaveDir, dataSaveName);
                }
                if (!dataSave.exists()) {
                    dataSave.createNewFile();
                }
                // Opened in append mode. formatTxt adds the newline that makes this record exactly
                // one line, and both getFileLines and getGsonArryFromFile depend on that.
                FileOutputStream output = new FileOutputStream(dataSave, true);                        
                output.write(formatTxt(s).toString().getBytes("utf-8"));
                output.close();
                
            } catch (Exception e) {
                Logs.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * 该方法用来处理上传目录中的数据文件上传
     * 
     */
    private void uploadOperate() {
        try {
            // Each listed file is posted in its own request. A file left behind by a failed or
            // rejected post is sent again on the next upload message.
            File[] files = DataUploadDir.listFiles();
            if (files != null) {
                for (final File file : files) {
                    // Files whose post is still pending are not sent again.
                    final String path = file.getAbsolutePath();
                    // add returns false when the path is already pending, so a message that
                    // arrives before the reply skips that file. Every callback path removes the
                    // path again, which lets a later pass retry the file.
                    if (!uploadingFiles.add(path)) {
                        continue;
                    }
                    final String jsonData = getGsonArryFromFile(file);
                    APPRestClient.post(ServiceUrlManager.getCollectAbsUrl(AnalyticsConfig.CLICK_UPLOAD_URL), jsonData, new TextHttpResponseHandler() {
                        
                        @Override
                        public void onSuccess(int statusCode, Headers headers, String responseString) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                String status = jsonObject.optString("status");
                                if (status.equals("true")) {
                                    // The file is deleted only on a "true" status; any other reply
                                    // keeps it for the next pass.
                                    file.delete();
                                    Logs.d(TAG, "数据上传成功" + responseString);
                                } else {
                                    Logs.d(TAG, "数据上传失败" + responseString);
                                }
                            } catch (Exception e) {
                                Logs.e(TAG, "数据上传失败" + e.getMessage());
                            } finally {
                                uploadingFiles.remove(path);
                            }
                        }
                        
                        @Override
                        public void onFailure(int statusCode, Headers headers, String responseString, Throwable e) {
                            uploadingFiles.remove(path);
                            Logs.d(TAG, "数据上传失败" + responseString);
                        }
                    }, null);    
                }
            }
        } catch (Exception e) {
           Logs.e(TAG, e.getMessage());
        }
       
    }

    /**
     * 该方法用来把数据文件转化为json
     * 
     * @param file >> 保存的数据文件
     * 
     */
    private static String getGsonArryFromFile(File file) {
        JSONArray array = new JSONArray();
        FileInputStream inputStream = null ;
        InputStreamReader inputStreamReader = null ;
        BufferedReader reader = null ;
        try {
            inputStream = new FileInputStream(file);           
            inputStreamReader =new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamReader);
                     
            // Read text from the file until there is nothing
            // more to read.
            int i = 0;
            String line;
            while  ((line = reader.readLine()) != null) {               

                try {
                    // put at index i pads the array with JSON nulls. A line that fails to parse
                    // still advances i and leaves null in its slot, so lines good, bad, good give
                    // [{...}, null, {...}].
                    array.put(i, new JSONObject(line));
                } catch (Exception e) {
                     Logs.e(TAG,e.getMessage());
                }
                i++;
            }
        } catch (FileNotFoundException e) {
           Logs.e(TAG,e.getMessage());
        } catch (IOException e) {
           Logs.e(TAG,e.getMessage());
        } catch (Exception e) {
            Logs.e(TAG,e.getMessage());
        } finally {           
            SafeCloseUtils.close(reader);
            SafeCloseUtils.close(inputStreamReader);
            SafeCloseUtils.close(inputStream);
        }            
        // A file that cannot be opened or fully read returns the records gathered so far, or "[]"
        // if there are none.
        return array.toString();    
  
    }
    
    private String getGsonArrayFromString(String jsonStr) {
        JSONArray array = new JSONArray();
        try {
            // Text that is not a JSON object yields "[]", and that empty array is still posted.
            array.put(0, new JSONObject(jsonStr));
        } catch (JSONException e) {
            Logs.e(TAG, e.getMessage());
        } catch (Exception e) {
            Logs.e(TAG, e.getMessage());
        }
        return array.toString();
    }

    /**
     * JSONObject text escapes any line breaks inside values, so the newline added here is the only
     * raw one, which gives one record per line.
     */
    private String formatTxt(String text) {
        StringBuffer str = new StringBuffer();
        str.append(text).append("\n");
        return str.toString();
    }



    private int getFileLines(File file) {
        long fileLength = 0;
        int lines =0 ;
        try {
            fileLength =file.length() ;
            LineNumberReader rf = new LineNumberReader(new FileReader(file));
            
            if (rf != null) {
                /** 指向文件最后 */
                rf.skip(fileLength);
                /** 获取当前行号 */
               
                lines = rf.getLineNumber();
                rf.close();
            }
        } catch (Exception e) {
            Logs.e(TAG, e.getMessage());
        }
        Logs.d(TAG, "文件行数lines="+lines);
        return lines;
    }

}
