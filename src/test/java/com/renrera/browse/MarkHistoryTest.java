/*
 * Drives the browser and the history and bookmark screen under Robolectric, then checks what ends
 * up in the BrowseDBManager store. The first test loads pages through the web view, destroys the
 * activity and relaunches it, then expects folder 0's history to hold only ordinary pages, newest
 * first. The second covers the add-bookmark menu item. The third builds MarkHistoryActivity from
 * the intent that the collection menu item starts. It reaches each tab's RecyclerView through list
 * and row, and answers dialogs with confirm. Stored rows persist from step to step within a test,
 * so later asserts depend on the deletions made before them.
 */
package com.renrera.browse;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrera.browse.database.BrowseDBManager;
import com.renrera.browse.model.BrowseItem;
import com.renrera.browse.ui.activity.BrowseActivity;
import com.renrera.browse.ui.activity.MarkHistoryActivity;
import com.renrera.browse.widget.BrowseWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarkHistoryTest {

    /**
     * Keeps the order of the items, so the asserts check their order as well as their content.
     */
    private static List<String> urls(List<BrowseItem> items) {
        List<String> urls = new ArrayList<>();
        for (BrowseItem item : items) {
            urls.add(item.getUrl());
        }
        return urls;
    }

    private static List<String> history() {
        // The argument to getHistory is the folder id that BrowseActivity.folderId selects while a
        // page loads, as the folder 7 check in the first test shows.
        return urls(BrowseDBManager.getInstance().getHistory(0));
    }

    @Test
    public void finishedPagesAreRecordedExceptHomeAndNoTraceAndSurviveRestart() throws Exception {
        ActivityController<BrowseActivity> app = AppRule.launch();
        BrowseWebView webView = AppRule.webView(app.get());
        AppRule.load(webView, "http://a.com/");
        AppRule.load(webView, "http://b.com/");
        // A page finished while folderId is 7 goes into folder 7's history, which is why exactly
        // one entry is found there at the end and none of it in folder 0.
        BrowseActivity.folderId = 7;
        AppRule.load(webView, "http://other-folder.com/");
        // folderId is static, so it must go back to 0 or every later load, including loads in
        // other tests, would land in folder 7.
        BrowseActivity.folderId = 0;
        // The first click turns no-trace on and the second turns it off again, so secret.com is
        // the only page loaded without a trace.
        AppRule.clickMenuItem(app.get(), R.id.action_no_trace);
        AppRule.load(webView, "http://secret.com/");
        AppRule.clickMenuItem(app.get(), R.id.action_no_trace);
        // Destroying the activity and launching a new one shows that the entries are stored rather
        // than kept by the activity.
        app.pause().stop().destroy();

        AppRule.launch();
        // The home page loaded at launch, secret.com and the folder 7 page are all absent, and
        // b.com comes before a.com because the later visit is listed first.
        assertEquals(java.util.Arrays.asList("http://b.com/", "http://a.com/"), history());
        assertEquals(1, BrowseDBManager.getInstance().getHistory(7).size());
    }

    @Test
    public void addBookmarkRefusesHomeAndStoresOtherPages() throws Exception {
        BrowseActivity activity = AppRule.launch().get();
        // While the launch page is showing, the item only shows the refusal toast and stores
        // nothing; after a.com loads, the same click stores one bookmark in folder 0.
        AppRule.clickMenuItem(activity, R.id.action_add_bookmark);
        assertEquals("主页不支持添加到书签", ShadowToast.getTextOfLatestToast());
        AppRule.load(AppRule.webView(activity), "http://a.com/");
        AppRule.clickMenuItem(activity, R.id.action_add_bookmark);
        assertEquals("已成功添加书签", ShadowToast.getTextOfLatestToast());
        assertEquals(java.util.Collections.singletonList("http://a.com/"), urls(BrowseDBManager.getInstance().getBookmarks(0)));
    }

    /**
     * Page 0 is the history tab and page 1 the bookmarks tab, matching the tab titles asserted
     * below; this relies on the fragment manager listing the fragments in that order.
     */
    private static RecyclerView list(MarkHistoryActivity screen, int page) {
        Fragment fragment = screen.getSupportFragmentManager().getFragments().get(page);
        return (RecyclerView) fragment.getView().findViewById(R.id.recyclerView_mark_history);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that has not been laid out, so callers
     * idle the looper before reading rows.
     */
    private static String row(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.tv_content_mark)).getText().toString();
    }

    /**
     * Presses the positive button of the most recent dialog, then idles so that the work posted by
     * the click finishes before the next assert.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRule.idle();
    }

    @Test
    public void screenListsOpensDeletesAndClearsOneTab() throws Exception {
        BrowseActivity activity = AppRule.launch().get();
        BrowseDBManager db = BrowseDBManager.getInstance();
        // Inserted as A, B, C; the list shows C in row 0 and A in row 2, newest first.
        db.insertHistory("A", "http://a.com/", 0);
        db.insertHistory("B", "http://b.com/", 0);
        db.insertHistory("C", "http://c.com/", 0);
        AppRule.clickMenuItem(activity, R.id.action_collection);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        MarkHistoryActivity screen = Robolectric.buildActivity(MarkHistoryActivity.class, intent).setup().get();
        AppRule.idle();
        android.support.design.widget.TabLayout tabs = (android.support.design.widget.TabLayout) screen.findViewById(R.id.tabLayout_mark_history);
        assertEquals("历史", tabs.getTabAt(0).getText());
        assertEquals("书签", tabs.getTabAt(1).getText());
        RecyclerView history = list(screen, 0);
        assertEquals("C", row(history, 0));
        assertEquals("A", row(history, 2));
        // No bookmarks exist yet, so the bookmarks tab shows its empty view.
        assertEquals(View.VISIBLE, screen.getSupportFragmentManager().getFragments().get(1).getView()
                .findViewById(R.id.emptyView_mark_history).getVisibility());

        // Row 1 is B; after the long press is confirmed, B is removed from both the store and the
        // adapter, leaving 2 of 3.
        history.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        confirm();
        assertEquals(java.util.Arrays.asList("http://c.com/", "http://a.com/"), history());
        assertEquals(2, history.getAdapter().getItemCount());

        // The bookmark is added before clear-all so that the test can show that clearing the
        // history tab leaves bookmarks alone.
        db.insertBookmark("M", "http://m.com/", 0, null);
        shadowOf(screen).clickMenuItem(R.id.action_delete_all);
        confirm();
        assertEquals(0, history().size());
        assertEquals(1, db.getBookmarks(0).size());
        assertEquals(0, history.getAdapter().getItemCount());

        // Turned on the bookmarks tab, the screen clears the bookmarks it shows.
        ActivityController<MarkHistoryActivity> turned = Robolectric.buildActivity(MarkHistoryActivity.class, intent).setup();
        ((android.support.v4.view.ViewPager) turned.get().findViewById(R.id.viewPager_mark_history)).setCurrentItem(1);
        // recreate rebuilds the activity from its saved state, so the delete-all below runs on the
        // tab as restored.
        turned.recreate();
        AppRule.idle();
        shadowOf(turned.get()).clickMenuItem(R.id.action_delete_all);
        confirm();
        assertEquals(0, db.getBookmarks(0).size());

        // A new screen is built after D is inserted so that D is in row 0; clicking it finishes
        // the screen and loads D's URL in the web view of the browser activity launched at the top
        // of this test.
        db.insertHistory("D", "http://d.com/", 0);
        screen = Robolectric.buildActivity(MarkHistoryActivity.class, intent).setup().get();
        AppRule.idle();
        list(screen, 0).findViewHolderForAdapterPosition(0).itemView.performClick();
        AppRule.idle();
        assertTrue(screen.isFinishing());
        assertEquals("http://d.com/", shadowOf(AppRule.webView(activity)).getLastLoadedUrl());

        // The up arrow alone finishes the screen.
        screen = Robolectric.buildActivity(MarkHistoryActivity.class, intent).setup().get();
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }
}
