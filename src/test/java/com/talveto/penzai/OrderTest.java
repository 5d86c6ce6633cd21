package com.talveto.penzai;

import static com.talveto.penzai.CartTest.buyer;
import static com.talveto.penzai.CartTest.call;
import static com.talveto.penzai.CartTest.cartOf;
import static com.talveto.penzai.CartTest.cartTab;
import static com.talveto.penzai.server.Store.str;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talveto.penzai.server.Store;
import com.talveto.penzai.ui.activity.BuyActivity;
import com.talveto.penzai.ui.activity.CommentOrderActivity;
import com.talveto.penzai.ui.activity.CommentProductActivity;
import com.talveto.penzai.ui.activity.ConfirmOrderActivity;
import com.talveto.penzai.ui.activity.EditAddressActivity;
import com.talveto.penzai.ui.activity.EditLogisticsActivity;
import com.talveto.penzai.ui.activity.MainActivity;
import com.talveto.penzai.ui.activity.OrderDetailActivity;
import com.talveto.penzai.ui.activity.OrderListActivity;
import com.talveto.penzai.ui.activity.ProductDetailActivity;
import com.talveto.penzai.ui.activity.ShoppingCartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Checkout and payment, buy now, confirming an order, the order list and detail, comments. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrderTest {

    /**
     * The store of the running backend; the tests read and change its objects directly.
     */
    private static Store store() {
        return Screens.server().store();
    }

    /** The member's orders on the backend, oldest first. */
    private static List<JsonObject> ordersOf(JsonObject user) {
        // Keeps the store's order, so index 0 is the member's first order placed. The list holds
        // the store's own objects, so later changes on the backend show in them.
        List<JsonObject> orders = new java.util.ArrayList<>();
        for (JsonObject order : store().orders) {
            if (str(order, "memberId").equals(str(user, "memberId"))) {
                orders.add(order);
            }
        }
        return orders;
    }

    @Test
    public void checkoutByBalancePaysThenAsksAddressAndLogistics() throws Exception {
        // Balance 500.00, with 101 × 2 and 105 × 1 in the cart: 2 × 168 + 45 = 381.00, the total
        // the cart tab must show.
        JsonObject buyer = buyer("500.00", 101, 2, 105, 1);
        MainActivity main = cartTab(buyer, "381.00");
        Screens.click("确认订单");
        // Only the online group (2 × 168, point multiple 2) is paid; the balance covers it.
        Screens.waitFor("the points dialog", () -> Screens.texts().contains("共需要支付336.0元，已用存款抵扣336.0元。"
                + "完成在线支付后，您将获得672.0积分。积分情况可在“我的”——“积分”栏目中查看。"));
        Screens.screenshot("checkout-balance");
        Screens.click("确定");
        Screens.waitForToast("存款支付成功");

        // 500.00 − 336.00 leaves 164.00; 336 × 2 gives 672 points. Only the 105 line, which is not
        // paid online, stays in the cart.
        JsonObject order = ordersOf(buyer).get(0);
        assertEquals("2", str(order, "status"));
        assertEquals("336.00", str(order, "total_fee"));
        assertEquals("164.00", str(buyer, "balance"));
        assertEquals("672", str(buyer, "point"));
        assertEquals("105", str(cartOf(buyer).get(0), "product_id"));
        assertEquals(1, cartOf(buyer).size());

        EditAddressActivity address = Screens.follow(main, EditAddressActivity.class);
        EditText field = address.findViewById(R.id.address_edit);
        // The field is filled by a later reply, so it is typed into only after the stored address
        // has come; text set earlier could be replaced when that reply arrives.
        Screens.waitFor("the stored address", () -> field.getText().toString().equals(str(buyer, "address")));
        field.setText("杭州市西湖区文二路8号");
        Screens.screenshot("edit-address");
        Screens.click("确定");
        Screens.waitForToast("提交成功！");
        assertEquals("杭州市西湖区文二路8号", str(buyer, "address"));

        EditLogisticsActivity logistics = Screens.follow(address, EditLogisticsActivity.class);
        Screens.type(logistics, R.id.logistics_edit, "顺丰速运");
        Screens.click("确定");
        Screens.waitForToast("保存成功");
        // `order` is the store's object, so the logistics saved through the screen are read from
        // it without looking the order up again.
        assertEquals("顺丰速运", str(order, "logistics"));
        Screens.started(logistics, OrderListActivity.class);
    }

    @Test
    public void unpaidAlipayAnswerCancelsTheOrderAndAPaidOneGoesOnToTheAddress() throws Exception {
        // Balance 0.00 and 101 × 1: all 168.0 is due online, for 336.0 points.
        JsonObject buyer = buyer("0.00", 101, 1);
        Screens.login(str(buyer, "mobile"));
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        Screens.waitFor("the cart", () -> Screens.texts().contains("合计：168.00元"));
        Screens.click("去结算");
        Screens.waitFor("the points dialog", () -> Screens.texts().contains("共需要支付168.0元。完成在线支付后，您将获得336.0积分。"
                + "积分情况可在“我的”——“积分”栏目中查看。"));
        Screens.click("确定");
        Screens.waitFor("the channels", () -> Screens.texts().contains("在线支付：168.0元。"));
        Screens.screenshot("checkout-channels");
        // The Alipay SDK refuses a call within 3 s (by SystemClock) of the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Screens.click("支付宝支付");
        Screens.waitForToast("支付失败");
        JsonObject order = ordersOf(buyer).get(0);
        // The cancel comes after the toast, so it is waited for. A cancelled line moves its
        // quantity into del_qty (1 → 0 and 0 → 1), and nothing is taken from the balance.
        Screens.waitFor("the cancelled order", () -> "3".equals(str(order, "status")));
        JsonObject line = order.getAsJsonArray("children").get(0).getAsJsonObject();
        assertEquals("0", str(line, "qty"));
        assertEquals("1", str(line, "del_qty"));
        assertEquals("0.00", str(buyer, "balance"));

        // A paid answer, handed by the test to the screen's own Alipay handler, goes on to the address.
        java.lang.reflect.Field field = ShoppingCartActivity.class.getDeclaredField("handler");
        field.setAccessible(true);
        java.util.Map<String, String> paid = new java.util.HashMap<>();
        paid.put("resultStatus", "9000");
        ((android.os.Handler) field.get(cart)).obtainMessage(5, paid).sendToTarget();
        Screens.waitForToast("支付成功");
        Screens.started(cart, EditAddressActivity.class);
        assertTrue(cart.isFinishing());
    }

    @Test
    public void weChatIsNotInstalledAndAPartialBalanceIsNotTaken() throws Exception {
        // Balance 100.00, with 101 × 1 and 105 × 1 (168 + 45 = 213.00). The online 168.0 takes
        // 100.0 of balance, leaving 68.0.
        JsonObject buyer = buyer("100.00", 101, 1, 105, 1);
        cartTab(buyer, "213.00");
        Screens.click("确认订单");
        Screens.waitFor("the points dialog", () -> Screens.texts().contains("共需要支付168.0元，已用存款抵扣100.0元，"
                + "余下的68.0元需要另行支付。完成在线支付后，您将获得336.0积分。积分情况可在“我的”——“积分”栏目中查看。"));
        Screens.click("确定");
        Screens.waitFor("the channels", () -> Screens.texts().contains("在线支付：68.0元。\n非在线支付另外收取。"));
        Screens.click("微信支付");
        Screens.waitForToast("没有安装微信,请先安装微信!");
        JsonObject order = ordersOf(buyer).get(0);
        // The order stays unpaid (status 1), and the 100.00 balance share is not taken while the
        // channel fails; no points are given either.
        assertEquals("1", str(order, "status"));
        assertEquals("100.00", str(buyer, "balance"));
        assertEquals("0", str(buyer, "point"));
    }

    /** The product's detail screen, loaded, as a tile opens it. */
    private static ProductDetailActivity detail(String id) throws Exception {
        Intent intent = new Intent().putExtra("id", id).putExtra("area", "1");
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        android.widget.TextView name = detail.findViewById(R.id.product_detail_name);
        // Waiting until the name matches the store's product means the detail reply has been
        // applied before any button is pressed.
        Screens.waitFor("the detail", () -> name.getText().toString().equals(str(store().product(id), "name")));
        return detail;
    }

    @Test
    public void buyNowPaysOneProductByBalanceOrPlacesItWhenNotPaidOnline() throws Exception {
        // Balance 1000.00 and 105 × 1 in the cart; buying now leaves that cart untouched, as the
        // last assertion checks.
        JsonObject buyer = buyer("1000.00", 105, 1);
        Screens.login(str(buyer, "mobile"));
        ProductDetailActivity online = detail("101");
        Screens.click("立即购买");
        BuyActivity buy = Screens.follow(online, BuyActivity.class);
        // One press of ＋ makes the quantity 2: 2 × 168 = 336.0 paid from the balance, 672.0
        // points, and 1000.00 − 336.00 = 664.00 left.
        Screens.click("＋");
        Screens.screenshot("buy-now");
        Screens.click("确定");
        Screens.waitFor("the points dialog", () -> Screens.texts().contains("共需要支付336.0元，已用存款抵扣336.0元。您将获得672.0积分。"));
        Screens.click("确定");
        Screens.waitForToast("存款支付成功");
        Screens.started(buy, EditAddressActivity.class);
        JsonObject order = ordersOf(buyer).get(0);
        assertEquals("2", str(order, "status"));
        assertEquals("2", str(order, "total_qty"));
        assertEquals("664.00", str(buyer, "balance"));

        // 虎皮兰 is not paid online: the order is placed at once and the list opens.
        ProductDetailActivity offline = detail("105");
        Screens.click("立即购买");
        BuyActivity buyOffline = Screens.follow(offline, BuyActivity.class);
        Screens.click("确定");
        Screens.waitFor("the order list", () -> buyOffline.isFinishing());
        Screens.started(buyOffline, OrderListActivity.class);
        assertEquals("1", str(ordersOf(buyer).get(1), "status"));
        assertEquals("45.00", str(ordersOf(buyer).get(1), "total_fee"));
        assertEquals(1, cartOf(buyer).size());
    }

    @Test
    public void confirmOrderPlacesTheOrderAndOpensTheList() throws Exception {
        // The cart holds 105 × 2 and is empty after the order is submitted.
        JsonObject buyer = buyer("0.00", 105, 2);
        Screens.login(str(buyer, "mobile"));
        // The extras it reads: a product's detail reply (its attributes as name/v) and a quantity.
        String body = "{\"result\":{\"data\":{\"name\":\"虎皮兰\",\"price\":\"45.00\",\"unit\":\"盆\",\"pics\":[\""
                + store().product("105").getAsJsonArray("pics").get(0).getAsString() + "\"],\"ppAttr\":[{\"name\":\"盆器\",\"v\":\"陶盆\"}]}}}";
        Intent intent = new Intent().putExtra("result", body).putExtra("qty", "2");
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
        Screens.settle();
        // 2 × 45.00 = 90.0, read from the price and quantity in the extras.
        assertTrue(Screens.texts().containsAll(Arrays.asList("虎皮兰", "购买数量：2盆", "合计：90.0元")));
        Screens.screenshot("confirm-order");
        Screens.click("提交订单");
        Screens.waitFor("the order list", () -> confirm.isFinishing());
        Screens.started(confirm, OrderListActivity.class);
        JsonObject order = ordersOf(buyer).get(0);
        assertEquals("1", str(order, "status"));
        assertEquals("90.00", str(order, "total_fee"));
        assertTrue(cartOf(buyer).isEmpty());
    }

    /** A buyer with a paid order of 2 × 发财树 (today), an unpaid one (today) and one cancelled 30 days ago. */
    private static JsonObject buyerWithOrders() throws Exception {
        JsonObject buyer = buyer("1000.00", 105, 1);
        // The session is found by identity, since the store keeps the same object that buyer()
        // returned. With no match it stays null and the calls carry "null".
        String session = null;
        for (java.util.Map.Entry<String, JsonObject> e : store().sessions.entrySet()) {
            if (e.getValue() == buyer) {
                session = e.getKey();
            }
        }
        // The resulting orders, oldest first: order 0 from the 105 × 1 cart (45.00, later
        // cancelled); order 1 from 110 × 1 (68.00, unpaid); order 2 from 101 × 2 (336.00, paid).
        call("/appcg/order/addToOrder/?sessionId=" + session);
        call("/appcg/order/addToCart/?product_id=110&qty=1&sessionId=" + session);
        call("/appcg/order/addToOrder/?sessionId=" + session);
        call("/appcg/order/addToCart/?product_id=101&qty=2&sessionId=" + session);
        call("/appcg/order/payOrder/?channel=wxpay&sessionId=" + session);
        call("/appcg/order/cancelOrder/?orderId=" + str(ordersOf(buyer).get(0), "id") + "&sessionId=" + session);
        JsonObject old = ordersOf(buyer).get(0);
        // Written in the store's "yyyy-MM-dd HH:mm:ss" form. 30L keeps the product in long: 30 ×
        // 24 × 3600 × 1000 = 2,592,000,000, which is above Integer.MAX_VALUE.
        old.addProperty("ordertime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new java.util.Date(System.currentTimeMillis() - 30L * 24 * 3600 * 1000)));
        return buyer;
    }

    @Test
    public void orderListGroupsByDayAndTheDetailShowsLinesStatusAndLogistics() throws Exception {
        JsonObject buyer = buyerWithOrders();
        List<JsonObject> orders = ordersOf(buyer);
        MainActivity main = Screens.login(str(buyer, "mobile"));
        Screens.click("我的订单");
        OrderListActivity list = Screens.follow(main, OrderListActivity.class);
        Screens.waitFor("the list", () -> Screens.texts().contains("合计：336.00元（已付）"));
        List<String> texts = Screens.texts();
        // The first 10 characters of ordertime are the yyyy-MM-dd day header of the list.
        String today = str(orders.get(2), "ordertime").substring(0, 10);
        String before = str(orders.get(0), "ordertime").substring(0, 10);
        // Newest day first; the paid order was placed after the unpaid one.
        assertEquals(Arrays.asList(today, "数量：2", "合计：336.00元（已付）", "数量：1", "合计：68.00元（未付）",
                before, "数量：1", "合计：45.00元"), texts.subList(texts.indexOf(today), texts.indexOf(today) + 8));
        Screens.screenshot("order-list");

        Screens.click("合计：336.00元（已付）");
        OrderDetailActivity detail = Screens.follow(list, OrderDetailActivity.class);
        Screens.waitFor("the detail", () -> Screens.texts().contains("状态：已受理"));
        assertTrue(Screens.texts().containsAll(Arrays.asList("价格：336.00元（已付）", "数量：2", "发财树",
                "￥168.00/盆", "，数量：2盆", "￥336.00", "评价", "整单评价")));
        Screens.click("修改物流");
        ((EditText) Screens.text("请输入本订单所选择的物流公司名称：").getRootView().findViewById(R.id.dialog_content_edt)).setText("德邦物流");
        Screens.click("确定");
        Screens.waitFor("the saved company", () -> Screens.texts().contains("选择的物流公司：德邦物流"));
        assertEquals("德邦物流", str(orders.get(2), "logistics"));
        Screens.screenshot("order-detail");
        // The first detail is closed before the cancelled one opens, so the texts read next come
        // from one detail only.
        detail.finish();
        Screens.closeFinished();

        // The cancelled one: deleted lines with who deleted them.
        Intent cancelled = new Intent().putExtra("orderId", str(orders.get(0), "id"));
        Robolectric.buildActivity(OrderDetailActivity.class, cancelled).setup();
        Screens.waitFor("the cancelled detail", () -> Screens.texts().contains("状态：已删除"));
        // del_time cut to 16 characters, down to the minute, as the detail prints it.
        assertTrue(Screens.texts().contains("删除者：王小林，" + str(orders.get(0).getAsJsonArray("children").get(0).getAsJsonObject(), "del_time").substring(0, 16)));

        list.findViewById(R.id.navBack).performClick();
        Screens.started(list, MainActivity.class);
        // Going back from the list sets the flag MainActivity reads to switch tabs.
        assertTrue(PenzaiApplication.isChangeTab);
        assertTrue(list.isFinishing());
    }

    @Test
    public void commentOnTheOrderShowsInTheDetail() throws Exception {
        JsonObject buyer = buyerWithOrders();
        JsonObject order = ordersOf(buyer).get(2);
        Screens.login(str(buyer, "mobile"));
        ActivityController<OrderDetailActivity> detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("orderId", str(order, "id"))).setup();
        Screens.waitFor("the detail", () -> Screens.texts().contains("状态：已受理"));
        Screens.click("整单评价");
        CommentOrderActivity comment = Screens.follow(detail.get(), CommentOrderActivity.class);
        Screens.click("提交评价");
        // All replies are waited for first, so a refusal is not confused with a reply still on its
        // way.
        Screens.waitForReplies();
        assertFalse("an empty comment is refused", comment.isFinishing());
        Screens.type(comment, R.id.comment_edt, "包装很好，植株健壮");
        Screens.click("提交评价");
        Screens.waitForToast("评论成功！");
        assertTrue(comment.isFinishing());

        Screens.closeFinished();
        // The detail reloads on resume; this is how the new comment reaches it.
        detail.pause().resume();
        Screens.waitFor("the comment", () -> Screens.texts().contains("包装很好，植株健壮"));
        Screens.screenshot("order-comment");
    }

    @Test
    public void commentsDatedWithoutATimeShowTheirDate() throws Exception {
        JsonObject buyer = buyerWithOrders();
        JsonObject order = ordersOf(buyer).get(2);
        // Comment dates are given without a time of day; the detail must still print them as they
        // are.
        JsonObject onOrder = new JsonObject();
        onOrder.addProperty("remark", "按时送到");
        onOrder.addProperty("createDate", "2024-05-01");
        order.getAsJsonArray("comment").add(onOrder);
        JsonObject onLine = new JsonObject();
        onLine.addProperty("remark", "长势很好");
        onLine.addProperty("createDate", "2024-05-02");
        onLine.addProperty("score", "5.0");
        onLine.add("commentImages", new JsonArray());
        order.getAsJsonArray("children").get(0).getAsJsonObject().getAsJsonArray("comment").add(onLine);
        Screens.login(str(buyer, "mobile"));
        Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("orderId", str(order, "id"))).setup();
        Screens.waitFor("the comments", () -> Screens.texts().containsAll(
                Arrays.asList("按时送到", "2024-05-01", "长势很好", "2024-05-02")));
    }

    @Test
    public void commentOnAProductUploadsThePickedPhotosThenSavesThem() throws Exception {
        JsonObject buyer = buyerWithOrders();
        JsonObject order = ordersOf(buyer).get(2);
        JsonObject line = order.getAsJsonArray("children").get(0).getAsJsonObject();
        Screens.login(str(buyer, "mobile"));
        ActivityController<OrderDetailActivity> detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("orderId", str(order, "id"))).setup();
        Screens.waitFor("the detail", () -> Screens.texts().contains("评价"));
        Screens.click("评价");
        CommentProductActivity comment = Screens.follow(detail.get(), CommentProductActivity.class);

        View stars = comment.findViewById(R.id.rb_product_star);
        // A touch at 70% of the bar's width; it is saved as a score of 4.0, as asserted further
        // on.
        float x = stars.getWidth() * 0.7f;
        stars.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, x, 10, 0));
        // The & has to come back unchanged in the saved remark.
        Screens.type(comment, R.id.comment_edt, "叶片油亮 & 很精神");

        // The add tile opens the picker; two pictures made here and one that can't be read are picked on it.
        File leafA = Screens.picture("leaf-a", 0xff2e7d32);
        File leafB = Screens.picture("leaf-b", 0xffc62828);
        File broken = new File(leafA.getParentFile(), "broken.png");
        Files.write(broken.toPath(), "not a picture".getBytes("UTF-8"));
        // Read before picking, to prove that uploading leaves the picked file as it was.
        byte[] original = Files.readAllBytes(leafA.toPath());
        ((android.view.ViewGroup) comment.findViewById(R.id.rv_photo_list)).getChildAt(0).performClick();
        // The picker is opened with room for 3 photos.
        assertEquals(3, shadowOf(comment).peekNextStartedActivityForResult().intent.getIntExtra("MAX_COUNT", 0));
        Screens.pick(comment, leafA, leafB, broken);
        Screens.screenshot("product-comment");

        int files = store().files.size();
        Screens.click("提交评价");
        Screens.waitFor("the comment saved", () -> comment.isFinishing());
        // Only the two readable pictures are uploaded; the unreadable one adds no file.
        assertEquals(files + 2, store().files.size());
        assertArrayEquals("the picked files stay as they were", original, Files.readAllBytes(leafA.toPath()));
        assertEquals("not a picture", new String(Files.readAllBytes(broken.toPath()), "UTF-8"));
        JsonObject saved = line.getAsJsonArray("comment").get(0).getAsJsonObject();
        assertEquals("4.0", str(saved, "score"));
        assertEquals("叶片油亮 & 很精神", str(saved, "remark"));
        assertEquals(2, saved.getAsJsonArray("commentImages").size());
        for (JsonElement image : saved.getAsJsonArray("commentImages")) {
            String name = str(image.getAsJsonObject().getAsJsonObject("image"), "image");
            // Each saved image name must point at a file uploaded under
            // /uploadImage/pfordercomment/.
            assertTrue(name, store().files.containsKey("/uploadImage/pfordercomment/" + name));
        }

        Screens.closeFinished();
        detail.pause().resume();
        Screens.waitFor("the comment in the detail", () -> Screens.texts().contains("质量评价：4.0"));
        assertTrue(Screens.texts().contains("叶片油亮 & 很精神"));
        Screens.screenshot("product-comment-detail");
    }
}
