/*
 * Holds one process-wide mutable flag, false until other code sets it.
 */
package com.eltavik.dailyscreen.utils;

public class WindowUtils {

    public static boolean isShow = false;
}
