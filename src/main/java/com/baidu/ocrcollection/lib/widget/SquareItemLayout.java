/*
 * Relative layout that measures itself as a square sized by its width, and can be set from XML to
 * keep touches from its children.
 */
package com.baidu.ocrcollection.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.ocrcollection.lib.R;

public class SquareItemLayout extends RelativeLayout {

    private boolean interceptTouchEvent;

    public SquareItemLayout(Context context) {
        this(context, null);
    }

    public SquareItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable._tool_SquareItemLayout);
        interceptTouchEvent = a.getBoolean(R.styleable._tool_SquareItemLayout__tool_interceptTouchEvent,
                false);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Minimum 0 takes the parent's size for EXACTLY and AT_MOST specs, and 0 for UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize, View.MeasureSpec.EXACTLY);
        // Reusing the exact width spec as height forces a square: a 300px-wide slot gives children
        // 300x300.
        heightMeasureSpec = widthMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // True claims every gesture so children get none; the XML default false lets them through.
        return interceptTouchEvent;
    }
}
