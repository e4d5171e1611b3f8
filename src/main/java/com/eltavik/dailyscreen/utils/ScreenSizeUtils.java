/*
 * Shared screen dimensions in static fields, zero until code assigns them.
 */
package com.eltavik.dailyscreen.utils;

public class ScreenSizeUtils {
    public static int height;
    public static int width;
    public static int screenWidth;
    public static int screenHeight;
}
