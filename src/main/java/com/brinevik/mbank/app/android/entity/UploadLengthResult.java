/*
 * Holds the uploaded length as the raw contentRange string; callers must parse it themselves.
 */
package com.brinevik.mbank.app.android.entity;

import com.brinevik.android.entity.YTBaseVo;

/**
 * 用于接收查询到的已上传长度
 */
public class UploadLengthResult extends YTBaseVo{
    private String contentRange;

    public String getContentRange() {
        return contentRange;
    }

    public void setContentRange(String contentRange) {
        this.contentRange = contentRange;
    }
}
