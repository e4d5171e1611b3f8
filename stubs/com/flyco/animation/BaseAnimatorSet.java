/*
 * Stand-in for FlycoDialog (com.flyco), which no registry serves: the list dialog and its
 * animation hook, as the video tab calls them.
 */
package com.flyco.animation;

import android.view.View;

/**
 * Starts an animation on the dialog's content.
 */
public abstract class BaseAnimatorSet {
    public abstract void setAnimation(View view);
}
