/*
 * Builds and shows toasts in one of three styles: plain text, a supplied TextView, or a custom
 * view. create stores the context and a fresh ToastUI. Its chained setters record the style and
 * content, and show builds the toast for the chosen style. A style whose content was never set
 * shows nothing.
 */
package com.eltavik.dailyscreen.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ToastBuilder {
    public static final int TOAST_STYLE_DEFAULT = 0;
    public static final int TOAST_STYLE_TEXT_VIEW = 1;
    public static final int TOAST_STYLE_CUSTOM = 2;

    private Context mContext;
    private ToastUI mToastUI;

    /**
     * Each call replaces the stored context and ToastUI. ToastUI is an inner class that reads
     * mContext from here, and its constructor is private, so create is the only way to get one.
     */
    public ToastUI create(Context context) {
        mContext = context;
        mToastUI = new ToastUI();
        return mToastUI;
    }

    public class ToastUI {
        private int mStyle;
        private String mText;
        private TextView mTextView;
        private View mContentView;
        private Toast mToast;

        private ToastUI() {
            mStyle = TOAST_STYLE_DEFAULT;
            // This toast has the default short duration, which the text styles reuse; the view
            // styles show this same instance.
            mToast = new Toast(mContext);
        }

        public ToastUI setStyle(int ToastUIStyle) {
            mStyle = ToastUIStyle;
            return mToastUI;
        }

        public ToastUI setText(String text) {
            mText = text;
            return mToastUI;
        }

        public ToastUI setTextView(TextView textView) {
            mTextView = textView;
            return mToastUI;
        }

        public ToastUI setContentView(@NonNull View contentView) {
            mContentView = contentView;
            return mToastUI;
        }

        public void show() {
            switch (mStyle) {
                case TOAST_STYLE_DEFAULT:
                    // A null text skips showing entirely rather than showing an empty toast.
                    if (mText != null) {
                        // A text toast comes from makeText: setText refuses one built with no view.
                        mToast = Toast.makeText(mContext, mText, mToast.getDuration());
                        mToast.show();
                    }
                    break;
                case TOAST_STYLE_TEXT_VIEW:
                    if (mTextView != null) {
                        mToast.setView(mTextView);
                        mToast.show();
                    }
                    break;
                case TOAST_STYLE_CUSTOM:
                    if (mContentView != null) {
                        mToast.setView(mContentView);
                        mToast.show();
                    }
                    break;
                default:
                    // An unrecognized style value still shows a toast with a fixed message, so the
                    // bad style can be seen.
                    mToast = Toast.makeText(mContext, "未配置样式", mToast.getDuration());
                    mToast.show();
                    break;
            }
        }
    }
}
