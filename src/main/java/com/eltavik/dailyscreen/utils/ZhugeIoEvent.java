/*
 * Singleton that sends named events to the Zhuge analytics SDK. getInstance lazily creates the
 * single instance and a shared JSONObject of event properties under a class lock. startEvent then
 * turns a numeric string code into a fixed Chinese event label and passes that label, the
 * application context and the shared object to the SDK's track call. Callers must go through
 * getInstance, since the constructor is private.
 */
package com.eltavik.dailyscreen.utils;

import com.eltavik.dailyscreen.DemoApplication;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONObject;

public class ZhugeIoEvent {
    private ZhugeIoEvent() {
    }

    /**
     * Passed as the event properties on every track call; it is created in getInstance, so it
     * stays null until that has run once.
     */
    static JSONObject eventObject;
    static ZhugeIoEvent instance;

    public static ZhugeIoEvent getInstance() {
        // Double-checked: the unlocked null test skips the lock once the instance exists, and the
        // second test inside the lock stops two threads that both saw null from creating two
        // instances.
        if (instance == null) {
            synchronized (ZhugeIoEvent.class) {
                // Created before the instance, so startEvent, which is reachable only through an
                // instance, finds it non-null.
                if (eventObject == null) {
                    eventObject = new JSONObject();
                }
                if (instance == null) {
                    instance = new ZhugeIoEvent();
                }
            }
        }
        return instance;
    }

    // Maps an event code to its analytics event name and tracks it
    public void startEvent(String type) {
        // Codes outside "1" to "30" match no case, so eventDes stays empty and the empty name is
        // still tracked.
        String eventDes = "";
        // A null type throws NullPointerException here, outside the try below, so it reaches the
        // caller.
        switch (type) {
            case "1":
                eventDes = "主页-开始录屏";
                break;
            case "2":
                eventDes = "主页-关闭录屏";
                break;
            case "3":
                eventDes = "主页-开启悬浮窗";
                break;
            case "4":
                eventDes = "主页-关闭悬浮窗";
                break;
            case "5":
                eventDes = "主页-横屏";
                break;
            case "6":
                eventDes = "主页-竖屏";
                break;
            case "7":
                eventDes = "主页-录音开关开";
                break;
            case "8":
                eventDes = "主页-录音开关关";
                break;
            case "9":
                eventDes = "主页tab";
                break;
            case "10":
                eventDes = "我的视频tab";
                break;
            case "11":
                eventDes = "设置tab";
                break;
            case "12":
                eventDes = "我的视频-编辑";
                break;
            case "13":
                eventDes = "我的视频-分享";
                break;
            case "14":
                eventDes = "我的视频-删除";
                break;
            case "15":
                eventDes = "我的视频-播放";
                break;
            case "16":
                eventDes = "我的视频-重命名";
                break;
            case "17":
                eventDes = "视频编辑-裁剪确定";
                break;
            case "18":
                eventDes = "视频编辑-旋转确定";
                break;
            case "19":
                eventDes = "视频编辑-字幕确定";
                break;
            case "20":
                eventDes = "视频编辑-配音-添加音乐";
                break;
            case "21":
                eventDes = "视频编辑-保存";
                break;
            case "22":
                eventDes = "视频编辑-配音-添加录音";
                break;
            case "23":
                eventDes = "设置-画质选择-标清";
                break;
            case "24":
                eventDes = "设置-画质选择-高清";
                break;
            case "25":
                eventDes = "设置-画质选择-超高清";
                break;
            case "26":
                eventDes = "设置-倒计时-开";
                break;
            case "27":
                eventDes = "设置-倒计时-关";
                break;
            case "28":
                eventDes = "首页-帮助";
                break;
            case "29":
                eventDes = "录制初始化失败";
                break;
            case "30":
                eventDes = "扫描仪推广按钮";
                break;

        }
        // Any Exception from the SDK is caught and dropped, so a tracking failure never interrupts
        // the caller's action.
        try {
            ZhugeSDK.getInstance().track(DemoApplication.getContext(), eventDes, eventObject);
        } catch (Exception e) {
        }
    }
}
