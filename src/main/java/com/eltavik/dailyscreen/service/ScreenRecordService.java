/*
 * Becomes a foreground service in onCreate. Then onStartCommand turns the projection grant and
 * screen metrics from its intent into a MediaRecorder fed by an auto-mirroring VirtualDisplay. The
 * static startTime, videoTime and mediaType are shared with other classes. Pause and resume arrive
 * over EventBus, and the elapsed time they skip is kept in a ledger of pauses. onDestroy uses it
 * to work out the length without pauses, tears down recorder, display and projection in that
 * order, and hands the file's strings on by event or through ServiceUtils.
 */
package com.eltavik.dailyscreen.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.cysano.common.util.Preferences;
import com.eltavik.dailyscreen.MessageEvent;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.utils.FileUtil;
import com.eltavik.dailyscreen.utils.ServiceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 录屏服务: records the screen through the MediaProjection granted to HomeTabPager into
 * <external>/DCIM/Camera/录屏<time>.mp4 from start until stopService. "pauseScreen" pauses (true)
 * and resumes (false) it on API 24+. When it stops, the file goes to the video list once.
 */
public class ScreenRecordService extends Service {

    private static final String TAG = "ScreenRecordService";
    private static final String CHANNEL_ID = "com.eltavik.dailyscreen.service.ScreenRecordService";
    private static final int NOTIFICATION_ID = 1;

    /**
     * The event handler moves only between these two values; onDestroy resets it to null.
     */
    public enum MediaType {
        START, PAUSE
    }

    /** Start of the recording (epoch ms); HomeTabPager moves it forward by each pause. */
    public static long startTime;
    /** Elapsed recording time, written by HomeTabPager's timer. */
    public static long videoTime;
    /** null while nothing records. */
    public static MediaType mediaType;

    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    /**
     * path is the full output file; name is the file name without the .mp4 extension.
     */
    private String path;
    private String name;
    // Own account of the recorded time (elapsedRealtime), so the duration leaves out the pauses.
    private long recordStart;
    /**
     * pauseStart marks the start of the current pause; pausedTime sums all pauses already ended.
     */
    private long pauseStart;
    private long pausedTime;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started with startForegroundService from API 26, so the notification comes at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "recordScreen", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("正在录屏")
                .setOngoing(true)
                .build();
        // On API 26+ the channel created above must exist before this notification is posted,
        // hence the order.
        startForeground(NOTIFICATION_ID, notification);
        // Registered here and unregistered at the top of onDestroy, so pause events reach only a
        // live service.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // code and data are the result of the screen-capture consent screen, passed unchanged to
        // getMediaProjection.
        int resultCode = intent.getIntExtra("code", 0);
        Intent data = intent.getParcelableExtra("data");
        boolean audio = intent.getBooleanExtra("audio", true);
        int width = intent.getIntExtra("width", 0);
        int height = intent.getIntExtra("height", 0);
        int density = intent.getIntExtra("density", 0);
        // The sizes come in portrait; landscape swaps them.
        if (!intent.getBooleanExtra("isVerticalRecord", true)) {
            // Example: 1080×1920 passed in with isVerticalRecord false becomes a 1920×1080
            // recording.
            int w = width;
            width = height;
            height = w;
        }

        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjection = manager.getMediaProjection(resultCode, data);
        // From API 34 a projection refuses to capture until a callback is registered.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
            }
        }, null);

        File dir = new File(FileUtil.getAppDir());
        // mkdirs creates any missing parent folders and does nothing when the folder already
        // exists.
        dir.mkdirs();
        name = "录屏" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        path = dir.getPath() + File.separator + name + ".mp4";

        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs its sources set before setOutputFormat and its encoders after it,
        // which is why audio is checked twice.
        if (audio) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(path);
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (audio) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        mediaRecorder.setVideoEncodingBitRate(bitRate(width, height));
        // A stored rate of 0 or less, including the -1 default for an unset key, leaves the frame
        // rate unset.
        int fps = Preferences.getSharedPreference().getValue("fpsRate", -1);
        if (fps > 0) {
            mediaRecorder.setVideoFrameRate(fps);
        }
        try {
            // On failure the recorder is released and nulled. The null makes both the pause
            // handler and onDestroy skip the recorder entirely.
            mediaRecorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "prepare", e);
            mediaRecorder.release();
            mediaRecorder = null;
            mediaProjection.stop();
            stopSelf();
            return START_NOT_STICKY;
        }
        // Created only after prepare, because getSurface gives the recorder's input surface only
        // once it is prepared.
        virtualDisplay = mediaProjection.createVirtualDisplay(TAG, width, height, density,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
        mediaRecorder.start();

        // startTime is wall-clock time for display, while recordStart uses elapsedRealtime, which
        // ignores clock changes, for the saved duration.
        startTime = System.currentTimeMillis();
        recordStart = SystemClock.elapsedRealtime();
        pausedTime = 0;
        mediaType = MediaType.START;
        // Kept until the file is finished; a list tab finding it later repairs the file.
        Preferences.getSharedPreference().putValue("screenRecordPath", path);
        shake();
        // HomeTabPager starts its timer on this.
        EventBus.getDefault().post(new MessageEvent("videoTime"));
        return START_NOT_STICKY;
    }

    /**
     * "bitRate" in Mbps of 1048576 bit/s; 0 or less is automatic: width × "definition" × height,
     * as the settings tab estimates it.
     */
    private int bitRate(int width, int height) {
        // Example: 2.5 stored gives (int)(2.5 × 1048576) = 2621440 bit/s.
        float bitRate = Preferences.getSharedPreference().getValue("bitRate", -1f);
        if (bitRate > 0f) {
            return (int) (bitRate * 1048576);
        }
        int definition = getSharedPreferences("config", Context.MODE_PRIVATE).getInt("definition", 3);
        // Example: 1080×1920 with the default definition 3 gives 1080 × 3 × 1920 = 6220800 bit/s.
        return width * definition * height;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        // MediaRecorder.pause and resume exist only from API 24, so older versions ignore the
        // event; a null recorder means prepare had failed.
        if (messageEvent.getMessage().equals("pauseScreen") && mediaRecorder != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (messageEvent.getPauseScreen()) {
                // These mediaType checks turn a repeated pause, or a resume while already
                // recording, into a no-op.
                if (mediaType == MediaType.START) {
                    mediaRecorder.pause();
                    pauseStart = SystemClock.elapsedRealtime();
                    mediaType = MediaType.PAUSE;
                }
            } else if (mediaType == MediaType.PAUSE) {
                mediaRecorder.resume();
                // Example: a pause at 10000 ms ended at 13000 ms adds 3000 ms to pausedTime.
                pausedTime += SystemClock.elapsedRealtime() - pauseStart;
                mediaType = MediaType.START;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first matters: otherwise this service would count as a MessageEvent
        // subscriber below, and the ServiceUtils route would never be taken.
        EventBus.getDefault().unregister(this);
        if (mediaRecorder != null) {
            // Stopping while paused ends the count at the pause's start, so the pause still open
            // is not counted. Example: recordStart 0, a stop at 60000 and pausedTime 3000 give
            // 57000 ms.
            long end = mediaType == MediaType.PAUSE ? pauseStart : SystemClock.elapsedRealtime();
            long duration = end - recordStart - pausedTime;
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
            virtualDisplay.release();
            mediaProjection.stop();
            mediaType = null;
            Preferences.getSharedPreference().putValue("screenRecordPath", "");
            shake();
            // Path, name, then duration in milliseconds as text: the order the "updateVideo" event
            // carries them in.
            String[] fileStrs = {path, name, duration + ""};
            // A list tab already showing takes the event; one created later takes ServiceUtils.
            if (EventBus.getDefault().hasSubscriberForEvent(MessageEvent.class)) {
                EventBus.getDefault().post(new MessageEvent("updateVideo", fileStrs));
            } else {
                ServiceUtils.fileStrs = fileStrs;
                ServiceUtils.isFinish = true;
            }
        }
        super.onDestroy();
    }

    /** 开启震动: a short vibration at start and stop. */
    private void shake() {
        // Only when the "shake" preference is true does it vibrate, for 200 ms.
        if (Preferences.getSharedPreference().getValue("shake", false)) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200);
        }
    }
}
