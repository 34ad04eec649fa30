/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), which no reachable registry
 * serves; written from this app's callers alone. It holds one content view and calls its refresh
 * listener once per downward drag past the touch slop, unless refreshing is off or the drag
 * direction is 'h'.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.impl.RefreshContentWrapper;

public class SmartRefreshLayout extends FrameLayout {

    protected int mTouchSlop;
    /** 'h' (set by subclasses) means the drag is not a pull */
    protected char mDragDirection = 'n';
    protected RefreshContentWrapper mRefreshContent;
    protected boolean mEnableRefresh = true;
    private Runnable refreshListener;
    private float downY;
    private boolean pulled;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRefreshContent = new RefreshContentWrapper(getChildAt(0));
    }

    public void setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
    }

    public void setOnRefreshListener(Runnable listener) {
        refreshListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulled = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && mEnableRefresh && mDragDirection != 'h'
                && !pulled && event.getY() - downY > mTouchSlop) {
            pulled = true;
            if (refreshListener != null) {
                refreshListener.run();
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
