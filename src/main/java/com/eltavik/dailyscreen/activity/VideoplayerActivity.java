/*
 * Plays the video whose path comes in the launching intent full screen through a
 * PLVideoTextureView with a custom MediaController. It turns the screen to landscape when frames
 * are wider than tall. The navAD layout is shown only while the controller reports playback as
 * paused. Playback follows the activity lifecycle: it starts in onCreate and onResume, pauses in
 * onPause and stops in onDestroy. The file also holds a content observer that forwards media store
 * changes to a handler as message 11. A helper writes the DURATION column of the media store row
 * matching a file path and then notifies observers of that URI.
 */
package com.eltavik.dailyscreen.activity;

import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.tabpager.VideoTabPager;
import com.eltavik.dailyscreen.views.caijianview.MediaController;

public class VideoplayerActivity extends AppCompatActivity{

    private String url;
    private PLVideoTextureView video_player;
    private MediaController mediaController;

    private RelativeLayout nativeAd;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.videoplayeractivity);
        // Without extras, getExtras() is null and the exception is only logged, so url and videoId
        // stay null.
        try{
            url = getIntent().getExtras().getString("url");
            videoId = getIntent().getExtras().getString("videoId");
        }catch (Exception e){
            e.printStackTrace();
        }

        video_player = (PLVideoTextureView) findViewById(R.id.video_player);
        video_player.setVideoPath(url);


        mediaController = new MediaController(this);
        video_player.setMediaController(mediaController);
        video_player.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_FIT_PARENT);
        video_player.setOnVideoSizeChangedListener(new PLOnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                // Only frames wider than tall change the orientation. A 720x1280 or 1080x1080
                // video leaves it as it is, and nothing here turns it back to portrait.
                if(width>height){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
        video_player.start();
        nativeAd = (RelativeLayout) findViewById(R.id.navAD);
        // Tells the controller that playback has begun, to match the start() call above.
        mediaController.setIsPlaying(true);
        mediaController.setPauseListener(new MediaController.PauseListener() {
            @Override
            public void playerMusic(boolean isPlaying) {
                // The ad's visibility is the inverse of the playback state: hidden while playing
                // and visible while paused.
                if(isPlaying){
                    nativeAd.setVisibility(View.GONE);
                }else{
                    nativeAd.setVisibility(View.VISIBLE);
                }
            }
        });
        video_player.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                // When the video ends, the controller is marked as not playing so that its state
                // matches the stopped player.
                mediaController.setIsPlaying(false);
            }
        });

    }
    @Override
    protected void onStop() {
        super.onStop();

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(video_player != null){
            // onPause only pauses, so onResume can continue from the same point; stopPlayback is
            // reserved for final teardown.
            video_player.stopPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(video_player != null){
            // onResume also runs right after onCreate, so on first launch start() is called a
            // second time.
            video_player.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(video_player != null){
            video_player.pause();
        }
    }
    private VideoTabPager.MyContentObserver myContentObserver;
    /**
     * Each change notification becomes an empty message with what = 11 on the supplied handler;
     * the handler decides how to react.
     */
    public class MyContentObserver extends ContentObserver {
        private Handler handler;

        public MyContentObserver(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.e("onChange:","------------");
            handler.sendEmptyMessage(11);
        }
    }

    private String id;
    private String videoId;
    /**
     * Updates the DURATION column of every external video row whose DATA path equals url, then
     * notifies observers of the external video URI.
     */
    public void setlongTime(String url) {
        String time="";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DURATION, time);
        getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Video.Media.DATA + "=?", new String[]{url});
        getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, myContentObserver);
      
    }
    /**
     * Logs duration as initialised to 0 and returns it.
     */
    public long getRingDuring(String mUri) {
        long duration=0;

        Log.e("ScreenRecordService","duration="+duration);
        return duration;
    }

}
