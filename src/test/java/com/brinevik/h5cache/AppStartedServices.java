package com.brinevik.h5cache;

import com.brinevik.mobile.h5core.offline.OfflineService;
import com.brinevik.mobile.h5core.offline.check.ICheckService;

import java.lang.reflect.Field;

/**
 * MyApplication starts the H5 cache and the offline service on the server address the code
 * names, before a test can point them at the stand-in. A test stops both before the main looper
 * runs their first check and forgets them, so it can start its own on the stand-in.
 */
public final class AppStartedServices {

    private AppStartedServices() {
    }

    public static void stopAndForget() throws Exception {
        // The cache: its first check is posted later from the start thread, so it also loses its
        // version checker (a check without one does nothing).
        Field instance = field(H5CacheService.class, "instance");
        H5CacheService cache = (H5CacheService) instance.get(null);
        if (cache != null) {
            H5CacheEngine engine = (H5CacheEngine) field(H5CacheService.class, "engine").get(cache);
            engine.stopService();
            field(H5CacheEngine.class, "versionCheck").set(engine, null);
            instance.set(null, null);
        }
        // The offline service: its first poll is already posted; stop drops it.
        ICheckService check = (ICheckService) field(OfflineService.class, "gCheckService").get(null);
        if (check != null) {
            check.stop();
        }
        for (String name : new String[]{"gEngine", "gCheckService", "gPushService"}) {
            field(OfflineService.class, name).set(null, null);
        }
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
