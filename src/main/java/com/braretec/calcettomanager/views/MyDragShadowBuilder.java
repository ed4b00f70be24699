package com.braretec.calcettomanager.views;

import android.view.View;

/**
 * The shadow of a dragged player row: the row itself.
 */
public class MyDragShadowBuilder extends View.DragShadowBuilder {
    public MyDragShadowBuilder(View v) {
        super(v);
    }
}
