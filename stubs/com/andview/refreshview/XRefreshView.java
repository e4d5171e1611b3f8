/*
 * Stand-in for XRefreshView (com.andview.refreshview), which no registry serves: a container
 * around the list that asks its listener to load more when the list is pulled up past its end.
 * Pull-to-refresh is not done here; the app turns it off.
 */
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class XRefreshView extends FrameLayout {

    public interface XRefreshViewListener {
        void onRefresh();

        void onRefresh(boolean isPullDown);

        void onLoadMore(boolean isSilence);

        void onRelease(float direction);

        void onHeaderMove(double headerMovePercent, int offsetY);
    }

    private XRefreshViewListener listener;
    private boolean pullLoadEnable;
    private boolean loading;
    private float downY;
    private final int touchSlop;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setPullRefreshEnable(boolean enable) {
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    /** Ends the load in progress, so that the next pull past the end loads again. */
    public void stopLoadMore() {
        loading = false;
    }

    /**
     * Watches the touches on their way to the list: a finger moving up by more than the touch
     * slop while the list cannot scroll further down starts one load.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pullLoadEnable && !loading
                && listener != null && downY - ev.getY() > touchSlop) {
            View list = getChildAt(0);
            if (list != null && !list.canScrollVertically(1)) {
                loading = true;
                listener.onLoadMore(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
