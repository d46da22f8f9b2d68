// Stand-in for the CanRefreshLayout library's pull-to-refresh layout (not served by any registry).
package com.canyinghao.canrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull to refresh: its first child is the header, its second the content. Pulling the content
 * down from its top by more than the header's height shows the header and calls the listener;
 * a() ends the refresh.
 */
public class CanRefreshLayout extends FrameLayout {

    /** Told when a refresh starts. */
    public interface b_2 {
        void b();
    }

    private final int touchSlop;
    private b_2 listener;
    private float downY;
    private boolean pulling;
    private boolean refreshing;

    public CanRefreshLayout(Context context) {
        this(context, null);
    }

    public CanRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(b_2 listener) {
        this.listener = listener;
    }

    /** Ends the refresh: the header hides and the content goes back up. */
    public void a() {
        refreshing = false;
        offset(0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header().setVisibility(INVISIBLE);
    }

    private View header() {
        return getChildAt(0);
    }

    private View content() {
        return getChildAt(1);
    }

    private int threshold() {
        return Math.max(header().getHeight(), touchSlop * 4);
    }

    private void offset(float y) {
        header().setVisibility(y > 0 ? VISIBLE : INVISIBLE);
        content().setTranslationY(y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing
                && event.getY() - downY > touchSlop && !content().canScrollVertically(-1)) {
            pulling = true;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing) {
                    offset(Math.max(0, (event.getY() - downY) / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (!refreshing && content().getTranslationY() >= threshold()) {
                    refreshing = true;
                    offset(header().getHeight());
                    if (listener != null) {
                        listener.b();
                    }
                } else if (!refreshing) {
                    offset(0);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
