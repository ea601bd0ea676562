/*
 * Checks under Robolectric that creating a KeyboardResizeHelper on an activity and then firing one
 * global-layout pass sets the content view's layout height to the root view's height.
 */
package com.ew.commonlogsdk.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardResizeHelperTest {

    @Test
    public void aHostActivityInstallsItAndALayoutPassSizesTheContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View content = new View(activity);
        activity.setContentView(content);

        // The helper is not kept, so the test relies only on what its constructor attaches to the
        // activity.
        new KeyboardResizeHelper(activity, false);
        content.getViewTreeObserver().dispatchOnGlobalLayout();

        // No keyboard: the content takes the whole root height instead of MATCH_PARENT.
        assertEquals(content.getRootView().getHeight(), content.getLayoutParams().height);
    }
}
