package com.cysano.common.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void readsDefaultsUntilAValueIsStoredThenReadsItBackAsItsType() {
        Preferences preferences = Preferences.getSharedPreference();
        assertEquals(true, preferences.getValue("luyin", true));
        assertEquals(-1f, preferences.getValue("bitRate", -1f), 0f);
        assertEquals(3, (int) preferences.getValue("countDownTime", 3));
        assertEquals("", preferences.getValue("screenRecordPath", ""));

        preferences.putValue("luyin", false);
        preferences.putValue("bitRate", 1.5f);
        preferences.putValue("fpsRate", 60);
        preferences.putValue("screenRecordPath", "/sdcard/DCIM/Camera/a.mp4");

        assertEquals(false, preferences.getValue("luyin", true));
        assertEquals(1.5f, preferences.getValue("bitRate", -1f), 0f);
        assertEquals(60, (int) preferences.getValue("fpsRate", -1));
        assertEquals("/sdcard/DCIM/Camera/a.mp4", preferences.getValue("screenRecordPath", ""));
    }
}
