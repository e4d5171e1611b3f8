package com.eltavik.dailyscreen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.eltavik.dailyscreen.R;

/**
 * Music range bar of ClipMusicTimeDialog: two dp10 handles over a track. The left handle's left
 * edge sits leftOffset px from the start, the right handle's right edge rightOffset px from the
 * end; the handles (2 x dp10) and a dp3 gap lie outside the track, so the track is
 * width - dp20 - dp3 px. The listener gets the left edge of the left handle and the right edge of
 * the right handle, e.g. 600 px with no offsets gives 0 and 600.
 */
public class ThumDialogClipMusicView extends View {

    private final int handleWidth;
    private final int gap;
    private float leftOffset = 0;
    private float rightOffset = 0;
    private int minInterval = 0;
    private boolean scrollLeft, scrollRight;
    private float lastX;
    private final Paint paint = new Paint();
    private OnScrollBorderListener onScrollBorderListener;

    public ThumDialogClipMusicView(Context context) {
        this(context, null);
    }

    public ThumDialogClipMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = (int) context.getResources().getDimension(R.dimen.dp10);
        gap = (int) context.getResources().getDimension(R.dimen.dp3);
    }

    public int getmWidth() {
        return getWidth();
    }

    /**
     * The least track px kept between the two borders.
     */
    public void setMinInterval(int minInterval) {
        this.minInterval = minInterval;
    }

    /**
     * Places the handles: left offset from the start, right offset from the end, in track px.
     */
    public void setInitView(float leftOffset, float rightOffset) {
        this.leftOffset = leftOffset;
        this.rightOffset = rightOffset;
        invalidate();
    }

    public void setOnScrollBorderListener(OnScrollBorderListener onScrollBorderListener) {
        this.onScrollBorderListener = onScrollBorderListener;
    }

    private float rightPosition() {
        return getWidth() - rightOffset;
    }

    /** Track px between the left border and the right border. */
    private float span() {
        return rightPosition() - 2 * handleWidth - gap - leftOffset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer handle is taken when the touch is within a handle's width of it.
                float toLeft = Math.abs(x - (leftOffset + handleWidth / 2f));
                float toRight = Math.abs(x - (rightPosition() - handleWidth / 2f));
                scrollLeft = toLeft <= toRight && toLeft <= handleWidth * 1.5f;
                scrollRight = !scrollLeft && toRight <= handleWidth * 1.5f;
                lastX = x;
                return scrollLeft || scrollRight;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                lastX = x;
                if (scrollLeft) {
                    // Moves right at most until the span is minInterval, left at most to 0.
                    dx = Math.min(dx, span() - minInterval);
                    leftOffset = Math.max(0, leftOffset + dx);
                } else if (scrollRight) {
                    dx = Math.max(dx, minInterval - span());
                    rightOffset = Math.max(0, rightOffset - dx);
                } else {
                    return false;
                }
                invalidate();
                if (onScrollBorderListener != null) {
                    onScrollBorderListener.OnScrollBorder(scrollLeft, scrollRight, leftOffset, rightPosition());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if ((scrollLeft || scrollRight) && onScrollBorderListener != null) {
                    onScrollBorderListener.onScrollStateChange(scrollLeft, scrollRight);
                }
                scrollLeft = false;
                scrollRight = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawRect(0, 0, getWidth(), height, paint);
        paint.setColor(Color.parseColor("#88FF6A6A"));
        canvas.drawRect(leftOffset + handleWidth, 0, rightPosition() - handleWidth, height, paint);
        paint.setColor(Color.parseColor("#FF6A6A"));
        canvas.drawRect(leftOffset, 0, leftOffset + handleWidth, height, paint);
        canvas.drawRect(rightPosition() - handleWidth, 0, rightPosition(), height, paint);
    }

    public interface OnScrollBorderListener {
        /**
         * leftPosition is the left border's px from the start of the track. rightPosition is the
         * right border's px from the view's left edge, so it includes the dp20 + dp3 handles.
         */
        void OnScrollBorder(boolean left, boolean right, float leftPosition, float rightPosition);

        /**
         * Called when a drag of the left or right handle ends.
         */
        void onScrollStateChange(boolean left, boolean right);
    }
}
