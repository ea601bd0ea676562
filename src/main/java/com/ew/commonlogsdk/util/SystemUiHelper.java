/*
 * Static helpers that hide or show the navigation and status bars by setting a window's decor-view
 * system UI flags, chosen by API level. KeyboardResizeHelper calls them.
 */
package com.ew.commonlogsdk.util;

import android.os.Build;
import android.view.View;
import android.view.Window;

public final class SystemUiHelper {
    private SystemUiHelper() {
        // This throws, so even reflective construction fails; the class is used only through its
        // static methods.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static void hideSystemBars(Window window) {
        if (window == null) return;
        // Navigation hiding is set on every API level. API 16 adds stable full-screen layout
        // flags, and API 19 adds sticky immersive mode, with low-profile used below it.
        int uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        // setSystemUiVisibility replaces the whole flag set, so any flags set elsewhere are
        // cleared.
        window.getDecorView().setSystemUiVisibility(uiFlags);
    }

    public static void showSystemBars(Window window) {
        // Below API 16 nothing changes, so bars hidden earlier stay hidden.
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }
        // These are the hideSystemBars flags without the two navigation-hiding ones, so the
        // navigation bar returns while the full-screen layout is kept.
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        window.getDecorView().setSystemUiVisibility(uiFlags);
    }
}
