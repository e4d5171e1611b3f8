/*
 * Callbacks that a RangeSeekBarView fires for one thumb, given by index, with its value when the
 * thumb is created and when a seek starts, moves and stops.
 */
package com.eltavik.dailyscreen.views.caijianview;

public interface OnRangeSeekBarListener {
    void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value);
}
