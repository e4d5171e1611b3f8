/*
 * Reads every joke from the asset into a list, opens the entry for the tapped row, and shows its
 * text with its picture through Glide. The previous and next buttons move one entry and stop at
 * either end instead of wrapping. Going back returns the entry index, from 0 to size - 1, not the
 * original row.
 */
package com.eltavik.jokecommon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eltavik.dailyscreen.R;
import com.eltavik.jokecommon.bean.ResultBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows one joke with its picture, read from the same asset as the list, and steps to the
 * previous or next one. Going back answers result code 1 with "currentPosition".
 */
public class PictureActivity extends AppCompatActivity {

    private List<ResultBean> list = new ArrayList<>();
    private int currentPosition;
    private TextView pictureContent;
    private ImageView pictureImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which fixes the window's features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_picture);
        pictureContent = (TextView) findViewById(R.id.pictureContent);
        pictureImage = (ImageView) findViewById(R.id.pictureImage);

        // The list is filled first because the next step divides by its size; with ten entries,
        // row 23 opens entry 3.
        readJson();
        // The list repeats the asset once a load has wrapped, so a row past its end is entry
        // position % size.
        currentPosition = getIntent().getIntExtra("position", 0) % list.size();
        show();

        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.picturePre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These bounds keep currentPosition within 0 to size - 1, so show never reads past
                // the list.
                if (currentPosition > 0) {
                    currentPosition--;
                    show();
                }
            }
        });
        findViewById(R.id.pictureNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentPosition < list.size() - 1) {
                    currentPosition++;
                    show();
                }
            }
        });
    }

    private void show() {
        ResultBean bean = list.get(currentPosition);
        pictureContent.setText(bean.getContent());
        // Glide.with(this) ties the load to this activity's lifecycle.
        Glide.with(this).load(bean.getUrl()).into(pictureImage);
    }

    private void readJson() {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(getAssets().open("funny.json"), "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                // Lines are joined without separators, which the JSON parser does not need.
                sb.append(line);
            }
            br.close();
            // Expects an object whose "data" array holds objects with "content" and "url" keys; a
            // missing key or unreadable file is logged, and entries read before it stay in the
            // list.
            JSONArray data = new JSONObject(sb.toString()).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);
                list.add(new ResultBean(object.getString("content"), object.getString("url")));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("currentPosition", currentPosition);
        // Set before super.onBackPressed finishes the activity, so the caller receives it.
        setResult(1, intent);
        super.onBackPressed();
    }
}
