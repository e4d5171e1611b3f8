/*
 * Guide component that inflates layer_mask and places it below the highlighted target, aligned to
 * the target's end, with no x shift and a y offset of 10.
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

public class SimpleComponent implements Component {

    @Override
    public View getView(LayoutInflater inflater) {
        // Inflated with no parent, so the root's layout attributes are not applied until a
        // container adds the view.
        LinearLayout ll=(LinearLayout) inflater.inflate(R.layout.layer_mask,null);

        ForegroundColorSpan nextForegroundColorSpan = new ForegroundColorSpan(Color.parseColor("#fa74b1"));
        StyleSpan stylespan = new StyleSpan(Typeface.BOLD);
        return ll;
    }
    @Override
    public int getAnchor() {
        // The bottom anchor with FIT_END puts the layout under the target and lines it up with the
        // target's end.
        return Component.ANCHOR_BOTTOM;
    }
    @Override
    public int getFitPosition() {
        return Component.FIT_END;
    }
    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 10;
    }
}
