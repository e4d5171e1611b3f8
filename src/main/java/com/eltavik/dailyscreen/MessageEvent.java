package com.eltavik.dailyscreen;

/**
 * EventBus payload: a message name with an optional flag ("startScreen", "pauseScreen") or
 * file strings ("updateVideo": path, name, duration).
 */
public class MessageEvent {

    private String message;
    private boolean flag;
    private String[] files;

    public MessageEvent(String message) {
        this.message = message;
    }

    public MessageEvent(String message, boolean flag) {
        this.message = message;
        this.flag = flag;
    }

    public MessageEvent(String message, String[] files) {
        this.message = message;
        this.files = files;
    }

    public String getMessage() {
        return message;
    }

    public boolean getPauseScreen() {
        return flag;
    }

    public boolean getStartScreen() {
        return flag;
    }

    public String[] getFiles() {
        return files;
    }
}
