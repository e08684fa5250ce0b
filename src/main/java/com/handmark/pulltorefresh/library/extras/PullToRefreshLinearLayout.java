/*
 * Wraps a plain LinearLayout in the pull-to-refresh base so that a vertical pull can trigger a
 * refresh. The base class builds the inner layout through createRefreshableView, then asks the two
 * readiness checks whether a pull may begin; only the start edge ever reports ready.
 */
package com.handmark.pulltorefresh.library.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

public class PullToRefreshLinearLayout extends PullToRefreshBase<LinearLayout> {

    public PullToRefreshLinearLayout(Context context) {
        super(context);
    }
    public PullToRefreshLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected LinearLayout createRefreshableView(Context context, AttributeSet attrs) {
    	LinearLayout root = new LinearLayout(context,attrs);
        root.setId(R.id.linearlayout);
        return root;
    }

    // A plain LinearLayout does not scroll, so pulling from the start is always allowed
    @Override
    protected boolean isReadyForPullStart() {
        LinearLayout scrollView = getRefreshableView();
        return true;
    }
    @Override
    protected boolean isReadyForPullEnd() {
    	LinearLayout scrollView = getRefreshableView();
    	// Always false, so a pull from the bottom edge never starts.
    	return false;
    }
}
