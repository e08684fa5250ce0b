// Stand-in for JPush/JCore's cn.jpush.android.service.JCommonService (SDK not served by Maven
// Central): the base of the app's push service; it binds nothing and holds no connection.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
