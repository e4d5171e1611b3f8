/*
 * Computes a linear, time-based scroll position. startScroll records the start, distance, duration
 * and start time. Each computeScrollOffset then sets currentX and currentY for the time elapsed,
 * and getCurrX and getCurrY read them. Once the duration has passed it lands exactly on the end
 * point and marks itself finished.
 */
package com.eltavik.dailyscreen.views;

import android.content.Context;
import android.os.SystemClock;

public class RulerScroll {

    //用于最后一次停留的位置的判断
    private boolean isFinish;

    public boolean isFinish() {
        return isFinish;
    }

    private int startX;
    private int startY;
    private int distanceX;
    private int distanceY;
    private int duration;

    private long startTime;

    private long currentX;
    private long currentY;

    public long getCurrX() {
        return currentX;
    }

    public long getCurrY() {
        return currentY;
    }

    public RulerScroll(Context context) {

    }

    public void startScroll(int startX, int startY, int distanceX, int distanceY, int duration) {
        this.startX = startX;
        this.startY = startY;
        this.distanceX = distanceX;
        this.distanceY = distanceY;
        this.duration = duration;
        startTime = SystemClock.uptimeMillis();
        isFinish = false;
    }

    public boolean computeScrollOffset() {
        if (isFinish) {
            return false;
        }
        long passTime = SystemClock.uptimeMillis() - startTime;
        if (passTime < duration) {
            // The int distance times the long passTime gives a long product, so the product does
            // not overflow int. Example: start 100, distance 200, duration 400, 100 ms elapsed
            // gives 100 + 200*100/400 = 150. With a duration of 0 the else branch runs at once, so
            // it never divides by zero.
            currentX = startX + distanceX * passTime / duration;
            currentY = startY + distanceY * passTime / duration;
        } else {
            currentX = startX + distanceX;
            currentY = startY + distanceY;
            isFinish = true;
        }
        // The call that reaches the end still returns true, so the caller applies the final
        // position once; later calls return false.
        return true;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }
}
