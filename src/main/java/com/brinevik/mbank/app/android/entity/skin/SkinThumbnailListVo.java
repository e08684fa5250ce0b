/*
 * Wraps a list of SkinThumbnailVo entries. setLIST stores the given list itself rather than a
 * copy, and getLIST returns null until the list is set.
 */
package com.brinevik.mbank.app.android.entity.skin;

import com.brinevik.android.entity.YTBaseVo;

import java.util.List;

/**
 * 根据类型获取皮肤列表
 */

public class SkinThumbnailListVo extends YTBaseVo {

    private static final long serialVersionUID = 111111111114L;

    private List<SkinThumbnailVo> LIST;// 皮肤缩略图列表


    public List<SkinThumbnailVo> getLIST() {
        return LIST;
    }

    public void setLIST(List<SkinThumbnailVo> LIST) {
        this.LIST = LIST;
    }
}
