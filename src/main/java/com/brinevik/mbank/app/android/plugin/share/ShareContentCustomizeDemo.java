/*
 * Adjusts one-key share parameters per target platform: it is built with a url, content and share
 * type, and when the target platform's name equals Wechat.NAME it writes the stored share type
 * into the share params; other platforms keep their params as they are.
 */
package com.brinevik.mbank.app.android.plugin.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * 简单的设置ShareContentCustomizeCallback接口
 */
public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {
        String url ;
        String content;
        int shareType;

        public ShareContentCustomizeDemo(String url, String content,int shareType) {

            this.url = url;
            this.content = content;
            this.shareType = shareType;
        }

        /**
         * Called per platform before sending; whichever value arrives, 2 from sharePic or 4 from
         * shareWeb, is passed through to setShareType unchanged.
         */
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            if (Wechat.NAME.equals(platform.getName())) {
                if(shareType == 2){
                    paramsToShare.setShareType(shareType);
                }else{
                    paramsToShare.setShareType(shareType);
                }

            }


        }
    }
