package com.talveto.penzai.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.talveto.penzai.server.Store.str;

/**
 * Stands in for the order part of the app's backend (not reachable here): the badge count of a
 * shop's unread consumer orders; a buyer's cart, buy-now, orders, payment (by balance; the
 * Alipay and WeChat gateways are not rebuilt, so their orders stay unpaid), logistics, comments
 * and comment photos.
 */
final class OrderApi {
    /**
     * How the cart groups its lines (admin_group): 大中绿植 (logistics_type "1") are paid online,
     * the other products are not.
     */
    static final String DAZHONG_PAY_MODE = "1";
    static final String QITA_PAY_MODE = "0";

    /** Last id given to a cart line, an order or an order line. */
    private static int serial = 5000;

    private OrderApi() {
    }

    static void register(BackendServer server) {
        server.route("/appcg/order/getUserUnRealOrderCount", OrderApi::unreadConsumerOrders);
        server.route("/appcg/order/getCartList/", OrderApi::cartList);
        server.route("/appcg/order/addToCart/", OrderApi::addToCart);
        server.route("/appcg/order/alertCartProduct/", OrderApi::setCartQuantity);
        server.route("/appcg/order/delItem/", OrderApi::deleteCartLine);
        server.route("/appcg/order/buy_now/", OrderApi::buyNow);
        server.route("/appcg/order/getOrderPoints/", OrderApi::orderPoints);
        server.route("/appcg/order/addToOrder/", OrderApi::addToOrder);
        server.route("/appcg/order/payOrder/", OrderApi::payOrder);
        server.route("/appcg/order/cancelOrder/", OrderApi::cancelOrder);
        server.route("/appcg/order/getOrderList/", OrderApi::orderList);
        server.route("/appcg/order/getOneOrder/", OrderApi::oneOrder);
        server.route("/appcg/order/getOrderLogistics/", OrderApi::logistics);
        server.route("/appcg/order/savepOrderLogistics/", OrderApi::saveLogistics);
        server.route("/appcg/order/saveOrderComment/", OrderApi::saveOrderComment);
        server.route("/appcg/order/uploadfile/", OrderApi::uploadCommentPhotos);
        server.route("/appcg/order/saveProductComment/", OrderApi::saveProductComment);
    }

    /** Number of consumer orders placed with the session's shop that it has not opened yet. */
    static Reply unreadConsumerOrders(Request request) {
        JsonObject shop = request.requireUser();
        int count = 0;
        for (JsonObject order : request.store().consumerOrders) {
            if (str(order, "shop").equals(str(shop, "memberId")) && "0".equals(str(order, "read"))) {
                count++;
            }
        }
        return Reply.ok(count);
    }

    static String nextId() {
        return String.valueOf(++serial);
    }

    /** The member's cart lines {id, product_id, qty}, created empty. */
    static List<JsonObject> cart(Request request) {
        String memberId = str(request.requireUser(), "memberId");
        List<JsonObject> cart = request.store().carts.get(memberId);
        if (cart == null) {
            request.store().carts.put(memberId, cart = new ArrayList<>());
        }
        return cart;
    }

    /** A product line as the cart and order screens show it, priced from the catalogue. */
    static JsonObject line(Store store, String id, String productId, int qty) {
        JsonObject product = store.product(productId);
        JsonObject line = new JsonObject();
        line.addProperty("id", id);
        line.addProperty("product_id", productId);
        line.addProperty("name", str(product, "name"));
        line.addProperty("qty", String.valueOf(qty));
        line.addProperty("price", str(product, "price"));
        line.addProperty("boxPrice", str(product, "boxPrice").isEmpty() ? "0.00" : str(product, "boxPrice"));
        line.addProperty("isBox", str(product, "isBox"));
        line.addProperty("unit", str(product, "unit"));
        line.addProperty("pics", ProductApi.firstPicture(product));
        line.addProperty("logistics_type", str(product, "logistics_type"));
        line.add("ppAttr", product.get("ppAttr").deepCopy());
        return line;
    }

    /** What a line costs: its quantity at the box price when sold by the box, else at the unit price. */
    static double amount(JsonObject line) {
        String price = "1".equals(str(line, "isBox")) ? str(line, "boxPrice") : str(line, "price");
        return Integer.parseInt(str(line, "qty")) * Double.parseDouble(price);
    }

    /** Whether a line is paid online, by the cart's pay modes. */
    static boolean online(JsonObject line) {
        return ("1".equals(str(line, "logistics_type")) ? DAZHONG_PAY_MODE : QITA_PAY_MODE).equals("1");
    }

    /** The member's cart: {admin_group {dazhong_pay_mode, qita_pay_mode}, children [line]}. */
    static Reply cartList(Request request) {
        JsonArray children = new JsonArray();
        for (JsonObject entry : cart(request)) {
            children.add(line(request.store(), str(entry, "id"), str(entry, "product_id"), Integer.parseInt(str(entry, "qty"))));
        }
        JsonObject group = new JsonObject();
        group.addProperty("dazhong_pay_mode", DAZHONG_PAY_MODE);
        group.addProperty("qita_pay_mode", QITA_PAY_MODE);
        JsonObject result = new JsonObject();
        result.add("admin_group", group);
        result.add("children", children);
        return Reply.ok(result);
    }

    /** Adds "qty" of a product to the cart, to its line when it has one. */
    static Reply addToCart(Request request) {
        List<JsonObject> cart = cart(request);
        String productId = request.param("product_id");
        int qty = request.number("qty", 1);
        if (request.store().product(productId) == null) {
            return Reply.fail("产品不存在");
        }
        if (qty < 1) {
            return Reply.fail("数量不正确");
        }
        JsonObject entry = Store.find(cart, "product_id", productId);
        if (entry == null) {
            entry = new JsonObject();
            entry.addProperty("id", nextId());
            entry.addProperty("product_id", productId);
            entry.addProperty("qty", "0");
            cart.add(entry);
        }
        entry.addProperty("qty", String.valueOf(Integer.parseInt(str(entry, "qty")) + qty));
        return Reply.ok();
    }

    /** Sets the quantity of a product in the cart; 0 takes it out. */
    static Reply setCartQuantity(Request request) {
        List<JsonObject> cart = cart(request);
        String productId = request.param("product_id");
        int qty = request.number("qty", -1);
        if (request.store().product(productId) == null || qty < 0) {
            return Reply.fail("参数错误");
        }
        JsonObject entry = Store.find(cart, "product_id", productId);
        if (qty == 0) {
            cart.remove(entry);
        } else if (entry == null) {
            return addToCart(request);
        } else {
            entry.addProperty("qty", String.valueOf(qty));
        }
        return Reply.ok();
    }

    /** Takes a product out of the cart. */
    static Reply deleteCartLine(Request request) {
        List<JsonObject> cart = cart(request);
        JsonObject entry = Store.find(cart, "product_id", request.param("product_id"));
        if (entry == null) {
            return Reply.fail("购物车中没有该产品");
        }
        cart.remove(entry);
        return Reply.ok();
    }

    /** Stages one product for buying at once; has_online_pay says whether it is paid online. */
    static Reply buyNow(Request request) {
        JsonObject user = request.requireUser();
        String productId = request.param("product_id");
        int qty = request.number("qty", 0);
        if (request.store().product(productId) == null) {
            return Reply.fail("产品不存在");
        }
        if (qty < 1) {
            return Reply.fail("请输入购买数量");
        }
        JsonObject staged = new JsonObject();
        staged.addProperty("product_id", productId);
        staged.addProperty("qty", String.valueOf(qty));
        request.store().buyNow.put(str(user, "memberId"), staged);
        JsonObject result = new JsonObject();
        result.addProperty("has_online_pay", online(line(request.store(), "", productId, qty)) ? "1" : "0");
        return Reply.ok(result);
    }

    /**
     * The lines an order would take: with "buy_now" = "1" the staged product, else the cart's
     * lines (only those paid online when {@code onlineOnly}). Stops with a failure when there are none.
     */
    static List<JsonObject> pending(Request request, boolean onlineOnly) {
        List<JsonObject> lines = new ArrayList<>();
        if ("1".equals(request.param("buy_now"))) {
            JsonObject staged = request.store().buyNow.get(str(request.requireUser(), "memberId"));
            if (staged != null) {
                lines.add(line(request.store(), nextId(), str(staged, "product_id"), Integer.parseInt(str(staged, "qty"))));
            }
        } else {
            for (JsonObject entry : cart(request)) {
                JsonObject line = line(request.store(), nextId(), str(entry, "product_id"), Integer.parseInt(str(entry, "qty")));
                if (!onlineOnly || online(line)) {
                    lines.add(line);
                }
            }
        }
        if (lines.isEmpty()) {
            boolean none = "1".equals(request.param("buy_now")) || cart(request).isEmpty();
            throw new Reply.Stop(Reply.fail(none ? "没有要购买的产品" : "没有需要在线支付的产品"));
        }
        return lines;
    }

    static double total(List<JsonObject> lines) {
        double total = 0;
        for (JsonObject line : lines) {
            total += amount(line);
        }
        return total;
    }

    /** Points an order earns: each line's amount times its product's point multiple, rounded down. */
    static int points(Store store, List<JsonObject> lines) {
        double points = 0;
        for (JsonObject line : lines) {
            String multiple = str(store.product(str(line, "product_id")), "pointMultiple");
            points += amount(line) * (multiple.isEmpty() ? 0 : Integer.parseInt(multiple));
        }
        return (int) Math.floor(points + 1e-6);
    }

    static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    /**
     * What paying online would take, at top level: total_fee of the lines paid online, deBlance
     * the part the member's balance covers, onlinePayFee the rest, points to be earned.
     */
    static Reply orderPoints(Request request) {
        JsonObject user = request.requireUser();
        List<JsonObject> lines = pending(request, true);
        double total = total(lines);
        double balance = Math.min(Double.parseDouble(str(user, "balance")), total);
        return Reply.ok().with("points", String.valueOf(points(request.store(), lines)))
                .with("deBlance", money(balance)).with("onlinePayFee", money(total - balance)).with("total_fee", money(total));
    }

    /** Records an unpaid order (status "1") of the lines, and takes them out of the cart or the staging. */
    static JsonObject placeOrder(Request request, List<JsonObject> lines) {
        JsonObject user = request.requireUser();
        boolean buyNow = "1".equals(request.param("buy_now"));
        int qty = 0;
        JsonArray children = new JsonArray();
        for (JsonObject line : lines) {
            qty += Integer.parseInt(str(line, "qty"));
            for (String key : new String[]{"del_user", "del_time", "ext_user", "ext_username", "ext_time"}) {
                line.addProperty(key, "");
            }
            line.addProperty("del_qty", "0");
            line.add("comment", new JsonArray());
            children.add(line);
            if (!buyNow) {
                cart(request).remove(Store.find(cart(request), "product_id", str(line, "product_id")));
            }
        }
        if (buyNow) {
            request.store().buyNow.remove(str(user, "memberId"));
        }
        JsonObject order = new JsonObject();
        order.addProperty("id", nextId());
        order.addProperty("memberId", str(user, "memberId"));
        order.addProperty("ordertime", Store.now());
        order.addProperty("status", "1");
        order.addProperty("total_fee", money(total(lines)));
        order.addProperty("total_qty", String.valueOf(qty));
        order.addProperty("logistics", "");
        order.add("children", children);
        order.add("comment", new JsonArray());
        request.store().orders.add(order);
        return order;
    }

    /** Places the cart (or, with buy_now, the staged product) as an order paid outside the app. */
    static Reply addToOrder(Request request) {
        JsonObject result = new JsonObject();
        result.addProperty("order_id", str(placeOrder(request, pending(request, false)), "id"));
        return Reply.ok(result);
    }

    /**
     * Places the lines paid online (or the staged product) as an order and pays it. The channel
     * can't tell balance from WeChat (the app sends "wxpay" for both), so: when the balance covers
     * the total it is paid from the balance (status "2", points earned and logged); otherwise the
     * balance is left alone and the order waits, unpaid, for the gateway, whose pay_data is in
     * data (a string for Alipay, the signed fields for WeChat).
     */
    static Reply payOrder(Request request) {
        JsonObject user = request.requireUser();
        String channel = request.param("channel", "");
        if (!channel.equals("alipay") && !channel.equals("wxpay")) {
            return Reply.fail("支付方式不正确");
        }
        List<JsonObject> lines = pending(request, true);
        int points = points(request.store(), lines);
        JsonObject order = placeOrder(request, lines);
        String id = str(order, "id");
        double total = total(lines);
        double balance = Double.parseDouble(str(user, "balance"));
        if (balance >= total) {
            user.addProperty("balance", money(balance - total));
            user.addProperty("point", String.valueOf(Integer.parseInt(str(user, "point")) + points));
            order.addProperty("status", "2");
            JsonObject log = new JsonObject();
            log.addProperty("memberId", str(user, "memberId"));
            log.addProperty("createDate", Store.now());
            log.addProperty("descript", "订单" + id + "存款支付" + money(total) + "元，获得" + points + "积分");
            request.store().pointLog.add(log);
        }
        JsonObject data = new JsonObject();
        data.addProperty("poorder_id", id);
        if (channel.equals("alipay")) {
            // Alipay's app SDK takes a signed order string, unlike this one, which carries no
            // signature, so the client cannot complete an Alipay payment with it.
            data.addProperty("pay_data", "out_trade_no=" + id + "&total_amount=" + money(total) + "&subject=盆栽订单" + id);
        } else {
            // WeChat Pay's app SDK needs the merchant's partnerid and a sign over these fields;
            // here both are empty, so the client cannot start a WeChat payment with them.
            JsonObject pay = new JsonObject();
            pay.addProperty("appid", "YOUR_WECHAT_APP_ID");
            pay.addProperty("partnerid", "");
            pay.addProperty("prepayid", "wx" + id);
            pay.addProperty("noncestr", Long.toHexString(System.nanoTime()));
            pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            pay.addProperty("sign", "");
            data.add("pay_data", pay);
        }
        return Reply.ok().with("order_id", id).with("data", data);
    }

    /** The member's order named by the parameter; stops with a failure for anyone else's. */
    static JsonObject order(Request request, String param) {
        JsonObject order = Store.find(request.store().orders, "id", request.param(param));
        if (order == null || !str(order, "memberId").equals(str(request.requireUser(), "memberId"))) {
            throw new Reply.Stop(Reply.fail("订单不存在"));
        }
        return order;
    }

    /** Cancels an unpaid order (its payment failed): status "3", every line deleted by the member. */
    static Reply cancelOrder(Request request) {
        JsonObject order = order(request, "orderId");
        if (!"1".equals(str(order, "status"))) {
            return Reply.fail("订单不能取消");
        }
        order.addProperty("status", "3");
        for (JsonElement e : order.getAsJsonArray("children")) {
            JsonObject line = e.getAsJsonObject();
            line.addProperty("del_qty", str(line, "qty"));
            line.addProperty("qty", "0");
            line.addProperty("del_user", str(request.requireUser(), "username"));
            line.addProperty("del_time", Store.now());
        }
        return Reply.ok();
    }

    /** The member's orders, newest first, grouped by day: [{ordertime, data [{id, status, total_qty, total_fee}]}]. */
    static Reply orderList(Request request) {
        String memberId = str(request.requireUser(), "memberId");
        JsonArray groups = new JsonArray();
        JsonObject group = null;
        List<JsonObject> orders = request.store().orders;
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject order = orders.get(i);
            if (!str(order, "memberId").equals(memberId)) {
                continue;
            }
            String day = str(order, "ordertime").substring(0, 10);
            if (group == null || !str(group, "ordertime").equals(day)) {
                group = new JsonObject();
                group.addProperty("ordertime", day);
                group.add("data", new JsonArray());
                groups.add(group);
            }
            group.getAsJsonArray("data").add(Store.copy(new JsonObject(), order, "id", "status", "total_qty", "total_fee"));
        }
        return Reply.ok(groups);
    }

    /** One order: [{ordertime, data [{status, total_fee, total_qty, children, comment}]}]. */
    static Reply oneOrder(Request request) {
        JsonObject order = order(request, "order_id");
        JsonObject data = new JsonObject();
        for (String key : new String[]{"status", "total_fee", "total_qty", "children", "comment"}) {
            data.add(key, order.get(key));
        }
        JsonArray list = new JsonArray();
        list.add(data);
        JsonObject result = new JsonObject();
        result.addProperty("ordertime", str(order, "ordertime"));
        result.add("data", list);
        JsonArray reply = new JsonArray();
        reply.add(result);
        return Reply.ok(reply);
    }

    static Reply logistics(Request request) {
        JsonObject result = new JsonObject();
        result.addProperty("logistics", str(order(request, "orderId"), "logistics"));
        return Reply.ok(result);
    }

    /** Keeps the logistics company the member chose for his order. */
    static Reply saveLogistics(Request request) {
        order(request, "orderId").addProperty("logistics", request.param("logistics", ""));
        return Reply.ok();
    }

    static JsonObject comment(String remark) {
        JsonObject comment = new JsonObject();
        comment.addProperty("remark", remark);
        comment.addProperty("createDate", Store.now());
        return comment;
    }

    /** Adds a comment on the whole order. */
    static Reply saveOrderComment(Request request) {
        JsonObject order = order(request, "orderId");
        String remark = request.param("remark");
        if (remark == null || remark.trim().isEmpty()) {
            return Reply.fail("请填写评论内容");
        }
        order.getAsJsonArray("comment").add(comment(remark));
        return Reply.ok();
    }

    /** Keeps the comment photos (images1..) under /uploadImage/pfordercomment/: {data [{url: file name}]}. */
    static Reply uploadCommentPhotos(Request request) {
        request.requireUser();
        JsonArray data = new JsonArray();
        for (Upload upload : request.uploads()) {
            String path = request.store().saveUpload("pfordercomment", upload);
            JsonObject photo = new JsonObject();
            photo.addProperty("url", path.substring(path.lastIndexOf('/') + 1));
            data.add(photo);
        }
        JsonObject result = new JsonObject();
        result.add("data", data);
        return Reply.ok(result);
    }

    /**
     * Adds a comment on one line of the member's order, from a body the app writes out itself:
     * sessionId, itemId, score, area, remark, then images[i][image] = names of uploaded photos.
     */
    static Reply saveProductComment(Request request) {
        String memberId = str(request.requireUser(), "memberId");
        JsonObject line = null;
        for (JsonObject order : request.store().orders) {
            JsonObject found = Store.find(Store.objects(order.getAsJsonArray("children")), "id", request.param("itemId"));
            if (found != null && str(order, "memberId").equals(memberId)) {
                line = found;
            }
        }
        if (line == null || "0".equals(str(line, "qty"))) {
            return Reply.fail("订单产品不存在");
        }
        JsonObject comment = comment(request.param("remark", ""));
        comment.addProperty("score", request.param("score", "3.0"));
        JsonArray images = new JsonArray();
        for (int i = 0; request.param("images[" + i + "][image]") != null; i++) {
            String name = request.param("images[" + i + "][image]");
            if (request.store().files.containsKey("/uploadImage/pfordercomment/" + name)) {
                JsonObject image = new JsonObject();
                image.addProperty("image", name);
                JsonObject entry = new JsonObject();
                entry.add("image", image);
                images.add(entry);
            }
        }
        comment.add("commentImages", images);
        line.getAsJsonArray("comment").add(comment);
        return Reply.ok();
    }
}
