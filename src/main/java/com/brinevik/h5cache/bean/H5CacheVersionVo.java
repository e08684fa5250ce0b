package com.brinevik.h5cache.bean;

import java.util.List;

/**
 * Version of one resource block (a row of the version table), with the block's resource list
 * when it comes from the server.
 */
public class H5CacheVersionVo {

    private int blockId;

    private String version;

    private int status;

    /**
     * The constructor does not set it, so it is null until setListBlockRes is called.
     */
    private List<H5CacheResourceVo> listBlockRes;

    public H5CacheVersionVo(int blockId, String version, int status) {
        this.blockId = blockId;
        this.version = version;
        this.status = status;
    }

    public int getBlockId() {
        return blockId;
    }

    public String getVersion() {
        return version;
    }

    public int getStatus() {
        return status;
    }

    public List<H5CacheResourceVo> getListBlockRes() {
        return listBlockRes;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it show here.
     */
    public void setListBlockRes(List<H5CacheResourceVo> listBlockRes) {
        this.listBlockRes = listBlockRes;
    }
}
