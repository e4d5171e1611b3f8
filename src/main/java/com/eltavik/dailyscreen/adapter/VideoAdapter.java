/*
 * Binds each VideolistBean to an item_video row through VideoHolder. Clicks on the row's seven
 * controls all go to one ButtonInterface supplied by the owner, so setBtnInterface must be called
 * before the first click. Play passes the video id and file path. Every other control passes the
 * holder's current adapter position with the path, so a row that moved after binding still reports
 * where it is now.
 */
package com.eltavik.dailyscreen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.adapter.holder.VideoHolder;
import com.eltavik.dailyscreen.bean.VideolistBean;

import java.util.List;

/**
 * The recorded videos; each row's buttons go to the ButtonInterface.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoHolder> {

    /**
     * Callbacks for the row controls; videoUrl is always the bean's getFilepath value.
     */
    public interface ButtonInterface {
        void moreOperationBtnSelected(int position, String videoUrl);

        void playVideo(String videoId, String videoUrl);

        void editFile(int position, String videoUrl);

        void peiyinVideo(int position, String videoUrl, String videoId);

        void reNameFile(int position, String videoUrl);

        void deleteFile(int position, String videoUrl);

        void shareFile(int position, String videoUrl);
    }

    private final Context context;
    /**
     * Kept by reference, not copied, so the owner's later changes to this list show after it
     * notifies the adapter.
     */
    private final List<VideolistBean> data;
    private ButtonInterface btnInterface;

    public VideoAdapter(Context context, List<VideolistBean> data) {
        this.context = context;
        this.data = data;
    }

    public void setBtnInterface(ButtonInterface btnInterface) {
        this.btnInterface = btnInterface;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(final VideoHolder holder, int position) {
        final VideolistBean bean = data.get(position);
        holder.bindData(context, bean);
        // A single listener serves all seven controls and tells them apart by comparing view
        // identity.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, because the bound position can be stale after inserts or
                // deletes.
                int index = holder.getAdapterPosition();
                String url = bean.getFilepath();
                if (v == holder.videoBtMap) {
                    btnInterface.playVideo(bean.getVideoId(), url);
                } else if (v == holder.ivJj) {
                    btnInterface.editFile(index, url);
                } else if (v == holder.iconPeiyin) {
                    btnInterface.peiyinVideo(index, url, bean.getVideoId());
                } else if (v == holder.ivcmm) {
                    btnInterface.reNameFile(index, url);
                } else if (v == holder.ivdelate) {
                    btnInterface.deleteFile(index, url);
                } else if (v == holder.tv_share) {
                    btnInterface.shareFile(index, url);
                } else {
                    // Any other view, which here can only be moreOperation, falls through to the
                    // more-operations callback.
                    btnInterface.moreOperationBtnSelected(index, url);
                }
            }
        };
        holder.videoBtMap.setOnClickListener(listener);
        holder.ivJj.setOnClickListener(listener);
        holder.iconPeiyin.setOnClickListener(listener);
        holder.ivcmm.setOnClickListener(listener);
        holder.ivdelate.setOnClickListener(listener);
        holder.tv_share.setOnClickListener(listener);
        holder.moreOperation.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
