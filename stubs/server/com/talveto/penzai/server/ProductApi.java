package com.talveto.penzai.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.talveto.penzai.server.Store.str;

/**
 * Stands in for the catalogue part of the app's backend (not reachable here): 新秀推荐, the
 * product list with its filters and paging, and the classes that have products.
 */
final class ProductApi {
    /** Page size of the product list when the app sends no "pn". */
    static final int PAGE_SIZE = 10;

    private ProductApi() {
    }

    static void register(BackendServer server) {
        server.route("/appcg/Newarrival/index/", ProductApi::newArrivals);
        server.route("/appcg/product/productList/", ProductApi::productList);
        server.route("/appcg/product/getProductClassListHasProduct/", ProductApi::classesWithProducts);
    }

    /** 新秀推荐: [{id, name, image}]. */
    static Reply newArrivals(Request request) {
        Store store = request.store();
        JsonArray list = new JsonArray();
        for (String id : store.newArrivals) {
            JsonObject product = store.product(id);
            if (product != null) {
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.addProperty("name", str(product, "name"));
                item.addProperty("image", firstPicture(product));
                list.add(item);
            }
        }
        return Reply.ok(list);
    }

    /**
     * Products of an area ("area"; "0", as sent for a member without a city, means all), filtered
     * by level-2 class ("pc", "0" all), logistics type ("lt", "0" all), supplier brand ("brand"),
     * index name ("indexName"), local warehouse ("IsCloudWarehouse" = "1") and name ("keyword");
     * page "p" of "pn" items. Result {data, count, groupList}; an empty first page is a failure
     * carrying the same shape with count "0".
     */
    static Reply productList(Request request) {
        Store store = request.store();
        String area = request.param("area", "0");
        String classId = request.param("pc", "0");
        String logistics = request.param("lt", "0");
        String brand = request.param("brand");
        String indexName = request.param("indexName");
        boolean warehouse = "1".equals(request.param("IsCloudWarehouse"));
        String keyword = request.param("keyword");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject p : store.products) {
            if ((area.equals("0") || area.equals(str(p, "area")))
                    && (classId.equals("0") || classId.equals(str(p, "classId")))
                    && (logistics.equals("0") || logistics.equals(str(p, "logistics_type")))
                    && (brand == null || brand.equals(str(store.supplier(str(p, "supplierId")), "brand")))
                    && (indexName == null || indexName.equals(str(p, "indexName")))
                    && (!warehouse || "1".equals(str(p, "IsCloudWarehouse")))
                    && (keyword == null || str(p, "name").contains(keyword))) {
                hits.add(p);
            }
        }
        int page = Math.max(1, request.number("p", 1));
        int size = Math.max(1, request.number("pn", PAGE_SIZE));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) {
            data.add(listItem(store, hits.get(i)));
        }
        JsonObject result = new JsonObject();
        result.add("data", data);
        result.addProperty("count", String.valueOf(hits.size()));
        result.add("groupList", areas(store, request.user()));
        if (hits.isEmpty() && page == 1) {
            return Reply.fail("没有符合的记录").with("result", result);
        }
        return Reply.ok(result);
    }

    /**
     * Areas the member may view, city records {id, name, …}: his own city first (the home page
     * takes the first as current), then, unless he is a buyer (member type "1"), every other city
     * with products.
     */
    static JsonArray areas(Store store, JsonObject user) {
        JsonArray list = new JsonArray();
        JsonObject own = store.city(str(user, "city"));
        if (own != null) {
            list.add(own);
        }
        for (JsonObject city : store.cities) {
            if (city != own && !"1".equals(str(user, "memberType"))
                    && Store.find(store.products, "area", str(city, "id")) != null) {
                list.add(city);
            }
        }
        return list;
    }

    /** Level-2 classes with at least one product (in a buyer's own city), [{id, name}]. */
    static Reply classesWithProducts(Request request) {
        Store store = request.store();
        JsonObject user = request.user();
        String area = "1".equals(str(user, "memberType")) ? str(user, "city") : null;
        JsonArray list = new JsonArray();
        for (JsonObject level1 : store.classes) {
            for (JsonElement e : level1.getAsJsonArray("children")) {
                JsonObject level2 = e.getAsJsonObject();
                for (JsonObject p : store.products) {
                    if (str(p, "classId").equals(str(level2, "id")) && (area == null || area.equals(str(p, "area")))) {
                        list.add(level2);
                        break;
                    }
                }
            }
        }
        return Reply.ok(list);
    }

    /** A product as the lists show it: {id, NAME, price, unit, pics, supplier_location, IsCloudWarehouse, ppAttr, area}. */
    static JsonObject listItem(Store store, JsonObject product) {
        JsonObject item = new JsonObject();
        item.addProperty("id", str(product, "id"));
        item.addProperty("NAME", str(product, "name"));
        item.addProperty("price", str(product, "price"));
        item.addProperty("unit", str(product, "unit"));
        item.addProperty("pics", firstPicture(product));
        item.addProperty("supplier_location", str(store.supplier(str(product, "supplierId")), "location"));
        item.addProperty("IsCloudWarehouse", str(product, "IsCloudWarehouse"));
        item.addProperty("ppAttr", attributeText(product));
        item.addProperty("area", str(product, "area"));
        return item;
    }

    static String firstPicture(JsonObject product) {
        JsonArray pics = product.getAsJsonArray("pics");
        return pics.size() == 0 ? "" : pics.get(0).getAsString();
    }

    /** The attributes as one line, e.g. "高度:120~150cm,盆器:白色陶瓷盆" (entries without v1 left out). */
    static String attributeText(JsonObject product) {
        StringBuilder text = new StringBuilder();
        for (JsonElement e : product.getAsJsonArray("ppAttr")) {
            JsonObject a = e.getAsJsonObject();
            if (!str(a, "v1").isEmpty()) {
                text.append(text.length() == 0 ? "" : ",").append(str(a, "name")).append(':').append(str(a, "v1"))
                        .append(str(a, "v2").isEmpty() ? "" : "~" + str(a, "v2")).append(str(a, "dw"));
            }
        }
        return text.toString();
    }
}
