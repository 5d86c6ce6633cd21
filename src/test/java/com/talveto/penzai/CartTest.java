package com.talveto.penzai;

import static com.talveto.penzai.server.Store.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;
import com.talveto.penzai.httputils.HttpRequestFacade;
import com.talveto.penzai.server.Store;
import com.talveto.penzai.tools.MemberUtils;
import com.talveto.penzai.ui.activity.MainActivity;
import com.talveto.penzai.ui.activity.ModifyQuantityActivity;
import com.talveto.penzai.ui.activity.OrderListActivity;
import com.talveto.penzai.ui.activity.ShoppingCartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

/** The cart jobs: lines in their pay groups with the sums, quantities, deleting a line, ordering lines not paid online. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CartTest {

    /**
     * A buyer of the test's own (password 123456, city 杭州, no points) with this balance, and a
     * cart filled through addToCart from product id / quantity pairs; returns his record.
     */
    static JsonObject buyer(String balance, Object... cart) throws Exception {
        Store store = Screens.server().store();
        JsonObject user = Screens.member(Screens.newMember("13800138000"));
        String session;
        // The record is changed under the store's lock, so code holding the same lock never sees
        // the balance set without the points or the session.
        synchronized (store) {
            user.addProperty("balance", balance);
            user.addProperty("point", "0");
            session = store.newSession(user);
        }
        // The cart varargs run as product id, quantity, product id, quantity. An odd count fails
        // on the missing quantity.
        for (int i = 0; i < cart.length; i += 2) {
            // Each pair is its own request. Adding the same id twice gives one line with the
            // summed quantity, as the first test shows.
            call("/appcg/order/addToCart/?product_id=" + cart[i] + "&qty=" + cart[i + 1] + "&sessionId=" + session);
        }
        return user;
    }

    /** Sends a request to the backend replacement as the app does (GET) and returns the body. */
    static String call(String pathAndQuery) throws Exception {
        try (InputStream in = new URL(com.talveto.penzai.server.BackendServer.ROOT + pathAndQuery).openStream();
             Scanner s = new Scanner(in, "UTF-8")) {
            // The "\A" delimiter makes the whole body one token. An empty body makes next() throw
            // instead of returning "".
            return s.useDelimiter("\\A").next();
        }
    }

    /** The buyer logs in and opens the cart tab, waiting for its total (e.g. "258.00"); returns the tab host. */
    static MainActivity cartTab(JsonObject buyer, String total) throws Exception {
        MainActivity main = Screens.login(str(buyer, "mobile"));
        Screens.click("购物车");
        Screens.waitFor("the cart", () -> Screens.texts().contains("合计：" + total + "元"));
        return main;
    }

    /** The member's cart lines on the backend. */
    static List<JsonObject> cartOf(JsonObject user) {
        return Screens.server().store().carts.get(str(user, "memberId"));
    }

    /** The view that handles clicks (or long clicks) for the shown text. */
    static View row(String text, boolean longClick) throws Exception {
        View view = Screens.text(text);
        // The click listener sits on a row, not on the text, so this climbs to the first ancestor
        // that takes the click. If none does, the cast fails at the root, whose parent is not a
        // View.
        while (!(longClick ? view.isLongClickable() : view.isClickable())) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void cartTabListsTheLinesInTheirPayGroupsWithTheSums() throws Exception {
        // 101 at 168.00 twice gives 336.00 online. 105 at 45.00 three times gives 135.00 not
        // online. That makes 471.00 for 5 pots.
        JsonObject buyer = buyer("0.00", 101, 1, 101, 1, 105, 3);
        cartTab(buyer, "471.00");
        List<String> texts = Screens.texts();
        // 发财树 (大中绿植) is paid online, 虎皮兰 not; the two adds of 101 make one line.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("在线支付：336.00元", "发财树",
                "￥168.00/盆", "2盆", "￥336.00", "非在线支付：135.00元", "虎皮兰", "3盆", "￥135.00", "数量：5")));
        Screens.screenshot("cart-tab");
    }

    /** The buyer logs in, opens the cart screen (发财树 and 虎皮兰, one each) and taps 修改数量. */
    private static ActivityController<ShoppingCartActivity> cartScreen(JsonObject buyer) throws Exception {
        Screens.login(str(buyer, "mobile"));
        ActivityController<ShoppingCartActivity> cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup();
        // One of each: 168.00 + 45.00 = 213.00.
        Screens.waitFor("the cart", () -> Screens.texts().contains("合计：213.00元"));
        Screens.click("修改数量");
        return cart;
    }

    @Test
    public void modifyQuantitySendsTheNewQuantityAndTheCartShowsIt() throws Exception {
        JsonObject buyer = buyer("0.00", 101, 1, 105, 1);
        ActivityController<ShoppingCartActivity> cart = cartScreen(buyer);
        ModifyQuantityActivity modify = Screens.follow(cart.get(), ModifyQuantityActivity.class);
        // The rows must be bound before row() can find their buttons.
        Screens.settle();
        // Two increases take 发财树 from 1 to 3 pots: 3 × 168.00 + 45.00 = 549.00.
        row("发财树", false).findViewById(R.id.increase_num).performClick();
        row("发财树", false).findViewById(R.id.increase_num).performClick();
        Screens.waitFor("qty 3 on the backend", () -> "3".equals(str(cartOf(buyer).get(0), "qty")));
        assertTrue(Screens.texts().contains("合计：549.00元"));
        Screens.screenshot("cart-modify");
        Screens.click("完成");
        assertTrue(modify.isFinishing());

        Screens.closeFinished();
        // Pausing and resuming makes the cart screen load the cart again, picking up the changed
        // quantity.
        cart.pause().resume();
        Screens.waitFor("the new sum", () -> Screens.texts().contains("合计：549.00元"));
        // Only 发财树 is paid online: 3 × 168.00 = 504.00.
        assertTrue(Screens.texts().contains("在线支付：504.00元"));

        // Emptied elsewhere meanwhile: checking out gets the replacement's refusal as a toast.
        for (String id : new String[]{"101", "105"}) {
            call("/appcg/order/delItem/?product_id=" + id + "&sessionId=" + MemberUtils.getSessionId(cart.get()));
        }
        Screens.click("去结算");
        Screens.waitForToast("没有要购买的产品");
        // The refusal shows only as a toast, never as a 提示 dialog.
        assertFalse(Screens.texts().contains("提示"));
    }

    @Test
    public void aTypedQuantityCountsInTheTotalsAndStaysOnItsRow() throws Exception {
        JsonObject buyer = buyer("0.00", 101, 1, 105, 1);
        ModifyQuantityActivity modify = Screens.follow(cartScreen(buyer).get(), ModifyQuantityActivity.class);
        Screens.settle();
        View tiger = Screens.text("虎皮兰");
        // The EditText belongs to the 虎皮兰 row, so this climbs to the ListView's direct child.
        // buy_number is then searched in that row only.
        while (!(tiger.getParent() instanceof ListView)) {
            tiger = (View) tiger.getParent();
        }
        ((EditText) tiger.findViewById(R.id.buy_number)).setText("3");
        // Tapping another row must also send the typed 3 for 虎皮兰.
        row("发财树", false).findViewById(R.id.increase_num).performClick();
        // Lines are looked up by product id, so the test does not depend on their order.
        Screens.waitFor("both on the backend", () -> "3".equals(str(Store.find(cartOf(buyer), "product_id", "105"), "qty"))
                && "2".equals(str(Store.find(cartOf(buyer), "product_id", "101"), "qty")));
        // 2 × 168.00 + 3 × 45.00 = 471.00 for 5 pots.
        assertTrue(Screens.texts().toString(), Screens.texts().containsAll(java.util.Arrays.asList("数量：5", "合计：471.00元")));

        // Bound again, as scrolling does, the row keeps the typed quantity.
        ((BaseAdapter) ((ListView) modify.findViewById(R.id.order_detail_listview)).getAdapter()).notifyDataSetChanged();
        Screens.settle();
        // 3 × 45.00 = 135.00. A row bound again must not fall back to the quantity it was created
        // with.
        assertTrue(Screens.texts().toString(), Screens.texts().containsAll(java.util.Arrays.asList("3盆", "￥135.00")));
    }

    @Test
    public void aRefusedDeleteLeavesTheCartShown() throws Exception {
        JsonObject buyer = buyer("0.00", 101, 1, 105, 2);
        // 168.00 + 2 × 45.00 = 258.00.
        MainActivity main = cartTab(buyer, "258.00");
        // 发财树 was taken out elsewhere meanwhile, so deleting it here is refused.
        call("/appcg/order/delItem/?product_id=101&sessionId=" + MemberUtils.getSessionId(main));
        row("发财树", true).performLongClick();
        Screens.click("删除");
        // A refused delete changes nothing on screen. So the test reads the app's static OkHttp
        // client and waits until no call is running or queued.
        Field client = HttpRequestFacade.class.getDeclaredField("mClient");
        client.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) client.get(null)).getDispatcher();
        Screens.waitFor("the refusal", () -> calls.getRunningCallCount() + calls.getQueuedCallCount() == 0);
        Screens.settle();
        assertTrue(Screens.texts().contains("虎皮兰"));

        // The cart screen leaves its lines shown on a refused delete too.
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        // shopping_cart_full is shown only while the cart has lines.
        Screens.waitFor("the cart screen", () -> cart.findViewById(R.id.shopping_cart_full).isShown());
        call("/appcg/order/delItem/?product_id=105&sessionId=" + MemberUtils.getSessionId(main));
        row("虎皮兰", true).performLongClick();
        Screens.click("删除");
        Screens.waitFor("the refusal", () -> calls.getRunningCallCount() + calls.getQueuedCallCount() == 0);
        Screens.settle();
        assertTrue(cart.findViewById(R.id.shopping_cart_full).isShown());
    }

    @Test
    public void longPressDeletesALineAndLinesNotPaidOnlineAreOrderedAtOnce() throws Exception {
        JsonObject buyer = buyer("0.00", 101, 1, 105, 2);
        MainActivity main = cartTab(buyer, "258.00");
        row("发财树", true).performLongClick();
        Screens.click("删除");
        Screens.waitFor("the line gone", () -> !Screens.texts().contains("发财树"));
        // 虎皮兰 alone is left: 2 × 45.00 = 90.00.
        assertTrue(Screens.texts().contains("合计：90.00元"));
        assertEquals(1, cartOf(buyer).size());

        // Only 虎皮兰 is left, not paid online: confirming places the order without a payment.
        Screens.click("确认订单");
        Screens.waitFor("the order list", main::isFinishing);
        Screens.started(main, OrderListActivity.class);
        // The order just placed is the last one in the store.
        JsonObject order = Screens.server().store().orders.get(Screens.server().store().orders.size() - 1);
        assertEquals(str(buyer, "memberId"), str(order, "memberId"));
        assertEquals("1", str(order, "status"));
        assertEquals("90.00", str(order, "total_fee"));
        assertTrue(cartOf(buyer).isEmpty());
    }
}
