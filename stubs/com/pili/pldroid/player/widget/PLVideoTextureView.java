/*
 * Stand-in for PLDroidPlayer (com.pili.pldroid.player), which no registry serves: the members
 * this app calls, played by android.media.MediaPlayer onto a TextureView.
 */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;

/**
 * A video view: the file opens at once, start() before the player is ready plays as soon as it
 * is prepared, and the picture goes to the TextureView once its surface exists.
 */
public class PLVideoTextureView extends FrameLayout implements IMediaController.MediaPlayerControl {

    /**
     * This is the only ratio the stub defines. PLDroidPlayer also offers original size,
     * paved-parent, 16:9 and 4:3.
     */
    public static final int ASPECT_RATIO_FIT_PARENT = 1;

    private final TextureView textureView;
    private MediaPlayer player;
    private Surface surface;
    private boolean prepared;
    private boolean playWhenReady;
    private long pendingSeek = -1;
    private AVOptions options = new AVOptions();
    private int aspectRatio = ASPECT_RATIO_FIT_PARENT;
    private int videoWidth, videoHeight;
    private float leftVolume = 1f, rightVolume = 1f;
    private View coverView;
    private IMediaController mediaController;
    private PLOnPreparedListener onPreparedListener;
    private PLOnCompletionListener onCompletionListener;
    private PLOnErrorListener onErrorListener;
    private PLOnVideoSizeChangedListener onVideoSizeChangedListener;

    public PLVideoTextureView(Context context) {
        this(context, null);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                if (player != null) {
                    player.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (player != null) {
                    player.setSurface(null);
                }
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    /**
     * Sources are played by MediaPlayer, so streams that only PLDroidPlayer handles, such as RTMP,
     * fail here.
     */
    public void setVideoURI(Uri uri) {
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mp.setVolume(leftVolume, rightVolume);
                int startPosition = options.getInteger("start-position", 0);
                if (pendingSeek < 0 && startPosition > 0) {
                    pendingSeek = startPosition;
                }
                if (pendingSeek >= 0) {
                    seekTo(pendingSeek);
                    pendingSeek = -1;
                }
                if (mediaController != null) {
                    mediaController.setEnabled(true);
                }
                if (onPreparedListener != null) {
                    // The stub always passes 0 as the prepare time, where PLDroidPlayer reports
                    // how long preparation took.
                    onPreparedListener.onPrepared(0);
                }
                if (playWhenReady) {
                    start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playWhenReady = false;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                playWhenReady = false;
                // The code handed on is MediaPlayer's "what" value, not one of PLDroidPlayer's own
                // error codes, so checks against the library's constants will not match.
                return onErrorListener != null && onErrorListener.onError(what);
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                requestLayout();
                if (onVideoSizeChangedListener != null) {
                    onVideoSizeChangedListener.onVideoSizeChanged(width, height);
                }
            }
        });
        try {
            player.setDataSource(getContext(), uri);
            if (surface != null) {
                player.setSurface(surface);
            }
            player.prepareAsync();
        } catch (Exception e) {
            if (onErrorListener != null) {
                onErrorListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
            }
        }
    }

    /**
     * Only ASPECT_RATIO_FIT_PARENT is acted on, in onLayout. Any other value leaves the texture
     * filling the whole view rather than applying the library's behaviour for that ratio.
     */
    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
        requestLayout();
    }

    /**
     * Fits the picture inside the view, keeping the video's proportions.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left, height = bottom - top;
        if (aspectRatio == ASPECT_RATIO_FIT_PARENT && videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            LayoutParams params = (LayoutParams) textureView.getLayoutParams();
            if ((long) videoWidth * height > (long) width * videoHeight) {
                params.width = width;
                params.height = (int) ((long) width * videoHeight / videoWidth);
            } else {
                params.width = (int) ((long) height * videoWidth / videoHeight);
                params.height = height;
            }
            textureView.measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * The cover shows over the picture until playback starts.
     */
    public void setCoverView(View view) {
        coverView = view;
    }

    public void setMediaController(IMediaController controller) {
        mediaController = controller;
        controller.setMediaPlayer(this);
        controller.setAnchorView(this);
        controller.setEnabled(prepared);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mediaController != null && event.getAction() == MotionEvent.ACTION_UP) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
            return true;
        }
        return mediaController != null || super.onTouchEvent(event);
    }

    @Override
    public void start() {
        playWhenReady = true;
        if (prepared) {
            player.start();
            if (coverView != null) {
                coverView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void pause() {
        playWhenReady = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void seekTo(long ms) {
        if (!prepared) {
            pendingSeek = ms;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && options.getInteger("accurate-seek", 0) == 1) {
            player.seekTo(ms, MediaPlayer.SEEK_CLOSEST);
        } else {
            player.seekTo((int) ms);
        }
    }

    @Override
    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        if (prepared) {
            player.setVolume(left, right);
        }
    }

    public void stopPlayback() {
        release();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        playWhenReady = false;
        pendingSeek = -1;
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }
}
