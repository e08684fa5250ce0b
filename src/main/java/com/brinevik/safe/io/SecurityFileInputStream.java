/*
 * Reads a secure file as a plain InputStream by handing every operation to the native yt_safe
 * library, which the class comment says decrypts it. Native open in the constructor returns a
 * handle kept in filePeer, and each read and close passes it back. The closed flag, guarded by
 * closeLock, lets the native close run at most once, including when finalize calls close after an
 * explicit close.
 */
package com.brinevik.safe.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * <pre>
 * 安全文件输入流
 * 将加密中的安全文件转换成明文文件输入流
 * </pre>
 */
public class SecurityFileInputStream extends InputStream {

    private long filePeer = 0;
    private final Object closeLock = new Object();
    private volatile boolean closed = false;
    static {
        System.loadLibrary("yt_safe");
    }

    public SecurityFileInputStream(String path) throws IOException {
        synchronized (SecurityFileInputStream.class) {
            // Held under the class lock so native opens from separate instances do not overlap.
            filePeer = open(path);
        }

    }

    @Override
    public void close() throws IOException {
        synchronized (closeLock) {
            if (closed) {
                return;
            }
            closed = true;
        }
        close(filePeer);
    }

    @Override
    public int read() throws IOException {

        return readByte(filePeer);
    }

    @Override
    public int read(byte[] bytes) throws IOException {

        // The whole array is passed, so a null array throws here before native code is reached.
        return readBytes(filePeer, bytes, 0, bytes.length);
    }

    @Override
    public int read(byte[] bytes, int offset, int count) throws IOException {

        return readBytes(filePeer, bytes, offset, count);
    }

    @Override
    protected void finalize() throws IOException {

        // Closes the stream when the object is collected; an earlier explicit close makes this
        // return at once.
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

    private synchronized native long open(String path) throws FileNotFoundException;

    private native int readByte(long filePeer) throws IOException;

    private native int readBytes(long filePeer, byte[] sourceBytes, int start, int length) throws IOException;

}
