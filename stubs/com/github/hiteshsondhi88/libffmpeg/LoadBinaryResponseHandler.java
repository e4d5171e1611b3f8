/*
 * Stand-in for FFmpegAndroid (com.github.hiteshsondhi88.libffmpeg): the served 0.3.2 carries only
 * Android binaries, which cannot run on this JVM host, so the same command lines go to the
 * machine's ffmpeg (system property "ffmpeg.path", /usr/bin/ffmpeg by default).
 */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onStart() {
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
