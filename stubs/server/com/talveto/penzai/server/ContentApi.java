package com.talveto.penzai.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.talveto.penzai.server.Store.str;

/**
 * Stands in for the content part of the app's backend (not reachable here): the notices of the
 * home banner and the shopping-guide pages the guide urls point at.
 */
final class ContentApi {
    private ContentApi() {
    }

    static void register(BackendServer server) {
        server.route("/appcg/marketinfo/getInfoList/", ContentApi::notices);
        server.route("/app/Guide/index/", ContentApi::guidePage);
    }

    /** The newest "num" notices (all without it) at top level: showMarketInfo and info [{id, title}]. */
    static Reply notices(Request request) {
        Store store = request.store();
        int num = request.number("num", store.notices.size());
        JsonArray info = new JsonArray();
        for (JsonObject notice : store.notices.subList(0, Math.max(0, Math.min(num, store.notices.size())))) {
            JsonObject item = new JsonObject();
            item.addProperty("id", str(notice, "id"));
            item.addProperty("title", str(notice, "title"));
            info.add(item);
        }
        return Reply.ok().with("showMarketInfo", store.showMarketInfo).with("info", info);
    }

    /** The page of shopping guide "id". */
    static Reply guidePage(Request request) {
        JsonObject guide = Store.find(request.store().shoppingGuides, "id", request.param("id"));
        if (guide == null) {
            return Reply.html("购物指南", "<p>该指南不存在。</p>");
        }
        return Reply.html(str(guide, "title"), str(guide, "content"));
    }
}
