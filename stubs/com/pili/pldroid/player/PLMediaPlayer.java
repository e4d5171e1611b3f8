/*
 * Stand-in for PLDroidPlayer (com.pili.pldroid.player), which no registry serves: the members
 * this app calls, played by android.media.MediaPlayer.
 */
package com.pili.pldroid.player;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

public class PLMediaPlayer {

    private final MediaPlayer player = new MediaPlayer();

    public PLMediaPlayer(Context context) {
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public void release() {
        player.release();
    }
}
