package com.brinevik.mbank.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brinevik.mbank.app.android.application.MyApplication;
import com.brinevik.service.ServiceUrlManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

/** MyApplication as the manifest names it: init runs to its end, push included. */
@RunWith(RobolectricTestRunner.class)
public class StartAppInitTest {

    @Test
    public void appStartsWithPushRegistration() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertEquals(app, MyApplication.getInstance());
        // the service address is set before anything may call it
        assertFalse(ServiceUrlManager.getServiceBaseUrl().isEmpty());
        // initJpush is part of the start: the push stand-in has handed out its registration id
        assertFalse(JPushInterface.getRegistrationID(app).isEmpty());
    }
}
