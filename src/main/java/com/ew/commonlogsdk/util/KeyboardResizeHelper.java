/*
 * Resizes an activity's content view when the soft keyboard appears or disappears. The constructor
 * takes the first child of the android.R.id.content frame, listens for global layout changes and
 * keeps its FrameLayout params. On each change it compares the visible window height with the last
 * one seen. If the height moved, it sets the view height and, when enabled, toggles the system
 * bars through SystemUiHelper.
 */
package com.ew.commonlogsdk.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardResizeHelper {
    private boolean hideNavigationBar;
    private static final boolean DEBUG = false;
    private FrameLayout contentFrame;
    private View contentView;
    /**
     * The last visible height that was handled. It starts at 0, so the first layout pass always
     * runs the resize branch.
     */
    private int usableHeight;
    private FrameLayout.LayoutParams contentLayoutParams;

    public KeyboardResizeHelper(final Activity activity, boolean enableHideNavigationBar) {
        hideNavigationBar = enableHideNavigationBar;
        this.contentFrame = activity.findViewById(android.R.id.content);
        this.contentView = contentFrame.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { // 全局布局改变监听
            @Override
            public void onGlobalLayout() {
                onLayoutChanged(activity);
            }
        });
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void onLayoutChanged(Activity activity) {
        int usableHeightNow = getUsableHeight();
        // Without this guard, each requestLayout would lead to another layout callback and another
        // resize.
        if (usableHeightNow != usableHeight) {// 布局变动之前，除键盘区域之外的可用高度
            int usableHeightSansKeyboard = contentView.getRootView().getHeight();// 布局全屏下的最大高度
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;// 得到键盘的实际高度
            // A shrink of more than a quarter of the root height counts as the keyboard. With a
            // root of 2000 and a visible height of 1200, the difference 800 exceeds 500, so the
            // height becomes 1200. A visible height of 1900 gives 100, so the height is restored
            // to 2000.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {// 布局变小的高度超过四分之一，可认为键盘出现
                // keyboard probably just became visible
                contentLayoutParams.height = usableHeightSansKeyboard - heightDifference;// 弹出键盘状态，修改布局高为（全屏布局高度 - 键盘高度）
                if (hideNavigationBar) showBars(activity);
            } else {
                // keyboard probably just became hidden
                contentLayoutParams.height = usableHeightSansKeyboard;// 键盘收起状态，恢复全屏布局
                if (hideNavigationBar) hideBars(activity);
            }
            contentView.requestLayout();
            usableHeight = usableHeightNow;// 根据中转字段，记录当前布局高度，减少非必要布局
        }
    }

    private int getUsableHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }


    private void hideBars(Activity activity) {
        SystemUiHelper.hideSystemBars(activity.getWindow());
    }

    private void showBars(Activity activity) {
        SystemUiHelper.showSystemBars(activity.getWindow());
    }
}
