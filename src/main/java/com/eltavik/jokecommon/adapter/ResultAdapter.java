/*
 * Binds each ResultBean of the given list to a row that shows its text and its picture, loaded by
 * Glide. Tapping a picture searches the hosting activity's fragments and asks each Tab4Pager found
 * to open the picture at the row's current adapter position.
 */
package com.eltavik.jokecommon.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.tabpager.Tab4Pager;
import com.eltavik.jokecommon.bean.ResultBean;

import java.util.List;

/**
 * Rows of jokes: the text, and the picture loaded by Glide. Tapping a picture opens it through
 * the Tab4Pager that the hosting activity (the context given here) holds.
 */
public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ViewHolder> {

    private List<ResultBean> list;
    private Context context;

    public ResultAdapter(List<ResultBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached; the RecyclerView
        // attaches it.
        View v = LayoutInflater.from(context).inflate(R.layout.item_joke, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ResultBean bean = list.get(position);
        holder.jokeContent.setText(bean.getContent());
        Glide.with(context).load(bean.getUrl()).into(holder.jokePicture);
        // Set on every bind, replacing the listener that a recycled holder had.
        holder.jokePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context must be a FragmentActivity or the cast fails on tap; every Tab4Pager
                // among its fragments receives the call.
                for (Fragment fragment : ((FragmentActivity) context).getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof Tab4Pager)
                        ((Tab4Pager) fragment).startPicture(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView jokeContent;
        ImageView jokePicture;

        ViewHolder(View itemView) {
            super(itemView);
            jokeContent = (TextView) itemView.findViewById(R.id.jokeContent);
            jokePicture = (ImageView) itemView.findViewById(R.id.jokePicture);
        }
    }
}
