package com.aldadex.general.linearLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports its size changes to a listener, used as the event area of the
 * programme grids.
 *
 * With android:orientation="vertical" it stacks its children like a LinearLayout (the room rows
 * of GraphicalSchedule). With android:orientation="horizontal" it places every child on its own
 * at leftMargin/topMargin, so children may overlap (the room columns and the full-width spanning
 * events of GraphicalScheduleRotate). In that mode a MATCH_PARENT child gets the full width or
 * height that the other children need.
 */
public class MyLinearLayout extends LinearLayout {

    private MyLinearLayoutOnSizeChangedListener onSizeChangedListener;

    public MyLinearLayout(Context context) {
        super(context);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSizeChangedListener(MyLinearLayoutOnSizeChangedListener listener) {
        this.onSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged(w, h);
        }
    }

    private boolean isAbsolute() {
        return getOrientation() == HORIZONTAL;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!isAbsolute()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int maxRight = 0;
        int maxBottom = 0;
        int matchRight = 0;

        // First pass: fixed sizes as given, MATCH_PARENT and WRAP_CONTENT at their natural size.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(specFor(lp.width), specFor(lp.height));

            int right = lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
            int bottom = lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;

            if (lp.width == LayoutParams.MATCH_PARENT) {
                matchRight = Math.max(matchRight, right);
            } else {
                maxRight = Math.max(maxRight, right);
            }
            maxBottom = Math.max(maxBottom, bottom);
        }

        // Children spanning the whole width only decide it when nothing else does.
        if (maxRight == 0) {
            maxRight = matchRight;
        }

        int width = resolveSize(Math.max(maxRight + getPaddingLeft() + getPaddingRight(),
                getSuggestedMinimumWidth()), widthMeasureSpec);
        int height = resolveSize(Math.max(maxBottom + getPaddingTop() + getPaddingBottom(),
                getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);

        // Second pass: MATCH_PARENT children fill the size found above.
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.width != LayoutParams.MATCH_PARENT && lp.height != LayoutParams.MATCH_PARENT) {
                continue;
            }
            int w = lp.width == LayoutParams.MATCH_PARENT
                    ? MeasureSpec.makeMeasureSpec(Math.max(0, innerWidth - lp.leftMargin - lp.rightMargin), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY);
            int h = lp.height == LayoutParams.MATCH_PARENT
                    ? MeasureSpec.makeMeasureSpec(Math.max(0, innerHeight - lp.topMargin - lp.bottomMargin), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY);
            child.measure(w, h);
        }
    }

    private static int specFor(int size) {
        if (size >= 0) {
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!isAbsolute()) {
            super.onLayout(changed, l, t, r, b);
            return;
        }

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            int top = getPaddingTop() + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
