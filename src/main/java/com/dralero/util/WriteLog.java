/*
 * Appends timestamped lines to a log file in a MyLog directory on external storage, creating the
 * directory and the file when they are absent. Once the file reaches 1 MiB it is deleted and
 * started again, so earlier entries are discarded. combineData formats a sender name and a
 * command, writes them through writeData and mirrors them to logcat. Each writeData call opens,
 * flushes and closes its own FileWriter.
 */
package com.dralero.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class WriteLog {

    private static BufferedWriter writer;

    public static void writeData(String data) {
        // 1024 * 1024 = 1,048,576 bytes, checked before writing, so a single entry can take the
        // file past the limit.
        long logFileMaxSize = (long) (1024 * 1024);
        File myDir = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/MyLog");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }

        File logFile = new File(myDir, "driverLog_Dralero.log");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                // If the file cannot be created, the entry is dropped.
                return;
            }
        } else if (logFile.length() >= logFileMaxSize) {
            // start a fresh log once the size limit is reached
            logFile.delete();

            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        FileWriter fw = null;
        try {
            // true opens the file in append mode so entries build up across calls.
            fw = new FileWriter(logFile, true);
            Date getDate = new Date();
            Calendar calendar = Calendar.getInstance();
            // The date string and the millisecond value come from two separate clock reads.
            int mSec = calendar.get(Calendar.MILLISECOND);
            fw.write("[  " + getDate.toLocaleString() + " ms " + mSec + "] ");
            fw.write(data);
            fw.write("\r\n");
            fw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
        	// fw is still null only when the FileWriter constructor threw.
        	if (fw != null) {
        		try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
		}
    }

    public static void combineData(String senderName, String cmd) {
        // Example: combineData("init", "start") logs "[函数名]:init   [start]:".
        String data = "[函数名]:" + senderName + "   " + "[" + cmd + "]:";
        writeData(data);
        Log.i("combineData ", data);
    }

    public static void close() {
        Log.e("LogFile", "close");
        try {
            if (writer != null) {
                writer.close();
            }
            // An IOException from close skips this line, leaving the field set.
            writer = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
