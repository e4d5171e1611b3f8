/*
 * Stand-in for PLDroidPlayer (com.pili.pldroid.player), which no registry serves: the members
 * this app calls, played by android.media.MediaPlayer.
 */
package com.pili.pldroid.player;

import android.view.View;

/**
 * A playback control that the video view drives.
 */
public interface IMediaController {

    interface MediaPlayerControl {
        void start();

        void pause();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long pos);

        boolean isPlaying();
    }

    void setMediaPlayer(MediaPlayerControl player);

    void show();

    void show(int timeout);

    void hide();

    boolean isShowing();

    void setEnabled(boolean enabled);

    void setAnchorView(View view);
}
