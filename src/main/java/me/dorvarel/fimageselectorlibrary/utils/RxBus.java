/*
 * Tag-keyed listener registry: register and unregister edit a per-tag list under the object lock,
 * while post copies that list under the lock and then queues one main-thread Runnable per
 * listener. Delivery is therefore always asynchronous, even when post is called on the main
 * thread.
 */
package me.dorvarel.fimageselectorlibrary.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Small tag-based event bus of the picker: post(tag, event) hands the event to the listeners
 * registered for that tag, on the main thread.
 */
public class RxBus {

    public interface Listener {
        void onEvent(Object event);
    }

    private static final RxBus INSTANCE = new RxBus();

    private final Map<String, List<Listener>> listeners = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static RxBus get() {
        return INSTANCE;
    }

    public synchronized void register(String tag, Listener listener) {
        List<Listener> list = listeners.get(tag);
        if (list == null) {
            list = new ArrayList<>();
            // A tag's list is created on first register and kept when it empties; a listener
            // registered twice is called twice.
            listeners.put(tag, list);
        }
        list.add(listener);
    }

    public synchronized void unregister(String tag, Listener listener) {
        List<Listener> list = listeners.get(tag);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void post(String tag, final Object event) {
        final List<Listener> targets;
        synchronized (this) {
            List<Listener> list = listeners.get(tag);
            // The copy lets listeners register or unregister while deliveries are queued; a
            // listener removed after this point still receives the event.
            targets = list == null ? new ArrayList<Listener>() : new ArrayList<>(list);
        }
        for (final Listener l : targets) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    l.onEvent(event);
                }
            });
        }
    }
}
