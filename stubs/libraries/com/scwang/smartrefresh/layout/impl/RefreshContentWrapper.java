/*
 * Stand-in for SmartRefreshLayout's content wrapper (see SmartRefreshLayout in stubs/libraries).
 */
package com.scwang.smartrefresh.layout.impl;

import android.view.View;

public class RefreshContentWrapper {
    private final View scrollableView;

    public RefreshContentWrapper(View view) {
        scrollableView = view;
    }

    public View getScrollableView() {
        return scrollableView;
    }
}
