/*
 * A LitePal model whose private fields are stored as columns of its table and written by the
 * inherited LitePalSupport methods. Plain getters and setters are its only own API. Duration, size
 * and modification date are strings, so any sorting or arithmetic on them must parse them first.
 */
package com.eltavik.dailyscreen.bean;

import org.litepal.crud.LitePalSupport;

/**
 * One recorded video as the list shows it; save() stores it as a row of the app's database.
 */
public class VideolistBean extends LitePalSupport {

    /**
     * An int that stays 0 until it is set or filled in by the database.
     */
    private int id;
    private String videoId;
    private String filename;
    /**
     * The path VideoAdapter passes to every row callback: play, edit, dub, rename, delete, share
     * and more.
     */
    private String filepath;
    private String duration;
    private String fileSize;
    private String dateModified;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getDateModified() {
        return dateModified;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }
}
