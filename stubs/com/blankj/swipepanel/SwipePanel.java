// Stand-in for SwipePanel (com.blankj.swipepanel, not served here): only the members this app calls.
package com.blankj.swipepanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.core.content.ContextCompat;

/**
 * Wraps content and detects a swipe that starts at the left edge: the left drawable follows the
 * finger, and a swipe over a third of the width reports a full swipe.
 */
public class SwipePanel extends FrameLayout {
    public static final int LEFT = 0;

    public interface OnFullSwipeListener {
        void onFullSwipe(int direction);
    }

    private int leftEdgeSize;
    private Drawable leftDrawable;
    private OnFullSwipeListener listener;
    private boolean tracking;
    private float downX;
    private float progress;

    public SwipePanel(Context context) {
        this(context, null);
    }

    public SwipePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        leftEdgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
    }

    public void setLeftEdgeSize(int size) {
        leftEdgeSize = size;
    }

    public void setLeftDrawable(int drawableRes) {
        leftDrawable = ContextCompat.getDrawable(getContext(), drawableRes);
    }

    public void setOnFullSwipeListener(OnFullSwipeListener listener) {
        this.listener = listener;
    }

    /** Puts this panel where [view] was in its parent and the view inside the panel. */
    public void wrapView(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(view);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            parent.removeView(view);
            parent.addView(this, index, lp);
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Ends a swipe: the drawable goes away. */
    public void close(int direction) {
        tracking = false;
        progress = 0f;
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() <= leftEdgeSize) {
            tracking = true;
            downX = ev.getX();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!tracking) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                progress = Math.max(0f, Math.min(1f, (ev.getX() - downX) / Math.max(1, getWidth() / 3f)));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                boolean full = progress >= 1f;
                close(LEFT);
                if (full && listener != null) listener.onFullSwipe(LEFT);
                break;
            case MotionEvent.ACTION_CANCEL:
                close(LEFT);
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (progress > 0f && leftDrawable != null) {
            int w = leftDrawable.getIntrinsicWidth() > 0 ? leftDrawable.getIntrinsicWidth() : leftEdgeSize;
            int h = leftDrawable.getIntrinsicHeight() > 0 ? leftDrawable.getIntrinsicHeight() : leftEdgeSize;
            int left = (int) (progress * w) - w;
            int top = (getHeight() - h) / 2;
            leftDrawable.setBounds(left, top, left + w, top + h);
            leftDrawable.setAlpha((int) (255 * progress));
            leftDrawable.draw(canvas);
        }
    }
}
