/*
 * Stand-in for Baidu's mobile statistics SDK (not served by any registry): it logs the event
 * and sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

    public static void onEvent(Context context, String eventId, String label) {
        Log.i("StatService", eventId + " " + label);
    }
}
