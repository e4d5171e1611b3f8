/*
 * Lists music file paths by file name, and each row has a play/stop toggle and an add control.
 * Taps on these controls are forwarded to a SelectMusicListener. A single playIndex marks the row
 * currently playing: a play tap redraws the old and new rows so that only one shows the stop icon.
 * stopMusic clears that mark. Taps do nothing until setMusicListener has been called.
 */
package com.eltavik.dailyscreen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.utils.FileUtils;

import java.util.ArrayList;

public class SelectMusicAdapter extends RecyclerView.Adapter<SelectMusicAdapter.ViewHolder> {

    private ArrayList<String> musicList = new ArrayList<>();
    private SelectMusicListener musicListener;
    private Context context;
    /**
     * A value of -1 means no row is playing, and at most one row can show the stop icon.
     */
    private int playIndex = -1;

    public SelectMusicAdapter(Context context, ArrayList<String> musicList) {
        this.context = context;
        // The caller's list is kept by reference, so changes the caller makes to it appear after a
        // notify call.
        this.musicList = musicList;
    }

    public void setMusicListener(SelectMusicListener musicListener) {
        this.musicListener = musicListener;
    }

    /**
     * playIndex is cleared whichever row is passed in. Passing a row other than the playing one
     * leaves that row's stop icon in place until it is rebound.
     */
    public void stopMusic(int item) {
        playIndex = -1;
        notifyItemChanged(item);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Falls back to the parent's context when the adapter was built with a null context.
        if (context == null)
            context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_select_music, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.musicText.setText(FileUtils.getFileName(musicList.get(position)));
        if (position == playIndex)
            holder.playMusicImage.setImageResource(R.drawable.icon_music_stop);
        else
            holder.playMusicImage.setImageResource(R.drawable.icon_music_play);
        holder.playMusicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (musicListener != null) {
                    // For example, if playIndex is 2 and row 5 is tapped, row 2 is redrawn with
                    // the play icon, playIndex becomes 5 and row 5 is redrawn with the stop icon.
                    // Tapping row 5 again only redraws row 5 and calls playMusic again; it does
                    // not switch to stop.
                    if (playIndex != position)
                        notifyItemChanged(playIndex);
                    playIndex = position;
                    musicListener.playMusic(position);
                    notifyItemChanged(position);
                }
            }
        });
        holder.addMusicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add control does not change playIndex or redraw any rows.
                if (musicListener != null)
                    musicListener.addMusic(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView musicText;
        private RelativeLayout playMusicLayout;
        private ImageView playMusicImage;
        private RelativeLayout addMusicLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            musicText = (TextView) itemView.findViewById(R.id.musicText);
            playMusicLayout = (RelativeLayout) itemView.findViewById(R.id.playMusicLayout);
            playMusicImage = (ImageView) itemView.findViewById(R.id.playMusicImage);
            addMusicLayout = (RelativeLayout) itemView.findViewById(R.id.addMusicLayout);
        }
    }

    public interface SelectMusicListener {
        void addMusic(int position);

        void playMusic(int position);
    }
}
