package com.brinevik.http;

import java.io.InputStream;

/**
 * One file part of a multipart upload: the form field name, the file name and its content.
 */
public class FileEntry {

    /**
     * Reports upload progress in bytes; called on the dispatcher thread.
     */
    public interface UploadListener {
        /**
         * Any listener code runs on the OkHttp dispatcher thread, not the main thread.
         */
        void progress(long written, long remaining, long total);
    }

    private final String key;
    private final String name;
    private final InputStream inputStream;
    private final UploadListener uploadListener;

    /**
     * Holds the stream as given; nothing in this class reads or closes it.
     */
    public FileEntry(String key, String name, InputStream inputStream, UploadListener uploadListener) {
        this.key = key;
        this.name = name;
        this.inputStream = inputStream;
        this.uploadListener = uploadListener;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public UploadListener getUploadListener() {
        return uploadListener;
    }
}
