package com.talveto.penzai.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.talveto.penzai.server.Store.str;

/**
 * Stands in for the order part of the app's backend (not reachable here): the badge count of a
 * shop's unread consumer orders, and a buyer's cart.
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
}
