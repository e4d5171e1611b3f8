/*
 * Callback that reports video playback progress as a time, a max and a scale factor.
 */
package com.eltavik.dailyscreen.views.caijianview;

public interface OnProgressVideoListener {
    void updateProgress(int time, int max, float scale);
}
