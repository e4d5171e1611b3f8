/*
 * Stand-in for FFmpegAndroid (com.github.hiteshsondhi88.libffmpeg): the served 0.3.2 carries only
 * Android binaries, which cannot run on this JVM host, so the same command lines go to the
 * machine's ffmpeg (system property "ffmpeg.path", /usr/bin/ffmpeg by default).
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one ffmpeg command at a time off the main thread. The handler hears, on the main thread
 * and in this order: onStart, onProgress for each output line, onSuccess or onFailure with the
 * whole output (by exit status), onFinish.
 */
public class FFmpeg {

    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Process process;
    private Thread worker;

    private FFmpeg() {
    }

    /**
     * The context is ignored in this stub, unlike the library, which uses it to find the app's own
     * copy of the ffmpeg binary.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    private static String binary() {
        return System.getProperty("ffmpeg.path", "/usr/bin/ffmpeg");
    }

    /**
     * This stub only checks that the host's binary can be executed and copies nothing, whereas the
     * library's loadBinary installs its bundled binary for the device's CPU and throws this
     * exception when that CPU is unsupported.
     */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        if (!new File(binary()).canExecute()) {
            throw new FFmpegNotSupportedException("no ffmpeg at " + binary());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
                handler.onSuccess();
                handler.onFinish();
            }
        });
    }

    public synchronized boolean isFFmpegCommandRunning() {
        return worker != null;
    }

    public synchronized void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (worker != null) {
            throw new FFmpegCommandAlreadyRunningException("an ffmpeg command is already running");
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                runCommand(cmd, handler);
            }
        });
        worker.start();
    }

    private void runCommand(String[] cmd, final ExecuteBinaryResponseHandler handler) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        List<String> command = new ArrayList<>();
        command.add(binary());
        for (String arg : cmd) {
            command.add(arg);
        }
        final StringBuilder output = new StringBuilder();
        int exit;
        try {
            Process started = new ProcessBuilder(command).redirectErrorStream(true).start();
            synchronized (this) {
                process = started;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(started.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                final String progress = line;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onProgress(progress);
                    }
                });
            }
            exit = started.waitFor();
        } catch (IOException | InterruptedException e) {
            output.append(e.toString());
            exit = -1;
        }
        final boolean success = exit == 0;
        final String result = output.toString();
        synchronized (this) {
            process = null;
            worker = null;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(result);
                }
                handler.onFinish();
            }
        });
    }

    /**
     * Ends the running command; its handler then hears onFailure and onFinish.
     */
    public synchronized boolean killRunningProcesses() {
        if (process == null) {
            return false;
        }
        process.destroy();
        return true;
    }
}
