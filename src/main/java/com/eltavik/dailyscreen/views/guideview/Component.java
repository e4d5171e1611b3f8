/*
 * Contract for a guide overlay piece: it supplies its own view and says where that view sits
 * relative to the highlighted target, using the anchor, fit and offset constants below.
 */
package com.eltavik.dailyscreen.views.guideview;

import android.view.LayoutInflater;
import android.view.View;

public interface Component {

    int ROUNDRECT = 0;//圆角
    int CIRCLE = 1;//圆形

    //这些Anchor用于决定自定义组件在高亮组件的哪个位置
    int ANCHOR_LEFT = 1 ;
    int ANCHOR_TOP = 2 ;
    int ANCHOR_RIGHT = 3;
    int ANCHOR_BOTTOM = 4;
    int ANCHOR_OVER = 5;//将自定义组件叠加在高亮组件上

    //这三个FitPosition 用于决定知道锚点后 根据锚点怎么放置组件
    int FIT_START = 16;
    int FIT_CENTER = 32;
    int FIT_END = 48;

    View getView(LayoutInflater inflater);
    int getAnchor();
    int getFitPosition();
    int getXOffset();
    int getYOffset();
}
