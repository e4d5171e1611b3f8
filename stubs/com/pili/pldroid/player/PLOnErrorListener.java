/*
 * Stand-in for PLDroidPlayer (com.pili.pldroid.player), which no registry serves: the members
 * this app calls, played by android.media.MediaPlayer.
 */
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    boolean onError(int errorCode);
}
