/*
 * Holds the views of one video list row, looking up the thumbnail, text fields and action icons
 * once in the constructor. bindData fills them from a VideolistBean, but only when the bean's file
 * exists on disk.
 */
package com.eltavik.dailyscreen.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.bean.VideolistBean;
import com.eltavik.dailyscreen.transform.GlideRoundTransform;
import com.eltavik.dailyscreen.utils.FileUtil;

import java.io.File;

public class VideoHolder extends RecyclerView.ViewHolder {
    public ImageView videoBtMap;
    public TextView videoTimeLong,videoCreateTime,videoName,timeLong;
  public ImageView ivJj,ivcmm,ivdelate,tv_share,iconPeiyin;
    public  ImageView moreOperation;
    public VideoHolder(View itemView) {
        super(itemView);
        videoBtMap = (ImageView) itemView.findViewById(R.id.vedio_Bitmap);
        tv_share=(ImageView)itemView.findViewById(R.id.tv_share);
        videoTimeLong = (TextView) itemView.findViewById(R.id.video_time_long);
        videoCreateTime = (TextView) itemView.findViewById(R.id.video_CreateTime);
        videoName = (TextView) itemView.findViewById(R.id.video_Name);
        ivJj = (ImageView) itemView.findViewById(R.id.iv_jc);
        ivcmm = (ImageView) itemView.findViewById(R.id.iv_cmm);
        ivdelate = (ImageView) itemView.findViewById(R.id.iv_delate);
        timeLong = (TextView) itemView.findViewById(R.id.video_LongTime);
        iconPeiyin=(ImageView)itemView.findViewById(R.id.icon_peiyin);
        moreOperation=(ImageView)itemView.findViewById(R.id.moreOperation);
    }


    public  void bindData(Context context ,VideolistBean videolistBean){
        File file=new File(videolistBean.getFilepath());
        // If the file is missing, nothing is updated, so a recycled holder keeps showing the
        // content of the row it last displayed.
        if (file.exists()) {
            Log.i("TAG",videolistBean.getFilepath());
            // The thumbnail is loaded from the URI that FileUtil.getImageContentUri returns for
            // the file, not from the raw path. Transforms apply in order: CenterCrop first, then
            // GlideRoundTransform.
            Glide.with(context).load(FileUtil.getImageContentUri(context, new File(videolistBean.getFilepath())))
                    .transform(new CenterCrop(context), new GlideRoundTransform(context, 8))
                    .into(videoBtMap);
            videoName.setText(videolistBean.getFilename());
            videoCreateTime.setText(videolistBean.getDateModified());
            // videoTimeLong shows the bean's file size, while the duration goes to timeLong on the
            // next line.
            videoTimeLong.setText(videolistBean.getFileSize());
            timeLong.setText(videolistBean.getDuration());
        }
    }
}
