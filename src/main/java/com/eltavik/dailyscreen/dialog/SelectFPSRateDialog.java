/*
 * Lets the user pick a frame rate from radio options, checks the option that matches the stored
 * "fpsRate" preference, and passes the pick to SelectFPSRateLintener. onCreate sets the layout,
 * calls initView to bind the eight buttons and restore the check, and then attaches click handlers
 * that rely on those fields. Each option click sends its frames-per-second value, or -1 for the
 * normal option, and then dismisses. The dialog itself never writes the preference, so saving the
 * choice is up to the listener.
 */
package com.eltavik.dailyscreen.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.RadioButton;

import com.cysano.common.util.Preferences;
import com.eltavik.dailyscreen.R;

public class SelectFPSRateDialog extends AppCompatDialog {
    private RadioButton radio_60;
    private RadioButton radio_50;
    private RadioButton radio_40;
    private RadioButton radio_30;
    private RadioButton radio_25;
    private RadioButton radio_20;
    private RadioButton radio_15;
    private RadioButton normalRadio;

    /**
     * Null unless the three-argument constructor with a listener was used. When it is null, option
     * clicks do nothing and the dialog stays open until the close image is tapped.
     */
    private SelectFPSRateLintener selectFPSRateLintener;

    public SelectFPSRateDialog(Context context){
        super(context);
    }

    /**
     * This is the only constructor that stores a listener; the theme is passed to AppCompatDialog
     * unchanged.
     */
    public SelectFPSRateDialog(Context context, int theme, SelectFPSRateLintener selectFPSRateLintener){
        super(context, theme);
        this.selectFPSRateLintener = selectFPSRateLintener;
    }

    protected SelectFPSRateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must come before initView, since every findViewById there looks up views in
        // this content.
        setContentView(R.layout.dialog_select_fps_rate);
        initView();
        // Closing through this image dismisses without notifying the listener, so no rate is
        // reported.
        findViewById(R.id.closeImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        normalRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectFPSRateLintener != null){
                    // -1 marks the normal option and matches the fpsRate > 0 test in initView,
                    // which maps values of zero or below back to it.
                    selectFPSRateLintener.FPSItemClick(-1);
                    dismiss();
                }
            }
        });
        radio_15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectFPSRateLintener != null){
                    selectFPSRateLintener.FPSItemClick(15);
                    dismiss();
                }
            }
        });
        radio_20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectFPSRateLintener != null){
                    selectFPSRateLintener.FPSItemClick(20);
                    dismiss();
                }
            }
        });
        radio_25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectFPSRateLintener != null){
                    selectFPSRateLintener.FPSItemClick(25);
                    dismiss();
                }
            }
        });
        radio_30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectFPSRateLintener != null){
                    selectFPSRateLintener.FPSItemClick(30);
                    dismiss();
                }
            }
        });
        radio_40.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectFPSRateLintener != null){
                    selectFPSRateLintener.FPSItemClick(40);
                    dismiss();
                }
            }
        });
        radio_50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectFPSRateLintener != null){
                    selectFPSRateLintener.FPSItemClick(50);
                    dismiss();
                }

            }
        });
        radio_60.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectFPSRateLintener != null){
                    selectFPSRateLintener.FPSItemClick(60);
                    dismiss();
                }
            }
        });

    }

    private void initView() {
        // Buttons are looked up by id, so each id must exist in dialog_select_fps_rate for the
        // click handlers in onCreate to attach.
        normalRadio = (RadioButton) findViewById(R.id.normalRadio);
        radio_15 = (RadioButton) findViewById(R.id.fpsRate_15);
        radio_20 = (RadioButton) findViewById(R.id.fpsRate_20);
        radio_25 = (RadioButton) findViewById(R.id.fpsRate_25);
        radio_30 = (RadioButton) findViewById(R.id.fpsRate_30);
        radio_40 = (RadioButton) findViewById(R.id.fpsRate_40);
        radio_50 = (RadioButton) findViewById(R.id.fpsRate_50);
        radio_60 = (RadioButton) findViewById(R.id.fpsRate_60);

        // The value is read as an int with -1 as the default argument, so the normal option is
        // chosen whenever the stored value is zero or below.
        int fpsRate = Preferences.getSharedPreference().getValue("fpsRate",-1);
        if (fpsRate > 0){
            // Only the seven listed values check a button. A positive value outside them, such as
            // 24, matches no case and leaves every option unchecked.
            switch (fpsRate){
                case 15:
                    radio_15.setChecked(true);
                    break;
                case 20:
                    radio_20.setChecked(true);
                    break;
                case 25:
                    radio_25.setChecked(true);
                    break;
                case 30:
                    radio_30.setChecked(true);
                    break;
                case 40:
                    radio_40.setChecked(true);
                    break;
                case 50:
                    radio_50.setChecked(true);
                    break;
                case 60:
                    radio_60.setChecked(true);
                    break;
            }
        }else {
            normalRadio.setChecked(true);
        }
    }

    public interface SelectFPSRateLintener{
        /**
         * Receives 15, 20, 25, 30, 40, 50 or 60 for a fixed option, or -1 for the normal one, and
         * is called just before the dialog dismisses itself.
         */
        void FPSItemClick(int fpsRate);
    }

}
