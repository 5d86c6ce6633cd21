/*
 * Robolectric tests of the product tab and the screens it opens: the supplier picker, the product
 * index, the product detail and the favourites list. The tab is the fragment at position 1 of the
 * main screen's pager, and the helpers reach its views through that fragment. The supplier picker
 * and the index are started for a result. A test builds the picker from the intent the tab started
 * and clicks a row. giveBack then closes the picker and feeds its result code and intent to the
 * main screen, so the tab applies the choice. Stored effects such as view counts and favourites
 * are read from the backend replacement's store.
 */
package com.talveto.penzai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.talveto.penzai.server.BackendServer;
import com.talveto.penzai.server.Store;
import com.talveto.penzai.ui.activity.ImageActivity;
import com.talveto.penzai.ui.activity.MainActivity;
import com.talveto.penzai.ui.activity.MyCollectionActivity;
import com.talveto.penzai.ui.activity.ProductDetailActivity;
import com.talveto.penzai.ui.activity.ProductSummaryActivity;
import com.talveto.penzai.ui.activity.SelectSupplierActivity;
import com.talveto.penzai.ui.activity.ShoppingCartActivity;
import com.talveto.penzai.ui.activity.ShoppingCartEmpteyActivity;
import com.talveto.penzai.ui.activity.WebViewActivity;
import com.talveto.penzai.view.AssortView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * The product jobs: the product tab with its paging and filters, the supplier choice, the product
 * index, the product detail and the favourites. The buyer 13800138000 only looks; what changes
 * state (favourites, cart) is done as the products' own member 13600136006.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProductTest {
    /**
     * The member that favourites and fills the cart, kept apart from the buyer who only looks.
     */
    private static final String OWN_MEMBER = "13600136006";

    /** Logs in and opens the product tab with its first page (11 products in 杭州). */
    private static MainActivity productTab(String mobile) throws Exception {
        MainActivity main = Screens.login(mobile);
        Screens.click("商品");
        // The record count in the grid's header is the sign that the first page has arrived.
        Screens.waitFor("the product grid", () -> Screens.texts().contains("共有11条记录"));
        return main;
    }

    private static View tab(MainActivity main, int id) {
        // Item 1 of the main screen's pager adapter is the product tab's fragment; its view must
        // already exist, so the tab has to have been opened first.
        return main.getAdapter().getItem(1).getView().findViewById(id);
    }

    private static int tiles(MainActivity main) {
        // Counts the items in the grid's adapter, which holds every loaded page, not just the
        // tiles on screen.
        return ((RecyclerView) tab(main, R.id.product_gridView)).getAdapter().getItemCount();
    }

    /** Closes the finished picker and hands its result back to the tab, as the user's return does. */
    private static void giveBack(MainActivity main, ShadowActivity.IntentForResult started, ActivityController<?> picker) {
        Activity done = picker.get();
        // The click in the picker must already have finished it; it is closed before its result is
        // handed back, as a real return would do.
        assertTrue(done.isFinishing());
        picker.close();
        // receiveResult takes the request code from the started intent, so the main screen's
        // result handling runs with the picker's code and data.
        shadowOf(main).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private static ActivityController<SelectSupplierActivity> supplierPicker(MainActivity main, String filter,
                                                                        ShadowActivity.IntentForResult[] started) throws Exception {
        // The filter is found by its current label, which is the name of the supplier chosen last,
        // so callers pass that label.
        Screens.click(filter);
        // The started intent goes out through the array, because the method already returns the
        // controller.
        started[0] = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<SelectSupplierActivity> picker = Robolectric.buildActivity(SelectSupplierActivity.class, started[0].intent).setup();
        // The list gets its adapter once the brands have loaded, so the adapter being set is the
        // wait condition.
        Screens.waitFor("the brands", () -> ((RecyclerView) picker.get().findViewById(R.id.select_supplier_rv)).getAdapter() != null);
        return picker;
    }

    @Test
    public void productTabListsTheClassesAndPagesTheGrid() throws Exception {
        MainActivity main = productTab("13800138000");
        for (String shown : new String[]{"全部", "大型绿植", "桌面绿植", "多肉组合", "单头多肉", "开花盆栽", "发财树", "￥168.00/盆"}) {
            Screens.text(shown);
        }
        // At 10 a page, 11 records leave 10 tiles on page 1 and 1 on page 2.
        assertEquals(10, tiles(main));
        SmartRefreshLayout srl = (SmartRefreshLayout) tab(main, R.id.product_srl);
        // A load-more that finds no network is asked for again by the next one.
        Screens.offline(() -> {
            srl.autoLoadMore();
            // The state going back to None marks the failed attempt as over.
            Screens.waitFor("the failed load-more", () -> srl.getState() == RefreshState.None);
            return null;
        });
        assertEquals(10, tiles(main));
        // With the network back, the same load-more fetches page 2: 10 + 1 = 11 tiles.
        srl.autoLoadMore();
        Screens.waitFor("page 2 appended", () -> tiles(main) == 11);
        Screens.waitFor("the footer to close", () -> srl.getState() == RefreshState.None);
        srl.autoRefresh();
        // A refresh drops page 2 and loads page 1 again, so the count falls back to 10.
        Screens.waitFor("page 1 again", () -> tiles(main) == 10);

        Screens.click("单头多肉");
        // Picking a class filters the grid again; 单头多肉 holds 2 of the 11.
        Screens.waitFor("the class's products", () -> Screens.texts().contains("共有2条记录"));
        Screens.text("玉露");
        Screens.text("熊童子");
        Screens.screenshot("product_tab_class");
    }

    @Test
    public void supplierChoiceNarrowsTheTab() throws Exception {
        MainActivity main = productTab("13800138000");
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        ActivityController<SelectSupplierActivity> picker = supplierPicker(main, "全部供应商", started);
        // The header counts all 11 products, and each supplier row shows its own count, one of
        // which is 4.
        Screens.text("供应商列表（11个产品）");
        Screens.text("（4个产品）");
        // Letter headers come before the supplier names they group, in letter order.
        assertTrue(Screens.texts().containsAll(Arrays.asList("L", "绿野苗圃", "Q", "青禾园艺", "Y", "叶语多肉")));
        Screens.screenshot("supplier_choice");
        Screens.click("绿野苗圃");
        giveBack(main, started[0], picker);
        // The tab now counts only that supplier's 4 products.
        Screens.waitFor("the brand's products", () -> Screens.texts().contains("共有4条记录"));
        assertTrue(Screens.texts().containsAll(Arrays.asList("幸福树", "绿萝", "红掌", "文竹")));

        // The warehouse and "all" rows answer through the event bus.
        picker = supplierPicker(main, "绿野苗圃", started);
        // The filter's label is now the chosen supplier's name, which is why that label reopened
        // the picker; the warehouse row is chosen next.
        Screens.click("本地仓库");
        giveBack(main, started[0], picker);
        Screens.waitFor("the warehouse's products", () -> Screens.texts().containsAll(Arrays.asList("本地仓库", "发财树", "君子兰")));
        Screens.text("共有4条记录");

        Screens.click("单头多肉");
        // The warehouse together with the class 单头多肉 matches nothing: the empty-state text, no
        // tiles and the footer's end message.
        Screens.waitFor("the empty state", () -> Screens.texts().contains("没有符合的记录！"));
        assertEquals(0, tiles(main));
        Screens.text("没有更多产品了");

        picker = supplierPicker(main, "本地仓库", started);
        Screens.click("全部供应商");
        giveBack(main, started[0], picker);
        // Back on all suppliers, the class filter is kept, so the count is that class's 2 again.
        Screens.waitFor("every supplier again", () -> Screens.texts().contains("共有2条记录"));
        Screens.text("全部供应商");
    }

    @Test
    public void productIndexJumpsByLetterAndFiltersTheTab() throws Exception {
        MainActivity main = productTab("13800138000");
        Screens.click("产品索引");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<ProductSummaryActivity> index = Robolectric.buildActivity(ProductSummaryActivity.class, started.intent).setup();
        RecyclerView names = index.get().findViewById(R.id.product_summary_rv);
        Screens.waitFor("the index names", () -> names.getAdapter() != null);
        assertTrue(Screens.texts().containsAll(Arrays.asList("D", "多肉拼盘", "F", "发财树", "H", "虎皮兰", "红掌")));
        Screens.screenshot("product_index");

        // The letter bar: 全 D F G H J L W X Y; touching Y brings its group (the last row) into view.
        LinearLayoutManager rows = (LinearLayoutManager) names.getLayoutManager();
        // Ten rows, one for each letter group from 全 to Y; the last, at position 9, starts out of
        // view.
        assertEquals(10, names.getAdapter().getItemCount());
        assertTrue(rows.findLastVisibleItemPosition() < 9);
        AssortView letters = index.get().findViewById(R.id.assort);
        // Each letter's slot is a tenth of the bar's height, capped at 40 px.
        float item = Math.min(letters.getHeight() / 10f, 40);
        // The ten slots are taken as stacked around the bar's middle, so their top lies 5 slots
        // above it. Y, the tenth, is centred 9.5 slots below that top, which is 4.5 below the
        // middle. Example: an 800 px bar gives a slot of 40 and y = 400 + 180 = 580.
        float y = letters.getHeight() / 2f + item * 4.5f;
        long now = SystemClock.uptimeMillis();
        // x is 20 px inside the right edge; a down and an up at the same point make a tap on that
        // letter.
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, letters.getWidth() - 20, y, 0));
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, letters.getWidth() - 20, y, 0));
        Screens.settle();
        // The Y group, the list's last row, is now in view.
        assertEquals(9, rows.findLastVisibleItemPosition());
        Screens.text("玉露");

        Screens.click("单头多肉");
        // The index narrows to the class: 3 rows, and the F group is gone.
        Screens.waitFor("the class's names", () -> names.getAdapter().getItemCount() == 3);
        assertFalse(Screens.texts().contains("F"));
        Screens.click("熊童子");
        // The index was started for a result, so the chosen name goes back the same way as a
        // supplier does.
        giveBack(main, started, index);
        Screens.waitFor("the name's products", () -> Screens.texts().contains("共有1条记录"));
        // The tab's header shows the chosen name as its filter.
        assertEquals("熊童子", ((TextView) tab(main, R.id.head_more)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h400dp-xhdpi")
    public void productIndexRowsScrolledIntoViewShowTheirLetters() throws Exception {
        MainActivity main = productTab("13800138000");
        Screens.click("产品索引");
        ActivityController<ProductSummaryActivity> index = Robolectric.buildActivity(ProductSummaryActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        RecyclerView names = index.get().findViewById(R.id.product_summary_rv);
        Screens.waitFor("the index names", () -> names.getAdapter() != null);
        // On a short screen, scrolled to its end, the list gives the row of 全部, whose letter is
        // hidden, to a later group.
        while (names.canScrollVertically(1)) {
            names.scrollBy(0, 50);
            Screens.settle();
        }
        assertTrue(Screens.texts().containsAll(Arrays.asList("L", "W", "X", "Y")));
    }

    @Test
    public void productDetailShowsTheProductItsTabsAndNeighbours() throws Exception {
        BackendServer server = Screens.server();
        MainActivity main = productTab(OWN_MEMBER);
        // The stored view count is read before the detail opens, so that its increase can be
        // checked.
        JsonObject product = server.store().product("101");
        int views = views(product);
        Screens.click("发财树");
        ProductDetailActivity screen = Screens.follow(main, ProductDetailActivity.class);
        Screens.waitFor("the detail", () -> Screens.texts().contains("品牌：青禾园艺"));
        assertTrue(Screens.texts().containsAll(Arrays.asList("发财树", "￥168.00/盆", "2倍积分", "产品所在地：杭州萧山",
                "高度：120~150cm", "盆器：白色陶瓷盆", "详细说明：三杆编辫造型，耐阴好养，适合客厅与办公室摆放。", "收藏")));
        // Opening the detail adds exactly one view in the store.
        Screens.waitFor("the view counted", () -> views(product) == views + 1);
        Screens.screenshot("product_detail");

        // A tap on the banner shows the pictures.
        ViewGroup banner = screen.findViewById(R.id.convenientBanner);
        // The banner's pages are nested views, so the tap goes to the first clickable, visible
        // descendant.
        clickFirstClickable(banner);
        Intent pictures = Screens.started(screen, ImageActivity.class);
        // The picture screen receives the product's 3 pictures in the "list" extra.
        assertEquals(3, pictures.getStringArrayListExtra("list").size());

        // The tabs: the supplier's words and the supplier's other products.
        View tabs = screen.findViewById(R.id.product_detail_tablayout);
        // The page is scrolled to its end so that the tabs and their content are on screen before
        // the click.
        scrollDown(tabs);
        Screens.click("供应商");
        TextView words = screen.findViewById(R.id.product_detail_remark);
        assertTrue(words.isShown());
        // The supplier tab shows the supplier's description.
        assertEquals("青禾园艺位于萧山花木城，专营室内大型绿植。", words.getText().toString().trim());
        Screens.click("同店产品");
        scrollDown(tabs);
        Screens.waitFor("the supplier's products", () -> Screens.texts().containsAll(Arrays.asList("龟背竹", "虎皮兰")));
        // The same-shop tab's grid holds 3 products.
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.product_gridView)).getAdapter().getItemCount());

        // The third tab (the button above it has the same words).
        ((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(2).performClick();
        scrollDown(tabs);
        Screens.click("多肉浇水的三个要点");
        Intent guide = Screens.started(screen, WebViewActivity.class);
        // The clicked guide is the store's second shopping guide, and its url travels in the "url"
        // extra; the first guide's title stays listed.
        assertEquals(server.store().shoppingGuides.get(1).get("url").getAsString(), guide.getStringExtra("url"));
        Screens.text("新手如何挑选室内绿植");

        // The cart icon opens the empty cart while nothing is in it; added, the badge counts it.
        TextView badge = screen.findViewById(R.id.product_detail_count);
        // The badge is hidden while the member's cart is empty.
        assertFalse(badge.isShown());
        Screens.click("购物车");
        // With nothing in the cart, the cart icon opens the empty-cart screen instead of the cart.
        Screens.started(screen, ShoppingCartEmpteyActivity.class);
        Screens.click("加入购物车");
        Screens.waitForToast("成功添加，在购物车等您");
        // After the product is added, the badge shows the count 1.
        Screens.waitFor("the badge", () -> badge.isShown() && badge.getText().toString().equals("1"));
        Screens.screenshot("product_detail_in_cart");
        Screens.click("购物车");
        Screens.started(screen, ShoppingCartActivity.class);

        Screens.click("上一个");
        // The first product has nothing before it, so the previous button only warns.
        Screens.waitForToast("已经是第一个了");
        Screens.click("下一个");
        // The next button finishes this detail and starts another for the following product.
        Screens.waitFor("the next product", () -> screen.isFinishing());
        Screens.follow(screen, ProductDetailActivity.class);
        Screens.waitFor("the next product's detail", () -> Screens.texts().contains("幸福树"));
        Screens.text("品牌：绿野苗圃");
    }

    @Test
    public void customerServiceDialsTheMembersCityHotline() throws Exception {
        // A buyer of 上海 (city 2), whose product tab lists 上海's products.
        String mobile = Screens.newMember(OWN_MEMBER);
        Screens.member(mobile).addProperty("city", "2");
        MainActivity main = Screens.login(mobile);
        Screens.click("商品");
        Screens.waitFor("上海's products", () -> Screens.texts().contains("五针松盆景"));
        Screens.click("五针松盆景");
        ProductDetailActivity screen = Screens.follow(main, ProductDetailActivity.class);
        Screens.waitFor("the detail", () -> Screens.texts().contains("产品所在地：上海嘉定"));

        Screens.click("客服");
        Screens.waitFor("the hotline", () -> Screens.texts().contains("021-61005678"));
        Screens.text("确定呼叫服务热线：");
        Screens.click("确定");
        // Confirming starts a direct call to the number as a tel: URI, not the dialer.
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:021-61005678", call.getDataString());
    }

    @Test
    public void loggedOutTheBuyingButtonsRefuse() throws Exception {
        // Called for its effect alone; the returned server is not needed in this test.
        Screens.server();
        // As a product of a combined plant opens it for a visitor: no area, no session.
        Intent open = new Intent().putExtra("id", "105");
        ProductDetailActivity screen = Robolectric.buildActivity(ProductDetailActivity.class,
                open.setClassName("com.talveto.penzai", ProductDetailActivity.class.getName())).setup().get();
        Screens.waitFor("the detail", () -> Screens.texts().contains("虎皮兰"));
        Screens.click("加入购物车");
        // Each buying button answers with this dialog; it is dismissed between the two taps.
        Screens.text("不能购买！");
        Screens.click("确定");
        Screens.click("立即购买");
        Screens.text("不能购买！");
        // Neither button started any screen.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void favouritesFollowTheDetailScreen() throws Exception {
        MainActivity main = productTab(OWN_MEMBER);
        Screens.click("我的");
        Screens.click("我的收藏");
        MyCollectionActivity collection = Screens.follow(main, MyCollectionActivity.class);
        // The guide view is shown while there are no favourites.
        Screens.waitFor("the empty favourites", () -> collection.findViewById(R.id.collectionGuide).isShown());
        collection.finish();
        // The finished screen is disposed of before the main screen is used again.
        Screens.closeFinished();

        Screens.click("商品");
        Screens.click("绿萝");
        ProductDetailActivity detail = Screens.follow(main, ProductDetailActivity.class);
        Screens.waitFor("the detail", () -> Screens.texts().contains("品牌：绿野苗圃"));
        // Turns the favourite on, and the same button then reads 已收藏.
        Screens.click("收藏");
        Screens.waitForToast("收藏成功");
        Screens.text("已收藏");
        detail.finish();
        Screens.closeFinished();

        Screens.click("我的");
        Screens.click("我的收藏");
        ActivityController<MyCollectionActivity> again = Robolectric.buildActivity(MyCollectionActivity.class,
                Screens.started(main, MyCollectionActivity.class)).setup();
        // The list now counts one product, shown with its price.
        Screens.waitFor("the favourite", () -> Screens.texts().contains("共有1个产品"));
        Screens.text("￥25.00/盆");
        Screens.screenshot("favourites");
        Screens.click("绿萝");
        // The list is paused because the detail covers it; resuming it later makes it load again.
        again.pause();
        ProductDetailActivity fromFavourites = Screens.follow(again.get(), ProductDetailActivity.class);
        Screens.waitFor("the favourite's detail", () -> Screens.texts().contains("已收藏"));
        // Tapping the favoured label removes the favourite again.
        Screens.click("已收藏");
        Screens.waitForToast("已取消收藏");
        Screens.text("收藏");
        fromFavourites.finish();
        Screens.closeFinished();
        again.resume();
        Screens.waitFor("the empty favourites again", () -> again.get().findViewById(R.id.collectionGuide).isShown());
        // With no favourites, the refreshable list is hidden and the guide is shown instead.
        assertFalse(again.get().findViewById(R.id.collection_srl).isShown());
    }

    /** Scrolls the page the view is on to its end. */
    private static void scrollDown(View view) {
        // Assumes that the view is a grandchild of the page's ScrollView.
        ScrollView page = (ScrollView) view.getParent().getParent();
        // The content's full height is at least the scroll range, and ScrollView clamps the
        // scroll, so this reaches the end.
        page.scrollTo(0, page.getChildAt(0).getHeight());
        Screens.settle();
    }

    private static int views(JsonObject product) {
        String views = Store.str(product, "views");
        // An empty stored value counts as zero views.
        return views.isEmpty() ? 0 : Integer.parseInt(views);
    }

    private static boolean clickFirstClickable(View view) {
        // A clickable view with some part on screen takes the click, and its own children are not
        // searched.
        if (view.isClickable() && view.getGlobalVisibleRect(new Rect())) {
            // performClick reports whether a click listener ran; false lets the parent's loop move
            // on to the next sibling.
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickFirstClickable(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        // Nothing clickable and visible in this subtree handled the click.
        return false;
    }
}
