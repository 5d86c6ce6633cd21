/*
 * Tests the shop owner's product screens, each opened with helpers imported from ShopTest and
 * driven through Screens by the texts on screen; after each step the shop's record read with
 * shop() shows what the backend stored. Tests that need products of their own add them to the
 * shop's products array while holding the store's lock. listed finds a product by the "N  name"
 * text of its list row, dragUp plays a long press and drag as touch events, and objects() turns
 * the shop's products into JsonObjects for Store.find.
 */
package com.talveto.penzai;

import static com.talveto.penzai.Screens.closeFinished;
import static com.talveto.penzai.Screens.follow;
import static com.talveto.penzai.Screens.clickItem;
import static com.talveto.penzai.Screens.pick;
import static com.talveto.penzai.Screens.picture;
import static com.talveto.penzai.Screens.type;
import static com.talveto.penzai.Screens.waitForReplies;
import static com.talveto.penzai.ShopTest.open;
import static com.talveto.penzai.Screens.offline;
import static com.talveto.penzai.ShopTest.openAlso;
import static com.talveto.penzai.ShopTest.shop;
import static com.talveto.penzai.ShopTest.toast;
import static com.talveto.penzai.ShopTest.uploaded;
import static com.talveto.penzai.ShopTest.waitForUploads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.talveto.penzai.server.Store;
import com.talveto.penzai.ui.activity.shopbg.EditProductActivity;
import com.talveto.penzai.ui.activity.shopbg.FirstClassActivity;
import com.talveto.penzai.ui.activity.shopbg.ManagePlatformProductsActivity;
import com.talveto.penzai.ui.activity.shopbg.ManagePriceActivity;
import com.talveto.penzai.ui.activity.shopbg.ManageProductsActivity;
import com.talveto.penzai.ui.activity.shopbg.ManagerPlatformProductDescActivity;
import com.talveto.penzai.ui.activity.shopbg.ManagerPriceDescActivity;
import com.talveto.penzai.ui.activity.shopbg.SecondClassActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.TimeUnit;

/**
 * The shop owner's product jobs: publishing a product, managing the shop's own products, the
 * platform products shown in the shop and their price markups.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopProductsTest {

    /** Whether a row of the shop's product list shows this product (rows are "N  name"). */
    static boolean listed(String name) throws Exception {
        for (String text : Screens.texts()) {
            // matches needs the whole text to fit: "1  桌面仙人球" is listed for 桌面仙人球, but "1  杂木小品01"
            // is not listed for 杂木小品0. The name goes into the pattern as it stands.
            if (text.matches("\\d+  " + name)) {
                return true;
            }
        }
        return false;
    }

    /** Long-presses a row and drags it over the row above it, as a finger does. */
    static void dragUp(RecyclerView list, int position) {
        // Both rows must be laid out, as findViewHolderForAdapterPosition gives null for positions
        // without a laid-out row, and position must be at least 1.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View above = list.findViewHolderForAdapterPosition(position - 1).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // The finger goes to half a row above the upper row's top; with 100 px rows at tops 0 and
        // 100, y is 150, to is -50 and the middle move goes to 50.
        float to = above.getTop() - row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // One second of holding still lasts longer than the platform's long-press timeout, so the
        // drag begins before the first move.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // A move halfway, then one to the target, so the row passes over the row above instead of
        // jumping.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, (y + to) / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
        // Lets the drop and whatever it posted finish before the test reads the list.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    @Test
    public void aProductIsPublishedThroughItsClassesAndTheOpenListShowsIt() throws Exception {
        // The products screen stays open under the publishing screens, so its refresh can be
        // checked at the end.
        ManageProductsActivity manage = open("管理商品", ManageProductsActivity.class);
        Screens.waitFor("the shop's products", () -> listed("手绑花束"));
        // openAlso opens the class screen while the products screen stays open beneath it.
        FirstClassActivity first = openAlso("发布商品", FirstClassActivity.class);
        Screens.waitFor("the classes", () -> Screens.texts().contains("花卉"));
        Screens.click("绿植");
        SecondClassActivity second = follow(first, SecondClassActivity.class);
        // Waited for on this screen's own list: the products screen beneath may show the same name.
        RecyclerView level2 = second.findViewById(R.id.class_rv);
        // The adapter can still be null until the level-2 classes arrive, so it is checked first.
        Screens.waitFor("the level-2 classes", () -> level2.getAdapter() != null && level2.getAdapter().getItemCount() > 0);
        Screens.click("大型绿植");
        EditProductActivity edit = follow(second, EditProductActivity.class);
        // Destroys the class screens if they finished, so their windows leave the texts that
        // Screens reads.
        closeFinished();
        Screens.text("产品分类：绿植》大型绿植");
        // A new product starts with the attribute names its class uses.
        RecyclerView attributes = edit.findViewById(R.id.ppAttr_rv);
        Screens.waitFor("the class attributes", () -> attributes.getAdapter().getItemCount() > 0);
        // The rows must be laid out before getChildCount and getChildAt can see them; the class
        // has four attributes.
        Screens.settle();
        assertEquals(4, attributes.getChildCount());
        assertEquals("高度", ((EditText) attributes.getChildAt(0).findViewById(R.id.ppattr_name)).getText().toString());
        ((EditText) attributes.getChildAt(0).findViewById(R.id.ppattr_value)).setText("150cm");
        // A value typed and cleared again is saved empty.
        EditText cleared = attributes.getChildAt(1).findViewById(R.id.ppattr_value);
        cleared.setText("80cm");
        // The second value ends as "" and is saved so, as checked against value1 below.
        cleared.setText("");

        // The code's own checks refuse a product without a name or a picture.
        Screens.click("保存");
        // With the name and picture empty, the name is checked first.
        assertEquals("请输入产品名称！", toast());
        type(edit, R.id.product_name, "琴叶榕");
        Screens.click("保存");
        // With a name, the save is still refused for the missing picture, before the count and
        // price are filled.
        assertEquals("请上传产品图片！", toast());
        type(edit, R.id.product_count, "12");
        type(edit, R.id.product_price, "260.00");
        type(edit, R.id.product_num, "0");

        // Upload count before this test's pictures, so each wait below counts up from it.
        int uploads = uploaded();
        RecyclerView pictures = edit.findViewById(R.id.rv_photo_list);
        // The first cell of the picture list opens the picker that pick answers next.
        pictures.getChildAt(0).performClick();
        pick(edit, picture("ficus", Color.GREEN));
        waitForUploads(uploads + 1);
        edit.findViewById(R.id.add_remark_txt).performClick();
        Screens.settle();
        RecyclerView remarks = edit.findViewById(R.id.remark_rv);
        EditText remark = remarks.getChildAt(0).findViewById(R.id.tv_title);
        // Focus comes before the text, as the search box does in SearchTest, so the remark field's
        // listeners run on a focused field.
        remark.requestFocus();
        remark.setText("叶片宽大，适合客厅。");
        edit.findViewById(R.id.add_remark_pic).performClick();
        pick(edit, picture("ficus_leaf", Color.GRAY));
        waitForUploads(uploads + 2);
        Screens.settle();
        // One text remark and one picture remark.
        assertEquals(2, remarks.getAdapter().getItemCount());
        // The picture remark is dragged above the text.
        dragUp(remarks, 1);
        Screens.screenshot("publish_product");
        Screens.click("保存");
        waitForReplies();
        assertEquals("保存成功！", toast());
        // A good save closes the editor.
        assertTrue(edit.isFinishing());

        JsonObject saved = null;
        for (com.google.gson.JsonElement p : shop().getAsJsonArray("products")) {
            // Keeps the last product named 琴叶榕, or null if none was saved.
            saved = Store.str(p.getAsJsonObject(), "name").equals("琴叶榕") ? p.getAsJsonObject() : saved;
        }
        assertEquals("11", Store.str(saved, "productclass"));
        assertEquals("1", Store.str(saved, "is_market"));
        // The stored picture is the path the upload returned under /uploadImage/product/, not the
        // local file.
        assertTrue(saved.getAsJsonArray("img").get(0).getAsString().startsWith("/uploadImage/product/"));
        assertEquals("150cm", Store.str(saved.getAsJsonArray("ppAttr").get(0).getAsJsonObject(), "value1"));
        assertEquals("", Store.str(saved.getAsJsonArray("ppAttr").get(1).getAsJsonObject(), "value1"));
        JsonArray remarkObj = saved.getAsJsonArray("remark_obj");
        assertEquals("img", Store.str(remarkObj.get(0).getAsJsonObject(), "type"));
        assertEquals("叶片宽大，适合客厅。", Store.str(remarkObj.get(1).getAsJsonObject().getAsJsonObject("con"), "title"));
        // The list that was open hears of the change and shows the new product.
        closeFinished();
        Screens.waitFor("the refreshed list", () -> listed("琴叶榕"));
        assertFalse(manage.isFinishing());
    }

    @Test
    public void ownProductsGoOffSaleAreDeletedAndOpenForEditing() throws Exception {
        // Products of this test's own, in the class 多肉组合.
        Store store = Screens.server().store();
        // The two products go into the shop's array under the store's lock; the lenient parser
        // accepts the single-quoted JSON.
        synchronized (store) {
            JsonArray products = shop().getAsJsonArray("products");
            for (String record : new String[] {
                    "{id: '5901', name: '桌面仙人球', productclass: '31', unit: '盆', originQuantity: '8', originPrice: '35.00', indexOrder: '1',"
                            + " originQuantityShow: '1', open_same_city: '0', is_market: '1', ppAttr: [], img: ['/uploadImage/product/5901_1.jpg'], remark_obj: []}",
                    "{id: '5902', name: '多肉拼盘礼盒', productclass: '31', unit: '盒', originQuantity: '5', originPrice: '99.00', indexOrder: '2',"
                            + " originQuantityShow: '1', open_same_city: '1', is_market: '1', ppAttr: [{name: '盆器', value1: '木盒'}],"
                            + " img: ['/uploadImage/product/5902_1.jpg', '/uploadImage/product/5902_2.jpg'], remark_obj: [{type: 'txt', con: {img: '', title: '五种多肉'}}]}"}) {
                products.add(new JsonParser().parse(record));
            }
        }
        ManageProductsActivity manage = open("管理商品", ManageProductsActivity.class);
        Screens.waitFor("the shop's products", () -> listed("手绑花束"));
        Screens.click("多肉组合");
        // 手绑花束 is in another class, so its going away shows the class filter took effect.
        Screens.waitFor("the class's products", () -> !listed("手绑花束"));
        assertTrue(listed("桌面仙人球") && listed("多肉拼盘礼盒"));

        Screens.click("管理");
        // The 管理 menu is a list, so its entry is tapped as an item, not clicked.
        clickItem("上架/下架");
        // Rows are numbered from 1 within the current list, so "1  桌面仙人球" picks the first row.
        Screens.click("1  桌面仙人球");
        Screens.screenshot("manage_products_off_sale");
        Screens.click("下架所选产品");
        waitForReplies();
        assertEquals("产品下架成功", toast());
        Screens.waitFor("the list without it", () -> !listed("桌面仙人球"));
        // The store now marks the product 0 in is_market.
        assertEquals("0", Store.str(Store.find(objects(), "id", "5901"), "is_market"));
        Screens.click("已下架");
        Screens.waitFor("the products off sale", () -> listed("桌面仙人球"));

        Screens.click("管理");
        clickItem("删除产品");
        Screens.click("1  桌面仙人球");
        // The delete button is clicked by its id.
        manage.findViewById(R.id.tv_edit_del).performClick();
        waitForReplies();
        assertEquals("删除成功", toast());
        Screens.waitFor("the list without it", () -> !listed("桌面仙人球"));
        // The product is gone from the shop's record, not only from the list.
        assertEquals(null, Store.find(objects(), "id", "5901"));

        // A product opens in the editor with what the shop keeps of it; a change is saved back.
        Screens.click("已上架");
        Screens.waitFor("the products on sale", () -> listed("多肉拼盘礼盒"));
        Screens.click("1  多肉拼盘礼盒");
        EditProductActivity edit = follow(manage, EditProductActivity.class);
        EditText price = edit.findViewById(R.id.product_price);
        // The price field is filled from the stored 99.00 once the product arrives.
        Screens.waitFor("the product", () -> price.getText().toString().equals("99.00"));
        Screens.text("产品所属分组：多肉》多肉组合");
        RecyclerView remarks = edit.findViewById(R.id.remark_rv);
        assertEquals("五种多肉", ((TextView) remarks.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // Two stored pictures and one further cell.
        assertEquals(3, ((RecyclerView) edit.findViewById(R.id.rv_photo_list)).getAdapter().getItemCount());
        Screens.screenshot("edit_product");
        price.setText("109.00");
        // A save that fails, as on a network error, leaves the remarks for the next one.
        offline(() -> Screens.text("保存").performClick());
        assertEquals("保存失败！", toast());
        Screens.click("保存");
        waitForReplies();
        assertEquals("保存成功！", toast());
        JsonObject saved = Store.find(objects(), "id", "5902");
        assertEquals("109.00", Store.str(saved, "originPrice"));
        // The pictures are saved back unchanged and in their stored order.
        assertEquals("[\"/uploadImage/product/5902_1.jpg\",\"/uploadImage/product/5902_2.jpg\"]", saved.getAsJsonArray("img").toString());
        assertEquals("1", Store.str(saved, "is_market"));
        assertEquals("五种多肉", Store.str(saved.getAsJsonArray("remark_obj").get(0).getAsJsonObject().getAsJsonObject("con"), "title"));
    }

    @Test
    public void aChangeOrARefreshAfterLoadingMoreShowsTheListFromItsStart() throws Exception {
        // Twelve products of this test's own in 杂木盆景, more than a page of the list.
        Store store = Screens.server().store();
        synchronized (store) {
            JsonArray products = shop().getAsJsonArray("products");
            for (int i = 1; i <= 12; i++) {
                // For i = 1 the record has id '5801', name '杂木小品01', indexOrder '101' and img
                // '/uploadImage/product/5801_1.jpg'; i = 12 gives 5812 and 杂木小品12.
                products.add(new JsonParser().parse(String.format("{id: '58%02d', name: '杂木小品%02d', productclass: '22', unit: '盆', originQuantity: '3',"
                        + " originPrice: '50.00', indexOrder: '%d', originQuantityShow: '1', open_same_city: '0', is_market: '1', ppAttr: [],"
                        + " img: ['/uploadImage/product/58%02d_1.jpg'], remark_obj: []}", i, i, 100 + i, i)));
            }
        }
        ManageProductsActivity manage = open("管理商品", ManageProductsActivity.class);
        Screens.waitFor("the shop's products", () -> listed("手绑花束"));
        Screens.click("杂木盆景");
        RecyclerView list = manage.findViewById(R.id.product_rv);
        // Twelve products, of which the first page shows ten.
        Screens.waitFor("the class's first page", () -> listed("杂木小品01") && list.getAdapter().getItemCount() == 10);
        SmartRefreshLayout srl = manage.findViewById(R.id.product_srl);
        srl.autoLoadMore();
        // State None means the load more has closed, so the next load more can begin.
        Screens.waitFor("page 2 appended", () -> list.getAdapter().getItemCount() == 12 && srl.getState() == RefreshState.None);
        // The first row must be on screen again, as Screens only finds texts inside their window.
        list.scrollToPosition(0);

        Screens.click("管理");
        clickItem("上架/下架");
        Screens.click("1  杂木小品01");
        Screens.click("下架所选产品");
        waitForReplies();
        assertEquals("产品下架成功", toast());
        // Taking one product off sale reloads from page 1: ten of the eleven left, not the eleven
        // rows loaded before.
        Screens.waitFor("page 1 without it", () -> !listed("杂木小品01") && list.getAdapter().getItemCount() == 10);

        srl.autoLoadMore();
        // The second page now holds only the last of the eleven: 10 + 1.
        Screens.waitFor("page 2 appended", () -> list.getAdapter().getItemCount() == 11 && srl.getState() == RefreshState.None);
        list.scrollToPosition(0);
        // A saved product tells the list to refresh.
        Screens.click("1  杂木小品02");
        EditProductActivity edit = follow(manage, EditProductActivity.class);
        Screens.waitFor("the product", () -> ((EditText) edit.findViewById(R.id.product_price)).getText().toString().equals("50.00"));
        Screens.click("保存");
        waitForReplies();
        assertEquals("保存成功！", toast());
        closeFinished();
        // Closing the saved editor leaves the list reloaded from its start, back to ten rows.
        Screens.waitFor("page 1 again", () -> list.getAdapter().getItemCount() == 10);
    }

    /**
     * Store.find takes a list of JsonObjects, so the shop's products array is turned into one.
     */
    static java.util.List<JsonObject> objects() {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (com.google.gson.JsonElement p : shop().getAsJsonArray("products")) {
            list.add(p.getAsJsonObject());
        }
        return list;
    }

    @Test
    public void platformProductsAreShownOrHiddenByCategoryAndKeyword() throws Exception {
        ManagePlatformProductsActivity screen = open("平台商品", ManagePlatformProductsActivity.class);
        TextView count = screen.findViewById(R.id.head_count_tv);
        // The count line starts with 共有 once the first list has arrived.
        Screens.waitFor("the platform products", () -> count.getText().toString().startsWith("共有"));
        // The category choice opens once the categories have come, as the user taps again until then.
        View select = screen.findViewById(R.id.select_layout);
        // Each poll taps the choice again; texts() is read only when performClick returns true,
        // and the wait ends once 多肉 is on screen.
        Screens.waitFor("the categories", () -> select.performClick() && Screens.texts().contains("多肉"));
        Screens.click("多肉");
        type(screen, R.id.search_edt, "玉");
        Screens.click("搜索");
        // Category 多肉 with keyword 玉 leaves exactly one product.
        Screens.waitFor("the search", () -> count.getText().toString().equals("共有1条记录，点击可以改变上架或下架状态。"));
        Screens.text("玉露");
        // The row that showed the two attributes of 多肉拼盘 shows the one of 玉露 alone.
        assertFalse(Screens.texts().contains("品种数：6~8种"));
        Screens.screenshot("platform_products");

        Screens.click("玉露");
        Screens.waitFor("the hidden product gone", () -> count.getText().toString().equals("没有符合的记录！"));
        // A tap on a shown product hides it: the shop's hidden array gets its id and the list of
        // shown products is empty.
        assertEquals("保存成功！", toast());
        assertTrue(shop().getAsJsonArray("hidden").toString().contains("\"111\""));
        // The button switches to the hidden products, and its label becomes 已下架产品.
        Screens.click("已上架产品");
        Screens.waitFor("the hidden products", () -> Screens.texts().contains("玉露"));
        Screens.text("已下架产品");
        Screens.click("玉露");
        Screens.waitFor("the shown product gone", () -> count.getText().toString().equals("没有符合的记录！"));
        // Tapping the hidden product shows it again and takes its id out of the hidden array.
        assertFalse(shop().getAsJsonArray("hidden").toString().contains("\"111\""));

        Screens.click("说明");
        follow(screen, ManagerPlatformProductDescActivity.class);
        Screens.waitFor("the description", () -> Screens.texts().toString().contains("平台产品由本市云仓发货"));
    }

    @Test
    public void theCategoryChoiceTappedBeforeTheCategoriesComeLeavesTheScreenLit() throws Exception {
        // Logs in as the seeded shop owner; the tab host goes into ShopTest.main for the ShopTest
        // helpers.
        ShopTest.main = Screens.login("13900139000");
        Screens.click("网店管理");
        // The backend answers nothing while the test holds its store.
        Store store = Screens.server().store();
        synchronized (store) {
            // Opened inside the lock, so the categories cannot have arrived when the choice is
            // tapped.
            ManagePlatformProductsActivity screen = openAlso("平台商品", ManagePlatformProductsActivity.class);
            screen.findViewById(R.id.select_layout).performClick();
            // Alpha 1 means the window was not dimmed by the tap.
            assertEquals(1f, screen.getWindow().getAttributes().alpha, 0f);
        }
        // With the lock released the pending replies arrive, so the test ends with no request in
        // flight.
        waitForReplies();
    }

    @Test
    public void aMarkupOfTwoDecimalsIsAddedToThePlatformPrice() throws Exception {
        ManagePriceActivity screen = open("价格管理", ManagePriceActivity.class);
        Screens.waitFor("the platform products", () -> Screens.texts().contains("幸福树"));
        type(screen, R.id.search_edt, "幸福树");
        Screens.click("搜索");
        Screens.waitFor("the product", () -> Screens.texts().contains("共有1条记录"));
        // The product's platform price is its row text; tapping it opens the markup dialog.
        Screens.click("￥138.0");
        // The field is looked up from the root of the dialog that shows the price text, not from
        // the screen.
        EditText markup = (EditText) Screens.text("138.0元/盆 + ").getRootView().findViewById(R.id.add_price_edt);
        Screens.text("【平台方式的零售定价是138.0元/盆】");
        // A point typed first into the emptied field gets its leading zero.
        markup.setText("");
        // A point typed into the empty field becomes "0.", so the next digit gives "0.5" and 138.0
        // + 0.5 = 138.5.
        markup.getText().append(".");
        markup.getText().append("5");
        assertEquals("0.5", markup.getText().toString());
        Screens.text(" = 138.5元/盆");
        markup.setText("12.5");
        Screens.text(" = 150.5元/盆");
        // At most two decimals can be typed.
        markup.getText().append("5");
        markup.getText().append("9");
        // After "12.5", the 5 makes two decimals and the 9 is refused, leaving 12.55; 138.0 +
        // 12.55 = 150.55.
        assertEquals("12.55", markup.getText().toString());
        Screens.text(" = 150.55元/盆");
        Screens.screenshot("price_markup");
        Screens.click("确定");
        Screens.waitFor("the new price", () -> Screens.texts().contains("￥138.0 + 12.55 = ￥150.55"));
        // The markup is stored in the shop's markups object under the key "102".
        assertEquals("12.55", Store.str(shop().getAsJsonObject("markups"), "102"));

        // The products with a markup of their own; clearing the markup takes it off.
        type(screen, R.id.search_edt, "");
        screen.findViewById(R.id.select_layout).performClick();
        // The filter list's entry is tapped as an item.
        clickItem("已自定价产品");
        // 龟背竹 has no markup, so it leaves this filtered list.
        Screens.waitFor("the marked-up products", () -> !Screens.texts().contains("龟背竹"));
        Screens.click("￥138.0 + 12.55 = ￥150.55");
        // 清空 empties the markup; confirming takes the product off the marked-up list and the key
        // "102" out of markups.
        Screens.click("清空");
        Screens.click("确定");
        Screens.waitFor("the list without it", () -> !Screens.texts().contains("幸福树"));
        assertFalse(shop().getAsJsonObject("markups").has("102"));

        Screens.click("说明");
        // The 说明 button opens the description screen, built here to check its text.
        follow(screen, ManagerPriceDescActivity.class);
        Screens.waitFor("the description", () -> Screens.texts().toString().contains("加价为0表示按平台价销售"));
    }
}
