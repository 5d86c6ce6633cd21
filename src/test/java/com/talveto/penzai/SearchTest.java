/*
 * Drives the product search screens: the helpers build the search screen, type into its box, press
 * 搜索 and count the history list's rows, and the tests check the started intent's search_key, the
 * result screen's count and rows, a load more that fails and is asked again, and how the history
 * is filtered, kept without duplicates and cleared. The history outlives each screen: later
 * screens built with open() list the keywords searched on earlier ones.
 */
package com.talveto.penzai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.talveto.penzai.server.Store;
import com.talveto.penzai.ui.activity.MainActivity;
import com.talveto.penzai.ui.activity.SearchProductListActivity;
import com.talveto.penzai.ui.activity.SearchProductListResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The search job: the stored search history and the search results. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest {

    private static SearchProductListActivity open(Intent intent) {
        // setup() runs create, start and resume. The screen is not added to the Screens list, so
        // closeFinished never destroys it.
        return Robolectric.buildActivity(SearchProductListActivity.class, intent).setup().get();
    }

    private static SearchProductListActivity open() {
        // The plain screen carries only the "area" extra "1", the same value the results test
        // passes to the result screen.
        return open(new Intent().putExtra("area", "1"));
    }

    /** Types the keyword into the search box (which takes the focus) and confirms it; returns what that started. */
    private static Intent search(SearchProductListActivity screen, String keyword) throws Exception {
        type(screen, keyword);
        Screens.click("搜索");
        // The started intent is taken off the shadow's queue, so each search sees only what it
        // started itself; it is null when nothing started, as with the blank keyword.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void type(SearchProductListActivity screen, String text) {
        EditText box = screen.findViewById(R.id.search_edt);
        box.requestFocus();
        // Robolectric's activity reports the focus only when told.
        shadowOf(screen).setCurrentFocus(box);
        // The text goes in last, so the box's text listeners run while it already holds the focus.
        box.setText(text);
    }

    private static int history(SearchProductListActivity screen) {
        // Counts the adapter's rows, not the laid-out children, so rows off screen still count.
        return ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount();
    }

    @Test
    public void searchingFromTheHomeBoxListsTheMatches() throws Exception {
        MainActivity main = Screens.login("13800138000");
        Screens.click("首页");
        // The home page's search box is reached through the first page the tab host's adapter
        // holds.
        main.getAdapter().getItem(0).getView().findViewById(R.id.main_search_edt).performClick();
        Intent started = Screens.started(main, SearchProductListActivity.class);
        SearchProductListActivity screen = open(started);
        Screens.text("搜索历史");
        // The spaces around the keyword are trimmed: " 树 " arrives as "树" in search_key.
        Intent results = search(screen, " 树 ");
        assertEquals("树", results.getStringExtra("search_key"));
        // The start was only recorded by Robolectric, so the result screen is built from the
        // captured intent.
        Robolectric.buildActivity(SearchProductListResultActivity.class, results).setup();
        Screens.waitFor("the matches", () -> Screens.texts().contains("共有2条记录"));
        Screens.text("发财树");
        Screens.text("幸福树");
        Screens.screenshot("search_results");
    }

    @Test
    public void aFailedLoadMoreIsAskedForAgain() throws Exception {
        // Ten more 发财树 than the seed's one, so the results take two pages.
        Store store = Screens.server().store();
        List<JsonObject> added = new ArrayList<>();
        // Copies get ids 9900 to 9909; with the seeded 发财树 the search matches 11, ten on page 1.
        for (int i = 0; i < 10; i++) {
            JsonObject copy = store.product("101").deepCopy();
            copy.addProperty("id", "990" + i);
            copy.addProperty("name", "发财树" + i);
            added.add(copy);
        }
        // The lock is held while the list changes, as the other tests do when they edit the store.
        synchronized (store) {
            store.products.addAll(added);
        }
        try {
            SearchProductListResultActivity results = Robolectric.buildActivity(SearchProductListResultActivity.class,
                    new Intent().putExtra("search_key", "发财树").putExtra("area", "1")).setup().get();
            Screens.waitFor("page 1", () -> Screens.texts().contains("共有11条记录"));
            SmartRefreshLayout srl = results.findViewById(R.id.search_product_srl);
            RecyclerView grid = results.findViewById(R.id.search_gridview);
            assertEquals(10, grid.getAdapter().getItemCount());

            // offline points the API root at localhost:1, so this load more fails; its toast and
            // the footer closing (state None) are waited for before the root is restored.
            Screens.offline(() -> {
                srl.autoLoadMore();
                Screens.waitForToast("网络连接失败，请检查网络");
                Screens.waitFor("the footer to close", () -> srl.getState() == RefreshState.None);
                return null;
            });
            // Back online, the same request brings page 2, which holds the one remaining product:
            // 10 + 1 = 11.
            srl.autoLoadMore();
            Screens.waitFor("page 2 appended", () -> grid.getAdapter().getItemCount() == 11);
        } finally {
            synchronized (store) {
                store.products.removeAll(added);
            }
        }
    }

    @Test
    public void theHistoryKeepsEachKeywordOnceFiltersAndForgets() throws Exception {
        SearchProductListActivity screen = open();
        // A blank keyword starts nothing, shows a toast and stores no history.
        assertNull(search(screen, "  "));
        assertEquals("请输入产品名称！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, history(screen));

        search(screen, "绿萝");
        search(open(), "树");
        search(open(), "绿萝");
        screen = open();
        // Three searches with 绿萝 twice leave two entries: a repeated keyword is kept once.
        assertEquals(2, history(screen));
        Screens.text("树");
        Screens.text("绿萝");
        Screens.screenshot("search_history");

        // Typing narrows the history; an entry's tap searches it again.
        type(screen, "绿");
        // Typing into the focused box puts up the 搜索结果 heading; with "绿" only the 绿萝 entry is
        // left.
        Screens.text("搜索结果");
        assertEquals(1, history(screen));
        // The narrowed list's cursor is kept so that, once the box is cleared and the full list
        // returns, it can be checked for being closed.
        Cursor narrowed = ((CursorAdapter) ((ListView) screen.findViewById(R.id.listView)).getAdapter()).getCursor();
        type(screen, "");
        assertEquals(2, history(screen));
        assertTrue("the replaced list's cursor is closed", narrowed.isClosed());
        Screens.click("绿萝");
        assertEquals("绿萝", shadowOf(screen).getNextStartedActivity().getStringExtra("search_key"));

        screen = open();
        ((View) Screens.text("树").getParent()).findViewById(R.id.item_delete).performClick();
        Screens.settle();
        assertEquals(1, history(screen));
        Screens.text("绿萝");
        Screens.click("清空搜索历史");
        assertEquals(0, history(screen));
        // A new screen also lists nothing, so clearing reached the stored history, not just this
        // list.
        assertEquals(0, history(open()));
    }
}
