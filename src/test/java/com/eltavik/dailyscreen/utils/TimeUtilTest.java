package com.eltavik.dailyscreen.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TimeUtilTest {

    @Test
    public void playerAndListLabelsShowMinutesAndSecondsThenHours() {
        assertEquals("00:00", TimeUtil.timeString(999));
        assertEquals("01:05", TimeUtil.timeString(65432L));
        assertEquals("01:01:01", TimeUtil.minisec2time(3661000L));
        assertEquals("01:05", TimeUtil.secToTime(65));
    }

    @Test
    public void clipLabelsShowTenthsOfASecond() {
        assertEquals("01:02.3", TimeUtil.time_String(62345));
        assertEquals("12.5秒", TimeUtil.time__String(12500));
    }

    @Test
    public void recordableTimeDropsEmptyLeadingUnits() {
        assertEquals("11分22秒", TimeUtil.secToHMS(682));
        assertEquals("1小时0分5秒", TimeUtil.secToHMS(3605));
        assertEquals("7秒", TimeUtil.secToHMS(7));
    }
}
