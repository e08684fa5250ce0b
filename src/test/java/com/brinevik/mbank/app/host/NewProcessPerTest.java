package com.brinevik.mbank.app.host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Robolectric creates the application anew for every test, within one class loader; on a device
 * each start is a new process. Before each test's application is created, this forgets what the
 * previous start left in the static state of the services that refuse or ignore a second init,
 * and the logged-in user.
 * Only the fields an init sets are cleared: a handler on the main looper outlives the test.
 */
public class NewProcessPerTest implements TestEnvironmentLifecyclePlugin {

    /** Each service class, then the static fields that one start sets. */
    private static final String[][] SERVICES = {
            {"com.brinevik.mobile.h5core.offline.OfflineService", "gEngine", "gCheckService", "gPushService"},
            {"com.brinevik.h5cache.H5CacheService", "instance"},
            {"com.brinevik.mbank.app.utils.UserManager", "manager"}, // the logged-in user
            {"com.brinevik.mobile.h5core.offline.loader.LoadedPackageRecord", "dbHelper"}, // in the first start's folder
            {"com.brinevik.analytics.crash.CrashTracker", "instance"}, // keeps the first start's crash folder
    };

    @Override
    public void onSetupApplicationState() {
        for (String[] service : SERVICES) {
            try {
                // initialize is false, so loading the class does not run its static initializer.
                Class<?> c = Class.forName(service[0], false, getClass().getClassLoader());
                if (!initialized(c)) {
                    continue; // no start has used it yet (and its initializer needs the main looper)
                }
                for (int i = 1; i < service.length; i++) {
                    Field f = c.getDeclaredField(service[i]);
                    f.setAccessible(true);
                    // First null: the fields are static, so there is no instance.
                    f.set(null, null);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Whether the class's static initializer has run, asked without running it. */
    private static boolean initialized(Class<?> c) throws ReflectiveOperationException {
        // Unsafe.shouldBeInitialized is true while the class's static initializer has not yet run.
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object unsafe = f.get(null);
        // Negated, so true means the initializer has run and the fields may hold a start's state.
        return !(Boolean) unsafe.getClass().getMethod("shouldBeInitialized", Class.class).invoke(unsafe, c);
    }
}
