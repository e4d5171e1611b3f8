/*
 * Lists the device's audio files from the media store, lets the user preview any of them through
 * one shared MediaPlayer, and hands the chosen file path back to the caller. Two lists share that
 * player: the full list (musicList, playMusicIndex) and a filtered list (searchList,
 * playSearchIndex) that filterData rebuilds from file names matching the typed query. Each index
 * records which row's track is loaded in the player, with -1 meaning none. Playback starts in the
 * prepared listener once an asynchronous prepare finishes. onCreate runs initView before
 * searchInit because searchInit attaches listeners to views that initView looks up.
 */
package com.eltavik.dailyscreen.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.adapter.SelectMusicAdapter;
import com.eltavik.dailyscreen.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SelectMusicActivity extends AppCompatActivity {

    private RecyclerView musicRecycler;
    private SelectMusicAdapter musicAdapter;
    /**
     * File paths of playable tracks, in the order the media query returns them (display name
     * descending). The adapter holds this same list, so it is filled in place and the adapter is
     * told afterwards.
     */
    private ArrayList<String> musicList = new ArrayList<>();

    private RecyclerView searchRecycler;
    private SelectMusicAdapter searchAdapter;
    /**
     * Handed to searchAdapter once, so filterData clears and refills this list object instead of
     * replacing it.
     */
    private ArrayList<String> searchList = new ArrayList<>();

    /**
     * The single player behind both lists, so loading a track for either list replaces whatever
     * the other had loaded. It is released and set to null in onDestroy.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Row of musicList whose track is loaded in the player, or -1. A value of 0 or more while the
     * player is not playing means that track is paused, so tapping the same row resumes it instead
     * of reloading it.
     */
    private int playMusicIndex = -1;
    /**
     * Same meaning as playMusicIndex, for rows of searchList.
     */
    private int playSearchIndex = -1;

    private ImageView showSearchView;
    private RelativeLayout searchLayout;
    private EditText searchEditText;
    private TextView closeSearchView;

    /**
     * Columns requested for each audio row. Only DATA and DURATION decide which rows reach
     * musicList.
     */
    private String[] projection = new String[]{MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                                               MediaStore.Audio.AudioColumns.DATA,
                                               MediaStore.Audio.AudioColumns.ARTIST,
                                               MediaStore.Audio.AudioColumns.DURATION,
                                               MediaStore.Audio.AudioColumns.ALBUM,
                                               MediaStore.Audio.AudioColumns._ID,
                                               MediaStore.Audio.AudioColumns.ALBUM_ID,
                                               MediaStore.Audio.AudioColumns.DATE_MODIFIED,
                                               MediaStore.Audio.AudioColumns.SIZE};


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_music);
        initView();
        searchInit();
    }

    private void initView() {
        musicRecycler = findViewById(R.id.musicRecycler);
        searchLayout = findViewById(R.id.searchLayout);
        searchEditText = findViewById(R.id.searchEditText);
        showSearchView = findViewById(R.id.showSearch);
        closeSearchView = findViewById(R.id.closeSearch);
        searchRecycler = findViewById(R.id.searchRecycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        musicAdapter = new SelectMusicAdapter(this,musicList);
        musicAdapter.setMusicListener(new SelectMusicAdapter.SelectMusicListener() {
            // The adapter calls this with the tapped row, and the outcome depends on whether the
            // player is running and which row is loaded. For example, with row 2 playing, tapping
            // 2 pauses it and keeps the index at 2, while tapping 5 reloads the player with row 5
            // and sets the index to 5.
            @Override
            public void playMusic(int index) {
                if(mediaPlayer.isPlaying()){
                    if(playMusicIndex==index){
                        mediaPlayer.pause();
                        musicAdapter.stopMusic(index);
                    }
                    else{
                        try {
                            // reset returns the player to its idle state whatever it was doing,
                            // which setDataSource needs. prepareAsync returns at once, and the
                            // prepared listener starts the sound.
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(musicList.get(index));
                            mediaPlayer.prepareAsync();
                            // The index moves only once loading has been requested without an
                            // exception.
                            playMusicIndex = index;
                        } catch (IOException e) {
                            playMusicIndex = -1;
                            musicAdapter.stopMusic(index);
                            Toast.makeText(SelectMusicActivity.this,"请选择正确的音乐", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
                else{
                    // Nothing is loaded and nothing is playing, so the tapped row is loaded from
                    // scratch.
                    if(playMusicIndex<0){
                        try {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(musicList.get(index));
                            mediaPlayer.prepareAsync();
                            playMusicIndex = index;
                        } catch (IOException e) {
                            playMusicIndex = -1;
                            musicAdapter.stopMusic(index);
                            Toast.makeText(SelectMusicActivity.this,"请选择正确的音乐", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                    else{
                        // If the paused track is the tapped row, it continues from where it
                        // stopped; any other row is loaded in its place.
                        if(playMusicIndex==index){
                            mediaPlayer.start();
                        }
                        else{
                            try {
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(musicList.get(index));
                                mediaPlayer.prepareAsync();
                                playMusicIndex = index;
                            } catch (IOException e) {
                                playMusicIndex = -1;
                                musicAdapter.stopMusic(index);
                                Toast.makeText(SelectMusicActivity.this,"请选择正确的音乐", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Returns the tapped row's path under the "musicPath" extra with result code 1 and
            // closes the screen; onDestroy then releases the player.
            @Override
            public void addMusic(int index) {
                Intent intent = new Intent();
                intent.putExtra("musicPath",musicList.get(index));
                setResult(1,intent);
                finish();
            }
        });
        musicRecycler.setLayoutManager(linearLayoutManager);
        musicRecycler.setAdapter(musicAdapter);

        // Every prepareAsync in this file ends here, so playback starts only when the source is
        // ready.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        // When a track ends, the main list's row and any loaded search row are shown stopped. The
        // indices are kept, so tapping the same row again calls start, which replays a finished
        // track from its beginning.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                musicAdapter.stopMusic(playMusicIndex);
                if(playSearchIndex>=0){
                    searchAdapter.stopMusic(playSearchIndex);
                }
            }
        });
        // The code decides which list owned the failed track by which list is visible. That list's
        // row is shown stopped and its index cleared.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if(musicRecycler.getVisibility()==View.VISIBLE){
                    musicAdapter.stopMusic(playMusicIndex);
                    playMusicIndex = -1;
                }
                else{
                    searchAdapter.stopMusic(playSearchIndex);
                    playSearchIndex = -1;
                }
                Toast.makeText(SelectMusicActivity.this,"不支持音乐格式", Toast.LENGTH_SHORT).show();
                // Returning false means the error is not handled here, so the player also calls
                // the completion listener.
                return false;
            }
        });

        // Queries all external audio with no selection, sorted by display name descending. A null
        // cursor leaves the list empty.
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null, null,
                MediaStore.Audio.Media.DISPLAY_NAME+" desc", null);
        if(cursor!=null){
            while(cursor.moveToNext()) {
                String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                String musicPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                int musicDuration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                long musicId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                long dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));
                long musicSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                // Only files that still exist on disk and report a positive duration are offered;
                // rows failing either test are dropped without notice.
                if(musicPath!=null&&new File(musicPath).exists()) {
                    if(musicDuration>0){
                        musicList.add(musicPath);
                    }
                }
            }
            cursor.close();
        }

        // The adapter was built before the list was filled, so it is told to redraw.
        musicAdapter.notifyDataSetChanged();

        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sets up the result list with its own adapter, plus the controls that open search, filter as
     * the user types and close search.
     */
    private void searchInit(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        searchAdapter = new SelectMusicAdapter(this,searchList);
        // Search rows drive the same shared player as the main list, using searchList and
        // playSearchIndex.
        searchAdapter.setMusicListener(new SelectMusicAdapter.SelectMusicListener() {
            @Override
            public void playMusic(int index) {
                // A search result is about to take over the shared player, so the main list's row
                // is shown as stopped, and its next tap loads its track again.
                if(playMusicIndex>=0){
                    musicAdapter.stopMusic(playMusicIndex);
                    playMusicIndex = -1;
                }
                // Follows the same three cases as the main list: pause the playing row, resume a
                // paused row, or load a different one, setting or clearing the index accordingly.
                if(mediaPlayer.isPlaying()){
                    if(playSearchIndex==index){
                        mediaPlayer.pause();
                        searchAdapter.stopMusic(index);
                    }
                    else{
                        try {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(searchList.get(index));
                            mediaPlayer.prepareAsync();
                            playSearchIndex = index;
                        } catch (IOException e) {
                            playSearchIndex = -1;
                            searchAdapter.stopMusic(index);
                            Toast.makeText(SelectMusicActivity.this,"请选择正确的音乐", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }
                else{
                    if(playSearchIndex<0){
                        try {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(searchList.get(index));
                            mediaPlayer.prepareAsync();
                            playSearchIndex = index;
                        } catch (IOException e) {
                            playSearchIndex = -1;
                            searchAdapter.stopMusic(index);
                            Toast.makeText(SelectMusicActivity.this,"请选择正确的音乐", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                    else{
                        if(playSearchIndex==index){
                            mediaPlayer.start();
                        }
                        else{
                            try {
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(searchList.get(index));
                                mediaPlayer.prepareAsync();
                                playSearchIndex = index;
                            } catch (IOException e) {
                                playSearchIndex = -1;
                                searchAdapter.stopMusic(index);
                                Toast.makeText(SelectMusicActivity.this,"请选择正确的音乐", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Gives the same result as choosing from the main list, but the path comes from the
            // filtered list.
            @Override
            public void addMusic(int index) {
                Intent intent = new Intent();
                intent.putExtra("musicPath",searchList.get(index));
                setResult(1,intent);
                finish();
            }
        });
        searchRecycler.setLayoutManager(linearLayoutManager);
        searchRecycler.setAdapter(searchAdapter);

        // Opening search only shows the search bar with an empty, focused field and forces the
        // keyboard up. The results replace the main list once filterData receives non-empty text.
        showSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchView.setVisibility(View.GONE);
                closeSearchView.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.VISIBLE);
                searchEditText.setText("");
                searchEditText.setFocusable(true);
                searchEditText.setFocusableInTouchMode(true);
                searchEditText.requestFocus();
                searchEditText.setCursorVisible(true);

                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
            }
        });

        // The keyboard's search key hides the keyboard and filters with the current text.
        // Returning false passes the action on to the default handling as well.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    filterData(searchEditText.getText().toString());
                }
                return false;
            }
        });

        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setCursorVisible(true);
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Filtering runs on every edit, so the results follow the typing; each run also
            // forgets any loaded search row.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        closeSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main list comes back whatever the query was. The old text stays in the field
                // until search is opened again, when it is cleared.
                closeSearchView.setVisibility(View.GONE);
                showSearchView.setVisibility(View.VISIBLE);
                searchRecycler.setVisibility(View.GONE);
                musicRecycler.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                // Leaving search marks the playing result as stopped, stops the shared player and
                // forgets the result. The main list is shown again without changing its own index.
                if(playSearchIndex>=0){
                    searchAdapter.stopMusic(playSearchIndex);
                    if(mediaPlayer.isPlaying()){
                        mediaPlayer.stop();
                    }
                    playSearchIndex = -1;
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * A non-empty query rebuilds searchList from musicList, keeping musicList's order, and shows
     * the search list. An empty query clears the results and shows the full list again. Either way
     * the loaded result's index no longer names its row, so it is forgotten.
     */
    public void filterData(String queryStr) {
        String content;
        int len = queryStr.length();
        if(playSearchIndex>=0){
            searchAdapter.stopMusic(playSearchIndex);
            playSearchIndex = -1;
        }
        if(len>0){
            musicRecycler.setVisibility(View.GONE);
            searchRecycler.setVisibility(View.VISIBLE);
            searchList.clear();
            // Scans the full list each time, so the results never depend on an earlier query.
            for(int i = 0;i<musicList.size(); i++){
                content = musicList.get(i);
                String fileName = FileUtils.getFileName(content);
                // Case-insensitive substring test on the name FileUtils.getFileName gives for the
                // path. For example, the query "ab" and the name "xAbc.mp3" become "AB" and
                // "XABC.MP3"; indexOf finds 1, so the path is kept.
                if (fileName.toUpperCase().indexOf(queryStr.toUpperCase()) != -1) {
                    searchList.add(content);
                }
            }
            // filterData is called from view listeners on the UI thread, where runOnUiThread runs
            // the task at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(searchAdapter!=null){
                        searchAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
        else{
            // An empty query, such as after deleting the last character, brings back the full
            // list.
            searchList.clear();
            musicRecycler.setVisibility(View.VISIBLE);
            searchRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release frees the player's resources, and the field is set to null once released.
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
