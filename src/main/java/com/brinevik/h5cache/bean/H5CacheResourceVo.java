package com.brinevik.h5cache.bean;

/**
 * One cached resource (a row of the resource table): its URL, the MD5 of its content and the
 * version block it belongs to.
 */
public class H5CacheResourceVo {

    private String url;

    /**
     * Kept as given; nothing here checks it against the content.
     */
    private String fileMd5;

    /**
     * blockId of the H5CacheVersionVo this resource belongs to.
     */
    private int inBlockId;

    public H5CacheResourceVo(String url, String fileMd5, int inBlockId) {
        this.url = url;
        this.fileMd5 = fileMd5;
        this.inBlockId = inBlockId;
    }

    public String getUrl() {
        return url;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public int getInBlockId() {
        return inBlockId;
    }
}
