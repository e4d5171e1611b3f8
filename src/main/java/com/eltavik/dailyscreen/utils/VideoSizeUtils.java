/*
 * Holds four portrait resolution presets as public mutable statics, each a boolean flag plus a
 * width and height pair, for example 720 by 1280.
 */
package com.eltavik.dailyscreen.utils;

public class VideoSizeUtils {
    /**
     * All four flags start false, so no preset is selected until some code sets one.
     */
    public static boolean size_1080 = false;
    public static int size_1080_width = 1080;
    public static int size_1080_height = 1920;

    public static boolean size_720 = false;
    public static int size_720_width = 720;
    public static int size_720_height = 1280;

    public static boolean size_540 = false;
    public static int size_540_width = 540;
    public static int size_540_height = 960;

    public static boolean size_480 = false;
    public static int size_480_width = 480;
    public static int size_480_height = 854;
}
