/*
 * Lets the user pick a music track, preview it over a video, and render a new video with the track
 * mixed in. The video view and a separate MediaPlayer are kept in step through the seek bar: a
 * one-second timer copies the video position to the bar, and startMusic seeks the track from the
 * bar's position and posts musicRunnable to wrap or stop at the segment end. The clip dialog
 * writes the segment bounds, looping flag and volumes into fields that the save button reads
 * later. Saving chains up to four EditVideo jobs (clip, retime, delay, mix) through nested
 * listener callbacks that write into a cache folder. It ends by posting an event with the output
 * file and finishing.
 */
package com.eltavik.dailyscreen.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.eltavik.dailyscreen.MessageEvent;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.bulider.EditVideo;
import com.eltavik.dailyscreen.dialog.ClipMusicTimeDialog;
import com.eltavik.dailyscreen.utils.FileUtils;
import com.eltavik.dailyscreen.utils.ScreenSizeUtils;
import com.eltavik.dailyscreen.utils.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class PeiyinVideoActivity extends AppCompatActivity {

    private PLVideoTextureView videoPlayView;
    private String videoPath;
    /**
     * Video length in milliseconds, read on the first prepare. It stays 0 until then, which keeps
     * the add-music button inactive.
     */
    private long durationTime = 0;
    private Timer mTimer;
    private SeekBar playSeekBar;
    private TextView startPlayTimeText;
    private TextView endPlayTimeText;
    private TextView timeText;
    private View startView;
    private View endView;
    private RelativeLayout musiclayout;
    /**
     * True while the user drags the seek bar, so the timer does not move the thumb under the
     * finger.
     */
    private boolean isSeek = false;
    private boolean isRule = false;

    private String musicPath;
    private ImageView coverView;
    private ImageView playImage;
    /**
     * playing says whether preview should run, and onPause leaves it untouched so onResume can
     * restart. pause marks a stop that start() can continue from the same point, so the play
     * button skips its seek.
     */
    private boolean playing = true;
    private boolean pause = false;
    private String outputVideoPath;
    private String videoId;
    /**
     * 配乐的处理步骤总数：
     * 1、直接配乐
     * 2、剪裁音频或调整时长后，再配乐
     * 3、剪裁音频、调整时长后，再配乐
     */
    private int totalIndex = 1;
    /**
     * One-based number of the processing step now running, shown with totalIndex in the progress
     * dialog text. Each step that finishes moves it on before the next step starts.
     */
    private int currentIndex = 1;
    /**
     * Handler that times the end of the music segment. Every path that pauses the track also
     * removes musicRunnable from it.
     */
    private static Handler musicHandler = new Handler();

    /**
     * Fires when playback reaches musicEndTime. With looping it jumps back to musicStartTime and
     * reposts itself for one full segment, e.g. bounds 5000 and 15000 give a repost every 10000
     * ms. Without looping it pauses the track at the segment end.
     */
    private Runnable musicRunnable = new Runnable() {
        @Override
        public void run() {
            if (looping) {
                mediaPlayer.seekTo(musicStartTime);
                mediaPlayer.start();
                musicHandler.postDelayed(musicRunnable, musicEndTime - musicStartTime);
            } else {
                mediaPlayer.pause();
            }
            Log.v("======musicstartTime:", musicStartTime + "=====endTime:" + musicEndTime);
        }
    };
    /**
     * musicPrepared gates every MediaPlayer call made from the playback controls. The prepared
     * listener sets it, and removing the track clears it.
     */
    private boolean musicPrepared = false;
    private long musicDuration;
    private ImageView addMusic;
    private ImageView saveImage;
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Chosen segment of the track in milliseconds. musicEndTime starts at the full duration when
     * the track is prepared, and the clip dialog replaces both values.
     */
    private int musicStartTime = 0;
    private int musicEndTime = 0;
    /**
     * Volumes in percent, turned into player factors by multiplying by 0.01, e.g. 80 gives 0.8f on
     * both channels.
     */
    private int musicVolume = 100;
    private int videoVolume = 100;
    /**
     * Whether the music repeats to fill the video. It decides both the preview wrap and
     * endAddMusicTime.
     */
    private boolean looping = true;
    private LinearLayout removeMusicLayout;
    private TextView removeMusicText;
    private ImageView removeMusicImage;
    private TextView startTimeText;
    private TextView endTimeText;
    /**
     * Folder for the intermediate audio files of the save chain. Each step writes a fixed file
     * name inside it.
     */
    private String cacheDirPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peiyin);
        videoPath = getIntent().getStringExtra("videoPath");
        videoId = getIntent().getExtras().getString("videoId");
        initView();
        // The cache folder is created if absent and emptied otherwise, so leftovers from an
        // earlier session cannot be picked up under the fixed names adelay.mp3, audioTime.mp3 and
        // audioClip.mp3.
        cacheDirPath = FileUtils.getDiskCacheDir(this) + "/VideoMixAudio";
        if (!FileUtils.fileIsExists(cacheDirPath)) {
            FileUtils.createFileCatalogue(cacheDirPath);
        } else {
            FileUtils.deleteAllFiles(new File(cacheDirPath));
        }
        AVOptions options = new AVOptions();
        options.setInteger("accurate-seek", 1);
        options.setInteger("prefer-format", 2);
        videoPlayView.setVideoPath(videoPath);
        videoPlayView.setAVOptions(options);
        videoPlayView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_FIT_PARENT);
        videoPlayView.start();
        playing = true;
        videoPlayView.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int preparedTime) {
                // The guard limits setup to the first prepare. It sets the bar's maximum to the
                // duration so that bar progress and video position share milliseconds, shows the
                // total time, and starts the timer.
                if (durationTime == 0) {
                    durationTime = videoPlayView.getDuration();
                    playSeekBar.setMax((int) durationTime);
                    endPlayTimeText.setText(TimeUtil.timeString(durationTime));
                    startTimer();
                }
            }
        });
        initOnClick();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Runs after prepareAsync in onActivityResult. The first prepare of a track takes
                // its length as both musicDuration and the segment end. endAddMusicTime becomes
                // the whole video with looping, or the track's length without, e.g. a 40000 ms
                // video and a 25000 ms track give 40000 or 25000. The name row and the save button
                // appear only now, so saving cannot start before the length is known.
                if (!musicPrepared) {
                    musicDuration = mediaPlayer.getDuration();
                    musicEndTime = mediaPlayer.getDuration();
                    musicPrepared = true;
                    if (looping) {
                        endAddMusicTime = durationTime;
                    } else {
                        endAddMusicTime = musicDuration;
                    }
                    removeMusicText.setText(FileUtils.getFileName(musicPath));
                    removeMusicText.setVisibility(View.VISIBLE);
                    removeMusicImage.setVisibility(View.VISIBLE);
                    saveImage.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
        playing = false;
        if (videoPlayView != null) {
            videoPlayView.stopPlayback();
        }
        // The pending runnable is removed before the player is released and nulled, because it
        // calls seekTo, start and pause on mediaPlayer.
        musicHandler.removeCallbacks(musicRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPlayView != null && playing) {
            videoPlayView.start();
            // onPause stopped the timer and the music; they go on from the bar's position.
            startTimer();
            startMusic();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // playing is left as it was so onResume knows whether to restart preview. The track is
        // paused only when prepared, matching the musicPrepared gate used elsewhere.
        stopTimer();
        if (videoPlayView != null) {
            if (musicPrepared) {
                mediaPlayer.pause();
                musicHandler.removeCallbacks(musicRunnable);
            }

            videoPlayView.pause();
        }
    }


    private void initView() {
        removeMusicLayout = (LinearLayout) findViewById(R.id.removeMusicLayout);
        removeMusicText = (TextView) findViewById(R.id.removeMusicText);
        removeMusicImage = (ImageView) findViewById(R.id.removeMusicImage);
        videoPlayView = (PLVideoTextureView) findViewById(R.id.videoPlayView);
        coverView = (ImageView) findViewById(R.id.playImageView);
        playImage = (ImageView) findViewById(R.id.playImage);
        startPlayTimeText = (TextView) findViewById(R.id.startPlayTimeText);
        endPlayTimeText = (TextView) findViewById(R.id.endPlayTimeText);
        playSeekBar = (SeekBar) findViewById(R.id.playSeekBar);
        timeText = (TextView) findViewById(R.id.timeText);
        startView = findViewById(R.id.startView);
        endView = findViewById(R.id.endView);
        // startView and endView each get half the screen width less the dp10 dimension, e.g. a
        // 1080 px screen and a 30 px dimension give 510 px each.
        LinearLayout.LayoutParams paramsStart = (LinearLayout.LayoutParams) startView.getLayoutParams();
        paramsStart.width = ScreenSizeUtils.screenWidth / 2 - (int) getResources().getDimension(R.dimen.dp10);
        startView.setLayoutParams(paramsStart);
        LinearLayout.LayoutParams paramsEnd = (LinearLayout.LayoutParams) endView.getLayoutParams();
        paramsEnd.width = ScreenSizeUtils.screenWidth / 2 - (int) getResources().getDimension(R.dimen.dp10);
        endView.setLayoutParams(paramsEnd);

        musiclayout = (RelativeLayout) findViewById(R.id.musiclayout);
        startTimeText = (TextView) findViewById(R.id.startTimeText);
        endTimeText = (TextView) findViewById(R.id.endTimeText);
        addMusic = (ImageView) findViewById(R.id.addMusic);
    }

    private void initOnClick() {
        videoPlayView.setCoverView(coverView);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing stops the timer first so it cannot move the bar afterwards. It then
                // pauses the video and, if prepared, the music, and drops the pending segment-end
                // callback so it cannot restart or pause the track later.
                if (playing) {
                    playImage.setImageResource(R.drawable.icon_play);
                    stopTimer();
                    videoPlayView.pause();
                    playing = false;
                    pause = true;
                    if (musicPrepared) {
                        mediaPlayer.pause();
                        musicHandler.removeCallbacks(musicRunnable);
                    }
                } else {
                    // Resuming calls startMusic before the video starts. startMusic seeks the
                    // track from the bar's current progress, so both pick up at the same point.
                    playImage.setImageResource(R.drawable.icon_stop);
                    startTimer();
                    startMusic();
                    videoPlayView.start();
                    // After a pause the video continues where it stopped. Otherwise, e.g. after
                    // the add-music button paused it without setting pause, the video is first
                    // moved to the bar's position.
                    if (!pause) {
                        videoPlayView.seekTo(playSeekBar.getProgress());
                    }
                    playing = true;
                }
            }
        });
        videoPlayView.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                // On completion the bar and the start label are set to the maximum, because the
                // last timer tick may have shown an earlier time. pause is set so the next play
                // press does not seek.
                stopTimer();
                playing = false;
                pause = true;
                playImage.setImageResource(R.drawable.icon_play);
                playSeekBar.setProgress(playSeekBar.getMax());
                if (musicPrepared) {
                    mediaPlayer.pause();
                    musicHandler.removeCallbacks(musicRunnable);
                }
                startPlayTimeText.setText(TimeUtil.timeString(playSeekBar.getMax()));
            }
        });
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the label here; the timer updates it during playback.
                if (fromUser) {
                    startPlayTimeText.setText(TimeUtil.timeString(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging pauses the music so it does not run on from the old position. The video
                // keeps playing until release.
                isSeek = true;
                if (musicPrepared && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    musicHandler.removeCallbacks(musicRunnable);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeek = false;
                // On release the video jumps to the new position. The music restarts from the same
                // progress only if preview is playing; otherwise the next play press starts it.
                videoPlayView.seekTo(seekBar.getProgress());
                if (playing) {
                    pause = false;
                    startMusic();
                }
            }
        });
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until the video is prepared, because endAddMusicTime and the bar depend
                // on durationTime.
                if (durationTime > 0) {
                    // Preview is paused before the picker or dialog opens. pause is left false, so
                    // the next play press moves the video to the bar.
                    if (playing) {
                        playImage.setImageResource(R.drawable.icon_play);
                        stopTimer();
                        if (musicPrepared) {
                            mediaPlayer.pause();
                            musicHandler.removeCallbacks(musicRunnable);
                        }
                        videoPlayView.pause();
                        playing = false;
                    }
                    // With no track, the picker opens under request code 1000, which
                    // onActivityResult answers. With a track, the clip dialog opens seeded with
                    // the current bounds, volumes, looping flag and the shared MediaPlayer.
                    if (musicPath == null) {
                        startActivityForResult(new Intent(PeiyinVideoActivity.this, SelectMusicActivity.class), 1000);

                    } else {
                        ClipMusicTimeDialog clipMusicTimeDialog = new ClipMusicTimeDialog(PeiyinVideoActivity.this, R.style.rate_dialog
                                , musicStartTime, musicEndTime, videoVolume, musicVolume, musicDuration, looping, mediaPlayer
                                , new ClipMusicTimeDialog.ClipMusicTimeListener() {
                            @Override
                            public void OnDefine(int start, int end, int proportion, int videoProportion, boolean looping) {
                                // If the bounds are unchanged, only a new looping flag updates
                                // endAddMusicTime. Without looping the music covers just the
                                // segment, e.g. start 2000 and end 12000 give a 10000 ms span
                                // after startAddMusicTime. With looping it covers the whole video.
                                if (start == musicStartTime && end == musicEndTime) {
                                    if (PeiyinVideoActivity.this.looping != looping) {
                                        PeiyinVideoActivity.this.looping = looping;
                                        if (PeiyinVideoActivity.this.looping) {
                                            endAddMusicTime = durationTime;
                                        } else {
                                            endAddMusicTime = end - start + startAddMusicTime;
                                        }
                                    }
                                } else {
                                    // New bounds are stored together with the looping flag, and
                                    // the span is rebuilt the same way.
                                    musicStartTime = start;
                                    musicEndTime = end;
                                    PeiyinVideoActivity.this.looping = looping;
                                    if (PeiyinVideoActivity.this.looping) {
                                        endAddMusicTime = durationTime;
                                    } else {
                                        endAddMusicTime = end - start + startAddMusicTime;
                                    }

                                }
                                // Each volume reaches its player only when it changed. The stored
                                // percent is what startVideoMixAudio later passes to the mix.
                                if (musicVolume != proportion) {
                                    musicVolume = proportion;
                                    mediaPlayer.setVolume((float) (proportion * 0.01), (float) (proportion * 0.01));
                                }
                                if (videoVolume != videoProportion) {
                                    videoVolume = videoProportion;
                                    videoPlayView.setVolume((float) (videoProportion * 0.01), (float) (videoProportion * 0.01));
                                }

                            }

                            @Override
                            public void OnPlay() {

                            }

                            @Override
                            public void OnStop() {

                            }

                        });
                        // The dialog window is pinned to the bottom at full width with no decor
                        // padding, and it uses the bottom animation style.
                        Window w = clipMusicTimeDialog.getWindow();
                        w.setGravity(Gravity.BOTTOM);
                        w.setWindowAnimations(R.style.Animation_Bottom);
                        w.getDecorView().setPadding(0, 0, 0, 0);
                        WindowManager.LayoutParams lp = w.getAttributes();
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        w.setAttributes(lp);
                        clipMusicTimeDialog.show();
                    }
                }
            }
        });
        saveImage = (ImageView) findViewById(R.id.startMixImage);
        saveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview is paused as for the play button, so nothing plays while the save chain
                // runs.
                if (playing) {
                    playImage.setImageResource(R.drawable.icon_play);
                    stopTimer();
                    videoPlayView.pause();
                    playing = false;
                    pause = true;
                    if (musicPrepared) {
                        mediaPlayer.pause();
                        musicHandler.removeCallbacks(musicRunnable);
                    }
                }
                // The progress dialog cannot be dismissed by touch or back. Its cancel button
                // kills whichever EditVideo job editVideo holds, since each step replaces that
                // field before starting. Its maximum is the video length in seconds, e.g. 30500 ms
                // gives 30.
                mixDialog = new MaterialDialog.Builder(PeiyinVideoActivity.this)
                        .progress(false, (int) durationTime / 1000)
                        .negativeText(android.R.string.cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (editVideo != null) {
                                    editVideo.killRunning();
                                }
                            }
                        })
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .show();
                // totalIndex counts the steps the chain will run. The clip step is added when the
                // segment does not start at 0, and the retime step when the span differs from the
                // segment length. The mix always counts and the delay step never does. E.g. bounds
                // 2000 to 12000 with a 30000 ms looping span need clip, retime and mix, so 3.
                if (musicStartTime == 0) {
                    if (endAddMusicTime - startAddMusicTime == musicEndTime - musicStartTime) {
                        totalIndex = 1;
                    } else {
                        totalIndex = 2;
                    }
                } else {
                    if (endAddMusicTime - startAddMusicTime == musicEndTime - musicStartTime) {
                        totalIndex = 2;
                    } else {
                        totalIndex = 3;
                    }
                }
                currentIndex = 1;
                // The chain mirrors that count. A segment starting at 0 skips the clip step, so
                // the original file feeds the retime step or goes straight on; otherwise
                // audioClip.mp3 is cut first. In every branch a positive startAddMusicTime adds a
                // delay step before the mix, and each step starts the next from its onSuccess.
                if (musicStartTime == 0) {
                    if (endAddMusicTime - startAddMusicTime == musicEndTime - musicStartTime) {
                        if (startAddMusicTime > 0) {
                            addAdelay(musicPath, cacheDirPath + "/adelay.mp3", new AddAdelayListener() {
                                @Override
                                public void onSuccess(String output) {
                                    startVideoMixAudio(output);
                                }

                                // The failing step has already deleted its output, closed the
                                // dialog and shown a message, so nothing remains to do here.
                                @Override
                                public void onFailure() {

                                }
                            });
                        } else {
                            startVideoMixAudio(musicPath);
                        }
                    } else {
                        startAudioTime(musicPath, cacheDirPath + "/audioTime.mp3", new StartAudioListener() {
                            @Override
                            public void onSuccess(String output) {
                                if (startAddMusicTime > 0) {
                                    addAdelay(output, cacheDirPath + "/adelay.mp3", new AddAdelayListener() {
                                        @Override
                                        public void onSuccess(String output) {
                                            startVideoMixAudio(output);
                                        }

                                        @Override
                                        public void onFailure() {

                                        }
                                    });
                                } else {
                                    startVideoMixAudio(output);
                                }
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
                    }
                } else {
                    // Step one here cuts the segment from the chosen file. Its output then goes
                    // through the same retime and delay decisions as the branch above.
                    startClipAudio(cacheDirPath + "/audioClip.mp3", new ClipAudioListener() {
                        @Override
                        public void onSuccess(String output) {
                            if (endAddMusicTime - startAddMusicTime == musicEndTime - musicStartTime) {
                                if (startAddMusicTime > 0) {
                                    addAdelay(output, cacheDirPath + "/adelay.mp3", new AddAdelayListener() {
                                        @Override
                                        public void onSuccess(String output) {
                                            startVideoMixAudio(output);
                                        }

                                        @Override
                                        public void onFailure() {

                                        }
                                    });
                                } else {
                                    startVideoMixAudio(output);
                                }
                            } else {
                                startAudioTime(output, cacheDirPath + "/audioTime.mp3", new StartAudioListener() {
                                    @Override
                                    public void onSuccess(String output) {
                                        if (startAddMusicTime > 0) {
                                            addAdelay(output, cacheDirPath + "/adelay.mp3", new AddAdelayListener() {
                                                @Override
                                                public void onSuccess(String output) {
                                                    startVideoMixAudio(output);
                                                }

                                                @Override
                                                public void onFailure() {

                                                }
                                            });
                                        } else {
                                            startVideoMixAudio(output);
                                        }
                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                }

            }
        });
        removeMusicImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the track clears musicPath so the next add-music press opens the
                // picker. It also clears musicPrepared, so startMusic does nothing and the next
                // prepare reads the new length. The player itself is only paused, and is reset
                // only when a new pick arrives.
                removeMusicText.setVisibility(View.GONE);
                removeMusicImage.setVisibility(View.GONE);
                saveImage.setVisibility(View.GONE);
                musicPrepared = false;
                musicPath = null;
                addMusic.setImageResource(R.drawable.icon_add_music);
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    musicHandler.removeCallbacks(musicRunnable);
                }
            }
        });
    }

    private void startMusic() {
        if (musicPrepared) {
            // The track is placed at the segment start plus the bar's progress. Without looping
            // this is a straight offset, e.g. bounds 5000 to 15000 and progress 4000 seek to 9000.
            // With looping the progress is wrapped by the segment length once past it, e.g.
            // progress 23000 seeks to 5000 + 3000 = 8000.
            if (!looping) {
                mediaPlayer.seekTo(musicStartTime + playSeekBar.getProgress());
            } else {
                if (playSeekBar.getProgress() > (musicEndTime - musicStartTime)) {
                    mediaPlayer.seekTo(musicStartTime + playSeekBar.getProgress() % (musicEndTime - musicStartTime));
                } else {
                    mediaPlayer.seekTo(musicStartTime + playSeekBar.getProgress());
                }
            }
            mediaPlayer.setLooping(looping);
            mediaPlayer.start();
            // Nothing is scheduled when the segment covers the whole file. In that case the
            // player's own looping, set just above from looping, decides what happens at the end
            // of the track.
            if ((musicEndTime - musicStartTime) != musicDuration) {
                // The callback is timed for the rest of the current pass: 10000 - 3000 = 7000 ms
                // in the looping example and 10000 - 4000 = 6000 ms in the other. Progress exactly
                // equal to the segment length is not wrapped, so the seek lands on musicEndTime
                // with a delay of 0, and the callback at once jumps back to musicStartTime.
                if (looping) {
                    if (playSeekBar.getProgress() > (musicEndTime - musicStartTime)) {
                        musicHandler.postDelayed(musicRunnable, (musicEndTime - musicStartTime) - playSeekBar.getProgress() % (musicEndTime - musicStartTime));
                    } else {
                        musicHandler.postDelayed(musicRunnable, (musicEndTime - musicStartTime) - playSeekBar.getProgress());
                    }
                } else {
                    musicHandler.postDelayed(musicRunnable, (musicEndTime - musicStartTime) - playSeekBar.getProgress());
                }
            }
        }

    }


    private EditVideo editVideo;
    /**
     * Progress dialog of the save chain, created by the save button and reused by each step for
     * its text, maximum and progress.
     */
    private MaterialDialog mixDialog;

    /**
     * Callbacks through which a step hands its output path to the next step of the save chain.
     */
    private interface AddAdelayListener {
        public void onSuccess(String output);

        public void onFailure();
    }

    /**
     * Runs EditVideo's addAdelay on path with startAddMusicTime as its value, writing to
     * outputAudioPath. Unlike the other steps it changes neither the dialog text nor currentIndex.
     */
    private void addAdelay(String path, String outputAudioPath, AddAdelayListener addAdelayListener) {
        editVideo = new EditVideo.Builder()
                .inputAudioPath(path)
                .outputAudioPath(outputAudioPath)
                .build();
        editVideo.setFfmpegExcuteListener(new EditVideo.FfmpegExcuteListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(String message) {
                Log.v("======progress==", message);
            }

            @Override
            public void onSuccess(String message, String outputPath) {
                Log.v("======onSuccess==", message);
                // The caller gets the path it asked for, not the one the job reports.
                if (addAdelayListener != null) {
                    addAdelayListener.onSuccess(outputAudioPath);
                }
            }

            @Override
            public void onFailure(String message, String outputPath) {
                Log.v("======onFailure==", message);
                // On failure the partial output is removed, the caller is told, and the dialog
                // closes with a message.
                FileUtils.deleteFile(outputPath);
                if (addAdelayListener != null) {
                    addAdelayListener.onFailure();
                }
                dissLoadingView();
                Toast.makeText(PeiyinVideoActivity.this, "添加空白音失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {

            }
        });
        editVideo.addAdelay(this, (long) startAddMusicTime);

    }

    private interface StartAudioListener {
        public void onSuccess(String output);

        public void onFailure();
    }

    /**
     * startAddMusicTime and endAddMusicTime bound, in milliseconds of the video, the span the
     * music should fill. Their difference is compared with the segment length to decide on the
     * retime step.
     */
    private float startAddMusicTime = 0;
    private float endAddMusicTime = 0;

    private void startAudioTime(String inputAudio, String outputAudio, StartAudioListener startAudioListener) {
        // The dialog shows this step's number and switches its maximum to the span in seconds,
        // e.g. a 30000 ms span gives 30, to match the seconds that timeString returns.
        mixDialog.setContent("音乐处理中（" + currentIndex + "/" + totalIndex + "）");
        mixDialog.setMaxProgress((int) (endAddMusicTime - startAddMusicTime) / 1000);
        editVideo = new EditVideo.Builder()
                .inputAudioPath(inputAudio)
                .outputAudioPath(outputAudio)
                .build();
        editVideo.setFfmpegExcuteListener(new EditVideo.FfmpegExcuteListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(String message) {
                // Progress lines are scanned for "time=" and the 11 characters after it, e.g.
                // 00:00:12.34, which become whole seconds for the bar. Lines without the marker
                // are skipped.
                if (!TextUtils.isEmpty(message)) {
                    String timeMarker = "time=";
                    int start = message.indexOf(timeMarker);
                    if (start != -1) {
                        String timeStr = message.substring(start + timeMarker.length(), start + timeMarker.length() + 11);
                        int currentProgress = timeString(timeStr);
                        mixDialog.setProgress(currentProgress);
                    }
                }
            }

            @Override
            public void onSuccess(String message, String outputPath) {
                currentIndex++;
                if (startAudioListener != null) {
                    startAudioListener.onSuccess(outputAudio);
                }
            }

            @Override
            public void onFailure(String message, String outputPath) {
                FileUtils.deleteFile(outputPath);
                if (startAudioListener != null) {
                    startAudioListener.onFailure();
                }
                dissLoadingView();
                Toast.makeText(PeiyinVideoActivity.this, "跳转音频时长失败", Toast.LENGTH_SHORT).show();
                Log.v("======onFailure:", message);
            }

            @Override
            public void onFinish() {

            }
        });
        // The job gets the target span first and the current segment length second, e.g. 30000 and
        // 10000.
        editVideo.updateAudioTime(this, endAddMusicTime - startAddMusicTime, musicEndTime - musicStartTime);
    }

    private interface ClipAudioListener {
        public void onSuccess(String output);

        public void onFailure();
    }

    private void startClipAudio(String outputAudioPath, ClipAudioListener clipAudioListener) {
        mixDialog.setContent("音乐处理中（" + currentIndex + "/" + totalIndex + "）");
        // Its maximum is the segment length in seconds, e.g. 2000 to 12000 gives 10.
        mixDialog.setMaxProgress((musicEndTime - musicStartTime) / 1000);
        // This step always reads the original file and cuts from musicStartTime to musicEndTime.
        // It is the first step whenever it runs, so currentIndex is 1 here.
        editVideo = new EditVideo.Builder()
                .inputAudioPath(musicPath)
                .outputAudioPath(outputAudioPath)
                .startTime(musicStartTime)
                .endTime(musicEndTime)
                .duration(musicDuration)
                .build();
        editVideo.setFfmpegExcuteListener(new EditVideo.FfmpegExcuteListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(String message) {
                if (!TextUtils.isEmpty(message)) {
                    String timeMarker = "time=";
                    int start = message.indexOf(timeMarker);
                    if (start != -1) {
                        String timeStr = message.substring(start + timeMarker.length(), start + timeMarker.length() + 11);
                        int currentProgress = timeString(timeStr);
                        if (mixDialog != null && mixDialog.isShowing()) {
                            mixDialog.setProgress(currentProgress);
                        }
                    }
                }
            }

            @Override
            public void onSuccess(String message, String outputPath) {
                currentIndex++;
                if (clipAudioListener != null) {
                    clipAudioListener.onSuccess(outputAudioPath);
                }
            }

            @Override
            public void onFailure(String message, String outputPath) {
                FileUtils.deleteFile(outputPath);
                if (clipAudioListener != null) {
                    clipAudioListener.onFailure();
                }
                dissLoadingView();
                Toast.makeText(PeiyinVideoActivity.this, "裁剪音频失败", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFinish() {

            }
        });
        editVideo.startClipAudio(this);
    }

    /**
     * Turns an hh:mm:ss.xx string into whole seconds, e.g. "00:01:23.45" gives 60 + 23.45, cut to
     * 83. When a part fails to parse, the error is logged and the total built so far is returned.
     */
    private int timeString(String timeText) {
        String[] parts = timeText.split(":");
        int time = 0;
        try {
            if (timeText.length() > 0) {
                int hours = Integer.parseInt(parts[0]);
                time = time + hours * 60 * 60;
                if (timeText.length() > 1) {
                    int minutes = Integer.parseInt(parts[1]);
                    time = time + minutes * 60;
                    if (timeText.length() > 2) {
                        float seconds = Float.parseFloat(parts[2]);
                        time = (int) (time + seconds);
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return time;
    }

    private void startVideoMixAudio(String input) {
        // The output name gets a timestamp to the second, so saves made in different seconds do
        // not overwrite each other. The file goes to DCIM/Camera on external storage.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String outputName = "配音" + timeStamp;
        mixDialog.setContent("配乐中（" + currentIndex + "/" + totalIndex + "）");
        // The last step sets the maximum back to the video length in seconds.
        mixDialog.setMaxProgress((int) durationTime / 1000);
        outputVideoPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + outputName + ".mp4";
        editVideo = new EditVideo.Builder()
                .inputVideoPath(videoPath)
                .inputAudioPath(input)
                .outputVideoPath(outputVideoPath)
                .build();
        editVideo.setFfmpegExcuteListener(new EditVideo.FfmpegExcuteListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(String message) {
                if (!TextUtils.isEmpty(message)) {
                    String timeMarker = "time=";
                    int start = message.indexOf(timeMarker);
                    if (start != -1) {
                        String timeStr = message.substring(start + timeMarker.length(), start + timeMarker.length() + 11);
                        int currentProgress = timeString(timeStr);
                        mixDialog.setProgress(currentProgress);
                    }
                }
            }

            @Override
            public void onSuccess(String message, String outputPath) {
                // On success the output path, the name and the duration in milliseconds are posted
                // as an updateVideo event, then the dialog closes and the activity finishes.
                String[] fileStr = {outputPath, outputName, durationTime + ""};
                EventBus.getDefault().post(new MessageEvent("updateVideo", fileStr));

                dissLoadingView();
                finish();
            }

            @Override
            public void onFailure(String message, String outputPath) {
                // On failure the dialog closes but the activity stays open and the cache files are
                // kept, so the user can press save again.
                FileUtils.deleteFile(outputPath);
                dissLoadingView();
                Toast.makeText(PeiyinVideoActivity.this, "视频配音失败", Toast.LENGTH_SHORT).show();
                Log.v("=====onFailure:", message);
            }

            @Override
            public void onFinish() {

            }
        });
        // Volume percents go in as factors, video first and music second, e.g. 100 and 60 give
        // 1.0f and 0.6f.
        editVideo.startMixAudioVideo(this, (float) (videoVolume * 0.01), (float) (musicVolume * 0.01));
    }

    private void startTimer() {
        // Any earlier timer is stopped first, so only one runs at a time. The task fires at once
        // and then every 1000 ms, copying the video position into the bar. The label is set
        // through runOnUiThread because the task runs on the timer's own thread.
        stopTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isSeek && !isRule && playing) {
                    playSeekBar.setProgress((int) videoPlayView.getCurrentPosition());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (startPlayTimeText != null) {
                                startPlayTimeText.setText(TimeUtil.timeString(videoPlayView.getCurrentPosition()));
                            }
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    private void stopTimer() {
        if (mTimer != null) {
            // A cancelled Timer cannot schedule again, so the field is nulled and startTimer
            // builds a new one.
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker opens only while musicPath is null, which is before the first pick, after
        // removal or after a refused track. Each leaves musicPrepared false, so the prepared
        // listener set in onCreate reads the new track's duration. reset() lets the same player
        // take a new source.
        if (requestCode == 1000 && resultCode == 1) {
            // The picked path is stored before preparing so that the prepared listener can show
            // its file name.
            musicPath = data.getStringExtra("musicPath");
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(musicPath);
                // The player loops by default; startMusic sets the real flag from looping each
                // time it starts.
                mediaPlayer.setLooping(true);
                mediaPlayer.prepareAsync();
                addMusic.setImageResource(R.drawable.icon_edit_music);
            } catch (IOException e) {
                Toast.makeText(this, "无效的音频", Toast.LENGTH_SHORT).show();
                musicPath = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the progress dialog only if it exists and is showing, so the success path and each
     * failure path can call it without their own checks.
     */
    void dissLoadingView() {
        if (mixDialog != null && mixDialog.isShowing())
            mixDialog.dismiss();
    }
}
