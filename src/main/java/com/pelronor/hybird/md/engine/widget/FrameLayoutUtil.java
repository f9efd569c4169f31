/*
 * Builds a new FrameLayout on each call; its params are plain ViewGroup.LayoutParams, which a
 * parent of another layout type converts when the view is added.
 */
package com.pelronor.hybird.md.engine.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FrameLayoutUtil {
    /** A FrameLayout that fills its parent. */
    public static FrameLayout getFrameLayout(Context context) {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return frameLayout;
    }
}
