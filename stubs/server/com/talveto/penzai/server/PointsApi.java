package com.talveto.penzai.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

import static com.talveto.penzai.server.Store.str;

/**
 * Stands in for the points part of the app's backend (not reachable here): the member's points
 * history, the exchange ratio of his area with its rule, and exchanging points into balance.
 * (The points and balance themselves are answered by AccountApi.)
 */
final class PointsApi {
    private PointsApi() {
    }

    static void register(BackendServer server) {
        server.route("/appcg/orderpoint/getPointLog/", PointsApi::log);
        server.route("/appcg/Orderpoint/getPointratio/", PointsApi::ratio);
        server.route("/appcg/Orderpoint/getPointratioDescript/", PointsApi::rule);
        server.route("/appcg/orderpoint/exchangePoint/", PointsApi::exchange);
    }

    /** The member's points history, newest first: [{createDate, descript}]. */
    static Reply log(Request request) {
        JsonObject user = request.requireUser();
        JsonArray list = new JsonArray();
        for (int i = request.store().pointLog.size() - 1; i >= 0; i--) {
            JsonObject line = request.store().pointLog.get(i);
            if (str(line, "memberId").equals(str(user, "memberId"))) {
                JsonObject item = new JsonObject();
                item.addProperty("createDate", str(line, "createDate"));
                item.addProperty("descript", str(line, "descript"));
                list.add(item);
            }
        }
        return Reply.ok(list);
    }

    /** The ratio record of an area (the member's city when none is sent), or a stop. */
    private static JsonObject area(Request request, JsonObject user) {
        JsonObject ratio = Store.find(request.store().pointRatios, "area", request.param("area", str(user, "city")));
        if (ratio == null) {
            throw new Reply.Stop(Reply.fail("该地区暂未开放积分兑换"));
        }
        return ratio;
    }

    /** Points per 1 元 of balance in area "area": {ratio}. */
    static Reply ratio(Request request) {
        JsonObject result = new JsonObject();
        result.addProperty("ratio", str(area(request, request.requireUser()), "ratio"));
        return Reply.ok(result);
    }

    /** The points rule of area "area" as HTML: {descript}. */
    static Reply rule(Request request) {
        JsonObject ratio = area(request, request.requireUser());
        JsonObject result = new JsonObject();
        result.addProperty("descript", str(ratio, "descript") + "<p>积分可兑换存款，每" + str(ratio, "ratio") + "积分兑换1元存款。</p>");
        return Reply.ok(result);
    }

    /**
     * Exchanges "exPoint" points at the ratio of the member's city: the points are spent, the
     * balance grows by whole 元 (exPoint / ratio, rounded down) and the history records it. Refused
     * when the points are not a positive whole number, more than the member holds, or less than
     * one 元's worth.
     */
    static Reply exchange(Request request) {
        JsonObject user = request.requireUser();
        int ratio = Integer.parseInt(str(area(request, user), "ratio"));
        int points;
        try {
            points = Integer.parseInt(request.param("exPoint", ""));
        } catch (NumberFormatException e) {
            return Reply.fail("请输入积分数量");
        }
        int held = Integer.parseInt(str(user, "point"));
        if (points <= 0 || points > held || points / ratio < 1) {
            return Reply.fail("积分余额不足");
        }
        int yuan = points / ratio;
        BigDecimal balance = new BigDecimal(str(user, "balance")).add(BigDecimal.valueOf(yuan)).setScale(2);
        user.addProperty("point", String.valueOf(held - points));
        user.addProperty("balance", balance.toPlainString());
        JsonObject line = new JsonObject();
        line.addProperty("memberId", str(user, "memberId"));
        line.addProperty("createDate", Store.now());
        line.addProperty("descript", "积分兑换存款：-" + points + "积分，+" + yuan + "元");
        request.store().pointLog.add(line);
        return Reply.ok().with("msg", "兑换成功，存款增加" + yuan + "元");
    }
}
