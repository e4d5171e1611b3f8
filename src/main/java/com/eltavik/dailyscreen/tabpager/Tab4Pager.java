/*
 * Shows entries from a bundled JSON asset in a list that grows twenty at a time. onCreateView
 * parses the whole asset into resultBeanList, copies a leading run of it into beans (the list the
 * adapter shows) and restores the saved count and scroll spot. Pulling up appends the next batch
 * after a delay, and past the last entry the next batch starts again from the first. A scroll
 * listener records the top row, onStop saves it with the count to the "sp" preferences, and a
 * result from PictureActivity extends the list up to the returned index and scrolls there.
 */
package com.eltavik.dailyscreen.tabpager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.andview.refreshview.XRefreshView;
import com.eltavik.dailyscreen.R;
import com.eltavik.jokecommon.activity.PictureActivity;
import com.eltavik.jokecommon.adapter.ResultAdapter;
import com.eltavik.jokecommon.bean.ResultBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab4Pager extends Fragment {

    private ResultAdapter adapter;
    /**
     * Every entry parsed from the asset, in file order; only initJson adds to it.
     */
    private List<ResultBean> resultBeanList=new ArrayList<>();
    /**
     * Backing list of the adapter; entries are only appended, and the adapter sees them after
     * notifyDataSetChanged.
     */
    private List<ResultBean> beans=new ArrayList<>();
    private LinearLayoutManager manager;
    private RecyclerView  recyclerView;
    private XRefreshView refresh;
    /**
     * Index in resultBeanList of the next entry to append; it is saved in onStop and read back in
     * onCreateView.
     */
    private int position;

    /**
     * Passed to startActivityForResult and compared again in onActivityResult.
     */
    private int requestCode=1;

    /**
     * Top pixel of the first visible row and that row's adapter position, refreshed on each scroll
     * state change and replayed by scrollToPositionWithOffset.
     */
    private int lastOffset;
    private int lastPosition;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.tab4, null);

        // The asset must be parsed before the loops below index into resultBeanList. Both lists
        // start empty, since the pager can make the view again for the same fragment.
        resultBeanList.clear();
        beans.clear();
        initJson();

        SharedPreferences sp = getActivity().getSharedPreferences("sp",Context.MODE_PRIVATE);
        position=sp.getInt("position",0);
        lastOffset=sp.getInt("lastOffset",0);
        lastPosition=sp.getInt("lastPosition",0);

        // A saved count of 60 puts entries 0 to 59 back; a saved 0 (first run, or a wrap just
        // happened) shows the first 20 and leaves position at 20.
        if(position!=0){
            for (int i=0;i<position;i++){
                beans.add(resultBeanList.get(i));
            }
        }else {
            for (int i=0;i<20;i++){
                beans.add(resultBeanList.get(i));
                position++;
            }
        }

        initXRefresh(layout);

        // Runs after initXRefresh, which creates manager; a saved position of 0 needs no scroll.
        if(lastPosition!=0)
            manager.scrollToPositionWithOffset(lastPosition,lastOffset);

        return layout;
    }

    /**
     * Joins the asset's lines without newlines, then expects an object whose "data" array holds
     * objects with string "content" and "url". A read failure leaves an empty string, whose parse
     * throws and is caught, so the list stays empty; a missing key stops parsing but keeps the
     * entries added before it.
     */
    private void initJson() {
        StringBuilder sb=new StringBuilder();
        AssetManager am = getActivity().getAssets();
        try (BufferedReader br=new BufferedReader(new InputStreamReader(am.open("funny.json")))) {

            String next = null;
            while ((next = br.readLine()) != null) {
                sb.append(next);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Drops any partial text, so a half-read file is never parsed.
            sb.delete(0,sb.length());
        }
        String jsonInfo = sb.toString().trim();

        try {
            JSONObject jb=new JSONObject(jsonInfo);
            JSONArray jsonArray = jb.getJSONArray("data");
            for(int i=0;i<jsonArray.length();i++){
                JSONObject object = jsonArray.getJSONObject(i);

                String content = object.getString("content");
                String url = object.getString("url");

                ResultBean bean=new ResultBean(content,url);

                resultBeanList.add(bean);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initXRefresh(View layout) {
        // The adapter holds beans itself, so later appends only need notifyDataSetChanged.
        adapter=new ResultAdapter(beans,getContext());

        recyclerView = (RecyclerView) layout.findViewById(R.id.recycle);

        manager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The first child is the topmost visible row; its top is negative when it is
                // partly scrolled off.
                View topView = manager.getChildAt(0);
                lastOffset = topView.getTop();
                lastPosition = manager.getPosition(topView);

            }
        });
        recyclerView.setAdapter(adapter);

        refresh = (XRefreshView) layout.findViewById(R.id.refresh);
        refresh.setPullLoadEnable(true);
        // Only pull-up loading is on, so the refresh callbacks below stay empty.
        refresh.setPullRefreshEnable(false);
        refresh.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onRefresh(boolean isPullDown) {

            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // The Handler posts to the thread that calls onLoadMore, and the batch is appended
                // 2000 ms later.
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        refresh.stopLoadMore();

                        for(int i=0;i<20;i++){

                            // With 45 entries and position 40, entries 40 to 44 are added,
                            // position reaches 45, is reset to 0 and the loop stops, so that batch
                            // has 5 entries and the next begins at entry 0.
                            if(position==resultBeanList.size()) {
                                position=0;
                                break;
                            }

                            beans.add(resultBeanList.get(position));
                            position++;
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, 2000);
            }

            @Override
            public void onRelease(float direction) {

            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }
        });

    }

    /**
     * Opens PictureActivity with the index under "position"; its answer comes back through
     * onActivityResult.
     */
    public void  startPicture(int position){
        Intent intent=new Intent(getContext(), PictureActivity.class);
        intent.putExtra("position",position);
        startActivityForResult(intent,requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 for this fragment's request code is handled.
        if(this.requestCode==requestCode&&resultCode==1){
            int currentPosition = data.getIntExtra("currentPosition",0);
            // With position 20 and a returned index of 25, entries 20 to 25 are appended and
            // position becomes 26, so the row exists before the scroll below.
            if(currentPosition>=position){
                for(int i=position;i<=currentPosition;i++){
                    beans.add(resultBeanList.get(i));
                    position++;
                }

                adapter.notifyDataSetChanged();

            }
            // Puts the returned row at the very top of the list.
            manager.scrollToPositionWithOffset(currentPosition,0);

        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Same file and keys as read in onCreateView; apply writes asynchronously.
        SharedPreferences.Editor edit = getActivity().getSharedPreferences("sp", Context.MODE_PRIVATE).edit();
        edit.putInt("position",position);
        edit.putInt("lastPosition",lastPosition);
        edit.putInt("lastOffset",lastOffset);
        edit.apply();
    }
}
