package com.handmark.pulltorefresh.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.extras.PullToRefreshLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PullToRefreshLinearLayout on the apklib's PullToRefreshBase and its linked resources. */
// the plain Application until MyApplication starts more than once in a run (offline init)
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshRestTest {

    @Test
    public void linearLayoutIsWrappedWithTheLibraryHeader() {
        Application app = RuntimeEnvironment.getApplication();
        PullToRefreshLinearLayout view = new PullToRefreshLinearLayout(app);

        LinearLayout inner = view.getRefreshableView();
        assertEquals(R.id.linearlayout, inner.getId());
        assertEquals(PullToRefreshBase.Orientation.VERTICAL, view.getPullToRefreshScrollDirection());
        // the header comes from the apklib's pull_to_refresh_header_vertical layout
        View label = view.findViewById(R.id.pull_to_refresh_text);
        assertNotNull(label);
        assertTrue(view.isPullToRefreshEnabled());
    }
}
