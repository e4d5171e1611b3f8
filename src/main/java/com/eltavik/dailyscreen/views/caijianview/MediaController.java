package com.eltavik.dailyscreen.views.caijianview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.eltavik.dailyscreen.R;
import com.pili.pldroid.player.IMediaController;

/**
 * Play/pause button in the middle of the video. A tap on the video shows it for three seconds;
 * while paused it stays. The host says whether the video plays (setIsPlaying), and every press
 * toggles the player and hands the new state to the PauseListener.
 */
public class MediaController extends ImageView implements IMediaController {

    private static final int SHOW_TIMEOUT = 3000;

    private MediaPlayerControl player;
    private boolean isPlaying;
    private PauseListener pauseListener;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public MediaController(Context context) {
        super(context);
        setId(R.id.pauseImage);
        setVisibility(View.GONE);
        setImageResource(R.drawable.icon_play_mask);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                if (isPlaying) {
                    player.pause();
                } else {
                    player.start();
                }
                setIsPlaying(!isPlaying);
                show();
                if (pauseListener != null) {
                    pauseListener.playerMusic(isPlaying);
                }
            }
        });
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
        setImageResource(isPlaying ? R.drawable.icon_stop_mask : R.drawable.icon_play_mask);
        if (!isPlaying) {
            show(0);
        }
    }

    public void setPauseListener(PauseListener pauseListener) {
        this.pauseListener = pauseListener;
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
    }

    /**
     * Puts the button in the middle of the anchor (the video view).
     */
    @Override
    public void setAnchorView(View view) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        int size = (int) getResources().getDimension(R.dimen.dp20) * 3;
        ((ViewGroup) view).addView(this, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
    }

    @Override
    public void show() {
        show(SHOW_TIMEOUT);
    }

    /**
     * Shows the button; while playing it hides again after timeout ms (0 = stays).
     */
    @Override
    public void show(int timeout) {
        setVisibility(View.VISIBLE);
        removeCallbacks(hideRunnable);
        if (timeout > 0 && isPlaying) {
            postDelayed(hideRunnable, timeout);
        }
    }

    @Override
    public void hide() {
        removeCallbacks(hideRunnable);
        setVisibility(View.GONE);
    }

    @Override
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public interface PauseListener {
        /**
         * The button changed the playing state to isPlaying.
         */
        void playerMusic(boolean isPlaying);
    }
}
