/*
 * Holds one audio file's name, path, singer, duration and size. They are set only through the
 * constructor, and the class exposes no getters or setters.
 */
package com.eltavik.dailyscreen.bean;

/**
 * An audio file found on the device.
 */
public class Music {

    private String name;
    private String path;
    private String singer;
    private int duration;
    private long size;

    public Music(String name, String path, String singer, int duration, long size) {
        this.name = name;
        this.path = path;
        this.singer = singer;
        this.duration = duration;
        this.size = size;
    }
}
