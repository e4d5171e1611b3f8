package com.eltavik.dailyscreen.views.caijianview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import iknow.android.utils.DateUtil;

/**
 * The editor's range bar over the thumbnail strip: two thumbs, index 0 on the left and 1 on the
 * right, each at a pixel value from 0 to the pixel range. A value is measured from the inner
 * edge of the left handle, which is as wide as the strip's side margin, so value 0 lines up
 * with the first thumbnail. Outside the chosen range the strip is dimmed.
 */
public class RangeSeekBarView extends View {

    private static final int HANDLE_DP = 6;
    private static final int TOUCH_DP = 24;

    private final float handleWidth;
    private final float touchRange;
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnRangeSeekBarListener> listeners = new ArrayList<>();

    private final float[] thumbValues = new float[2];
    private float pixelRangeMax;
    private float maxWidth;
    private long startMs;
    private long endMs;

    private int dragging = -1;
    private boolean seeking;

    public RangeSeekBarView(Context context) {
        this(context, null);
    }

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleWidth = HANDLE_DP * density;
        touchRange = TOUCH_DP * density;
        handlePaint.setColor(Color.WHITE);
        shadowPaint.setColor(0x99000000);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * The video's length and the pixels it spans; both thumbs go to 0 and the right one may
     * travel the whole span until initMaxWidth.
     */
    public void initThumbForRangeSeekBar(long durationMs, long pixelRangeMax) {
        this.pixelRangeMax = pixelRangeMax;
        maxWidth = pixelRangeMax;
        thumbValues[0] = 0;
        thumbValues[1] = 0;
        invalidate();
    }

    public void setThumbValue(int index, float value) {
        thumbValues[index] = value;
        invalidate();
    }

    /**
     * The right thumb's current value becomes the farthest it can be dragged.
     */
    public void initMaxWidth() {
        maxWidth = thumbValues[1];
    }

    /**
     * The times shown at the ends of the chosen range.
     */
    public void setStartEndTime(long startMs, long endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
        invalidate();
    }

    public void addOnRangeSeekBarListener(OnRangeSeekBarListener listener) {
        listeners.add(listener);
    }

    /**
     * A touch on a thumb (onCreate) that then moves (onSeekStart once, onSeek per move, each
     * with the new value) until it lifts (onSeekStop). The left thumb stays between 0 and the
     * right one, the right between the left one and the max width.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = event.getX() - handleWidth;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = thumbAt(value);
                if (dragging < 0) {
                    return false;
                }
                seeking = false;
                for (OnRangeSeekBarListener listener : listeners) {
                    listener.onCreate(this, dragging, thumbValues[dragging]);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging < 0) {
                    return false;
                }
                if (!seeking) {
                    seeking = true;
                    for (OnRangeSeekBarListener listener : listeners) {
                        listener.onSeekStart(this, dragging, thumbValues[dragging]);
                    }
                }
                if (dragging == 0) {
                    value = Math.max(0, Math.min(value, thumbValues[1]));
                } else {
                    value = Math.max(thumbValues[0], Math.min(value, maxWidth));
                }
                thumbValues[dragging] = value;
                invalidate();
                for (OnRangeSeekBarListener listener : listeners) {
                    listener.onSeek(this, dragging, value);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging < 0) {
                    return false;
                }
                if (seeking) {
                    for (OnRangeSeekBarListener listener : listeners) {
                        listener.onSeekStop(this, dragging, thumbValues[dragging]);
                    }
                }
                dragging = -1;
                seeking = false;
                return true;
        }
        return false;
    }

    /**
     * The thumb nearest to the value within the touch range, -1 for none; when both thumbs sit
     * together, a touch left of them takes the left one.
     */
    private int thumbAt(float value) {
        float left = Math.abs(value - thumbValues[0]);
        float right = Math.abs(value - thumbValues[1]);
        if (Math.min(left, right) > touchRange) {
            return -1;
        }
        if (left < right || (left == right && value < thumbValues[0])) {
            return 0;
        }
        return 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pixelRangeMax <= 0) {
            return;
        }
        float height = getHeight();
        float left = handleWidth + thumbValues[0];
        float right = handleWidth + thumbValues[1];
        canvas.drawRect(handleWidth, 0, left, height, shadowPaint);
        canvas.drawRect(right, 0, handleWidth + pixelRangeMax, height, shadowPaint);
        canvas.drawRect(left - handleWidth, 0, left, height, handlePaint);
        canvas.drawRect(right, 0, right + handleWidth, height, handlePaint);
        float line = handleWidth / 3;
        canvas.drawRect(left, 0, right, line, handlePaint);
        canvas.drawRect(left, height - line, right, height, handlePaint);
        float baseline = height - line - textPaint.descent() - 2;
        canvas.drawText(DateUtil.convertSecondsToTime(startMs / 1000), left + 4, baseline, textPaint);
        String end = DateUtil.convertSecondsToTime(endMs / 1000);
        canvas.drawText(end, right - 4 - textPaint.measureText(end), baseline, textPaint);
    }
}
