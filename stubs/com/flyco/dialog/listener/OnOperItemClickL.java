/*
 * Stand-in for FlycoDialog (com.flyco), which no registry serves: the list dialog and its
 * animation hook, as the video tab calls them.
 */
package com.flyco.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
