package com.brinevik.utils.sputil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brinevik.android.application.YTBaseApplication;
import com.brinevik.utils.sputil.configdb.DBSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Preferences kept in the config database, through SharedPreferenceUtil as the app uses them. */
@RunWith(RobolectricTestRunner.class)
public class DbSharedPreferenceTest {

    @Test
    public void storesReadsAndRemovesValues() {
        assertTrue(SharedPreferenceUtil.setInfoToShared("name_memory_acc", "13800001234"));
        assertTrue(SharedPreferenceUtil.setInfoToShared("13800001234GestureWrongTimes", 3));
        assertTrue(SharedPreferenceUtil.setInfoToShared(SharedPreferenceUtil.MANUAL_LOGOUT, true));
        assertTrue(SharedPreferenceUtil.setInfoToShared("LastLoginTime", 1700000000123L));

        assertEquals("13800001234", SharedPreferenceUtil.getInfoFromShared("name_memory_acc"));
        assertEquals(3, SharedPreferenceUtil.getInfoFromShared("13800001234GestureWrongTimes", 0));
        assertTrue(SharedPreferenceUtil.getInfoFromShared(SharedPreferenceUtil.MANUAL_LOGOUT, false));
        assertEquals(1700000000123L, SharedPreferenceUtil.getInfoFromShared("LastLoginTime", 0L));

        // a second write replaces the value
        SharedPreferenceUtil.setInfoToShared("13800001234GestureWrongTimes", 0);
        assertEquals(0, SharedPreferenceUtil.getInfoFromShared("13800001234GestureWrongTimes", 5));

        assertTrue(SharedPreferenceUtil.removeData("name_memory_acc"));
        assertNull(SharedPreferenceUtil.getInfoFromShared("name_memory_acc"));
        assertTrue(SharedPreferenceUtil.getInfoFromShared(SharedPreferenceUtil.MANUAL_LOGOUT, false));
    }

    @Test
    public void valueIsStillThereWhenStoreIsOpenedAgain() {
        Context context = YTBaseApplication.getInstance();
        new DBSharedPreference(context).setInfoToShared("SHOW_DIALOG_KEY", "1");

        assertEquals("1", new DBSharedPreference(context).getInfoFromShared("SHOW_DIALOG_KEY"));
    }

    @Test
    public void storeBuiltBeforeTheApplicationUsesItOnceItExists() {
        // SharedPreferenceUtil's static initializer may run while getInstance() is still null
        assertTrue(new DBSharedPreference(null).setInfoToShared("PageTempNum", 2));

        assertEquals(2, new DBSharedPreference(YTBaseApplication.getInstance()).getInfoFromShared("PageTempNum", 0));
    }

    @Test
    public void missingValuesGiveNullOrTheDefault() {
        DBSharedPreference store = new DBSharedPreference(YTBaseApplication.getInstance());
        store.setInfoToShared("Token13800001234", "t1");
        store.setInfoToShared("HomeBanner", "not a number");

        // SplashActivity shows the privacy dialog when this is null
        assertNull(store.getInfoFromShared("SHOW_DIALOG_KEY"));
        assertNull(store.getInfoFromShared("HeadImageUrl", (String) null));
        assertEquals(7, store.getInfoFromShared("GestureWrongTimes", 7));
        assertEquals(7, store.getInfoFromShared("HomeBanner", 7));
        assertFalse(store.getInfoFromShared("ShowGesture", false));

        assertTrue(store.removeAllData());
        assertNull(store.getInfoFromShared("Token13800001234"));
    }
}
