/*
 * Dialog offering six countdown choices as radio buttons. It checks the button matching the value
 * stored under the "countDownTime" preference. Clicking a choice reports its index to the listener
 * and closes the dialog: 0 for normalRadio and 1 to 5 for the numbered buttons. The close image
 * dismisses the dialog without a callback. The dialog reads the preference but never writes it,
 * and only the constructor that takes a theme and a listener sets the callback.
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

public class CountDownDialog extends AppCompatDialog {

    private RadioButton normalRadio,radio_1, radio_2, radio_3, radio_4, radio_5;
    /**
     * Receives the chosen index; it stays null with the other two constructors, and then clicks
     * only dismiss the dialog.
     */
    private CountDownLintener countDownLintener;

    public CountDownDialog(Context context) {
        super(context);
    }

    public CountDownDialog(Context context, int theme, CountDownLintener countDownLintener) {
        super(context, theme);
        this.countDownLintener = countDownLintener;
    }

    protected CountDownDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_countdown);
        // initView must run before the listeners below are attached, because it assigns the radio
        // fields they use.
        initView();
        findViewById(R.id.closeImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The indexes sent here match the cases in initView's switch, so storing an index under
        // "countDownTime" checks the same button the next time the dialog opens.
        normalRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss, and dismiss runs even when there is no
                // listener.
                if (countDownLintener != null) {
                    countDownLintener.CountDownItem(0);
                }
                dismiss();
            }
        });

        // Buttons 1 to 5 follow the same pattern, each sending its own index and then closing the
        // dialog.
        radio_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countDownLintener != null) {
                    countDownLintener.CountDownItem(1);
                }
                dismiss();
            }
        });
        radio_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countDownLintener != null) {
                    countDownLintener.CountDownItem(2);
                }
                dismiss();
            }
        });
        radio_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countDownLintener != null) {
                    countDownLintener.CountDownItem(3);
                }
                dismiss();
            }
        });
        radio_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countDownLintener != null) {
                    countDownLintener.CountDownItem(4);
                }
                dismiss();
            }
        });
        radio_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countDownLintener != null) {
                    countDownLintener.CountDownItem(5);
                }
                dismiss();
            }
        });
    }


    /**
     * Looks up the six buttons and then checks one from the stored index; the ids countdown_1 to
     * countdown_5 map to indexes 1 to 5.
     */
    private void initView() {
        normalRadio = (RadioButton) findViewById(R.id.normalRadio);
        radio_1 = (RadioButton) findViewById(R.id.countdown_1);
        radio_2 = (RadioButton) findViewById(R.id.countdown_2);
        radio_3 = (RadioButton) findViewById(R.id.countdown_3);
        radio_4 = (RadioButton) findViewById(R.id.countdown_4);
        radio_5 = (RadioButton) findViewById(R.id.countdown_5);
        // A missing preference selects option 3. The stored value must be an Integer,
        // and values outside 0 to 5 leave no option checked.
        int index = Preferences.getSharedPreference().getValue("countDownTime", 3);
        switch (index) {
            case 0:
                normalRadio.setChecked(true);
                break;
            case 1:
                radio_1.setChecked(true);
                break;
            case 2:
                radio_2.setChecked(true);
                break;
            case 3:
                radio_3.setChecked(true);
                break;
            case 4:
                radio_4.setChecked(true);
                break;
            case 5:
                radio_5.setChecked(true);
                break;
        }

    }

    /**
     * CountDownItem gets the chosen option's index, from 0 to 5.
     */
    public interface CountDownLintener {
        void CountDownItem(int index);
    }
}
