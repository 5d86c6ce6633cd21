package com.talveto.penzai.server;

import com.google.gson.JsonObject;

import static com.talveto.penzai.server.Store.str;

/**
 * Stands in for the order part of the app's backend (not reachable here): so far the badge count
 * of a shop's unread consumer orders.
 */
final class OrderApi {
    private OrderApi() {
    }

    static void register(BackendServer server) {
        server.route("/appcg/order/getUserUnRealOrderCount", OrderApi::unreadConsumerOrders);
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
}
