// Stand-in for the MobSDK (ShareSDK core, com.mob), which Maven Central does not serve: it only
// remembers the application context it was initialised with.
package com.mob;

import android.content.Context;

public class MobSDK {

    private static Context context;

    /** Initialises the SDK with the app key/secret of the manifest meta-data (none needed here). */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
