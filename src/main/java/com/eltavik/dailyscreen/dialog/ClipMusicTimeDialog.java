/*
 * Dialog for choosing a section of a music track and its mix settings. Dragging the borders of the
 * thumbnail view sets startTime and endTime in milliseconds, two seek bars set audio and video
 * volume from 0 to 100, and a switch sets looping. The preview button plays the chosen section on
 * the MediaPlayer passed in, and a delayed runnable on a shared Handler pauses it at endTime. The
 * confirm button dismisses the dialog and hands all five values to the listener. Only the
 * ten-argument constructor sets mediaPlayer, context and the listener, which initView and onStop
 * use.
 */
package com.eltavik.dailyscreen.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.utils.TimeUtil;
import com.eltavik.dailyscreen.views.ThumDialogClipMusicView;

public class ClipMusicTimeDialog extends AppCompatDialog {

    private TextView endTimeText, startTimeText, videoVolumeText, audioVolumeText;
    private ThumDialogClipMusicView dialogClipMusicView;
    private Button playBtn;
    private SeekBar audioSeekBar, videoSeekBar;
    private SwitchCompat loopingSwitch;
    private Context context;
    /**
     * Track length in milliseconds; it scales values between times and pixels.
     */
    private long musicDuration = 0;
    /**
     * Percentages from 0 to 100; audioVolume also sets the preview volume.
     */
    private int audioVolume = 100, videoVolume = 100;
    /**
     * Section bounds in milliseconds; border drags update them, and the preview and confirm
     * buttons read them.
     */
    private int startTime = 0, endTime = 0;
    private boolean looping;

    private MediaPlayer mediaPlayer;
    private ClipMusicTimeListener musicTimeListener;


    public ClipMusicTimeDialog(Context context) {
        super(context);
    }

    public ClipMusicTimeDialog(Context context, int themeResId, int startTime, int endTime, int volumeVideo, int volumeAudio
            , long musicDuration, boolean looping, MediaPlayer mediaPlayer, ClipMusicTimeListener musicTimeListener) {
        super(context, themeResId);
        this.context = context;
        this.musicDuration = musicDuration;
        this.musicTimeListener = musicTimeListener;
        this.mediaPlayer = mediaPlayer;
        this.looping = looping;
        this.startTime = startTime;
        this.endTime = endTime;
        this.videoVolume = volumeVideo;
        this.audioVolume = volumeAudio;
    }

    protected ClipMusicTimeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onStop() {
        // Pausing here and removing the pending stop keep the preview from playing on, and the
        // runnable from touching the player, after the dialog stops.
        if (mediaPlayer.isPlaying()){
            mediaPlayer.pause();
        }
        handler.removeCallbacks(stopRunnable);
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_clip_music_time);
        initView();
    }

    private void initView() {
        endTimeText = (TextView) findViewById(R.id.endTimeText);
        startTimeText = (TextView) findViewById(R.id.startTimeText);
        startTimeText.setText(TimeUtil.clipTimeString(startTime));
        audioSeekBar = (SeekBar) findViewById(R.id.audioVolumeSeekBar);
        audioSeekBar.setProgress(audioVolume);
        videoSeekBar = (SeekBar) findViewById(R.id.videoVolumeSeekBar);
        videoSeekBar.setProgress(videoVolume);
        dialogClipMusicView = (ThumDialogClipMusicView) findViewById(R.id.thumbnailView);
        playBtn = (Button) findViewById(R.id.playBtn);
        loopingSwitch = (SwitchCompat) findViewById(R.id.loopingSwitch);
        loopingSwitch.setChecked(looping);
        audioVolumeText = (TextView) findViewById(R.id.audioVolumeText);
        videoVolumeText = (TextView) findViewById(R.id.videoVolumeText);
        // Deferred with post so it runs after onCreate, once the view can report its width.
        dialogClipMusicView.post(new Runnable() {
            @Override
            public void run() {
                // Pixels for one second of music across the full view width; a 60000 ms track on a
                // 600 px view gives 10 px.
                int timePx = (int) Math.round((1000.0 / musicDuration) * dialogClipMusicView.getmWidth());
                dialogClipMusicView.setMinInterval(timePx);

                // Skipped when the section is the whole track. Otherwise each bound becomes an
                // offset on the track width (view width minus dp20 and dp3) in integer arithmetic.
                // With a 580 px track and 60000 ms, startTime 15000 gives 145 px from the left,
                // and endTime 45000 gives 145 px from the right.
                if (startTime != 0 || endTime != musicDuration) {
                    dialogClipMusicView.setInitView(startTime * (dialogClipMusicView.getmWidth()
                            - (int) context.getResources().getDimension(R.dimen.dp20)
                            - (int) context.getResources().getDimension(R.dimen.dp3)) / musicDuration
                            , (musicDuration - endTime) * (dialogClipMusicView.getmWidth()
                                    - (int) context.getResources().getDimension(R.dimen.dp20)
                                    - (int) context.getResources().getDimension(R.dimen.dp3)) / musicDuration);
                }
            }
        });

        endTimeText.setText(TimeUtil.clipTimeString(endTime));
        dialogClipMusicView.setOnScrollBorderListener(new ThumDialogClipMusicView.OnScrollBorderListener() {
            @Override
            public void OnScrollBorder(boolean left, boolean right, float leftPosition, float rightPosition) {
                // Reverses the mapping above: a leftPosition of 145 on a 580 px track of a 60000
                // ms song gives 15000 ms.
                if (left) {
                    int st = Math.round(musicDuration * leftPosition / (dialogClipMusicView.getmWidth()
                            - (int) context.getResources().getDimension(R.dimen.dp20)
                            - (int) context.getResources().getDimension(R.dimen.dp3)));
                    startTime = st;
                    startTimeText.setText(TimeUtil.clipTimeString(st));
                }
                if (right) {
                    // rightPosition is measured from the view's left edge and includes the dp20
                    // plus dp3 offset, so that offset is subtracted before scaling to
                    // milliseconds.
                    int et = Math.round(musicDuration * (rightPosition - (int) context.getResources().getDimension(R.dimen.dp20)
                                    - (int) context.getResources().getDimension(R.dimen.dp3))
                            / (dialogClipMusicView.getmWidth()
                                    - (int) context.getResources().getDimension(R.dimen.dp20)
                                    - (int) context.getResources().getDimension(R.dimen.dp3)));
                    endTime = et;
                    endTimeText.setText(TimeUtil.clipTimeString(et));
                }
            }

            @Override
            public void onScrollStateChange(boolean left, boolean right) {
            }
        });

        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags update the value and its label; initView sets the bar positions
                // but not the labels.
                if (b) {
                    audioSeekBar.setProgress(i);
                    audioVolume = i;
                    audioVolumeText.setText(i + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b) {
                    videoVolume = i;
                    videoVolumeText.setText(i + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        findViewById(R.id.defineBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener the button does nothing, not even dismiss. With one, the dialog
                // is dismissed before OnDefine runs.
                if (musicTimeListener != null) {
                    dismiss();
                    musicTimeListener.OnDefine(startTime, endTime, audioVolume, videoVolume, looping);
                }
            }
        });

        // Replaces any completion listener on the shared player. If playback reaches the end
        // before the timer, the label resets and the pending stop is cancelled.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playBtn.setText("预览");
                handler.removeCallbacks(stopRunnable);
            }
        });
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the preview: while playing, a click pauses the player and cancels the
                // timed stop.
                if (mediaPlayer.isPlaying()) {
                    playBtn.setText("预览");
                    mediaPlayer.pause();
                    handler.removeCallbacks(stopRunnable);
                } else {
                    playBtn.setText("停止");
                    // Otherwise playback starts from startTime. seekTo takes milliseconds, the
                    // same unit the timer uses. Volume 80 becomes 0.8 on both channels, and the
                    // preview ignores videoVolume and looping.
                    mediaPlayer.seekTo(startTime);
                    float volume = (float) (audioVolume * 0.01);
                    mediaPlayer.setVolume(volume, volume);
                    mediaPlayer.start();
                    // stopRunnable pauses the player after endTime minus startTime milliseconds,
                    // for example 30000 for a section from 15000 to 45000.
                    handler.postDelayed(stopRunnable, endTime - startTime);
                }
            }
        });
        loopingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                looping = b;
            }
        });


    }


    /**
     * Static, so every dialog shares it; removeCallbacks with this instance's stopRunnable removes
     * only this dialog's pending stop.
     */
    private static Handler handler = new Handler();
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            mediaPlayer.pause();
            playBtn.setText("预览");
        }
    };

    /**
     * This class calls only OnDefine, with volumes from 0 to 100 and times in milliseconds; OnPlay
     * and OnStop are not called here.
     */
    public interface ClipMusicTimeListener {

        void OnPlay();

        void OnStop();

        void OnDefine(int startTime, int endTime, int volumeAudio, int volumeVideo, boolean looping);
    }

}
