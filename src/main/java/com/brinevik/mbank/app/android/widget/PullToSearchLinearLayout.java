/*
 * A pull-to-refresh container around a LinearLayout that allows pulling only from the top, and
 * only while the GridView with id gridview inside it is scrolled to its top. The base class calls
 * isReadyForPullStart and isReadyForPullEnd to decide whether a pull may begin.
 */
package com.brinevik.mbank.app.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.brinevik.logs.Logs;
import com.brinevik.mbank.app.R;

public class PullToSearchLinearLayout extends PullToRefreshBase<LinearLayout>{
    public PullToSearchLinearLayout(Context context) {
        super(context);
    }

    public PullToSearchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected LinearLayout createRefreshableView(Context context,
                                                 AttributeSet attrs) {
        LinearLayout layout = new LinearLayout(context,attrs);
        layout.setId(R.id.linearlayout);
        return layout;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // Pulling up from the bottom is never allowed.
        return false;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // The grid is searched among the layout's descendants, so it must be added inside this
        // layout.
        View view = getRefreshableView().findViewById(R.id.gridview);
        GridView gridview = (GridView) view;
        Logs.d("PullToRefreshLinearLayout",gridview.getFirstVisiblePosition() + "");
        // Throws if no gridview is present. A gridview with no children yet counts as scrolled to
        // its top.
        return gridview.getFirstVisiblePosition() == 0 && (gridview.getChildCount() == 0 || gridview.getChildAt(0).getTop() == gridview.getPaddingTop());
    }
}
