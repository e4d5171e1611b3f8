/*
 * A horizontal scroll view that halves fling speed and adds a linear, timed scroll driven by
 * RulerScroll. smoothScrollBySlow starts the animation from the current offset. Each computeScroll
 * call then moves the view one step and reports the step to an optional listener. stopScroll ends
 * the run early. Every scroll change is forwarded to a ScrollViewListener.
 */
package com.eltavik.dailyscreen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class RuleScrollView extends HorizontalScrollView {

    /**
     * 滚动监听
     */
    public interface ScrollViewListener {
        void onScrollChanged(HorizontalScrollView scrollView, int x, int y,
                             int oldx, int oldy);
    }

    private ScrollViewListener scrollViewListener = null;

    /**
     * 判断是否往x移动
     */
    private boolean scrollerToX = false;


    //开始控制动画
    private boolean startAnim = false;

    /**
     * startAnim is set by smoothScrollBySlow and cleared only by stopScroll, not when an animation
     * finishes on its own.
     */
    public boolean isStartAnim() {
        return startAnim;
    }

    public interface ScrollToXLinstener {
        public void scrollX(int distance);
    }

    private ScrollToXLinstener scrollToXLinstener;

    private RulerScroll mScroller;

    public RuleScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new RulerScroll(context);
    }

    public RuleScrollView(Context context) {
        this(context, null);
        mScroller = new RulerScroll(context);
    }

    public RuleScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mScroller = new RulerScroll(context);
    }

    @Override
    public void fling(int velocityX) {
        // Halving the velocity shortens flings: 3000 px/s is passed on as 1500.
        super.fling(velocityX / 2);
    }

    /**
     * This overload keeps whatever ScrollToXLinstener an earlier call installed.
     */
    public void smoothScrollBySlow(int deltaX, int deltaY, int duration, boolean scrollerToX) {
        startAnim = true;
        this.scrollerToX = scrollerToX;
        // The scroller starts from the current scroll offset. invalidate triggers a draw, and the
        // draw calls computeScroll to produce the first step.
        mScroller.startScroll(getScrollX(), getScrollY(), deltaX, deltaY, duration);
        invalidate();
    }

    public void smoothScrollBySlow(int deltaX, int deltaY, int duration, boolean scrollerToX, ScrollToXLinstener scrollToXLinstener) {
        startAnim = true;
        this.scrollToXLinstener = scrollToXLinstener;
        this.scrollerToX = scrollerToX;
        mScroller.startScroll(getScrollX(), getScrollY(), deltaX, deltaY, duration);
        invalidate();
    }


    @Override
    public void computeScroll() {
        // The delta is taken before scrollTo, because afterwards getScrollX already equals currX.
        // Example: scrollX 100 and currX 130 report 30. postInvalidate asks for another frame
        // until computeScrollOffset returns false.
        if (mScroller.computeScrollOffset()) {
            if (scrollerToX && scrollToXLinstener != null) {
                scrollToXLinstener.scrollX((int) mScroller.getCurrX() - getScrollX());
            }
            scrollTo((int) mScroller.getCurrX(), (int) mScroller.getCurrY());
            postInvalidate();
        }
        // The super call keeps the built-in scroller, which drives flings, running as well.
        super.computeScroll();
    }

    public void stopScroll() {
        startAnim = false;
        scrollToXLinstener = null;
        // Marking the scroller finished makes its next computeScrollOffset return false, which
        // stops the frame loop in computeScroll.
        mScroller.setFinish(true);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
