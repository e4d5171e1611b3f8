/*
 * Stand-in for the Zhuge analytics SDK (not served by any registry): it logs the event and its
 * properties and sends nothing.
 */
package com.zhuge.analysis.stat;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class ZhugeSDK {

    private static final ZhugeSDK instance = new ZhugeSDK();

    public static ZhugeSDK getInstance() {
        return instance;
    }

    public void track(Context context, String eventName, JSONObject properties) {
        Log.i("ZhugeSDK", eventName + " " + properties);
    }
}
