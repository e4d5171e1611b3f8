/*
 * Stand-in for FlycoDialog (com.flyco), which no registry serves: the list dialog and its
 * animation hook, as the video tab calls them.
 */
package com.flyco.dialog.entity;

public class DialogMenuItem {
    public String operName;
    public int resId;

    public DialogMenuItem(String operName, int resId) {
        this.operName = operName;
        this.resId = resId;
    }
}
