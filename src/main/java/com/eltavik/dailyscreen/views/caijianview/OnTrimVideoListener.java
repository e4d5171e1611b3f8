package com.eltavik.dailyscreen.views.caijianview;

import android.net.Uri;

/**
 * Trim callbacks; onFinishTrim reports duration, width and height as strings.
 */
public interface OnTrimVideoListener {

    void onStartTrim();

    void onFinishTrim(Uri in, int startMs,int endMs,String duration,String outPutFile,String width,String height);

    void onCancel();
}
