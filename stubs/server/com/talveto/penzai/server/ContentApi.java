package com.talveto.penzai.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.talveto.penzai.server.Store.str;

/**
 * Stands in for the content part of the app's backend (not reachable here): the notices of the
 * home banner, the combined plants, the shopping guides and the pages their urls point at.
 */
final class ContentApi {
    private ContentApi() {
    }

    static void register(BackendServer server) {
        server.route("/appcg/marketinfo/getInfoList/", ContentApi::notices);
        server.route("/appcg/marketinfo/getInfo/", ContentApi::notice);
        server.route("/appcg/Combinedplant/getInfoList/", ContentApi::combinedPlants);
        server.route("/appcg/Combinedplant/getInfo/", ContentApi::combinedPlant);
        server.route("/appcg/product/shoppingGuideList/", ContentApi::guides);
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

    /** Notice "id" at top level: info {title, createDate, content}. */
    static Reply notice(Request request) {
        JsonObject notice = Store.find(request.store().notices, "id", request.param("id"));
        if (notice == null) {
            return Reply.fail("公告不存在");
        }
        JsonObject info = new JsonObject();
        info.addProperty("title", str(notice, "title"));
        info.addProperty("createDate", str(notice, "createDate"));
        info.addProperty("content", str(notice, "content"));
        return Reply.ok().with("info", info);
    }

    /** The combined plants, [{id, name, image}] (image a file name in /uploadImage/combinedplant/). */
    static Reply combinedPlants(Request request) {
        JsonArray list = new JsonArray();
        for (JsonObject plant : request.store().combinedPlants) {
            JsonObject item = new JsonObject();
            item.addProperty("id", str(plant, "id"));
            item.addProperty("name", str(plant, "name"));
            item.addProperty("image", str(plant, "image"));
            list.add(item);
        }
        return Reply.ok(list);
    }

    /**
     * Combined plant "id": {name, image, descript, designerdescript, url, productList}, its
     * products as {id, name, price, unit, pics, ppAttr [{name, v}]}.
     */
    static Reply combinedPlant(Request request) {
        Store store = request.store();
        JsonObject plant = Store.find(store.combinedPlants, "id", request.param("id"));
        if (plant == null) {
            return Reply.fail("组合植物不存在");
        }
        JsonArray products = new JsonArray();
        for (JsonElement id : plant.getAsJsonArray("products")) {
            JsonObject product = store.product(id.getAsString());
            if (product == null) {
                continue;
            }
            JsonArray attrs = new JsonArray();
            for (JsonElement e : product.getAsJsonArray("ppAttr")) {
                JsonObject a = e.getAsJsonObject();
                if (!str(a, "v1").isEmpty()) {
                    JsonObject attr = new JsonObject();
                    attr.addProperty("name", str(a, "name"));
                    attr.addProperty("v", ProductApi.attributeValue(a));
                    attrs.add(attr);
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", str(product, "id"));
            item.addProperty("name", str(product, "name"));
            item.addProperty("price", str(product, "price"));
            item.addProperty("unit", str(product, "unit"));
            item.addProperty("pics", ProductApi.firstPicture(product));
            item.add("ppAttr", attrs);
            products.add(item);
        }
        JsonObject result = Store.copy(new JsonObject(), plant, "name", "image", "descript", "designerdescript", "url");
        result.add("productList", products);
        return Reply.ok(result);
    }

    /** The shopping guides of area "area", result.data [{title, url}]. */
    static Reply guides(Request request) {
        JsonArray data = new JsonArray();
        for (JsonObject guide : request.store().shoppingGuides) {
            if (str(guide, "area").equals(request.param("area"))) {
                JsonObject item = new JsonObject();
                item.addProperty("title", str(guide, "title"));
                item.addProperty("url", str(guide, "url"));
                data.add(item);
            }
        }
        JsonObject result = new JsonObject();
        result.add("data", data);
        return Reply.ok(result);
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
