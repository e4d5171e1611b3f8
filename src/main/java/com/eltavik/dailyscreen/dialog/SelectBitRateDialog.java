/*
 * Shows a dialog of radio options for a bit rate, checks the option that matches the stored
 * "bitRate" preference, and reports the user's pick through SelectBitRateLintener. onCreate sets
 * the layout, then initView binds the nine buttons and restores the check, and only after that are
 * click handlers attached, since those handlers use the fields initView fills. Each option click
 * passes its number, or -1 for the normal option, to the listener and then dismisses. The dialog
 * reads the preference but never writes it, so saving the choice is up to the listener.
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

public class SelectBitRateDialog  extends AppCompatDialog{
    private RadioButton radio_12;
    private RadioButton radio_8;
    private RadioButton radio_5;
    private RadioButton radio_4;
    private RadioButton radio_3;
    private RadioButton radio_2;
    private RadioButton radio_1_5;
    private RadioButton radio_1;
    /**
     * Checked when the stored rate is zero or below, and its click reports -1.
     */
    private RadioButton normalRadio;//自适应

    private Context context;
    private SelectBitRateLintener selectBitRateLintener;

    /**
     * Leaves the listener null, as does the three-argument constructor, so option clicks neither
     * report nor dismiss and only the close image closes the dialog.
     */
    public SelectBitRateDialog(Context context){
        super(context);
    }

    /**
     * This is the only constructor that sets the listener; the theme goes straight to
     * AppCompatDialog.
     */
    public SelectBitRateDialog(Context context, int theme,SelectBitRateLintener selectBitRateLintener){
        super(context, theme);
        this.context = context;
        this.selectBitRateLintener = selectBitRateLintener;
    }

    protected SelectBitRateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView runs, because findViewById only finds views in
        // the content set here.
        setContentView(R.layout.dialog_select_bit_rate);
        initView();
        // The close image dismisses without calling the listener, so closing this way reports no
        // rate.
        findViewById(R.id.closeImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Each handler calls the listener before dismiss, so the listener sees the value while the
        // dialog is still showing.
        normalRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectBitRateLintener != null){
                    // -1 stands for the normal option and matches the "bitRate > 0" test in
                    // initView, which treats it as no fixed rate.
                    selectBitRateLintener.bitRateClick(-1);
                    dismiss();
                }
            }
        });
        radio_12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectBitRateLintener != null){
                    selectBitRateLintener.bitRateClick(12);
                    dismiss();
                }
            }
        });
        radio_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectBitRateLintener != null){
                    selectBitRateLintener.bitRateClick(8);
                    dismiss();
                }
            }
        });
        radio_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectBitRateLintener != null){
                    selectBitRateLintener.bitRateClick(5);
                    dismiss();
                }
            }
        });
        radio_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectBitRateLintener != null){
                    selectBitRateLintener.bitRateClick(4);
                    dismiss();
                }
            }
        });
        radio_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectBitRateLintener != null){
                    selectBitRateLintener.bitRateClick(3);
                    dismiss();
                }
            }
        });
        radio_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectBitRateLintener != null){
                    selectBitRateLintener.bitRateClick(2);
                    dismiss();
                }
            }
        });
        radio_1_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectBitRateLintener != null){
                    // 1.5f is the only non-integer value this dialog reports, and it needs the
                    // float parameter of bitRateClick.
                    selectBitRateLintener.bitRateClick(1.5f);
                    dismiss();
                }
            }
        });
        radio_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectBitRateLintener != null){
                    selectBitRateLintener.bitRateClick(1);
                    dismiss();
                }
            }
        });
    }

    private void initView() {
        normalRadio = (RadioButton) findViewById(R.id.normalRadio);
        radio_12 = (RadioButton) findViewById(R.id.bitRate_12);
        radio_8 = (RadioButton) findViewById(R.id.bitRate_8);
        radio_5 = (RadioButton) findViewById(R.id.bitRate_5);
        radio_4 = (RadioButton) findViewById(R.id.bitRate_4);
        radio_3 = (RadioButton) findViewById(R.id.bitRate_3);
        radio_2 = (RadioButton) findViewById(R.id.bitRate_2);
        radio_1_5 = (RadioButton) findViewById(R.id.bitRate_1_5);
        radio_1 = (RadioButton) findViewById(R.id.bitRate_1);

        // -1.0F is passed as the default, and any stored value of zero or below selects the normal
        // option below.
        float bitRate = Preferences.getSharedPreference().getValue("bitRate", -1.0F);
        // Example: a stored 8 checks radio_8, while 0 or -1 checks normalRadio.
        if (bitRate > 0){
            if (bitRate == 12){
                radio_12.setChecked(true);
            }else if (bitRate == 8){
                radio_8.setChecked(true);
            }else if (bitRate == 5){
                radio_5.setChecked(true);
            }else if (bitRate == 4){
                radio_4.setChecked(true);
            }else if (bitRate == 3){
                radio_3.setChecked(true);
            }else if (bitRate == 2){
                radio_2.setChecked(true);
            }else if (bitRate == 1.5){
                radio_1_5.setChecked(true);
            }else {
                radio_1.setChecked(true);
            }
        }else {
            normalRadio.setChecked(true);
        }
    }


    /**
     * Callback for a picked rate: 12, 8, 5, 4, 3, 2, 1.5 or 1 for a fixed option, and -1 for the
     * normal option.
     */
    public interface SelectBitRateLintener{
        void bitRateClick(float bitRate);
    }

}
