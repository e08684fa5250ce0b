package com.brinevik.mbank.app.jpush;

import cn.jpush.android.service.JCommonService;

/**
 * @Description: 继承JCommonService的推送服务
 */

public class JpushService extends JCommonService {
}
