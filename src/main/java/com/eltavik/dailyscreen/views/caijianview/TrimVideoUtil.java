package com.eltavik.dailyscreen.views.caijianview;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import iknow.android.utils.DeviceUtil;
import iknow.android.utils.UnitConverter;
import iknow.android.utils.callback.SingleCallback;
import iknow.android.utils.thread.BackgroundExecutor;

/**
 * The editor's thumbnail strip and its cut.
 */
public class TrimVideoUtil {

    /** Thumbnails across the strip. */
    public static final int THUMB_COUNT = 10;
    /** Side margin of the strip, as in EditActivity.MARGIN. */
    private static final int MARGIN_DP = 6;
    private static final int THUMB_HEIGHT_DP = 50;

    /**
     * Takes THUMB_COUNT frames spread evenly over the video (frame i at i * duration /
     * THUMB_COUNT), scaled to fill the strip, on a worker thread (task id ""). After each frame
     * the callback hears the frames so far, on that worker thread; the Integer is the count
     * still to come.
     */
    public static void backgroundShootVideoThumb(final Context context, final Uri videoUri,
                                                 final SingleCallback<ArrayList<Bitmap>, Integer> callback) {
        final int thumbWidth = (DeviceUtil.getDeviceWidth() - 2 * UnitConverter.dpToPx(MARGIN_DP)) / THUMB_COUNT;
        final int thumbHeight = UnitConverter.dpToPx(THUMB_HEIGHT_DP);
        BackgroundExecutor.execute(new BackgroundExecutor.Task("") {
            @Override
            public void execute() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(context, videoUri);
                    long durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    ArrayList<Bitmap> thumbs = new ArrayList<>();
                    for (int i = 0; i < THUMB_COUNT && !Thread.currentThread().isInterrupted(); i++) {
                        long timeUs = i * durationMs * 1000 / THUMB_COUNT;
                        Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame == null) {
                            continue;
                        }
                        thumbs.add(Bitmap.createScaledBitmap(frame, thumbWidth, thumbHeight, true));
                        callback.onSingleCallback(new ArrayList<>(thumbs), THUMB_COUNT - 1 - i);
                    }
                } catch (Exception e) {
                    Log.e("TrimVideoUtil", "thumbnails: " + e);
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    /**
     * Cuts srcPath from startMs to endMs into a new mp4 in the folder outLocation with the
     * FFmpeg library. On success the listener hears, on the main thread,
     * onFinishTrim(uri of the cut, rotateState, saveState, srcPath, cut path, cut file name with
     * ".mp4", cut length in ms); the two states are echoed from the call. When the cut fails or
     * cannot start, it hears onCancel().
     */
    public static void trimVideo(Context context, final String srcPath, String outLocation, long startMs, long endMs,
                                 final OnTrimVideoListener listener, final int rotateState, final int saveState) {
        final String outName = "trim_" + System.currentTimeMillis() + ".mp4";
        final File outFile = new File(outLocation, outName);
        final long durationMs = endMs - startMs;
        String[] cmd = {"-y", "-ss", seconds(startMs), "-t", seconds(durationMs), "-i", srcPath, outFile.getPath()};
        try {
            FFmpeg.getInstance(context).execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    listener.onStartTrim();
                }

                @Override
                public void onSuccess(String message) {
                    listener.onFinishTrim(Uri.fromFile(outFile), rotateState, saveState, srcPath,
                            outFile.getPath(), outName, String.valueOf(durationMs));
                }

                @Override
                public void onFailure(String message) {
                    Log.e("TrimVideoUtil", "trim failed: " + message);
                    listener.onCancel();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e("TrimVideoUtil", "trim not started: " + e);
            listener.onCancel();
        }
    }

    private static String seconds(long ms) {
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }
}
