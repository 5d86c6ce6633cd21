package com.talveto.penzai.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sourceforge.pinyin4j.PinyinHelper;

import static com.talveto.penzai.server.Store.str;

/**
 * Stands in for the catalogue part of the app's backend (not reachable here): 新秀推荐, the
 * product list with its filters and paging, the classes that have products, the product detail
 * with its view count, previous/next and same-supplier products, favourites, the product index
 * and the supplier brands.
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
        server.route("/appcg/product/productDetail/", ProductApi::detail);
        server.route("/appcg/product/viewCount/", ProductApi::viewCount);
        server.route("/appcg/product/getSimilarProductID", ProductApi::neighbour);
        server.route("/appcg/product/getSupplierProductList", ProductApi::supplierProducts);
        server.route("/appcg/product/collection/", ProductApi::toggleFavourite);
        server.route("/appcg/product/collectionList/", ProductApi::favourites);
        server.route("/appcg/product/getIndexNamelist/", ProductApi::indexNames);
        server.route("/appcg/product/getbrandlist/", ProductApi::brands);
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
        JsonArray data = new JsonArray();
        for (JsonObject p : page(hits, request)) {
            data.add(listItem(store, p));
        }
        JsonObject result = new JsonObject();
        result.add("data", data);
        result.addProperty("count", String.valueOf(hits.size()));
        result.add("groupList", areas(store, request.user()));
        if (hits.isEmpty() && request.number("p", 1) <= 1) {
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

    /**
     * Product "id" as the detail screen reads it, under result.data: the supplier's brand,
     * location, description and pzMall, "mark" as {name}, ppAttr and pics as arrays, and
     * isCollection "1"/"0" for the member of the session.
     */
    static Reply detail(Request request) {
        Store store = request.store();
        JsonObject product = store.product(request.param("id"));
        if (product == null) {
            return Reply.fail("产品不存在");
        }
        JsonObject supplier = store.supplier(str(product, "supplierId"));
        JsonObject data = Store.copy(new JsonObject(), product, "id", "name", "price", "boxPrice", "isBox", "unit",
                "pointMultiple", "IsCloudWarehouse", "logistics_type", "videoUrl", "videoImg", "area");
        data.addProperty("brand", str(supplier, "brand"));
        data.addProperty("supplier_location", str(supplier, "location"));
        data.addProperty("enterpriseDescript", str(supplier, "descript"));
        data.addProperty("pzMall", str(supplier, "pzMall"));
        JsonObject mark = new JsonObject();
        mark.addProperty("name", str(product, "mark"));
        data.add("mark", mark);
        data.add("ppAttr", product.get("ppAttr"));
        data.add("pics", product.get("pics"));
        JsonObject user = request.user();
        List<String> favourites = user == null ? null : store.favourites.get(str(user, "memberId"));
        data.addProperty("isCollection", favourites != null && favourites.contains(str(product, "id")) ? "1" : "0");
        JsonObject result = new JsonObject();
        result.add("data", data);
        return Reply.ok(result);
    }

    /** Counts a view of product "pId" in its "views". */
    static Reply viewCount(Request request) {
        JsonObject product = request.store().product(request.param("pId"));
        if (product == null) {
            return Reply.fail("产品不存在");
        }
        product.addProperty("views", String.valueOf(views(product) + 1));
        return Reply.ok();
    }

    static int views(JsonObject product) {
        return str(product, "views").isEmpty() ? 0 : Integer.parseInt(str(product, "views"));
    }

    /**
     * The product before or after "id" ("isScrollType" "prev"/"next") among the products of the
     * same class and area, in catalogue order: result {id}; at either end a failure.
     */
    static Reply neighbour(Request request) {
        Store store = request.store();
        JsonObject product = store.product(request.param("id"));
        if (product == null) {
            return Reply.fail("产品不存在");
        }
        List<JsonObject> similar = new ArrayList<>();
        for (JsonObject p : store.products) {
            if (str(p, "classId").equals(str(product, "classId")) && str(p, "area").equals(str(product, "area"))) {
                similar.add(p);
            }
        }
        boolean next = "next".equals(request.param("isScrollType"));
        int at = similar.indexOf(product) + (next ? 1 : -1);
        if (at < 0 || at >= similar.size()) {
            return Reply.fail(next ? "已经是最后一个了" : "已经是第一个了");
        }
        JsonObject result = new JsonObject();
        result.addProperty("id", str(similar.get(at), "id"));
        return Reply.ok(result);
    }

    /**
     * The other products of the supplier of product "id", page "p" of "pn":
     * [{id, name, spotprice, unit, pics, supplier_location, ppAttr}].
     */
    static Reply supplierProducts(Request request) {
        Store store = request.store();
        JsonObject product = store.product(request.param("id"));
        if (product == null) {
            return Reply.fail("产品不存在");
        }
        List<JsonObject> same = new ArrayList<>();
        for (JsonObject p : store.products) {
            if (p != product && str(p, "supplierId").equals(str(product, "supplierId"))) {
                same.add(p);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject p : page(same, request)) {
            JsonObject item = listItem(store, p);
            item.remove("NAME");
            item.addProperty("name", str(p, "name"));
            item.addProperty("spotprice", str(p, "price"));
            list.add(item);
        }
        return Reply.ok(list);
    }

    /**
     * Favourite toggle: product "pid" for member "uid" (no session is sent). The message says
     * which way it went.
     */
    static Reply toggleFavourite(Request request) {
        Store store = request.store();
        JsonObject user = request.userBy("uid");
        if (user == null) {
            return Reply.fail(Reply.NO_SESSION);
        }
        JsonObject product = store.product(request.param("pid"));
        if (product == null) {
            return Reply.fail("产品不存在");
        }
        List<String> favourites = store.favourites.computeIfAbsent(str(user, "memberId"), k -> new ArrayList<>());
        if (favourites.remove(str(product, "id"))) {
            return Reply.ok().with("msg", "已取消收藏");
        }
        favourites.add(0, str(product, "id"));
        return Reply.ok().with("msg", "收藏成功");
    }

    /**
     * The session member's favourites, newest first, page "p": {data, groupList, count}; an empty
     * first page is a failure carrying the same shape with count "0".
     */
    static Reply favourites(Request request) {
        Store store = request.store();
        JsonObject user = request.requireUser();
        List<JsonObject> products = new ArrayList<>();
        for (String id : store.favourites.getOrDefault(str(user, "memberId"), new ArrayList<>())) {
            products.add(store.product(id));
        }
        JsonArray data = new JsonArray();
        for (JsonObject p : page(products, request)) {
            JsonObject item = listItem(store, p);
            item.remove("NAME");
            item.addProperty("name", str(p, "name"));
            data.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("data", data);
        result.add("groupList", areas(store, user));
        result.addProperty("count", String.valueOf(products.size()));
        if (products.isEmpty() && request.number("p", 1) <= 1) {
            return Reply.fail("没有收藏的产品").with("result", result);
        }
        return Reply.ok(result);
    }

    /**
     * Index names of the products of an area ("area"; "0" or none: all) and class
     * ("secondClassId", "0" all), under result grouped by the first letter of their pinyin, A to
     * Z then 其它; at top level classList, the classes with products in the area.
     */
    static Reply indexNames(Request request) {
        Store store = request.store();
        String area = request.param("area", "0");
        String classId = request.param("secondClassId", "0");
        Map<String, JsonArray> groups = new TreeMap<>((a, b) -> a.equals(b) ? 0 : a.equals("其它") ? 1 : b.equals("其它") ? -1 : a.compareTo(b));
        JsonArray classList = new JsonArray();
        for (JsonObject level1 : store.classes) {
            for (JsonElement e : level1.getAsJsonArray("children")) {
                JsonObject level2 = e.getAsJsonObject();
                boolean has = false;
                for (JsonObject p : store.products) {
                    if (str(p, "classId").equals(str(level2, "id")) && (area.equals("0") || area.equals(str(p, "area")))) {
                        has = true;
                        JsonArray names = groups.computeIfAbsent(letter(str(p, "indexName")), k -> new JsonArray());
                        if ((classId.equals("0") || classId.equals(str(level2, "id"))) && !names.contains(p.get("indexName"))) {
                            names.add(str(p, "indexName"));
                        }
                    }
                }
                if (has) {
                    classList.add(level2);
                }
            }
        }
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonArray> group : groups.entrySet()) {
            if (group.getValue().size() > 0) {
                result.add(group.getKey(), group.getValue());
            }
        }
        return Reply.ok(result).with("classList", classList);
    }

    /** "A".."Z" from the pinyin of the first character, else "其它". */
    static String letter(String name) {
        char c = name.isEmpty() ? ' ' : name.charAt(0);
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
        char first = Character.toUpperCase(pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : c);
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "其它";
    }

    /**
     * The brands of the suppliers with products in the member's area ("area"), under result by
     * their letter [{brand}]; at top level the area's product counts outside (originSupplierNum)
     * and in the local warehouse (cloudWarehouseNum), and the warehouse row's brand 本地仓库.
     */
    static Reply brands(Request request) {
        Store store = request.store();
        String area = request.param("area", "0");
        int origin = 0;
        int warehouse = 0;
        Map<String, JsonArray> groups = new TreeMap<>();
        for (JsonObject supplier : store.suppliers) {
            boolean has = false;
            for (JsonObject p : store.products) {
                if (str(p, "supplierId").equals(str(supplier, "id")) && (area.equals("0") || area.equals(str(p, "area")))) {
                    has = true;
                    if ("1".equals(str(p, "IsCloudWarehouse"))) {
                        warehouse++;
                    } else {
                        origin++;
                    }
                }
            }
            if (has) {
                JsonObject brand = new JsonObject();
                brand.addProperty("brand", str(supplier, "brand"));
                groups.computeIfAbsent(str(supplier, "letter"), k -> new JsonArray()).add(brand);
            }
        }
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonArray> group : groups.entrySet()) {
            result.add(group.getKey(), group.getValue());
        }
        return Reply.ok(result).with("originSupplierNum", String.valueOf(origin))
                .with("cloudWarehouseNum", String.valueOf(warehouse)).with("cloudWarehouseBrand", "本地仓库");
    }

    /** Page "p" (from 1) of "pn" records (PAGE_SIZE without it); past the end empty. */
    static List<JsonObject> page(List<JsonObject> records, Request request) {
        return page(records, request.number("p", 1), request.number("pn", PAGE_SIZE));
    }

    /** Page {@code page} (from 1) of {@code size} entries; past the end empty. */
    static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.min(list.size(), (Math.max(1, page) - 1) * Math.max(1, size));
        return list.subList(from, Math.min(list.size(), from + Math.max(1, size)));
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
                text.append(text.length() == 0 ? "" : ",").append(str(a, "name")).append(':').append(attributeValue(a));
            }
        }
        return text.toString();
    }

    /** An attribute's value with its range and unit, e.g. "120~150cm". */
    static String attributeValue(JsonObject attribute) {
        return str(attribute, "v1") + (str(attribute, "v2").isEmpty() ? "" : "~" + str(attribute, "v2")) + str(attribute, "dw");
    }
}
