/*
 * Guide component that inflates layer_type1_mask below the highlighted target, aligned to the
 * target's start, with offsets of -140 on x and 10 on y.
 */
package com.eltavik.dailyscreen.views.guideview;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.eltavik.dailyscreen.R;

public class SimpleType1Component implements Component {

    @Override
    public View getView(LayoutInflater inflater) {
        // Inflated with no parent, so the root's layout attributes are not applied until a
        // container adds the view.
        LinearLayout ll=(LinearLayout) inflater.inflate(R.layout.layer_type1_mask,null);
        ForegroundColorSpan nextForegroundColorSpan = new ForegroundColorSpan(Color.parseColor("#fa74b1"));
        StyleSpan stylespan = new StyleSpan(Typeface.BOLD);

        return ll;
    }
    @Override
    public int getAnchor() {
        return Component.ANCHOR_BOTTOM;
    }
    @Override
    public int getFitPosition() {
        // Unlike SimpleComponent, this one aligns to the start edge, and the -140 x offset is
        // added on top of that alignment.
        return Component.FIT_START;
    }
    @Override
    public int getXOffset() {
        return -140;
    }

    @Override
    public int getYOffset() {
        return 10;
    }
}
