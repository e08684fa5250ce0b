/*
 * Writes plain bytes into a secure file through the native yt_safe library, which the class
 * comment says does the conversion. The constructor creates any missing parent directories and the
 * file itself, then gets a native handle from open, and every write and the close reuse that
 * handle. The closed flag under closeLock lets the native close run at most once, so finalize
 * after an explicit close does nothing.
 */
package com.brinevik.safe.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * <pre>
 * 安全文件输出流
 * 将明文内容转化成安全文件
 * </pre>
 */
public class SecurityFileOutputStream extends OutputStream {

    private long filePeer = 0;
    private final Object closeLock = new Object();
    private volatile boolean closed = false;

    static {
        System.loadLibrary("yt_safe");
    }


    public SecurityFileOutputStream(String path) throws IOException {

        // The class lock also covers the directory and file creation, so two instances constructed
        // at once run these steps one after the other.
        synchronized (SecurityFileOutputStream.class) {
            File file = new File(path);
            // getParentFile is null for a bare file name, and then no directories are made; the
            // result of mkdirs is not checked.
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            // The file is created empty before the native open, so open is handed a path that
            // exists.
            if (!file.exists()) {
                file.createNewFile();
            }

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
    public void write(int b) throws IOException {
        writeByte(filePeer, b);
    }

    @Override
    public void write(byte[] b) throws IOException {
        writeBytes(filePeer, b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        writeBytes(filePeer, b, off, len);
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

    private synchronized native long open(String path) throws FileNotFoundException;

    private native void writeByte(long filePeer, int b) throws IOException;

    private native void writeBytes(long filePeer, byte[] b, int off, int len) throws IOException;

}
