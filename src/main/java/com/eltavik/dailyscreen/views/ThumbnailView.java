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
 * Two draggable borders over the thumbnail strip. Each border is a dp10 handle; with both borders
 * at the same place a dp3 frame line is left between the handles. The track a border moves on is
 * therefore the view width minus 2 × dp10 − dp3. The listener hears the left border as its px
 * offset within the track, and the right one as its offset plus 2 × dp10 + dp3 (the right edge of
 * the right handle), so a fresh view reports 0 and the full width.
 */
public class ThumbnailView extends View {

    private final int handleWidth;
    private final int lineWidth;
    private final Paint borderPaint = new Paint();
    private final Paint shadePaint = new Paint();
    /** Border positions within the track, px. */
    private float leftMargin, rightPosition;
    private float track;
    private int minInterval;
    /** Which border the finger holds, and where on it the finger is. */
    private boolean dragLeft, dragRight, moved;
    private float touchOffset;
    private OnScrollBorderListener onScrollBorderListener;

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = (int) getResources().getDimension(R.dimen.dp10);
        lineWidth = (int) getResources().getDimension(R.dimen.dp3);
        borderPaint.setColor(Color.WHITE);
        shadePaint.setColor(Color.parseColor("#99000000"));
    }

    /**
     * The least distance between the borders, px.
     */
    public void setMinInterval(int minInterval) {
        this.minInterval = minInterval;
    }

    public void setOnScrollBorderListener(OnScrollBorderListener listener) {
        onScrollBorderListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        track = w - handleWidth * 2 - lineWidth;
        leftMargin = 0;
        rightPosition = track;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float right = rightPosition + handleWidth * 2 + lineWidth;
        int h = getHeight();
        canvas.drawRect(0, 0, leftMargin, h, shadePaint);
        canvas.drawRect(right, 0, getWidth(), h, shadePaint);
        canvas.drawRect(leftMargin, 0, leftMargin + handleWidth, h, borderPaint);
        canvas.drawRect(right - handleWidth, 0, right, h, borderPaint);
        canvas.drawRect(leftMargin + handleWidth, 0, right - handleWidth, lineWidth, borderPaint);
        canvas.drawRect(leftMargin + handleWidth, h - lineWidth, right - handleWidth, h, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer handle within three handle widths of the finger is taken.
                float leftCenter = leftMargin + handleWidth / 2f;
                float rightCenter = rightPosition + handleWidth * 1.5f + lineWidth;
                float toLeft = Math.abs(x - leftCenter), toRight = Math.abs(x - rightCenter);
                dragLeft = toLeft <= toRight && toLeft <= handleWidth * 3;
                dragRight = !dragLeft && toRight <= handleWidth * 3;
                touchOffset = x - (dragLeft ? leftMargin : rightPosition);
                moved = false;
                return dragLeft || dragRight;
            case MotionEvent.ACTION_MOVE:
                if (dragLeft) {
                    leftMargin = Math.max(0, Math.min(x - touchOffset, rightPosition - minInterval));
                } else if (dragRight) {
                    rightPosition = Math.min(track, Math.max(x - touchOffset, leftMargin + minInterval));
                } else {
                    return false;
                }
                moved = true;
                invalidate();
                if (onScrollBorderListener != null) {
                    onScrollBorderListener.OnScrollBorder(leftMargin, rightPosition + handleWidth * 2 + lineWidth);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (moved && onScrollBorderListener != null) {
                    onScrollBorderListener.onScrollStateChange(dragLeft, dragRight);
                }
                dragLeft = dragRight = moved = false;
                return true;
        }
        return false;
    }

    public interface OnScrollBorderListener {
        /**
         * A border moved: the left border's offset in the track, and the right border's offset
         * plus the two handles and the frame line, px.
         */
        void OnScrollBorder(float leftMargin, float rightMargin);

        /**
         * The finger let go of the border that moved.
         */
        void onScrollStateChange(boolean left, boolean right);
    }
}
