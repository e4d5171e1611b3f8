/*
 * Shows a dimmed overlay on an activity's decor with a clear hole around the builder's target
 * view, and lays each component's view out around that hole. The show method inflates each
 * component's view into a MaskView, tags the view with its component and adds the mask to the
 * decor. Layout then locates the target in the mask's own coordinates and places each child.
 * Drawing punches the hole, and a tap closes the guide unless the builder lets touches through.
 */
package com.eltavik.dailyscreen.views.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A dimmed layer over the activity with a clear highlight around the target view and each
 * component's view placed by its anchor, fit position and offsets.
 */
public class Guide {

    private final GuideBuilder builder;
    /**
     * Defaults to window coordinates; the choice is read on each layout pass.
     */
    private boolean checkLocInWindow = true;
    private MaskView maskView;

    Guide(GuideBuilder builder) {
        this.builder = builder;
    }

    /** True measures the target within the window, false on the whole screen. */
    public void setShouldCheckLocInWindow(boolean check) {
        checkLocInWindow = check;
    }

    public void show(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        maskView = new MaskView(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : builder.components) {
            View view = component.getView(inflater);
            view.setTag(component);
            // The tag is how onLayout finds each child's Component again, so every child of the
            // mask must carry one.
            maskView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        decor.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        if (maskView != null && maskView.getParent() != null) {
            ((ViewGroup) maskView.getParent()).removeView(maskView);
        }
        maskView = null;
    }

    private class MaskView extends FrameLayout {

        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF target = new RectF();
        private final float density;

        MaskView(Context context) {
            super(context);
            density = context.getResources().getDisplayMetrics().density;
            setWillNotDraw(false);
            // A software layer draws the view into its own bitmap, so the CLEAR paint erases the
            // mask's pixels and the activity shows through the hole.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        private void locateTarget() {
            int[] loc = new int[2];
            int[] self = new int[2];
            if (checkLocInWindow) {
                builder.targetView.getLocationInWindow(loc);
                // Both positions come from the same frame, window or screen, so subtracting the
                // mask's own position gives the target in the mask's coordinates.
                getLocationInWindow(self);
            } else {
                builder.targetView.getLocationOnScreen(loc);
                getLocationOnScreen(self);
            }
            float padding = builder.padding * density;
            // Padding in dp becomes pixels: at density 2, padding 8 is 16 px, so a target at (40,
            // 200) in a mask at (0, 0) starts at (24, 184).
            target.set(loc[0] - self[0] - padding, loc[1] - self[1] - padding,
                    loc[0] - self[0] + builder.targetView.getWidth() + padding,
                    loc[1] - self[1] + builder.targetView.getHeight() + padding);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Located on every layout pass so the hole and the children follow the target.
            locateTarget();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                Component component = (Component) child.getTag();
                // Sizes come from the FrameLayout measure pass; only the position is decided here.
                int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
                float x, y;
                switch (component.getAnchor()) {
                    case Component.ANCHOR_LEFT:
                        // Left and top anchors put the child's far edge on the hole's edge, so its
                        // width or height is subtracted; right and bottom anchors start at the
                        // hole's edge.
                        x = target.left - w;
                        y = fit(component, target.top, target.bottom, h);
                        break;
                    case Component.ANCHOR_RIGHT:
                        x = target.right;
                        y = fit(component, target.top, target.bottom, h);
                        break;
                    case Component.ANCHOR_TOP:
                        x = fit(component, target.left, target.right, w);
                        y = target.top - h;
                        break;
                    case Component.ANCHOR_BOTTOM:
                        x = fit(component, target.left, target.right, w);
                        y = target.bottom;
                        break;
                    default:
                        x = fit(component, target.left, target.right, w);
                        y = fit(component, target.top, target.bottom, h);
                        break;
                }
                // Offsets are in dp, scaled by density and added after anchoring, then truncated
                // toward zero.
                int l = (int) (x + component.getXOffset() * density);
                int t = (int) (y + component.getYOffset() * density);
                child.layout(l, t, l + w, t + h);
            }
        }

        /** Aligns a length to the start, centre or end of the span [start, end]. */
        private float fit(Component component, float start, float end, int length) {
            switch (component.getFitPosition()) {
                case Component.FIT_CENTER:
                    // Span 100 to 300 with length 50 gives (400 - 50) / 2 = 175.
                    return (start + end - length) / 2;
                case Component.FIT_END:
                    return end - length;
                default:
                    return start;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The builder's alpha, 0 to 255, sets how dark the black mask is; the hole is cut only
            // when overlayTarget is false.
            canvas.drawColor(Color.argb(builder.alpha, 0, 0, 0));
            if (!builder.overlayTarget) {
                if (builder.graphStyle == Component.CIRCLE) {
                    // The radius is half the larger side, so a 100 by 60 hole becomes a circle of
                    // radius 50.
                    canvas.drawCircle(target.centerX(), target.centerY(),
                            Math.max(target.width(), target.height()) / 2, clearPaint);
                } else {
                    float corner = builder.corner * density;
                    canvas.drawRoundRect(target, corner, corner, clearPaint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (builder.outsideTouchable) {
                // The event is not consumed, so the decor can offer it to the views beneath the
                // mask.
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Other touches are consumed so nothing below reacts, and the guide closes when
                // the finger lifts.
                dismiss();
            }
            return true;
        }
    }
}
