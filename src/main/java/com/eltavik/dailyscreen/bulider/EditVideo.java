/*
 * Builds FFmpeg command lines from the paths and millisecond times set through the nested Builder,
 * then runs them asynchronously with the FFmpeg Android library. Each public edit method first
 * calls setupFfmpeg to get the library instance and request its binary. It then passes its
 * argument array to excute, which relays every callback to the listener set by
 * setFfmpegExcuteListener. Times are kept in milliseconds and are multiplied by 0.001 to give
 * seconds when written into a command. The object holds one mFfmpeg reference, and killRunning
 * acts on it, so killRunning has nothing to stop until a command method has run.
 */
package com.eltavik.dailyscreen.bulider;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

public class EditVideo {

    /**
     * Library instance, assigned again by setupFfmpeg on every command; it stays null until the
     * first command.
     */
    private FFmpeg mFfmpeg;

    private String inputVideoPath;
    private String outputVideoPath;
    private String inputAudioPath;
    private String outputAudioPath;

    /**
     * Clip bounds in milliseconds; both clip methods seek to startTime and keep endTime minus
     * startTime.
     */
    private float startTime;
    private float endTime;

    private float duration;
    /**
     * ffmpeg命令调用monitor
     */
    private FfmpegExcuteListener ffmpegExcuteListener;


    /**
     * Copies the builder's values. The listener is not part of the builder, so set it with
     * setFfmpegExcuteListener before starting a command, or no callbacks reach the caller.
     */
    public EditVideo(Builder builder) {
        this.inputVideoPath = builder.inputVideoPath;
        this.outputVideoPath = builder.outputVideoPath;
        this.inputAudioPath = builder.inputAudioPath;
        this.outputAudioPath = builder.outputAudioPath;
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
        this.duration = builder.duration;
    }

    /**
     * 裁剪视频
     */
    public void startClipVideo(Context context) {
        // Both paths are required; if either is null the call returns without running anything or
        // notifying the listener.
        if (inputVideoPath != null && outputVideoPath != null) {
            setupFfmpeg(context);
            // "-y" overwrites an existing output, and "-codec copy" copies the streams without
            // re-encoding. For startTime 1500 and endTime 4000 the arguments become "-ss 1.5 -t
            // 2.5".
            String[] cmd = {"-y","-i", inputVideoPath
                    , "-ss",""+startTime*0.001, "-t", "" + (endTime - startTime) * 0.001, "-codec", "copy", outputVideoPath};
            excute(cmd);
        }
    }


    /**
     * 裁剪音频
     *
     * @param context
     */
    public void startClipAudio(Context context) {
        // Without both an input and an output audio path nothing runs.
        if (inputAudioPath != null) {
            if (outputAudioPath == null) {
                return;
            }
            setupFfmpeg(context);
            // Uses the same seek and length as the video clip; "-write_xing 0" tells the MP3 muxer
            // not to write a Xing header.
            String[] cmd = {"-y","-i",inputAudioPath
                    , "-ss", ""+startTime*0.001, "-t", "" + (endTime - startTime) * 0.001, "-write_xing","0", outputAudioPath};
            excute(cmd);
        }
    }


    /**
     * Fits the audio at inputAudioPath to videoTime milliseconds, looping it when the video is
     * longer and cutting it with "-t" in both cases; audioTime is the audio length in the same
     * unit.
     */
    public void updateAudioTime(Context context, float videoTime, long audioTime) {
        if (context != null) {
            setupFfmpeg(context);
            String[] cmd;
            if (videoTime > audioTime) {
                // -stream_loop N plays the input N extra times, so the N+1 plays cover videoTime.
                // For a 10000 ms video and 3000 ms audio, 10000/3000 rounds to 3, giving 4 plays
                // (12000 ms), which "-t 10.0" trims.
                int times_loop = Math.round(videoTime / audioTime);
                cmd = new String[]{"-y","-stream_loop",times_loop+"",
                        "-i", inputAudioPath,"-write_xing","0","-t",""+videoTime*0.001, outputAudioPath};
            } else {
                // The audio is already at least as long as the video, so it is only truncated.
                cmd = new String[]{"-y","-i",
                        inputAudioPath,"-write_xing","0","-t",""+videoTime*0.001, outputAudioPath};
            }
            excute(cmd);
        }
    }


    /**
     * Prepends delayTime milliseconds of silence; for 2000 the filter is "adelay=2000|2000", which
     * delays the first and second channels by 2000 ms each.
     */
    public void addAdelay(Context context, long delayTime) {
        if (context != null) {
            setupFfmpeg(context);
            String[] cmd = new String[]{"-y","-i",inputAudioPath
                    , "-filter_complex", "adelay=" + delayTime + "|" + delayTime, "-write_xing","0", outputAudioPath};

            excute(cmd);
        }
    }


    /**
     * Replaces the video's audio with a mix of its own audio and the track at inputAudioPath,
     * written to outputVideoPath. The volumes are multipliers, and 1 leaves a source unchanged.
     */
    public void startMixAudioVideo(Context context, float videoVolume, float audioVolume) {
        if (context != null) {
            setupFfmpeg(context);
            String[] cmd;
            // When both volumes are exactly 1 the volume filters are skipped. amix duration=first
            // ends the mix when the video's audio ends, and -map keeps the mix plus the first
            // video stream, which "-c:v copy" leaves un-encoded.
            if (videoVolume == 1 && audioVolume == 1) {
                cmd = new String[]{"-y",
                        "-i", inputVideoPath, "-i", inputAudioPath
                        , "-filter_complex", "amix=inputs=2:duration=first[aout]"
                        , "-map", "[aout]", "-c:v", "copy", "-map", "0:v:0", outputVideoPath};
            } else {
                // For videoVolume 0.5 and audioVolume 1 the graph is
                // "[0:a]volume=0.5[a0];[1:a]volume=1.0[a1];[a0][a1]amix=inputs=2:duration=first[aout]".
                cmd = new String[]{"-y",
                        "-i", inputVideoPath, "-i", inputAudioPath
                        , "-filter_complex", "[0:a]volume=" + videoVolume + "[a0];"
                        + "[1:a]volume=" + audioVolume + "[a1];"
                        + "[a0][a1]amix=inputs=2:duration=first[aout]", "-map", "[aout]", "-c:v", "copy"
                        , "-map", "0:v:0", outputVideoPath};
            }
            excute(cmd);
        }

    }


    /**
     * Runs before each command. loadBinary reports through the handler below, whose callbacks only
     * log; on an unsupported device it shows a Toast, and mFfmpeg still keeps the instance.
     */
    private void setupFfmpeg(final Context context) {
        mFfmpeg = FFmpeg.getInstance(context);
        try {
            mFfmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onStart() {
                    Log.d("FFmpeg", "onStart: ");
                }

                @Override
                public void onFailure() {
                    Log.d("FFmpeg", "onFailure: ");
                }

                @Override
                public void onSuccess() {
                    Log.d("FFmpeg", "onSuccess: ");
                }

                @Override
                public void onFinish() {
                    Log.d("FFmpeg", "onFinish: ");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            Toast.makeText(context, "该设备不支持FFmpeg", Toast.LENGTH_LONG).show();
            // Handle if FFmpeg is not supported by device
        }
    }

    public void setFfmpegExcuteListener(FfmpegExcuteListener ffmpegExcuteListener) {
        this.ffmpegExcuteListener = ffmpegExcuteListener;
    }

    /**
     * Starts cmd on mFfmpeg and relays each callback to the listener when one is set. onSuccess
     * and onFailure always pass outputVideoPath as the path, whichever method built cmd.
     */
    private void excute(String[] cmd) {
        try {
            mFfmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    if (ffmpegExcuteListener != null) {
                        ffmpegExcuteListener.onStart();
                    }
                }

                @Override
                public void onProgress(String progressMessage) {
                    super.onProgress(progressMessage);
                    if (ffmpegExcuteListener != null) {
                        ffmpegExcuteListener.onProgress(progressMessage);
                    }
                }

                @Override
                public void onSuccess(String successMessage) {
                    super.onSuccess(successMessage);
                    if (ffmpegExcuteListener != null) {
                        ffmpegExcuteListener.onSuccess(successMessage, outputVideoPath);
                    }
                }

                @Override
                public void onFailure(String failureMessage) {
                    super.onFailure(failureMessage);
                    if (ffmpegExcuteListener != null) {
                        ffmpegExcuteListener.onFailure(failureMessage, outputVideoPath);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (ffmpegExcuteListener != null) {
                        ffmpegExcuteListener.onFinish();
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // If the library reports a command already running, the new command is dropped with
            // only a stack trace, and the listener gets no callback.
            e.printStackTrace();
        }
    }


    /**
     * Does nothing before the first command, since mFfmpeg is still null, or when no command is
     * running.
     */
    public void killRunning() {
        if (mFfmpeg != null) {
            if (mFfmpeg.isFFmpegCommandRunning()) {
                mFfmpeg.killRunningProcesses();
            }
        }
    }


    /**
     * Unset paths stay null and unset times stay 0. startClipVideo and startClipAudio check their
     * paths for null, and all times are in milliseconds.
     */
    public static final class Builder {
        private String inputVideoPath = null;
        private String outputVideoPath = null;
        private String inputAudioPath = null;
        private String outputAudioPath = null;
        private float startTime = 0.0f;
        private float endTime = 0.0f;
        private float duration = 0.0f;

        public Builder inputVideoPath(String val) {
            inputVideoPath = val;
            return this;
        }

        public Builder outputVideoPath(String val) {
            outputVideoPath = val;
            return this;
        }

        public Builder inputAudioPath(String val) {
            inputAudioPath = val;
            return this;
        }

        public Builder outputAudioPath(String val) {
            outputAudioPath = val;
            return this;
        }

        public Builder startTime(float val) {
            startTime = val;
            return this;
        }

        public Builder endTime(float val) {
            endTime = val;
            return this;
        }

        public Builder duration(float val) {
            duration = val;
            return this;
        }


        public EditVideo build() {
            return new EditVideo(this);
        }
    }


    /**
     * Receives the callbacks that excute relays from the running command; the path given to
     * onSuccess and onFailure is always outputVideoPath.
     */
    public interface FfmpegExcuteListener {

        void onStart();

        void onProgress(String progress);

        void onSuccess(String message, String outputPath);

        void onFailure(String message,String outputPath);

        void onFinish();
    }
}
