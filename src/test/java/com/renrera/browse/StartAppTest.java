/*
 * Launches the app and checks that it opens on the bundled home page asset with the back and
 * forward buttons disabled, because there is no history yet.
 */
package com.renrera.browse;

import android.app.Activity;

import com.renrera.browse.widget.BrowseWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherStartsBrowserOnHomePage() throws Exception {
        Activity activity = AppRule.launch().get();
        BrowseWebView webView = AppRule.webView(activity);
        // Only writes to the test output; nothing is asserted on it.
        System.out.println("Started " + activity.getClass().getSimpleName() + ", showing "
                + shadowOf(webView).getLastLoadedUrl());
        assertEquals("file:///android_asset/home.html", shadowOf(webView).getLastLoadedUrl());
        assertFalse(activity.findViewById(R.id.imb_back_browse).isEnabled());
        assertFalse(activity.findViewById(R.id.imb_forward_browse).isEnabled());
    }
}
