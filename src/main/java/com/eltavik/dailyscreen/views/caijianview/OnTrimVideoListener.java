package com.eltavik.dailyscreen.views.caijianview;

import android.net.Uri;

/**
 * Trim callbacks; onFinishTrim reports the rotate and save states, the source path, the cut file's
 * path and name, and its length in ms as a string.
 */
public interface OnTrimVideoListener {

    void onStartTrim();

    void onFinishTrim(Uri in, int rotateState, int saveState, String srcPath, String outputPath, String outputName, String duration);

    void onCancel();
}
