/*
 * Stand-in for the TalkingData analytics SDK (not served by any registry): it logs the event
 * and sends nothing.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {

    public static void onEvent(Context context, String eventId) {
        Log.i("TCAgent", eventId);
    }
}
