/*
 * Refresh layout that decides, after each touch event, whether a drag may pull to refresh, based
 * on whether the inner scrollable view sits at its top. The parent class handles the event first.
 * Then the inherited mDragDirection is set to 'n' when the view is at the top and 'h' otherwise,
 * and always to 'h' when refresh is disabled.
 */
package com.example.msi.platformforup;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.impl.RefreshContentWrapper;

public class VpSwipeRefreshLayout extends SmartRefreshLayout {

    private boolean isScrollTop = false;   // 是否滚动到顶部

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VpSwipeRefreshLayout(Context context) {
        super(context);
        // Only this constructor sets mTouchSlop from the system configuration.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The super call runs before mDragDirection changes, so the new value takes effect from
        // the next event.
        boolean ret = super.dispatchTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                mDragDirection = 'n';
                break;
            case MotionEvent.ACTION_DOWN:
                // 表示滚动到顶部
                isScrollTop = ((RefreshContentWrapper) mRefreshContent).getScrollableView().getScrollY() == 0;
                //when isScrollTop == true then 'n' else 'h'.
                mDragDirection = (isScrollTop ? 'n' : 'h');
                break;
            case MotionEvent.ACTION_MOVE:
                // 滚动到顶部，移动就拖动控件
                isScrollTop = ((RefreshContentWrapper) mRefreshContent).getScrollableView().getScrollY() == 0;
                mDragDirection = (isScrollTop ? 'n' : 'h');
                break;
        }
        // Disabling refresh overrides the choices above for every action.
        if (!mEnableRefresh) {
            mDragDirection = 'h';
        }
        return ret;
    }
}
