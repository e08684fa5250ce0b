/*
 * Streams an assets file through the native yt_safe library, which the class comment says turns it
 * into plain text. The constructor gets a native handle from open and keeps it in filePeer, and
 * each read and the final close pass that handle back to native code. The closed flag lets the
 * native close run at most once, even when finalize repeats it.
 */
package com.brinevik.safe.io;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * <pre>
 * 类路径文件输入流
 * 用于将assets下的文件解密， 获得明文
 * </pre>
 */
public class AssetFileInputStream extends InputStream {

    /**
     * Zero until the constructor's native open returns a handle.
     */
    private long filePeer = 0;
    private final Object closeLock = new Object();
    private volatile boolean closed = false;

    static {
        System.loadLibrary("yt_safe");
    }

    public AssetFileInputStream(Context context, String path) throws IOException {
        // The class lock keeps native opens from different instances from running at the same
        // time.
        synchronized (AssetFileInputStream.class) {
            filePeer = open(context, path);
        }
    }

    @Override
    public int read() throws IOException {

        return readByte(filePeer);
    }

    @Override
    public int read(byte[] sourceBytes) throws IOException {

        return readBytes(filePeer, sourceBytes, 0, sourceBytes.length);
    }

    @Override
    public int read(byte[] sourceBytes, int start, int length) throws IOException {

        return readBytes(filePeer, sourceBytes, start, length);
    }

    @Override
    public void close() throws IOException {

        // The check and the set share one lock, so concurrent closes cannot both reach the native
        // close.
        synchronized (closeLock) {
            if (closed) {
                return;
            }
            closed = true;
        }
        close(filePeer);
    }

    @Override
    protected void finalize() throws IOException {

        try {
            close();
        } finally {
            try {
                super.finalize();
            } catch (Throwable throwable) {
                throw new AssertionError(throwable);
            }
        }
    }

    private synchronized native void close(long filePeer) throws IOException;

    private synchronized native long open(Context context, String path) throws FileNotFoundException;

    private native int readByte(long filePeer) throws IOException;

    private native int readBytes(long filePeer, byte[] sourceBytes, int start, int length) throws IOException;

}
