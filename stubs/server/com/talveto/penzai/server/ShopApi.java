package com.talveto.penzai.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.talveto.penzai.server.ProductApi.page;
import static com.talveto.penzai.server.Store.copy;
import static com.talveto.penzai.server.Store.objects;
import static com.talveto.penzai.server.Store.str;

/**
 * Stands in for the shop back-office part of the app's backend (not reachable here): a shop's
 * profile and pictures, delivery note, adverts and WeChat QR code, its own products, the platform
 * products it shows with its markups, and the consumer orders placed with it. The state is in
 * {@link Store#shops} (a record is made when a member with a shop qualification first uses it) and
 * {@link Store#consumerOrders}. Pictures are kept as relative paths and answered as APIRoot + path.
 */
final class ShopApi {
    /** Share of an order's city cloud-warehouse goods that goes to the shop (利润分成). */
    static final BigDecimal PROFIT_SHARE = new BigDecimal("0.10");
    /** Profile fields kept as the app sends them. */
    private static final String[] PROFILE = {"logo", "wxcpics", "remark", "contact", "telephone", "mobile1", "mobile2", "email", "websiteUrl"};
    /** Product fields kept as the editor sends them. */
    private static final String[] EDITED = {"name", "productclass", "originQuantity", "originPrice", "indexOrder", "open_same_city"};

    private ShopApi() {
    }

    static void register(BackendServer server) {
        server.route("/appcg/user/getOnlinestore", ShopApi::profile);
        server.route("/appcg/user/saveOnlinestore", ShopApi::saveProfile);
        server.route("/appcg/User/getShipDesc", ShopApi::shipDesc);
        server.route("/appcg/User/saveShipDesc", ShopApi::saveShipDesc);
        server.route("/appcg/user/getCentraAd", ShopApi::ads);
        server.route("/appcg/user/addCentralAd", ShopApi::saveAds);
        server.route("/appcg/Wxqrcode/getMemberWechatQRCode", ShopApi::qrCode);
        server.route("/appcg/Product/uploadProductpostFile", ShopApi::uploadPicture);
        server.route("/app/product/uploadImage", ShopApi::uploadAdPicture);
        server.route("/appcg/Product/getProductClass/", ShopApi::classes);
        server.route("/appcg/Product/getLevelTwoProductClass/", ShopApi::levelTwoClasses);
        server.route("/appcg/Product/classAttr", ShopApi::classAttributes);
        server.route("/appcg/Product/getUserProductList/", ShopApi::products);
        server.route("/appcg/Product/getUserProducDetail", ShopApi::product);
        server.route("/appcg/Product/saveProduct", ShopApi::saveProduct);
        server.route("/appcg/Product/marketProduct", ShopApi::market);
        server.route("/appcg/Product/deleteProduct", ShopApi::delete);
        server.route("/appcg/ShopProduct/getCategory", ShopApi::categories);
        server.route("/appcg/ShopProduct/getPlatformProductList", ShopApi::platformProducts);
        server.route("/appcg/ShopProduct/setProductStatus", ShopApi::setPlatformStatus);
        server.route("/appcg/ShopProduct/getPlatformProductMarkList", ShopApi::markups);
        server.route("/appcg/ShopProduct/setMarkupPrice", ShopApi::setMarkup);
        server.route("/appcg/ShopProduct/getMarkupContent", ShopApi::markupContent);
        server.route("/appcg/order/getUserOrderList", ShopApi::orders);
        server.route("/appcg/order/getUserOrderdetail", ShopApi::order);
    }

    /** The shop record of a member qualified for a shop (OlQualification not "0"), made on first use. */
    static JsonObject shop(Store store, JsonObject user) {
        if (user == null) {
            throw new Reply.Stop(Reply.fail("会员不存在"));
        }
        if (str(user, "OlQualification").isEmpty() || str(user, "OlQualification").equals("0")) {
            throw new Reply.Stop(Reply.fail("您还没有开通网店"));
        }
        JsonObject shop = Store.find(store.shops, "memberId", str(user, "memberId"));
        if (shop == null) {
            shop = json("{is_top: '0', img: [], ads: [], hidden: [], products: [], markups: {}}").getAsJsonObject();
            copy(shop, user, "memberId");
            shop.addProperty("contact", str(user, "username"));
            shop.addProperty("telephone", str(user, "tel"));
            shop.addProperty("mobile1", str(user, "mobile"));
            store.shops.add(shop);
        }
        return shop;
    }

    /** 网店信息 of member "pid": {logo, wxcpics, remark, contact, telephone, mobile1, mobile2, email, websiteUrl, img}. */
    static Reply profile(Request request) {
        JsonObject shop = shop(request.store(), request.userBy("pid"));
        JsonObject result = copy(new JsonObject(), shop, PROFILE);
        result.addProperty("logo", url(str(shop, "logo")));
        result.addProperty("wxcpics", url(str(shop, "wxcpics")));
        result.add("img", urls(shop.getAsJsonArray("img")));
        return Reply.ok(result);
    }

    /** Saves "producJosn", the profile as the app edited it (pictures cut back to relative paths), of member "pid". */
    static Reply saveProfile(Request request) {
        JsonObject shop = shop(request.store(), request.userBy("pid"));
        JsonObject edited = json(request.param("producJosn")).getAsJsonObject();
        copy(shop, edited, PROFILE).add("img", array(edited, "img"));
        return Reply.ok();
    }

    /** 网店配送说明 of the session's shop: {desc}. */
    static Reply shipDesc(Request request) {
        JsonObject shop = shop(request.store(), request.requireUser());
        JsonObject result = new JsonObject();
        result.addProperty("desc", str(shop, "shipDesc"));
        return Reply.ok(result);
    }

    static Reply saveShipDesc(Request request) {
        JsonObject shop = shop(request.store(), request.requireUser());
        if (request.param("desc") == null) {
            return Reply.fail("请填写具体的内容");
        }
        shop.addProperty("shipDesc", request.param("desc"));
        return Reply.ok();
    }

    /** 广告宣传 of the session's shop: {is_top, list [{image_url, image_path, product_id, product_image_url}]}, at most 3. */
    static Reply ads(Request request) {
        JsonObject shop = shop(request.store(), request.requireUser());
        JsonArray list = new JsonArray();
        for (JsonObject ad : objects(shop.getAsJsonArray("ads"))) {
            JsonObject product = Store.find(own(shop), "id", str(ad, "product_id"));
            JsonObject slot = copy(new JsonObject(), ad, "product_id");
            slot.addProperty("image_url", url(str(ad, "image")));
            slot.addProperty("image_path", str(ad, "image"));
            slot.addProperty("product_image_url", product == null ? "" : firstPicture(product));
            list.add(slot);
        }
        JsonObject result = new JsonObject();
        result.addProperty("is_top", str(shop, "is_top"));
        result.add("list", list);
        return Reply.ok(result);
    }

    /** Saves "list", the JSON of the slots {image (relative path), product_id (own product), serial_num}, and "is_top". */
    static Reply saveAds(Request request) {
        JsonObject shop = shop(request.store(), request.requireUser());
        List<JsonObject> slots = objects(json(request.param("list")).getAsJsonArray());
        if (slots.size() > 3) {
            return Reply.fail("最多三幅广告");
        }
        slots.sort(Comparator.comparingInt(slot -> slot.get("serial_num").getAsInt()));
        JsonArray ads = new JsonArray();
        for (JsonObject slot : slots) {
            String productId = str(slot, "product_id");
            if (!productId.isEmpty() && Store.find(own(shop), "id", productId) == null) {
                return Reply.fail("产品不存在");
            }
            ads.add(copy(new JsonObject(), slot, "image", "product_id"));
        }
        shop.add("ads", ads);
        shop.addProperty("is_top", "1".equals(request.param("is_top")) ? "1" : "0");
        return Reply.ok();
    }

    /** 微信二维码 of member "pid": top-level res.data.qrCode, a relative path answered with a picture. */
    static Reply qrCode(Request request) {
        JsonObject shop = shop(request.store(), request.userBy("pid"));
        JsonObject data = new JsonObject();
        data.addProperty("qrCode", "/uploadImage/wxqrcode/" + str(shop, "memberId") + ".png");
        JsonObject res = new JsonObject();
        res.add("data", data);
        return Reply.ok().with("res", res);
    }

    /** Keeps the picture "img" (products, shop logo, QR code, shop pictures): result.data, entries 0 and 1 {img: relative path}. */
    static Reply uploadPicture(Request request) {
        JsonObject entry = new JsonObject();
        entry.addProperty("img", request.store().saveUpload("product", picture(request)));
        JsonArray data = new JsonArray();
        data.add(entry);
        data.add(entry);
        JsonObject result = new JsonObject();
        result.add("data", data);
        return Reply.ok(result);
    }

    /** Keeps the advert picture "img": result [{image: relative path}]. */
    static Reply uploadAdPicture(Request request) {
        JsonObject entry = new JsonObject();
        entry.addProperty("image", request.store().saveUpload("ad", picture(request)));
        JsonArray result = new JsonArray();
        result.add(entry);
        return Reply.ok(result);
    }

    private static Upload picture(Request request) {
        Upload upload = request.upload("img");
        if (upload == null) {
            throw new Reply.Stop(Reply.fail("请选择图片"));
        }
        return upload;
    }

    /** Level-1 classes ("level" 1) or the level-2 classes under "classPid" ("level" 2): [{id, name}]. */
    static Reply classes(Request request) {
        Store store = request.store();
        List<JsonObject> classes = store.classes;
        if ("2".equals(request.param("level"))) {
            JsonObject parent = Store.find(store.classes, "id", request.param("classPid"));
            if (parent == null) {
                return Reply.fail("分类不存在");
            }
            classes = objects(parent.getAsJsonArray("children"));
        }
        JsonArray list = new JsonArray();
        for (JsonObject c : classes) {
            list.add(copy(new JsonObject(), c, "id", "name"));
        }
        return Reply.ok(list);
    }

    /** Every level-2 class: [{id, name, parentClass, prevCount (platform products in it)}]. */
    static Reply levelTwoClasses(Request request) {
        Store store = request.store();
        JsonArray list = new JsonArray();
        for (JsonObject level1 : store.classes) {
            for (JsonObject level2 : objects(level1.getAsJsonArray("children"))) {
                int count = 0;
                for (JsonObject p : store.products) {
                    count += str(p, "classId").equals(str(level2, "id")) ? 1 : 0;
                }
                JsonObject item = copy(new JsonObject(), level2, "id", "name");
                item.addProperty("parentClass", str(level1, "id"));
                item.addProperty("prevCount", String.valueOf(count));
                list.add(item);
            }
        }
        return Reply.ok(list);
    }

    /** The attribute rows a new product of level-2 class "class_id" starts with: the names its platform products use. */
    static Reply classAttributes(Request request) {
        List<String> names = new ArrayList<>();
        for (JsonObject p : request.store().products) {
            if (str(p, "classId").equals(request.param("class_id", ""))) {
                for (JsonObject attribute : objects(p.getAsJsonArray("ppAttr"))) {
                    if (!names.contains(str(attribute, "name"))) {
                        names.add(str(attribute, "name"));
                    }
                }
            }
        }
        JsonArray list = new JsonArray();
        for (String name : names) {
            JsonObject row = new JsonObject();
            row.addProperty("name", name);
            row.addProperty("value1", "");
            list.add(row);
        }
        return Reply.ok(list);
    }

    /**
     * 管理产品: the own products of member "pid" on sale ("is_market" "1") or off sale ("0"), of
     * level-2 class "productclass" ("0" all), by 排序号; page "page" of "limit". Result
     * {product [{id, name, originQuantity, originPrice, unit, pics, ppAttr [{name, v1}]}], count}.
     */
    static Reply products(Request request) {
        JsonObject shop = shop(request.store(), request.userBy("pid"));
        String market = request.param("is_market", "1");
        String classId = request.param("productclass", "0");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject p : own(shop)) {
            if (market.equals(str(p, "is_market")) && (classId.equals("0") || classId.equals(str(p, "productclass")))) {
                hits.add(p);
            }
        }
        hits.sort(Comparator.comparingDouble(ShopApi::sortNumber));
        JsonArray list = new JsonArray();
        for (JsonObject p : page(hits, request.number("page", 1), request.number("limit", 10))) {
            JsonObject item = copy(new JsonObject(), p, "id", "name", "originQuantity", "originPrice", "unit");
            item.addProperty("pics", firstPicture(p));
            item.add("ppAttr", attributes(p, "v1"));
            list.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("product", list);
        result.addProperty("count", String.valueOf(hits.size()));
        return Reply.ok(result);
    }

    /** 排序号 as a number; products without one come last. */
    private static double sortNumber(JsonObject product) {
        try {
            return Double.parseDouble(str(product, "indexOrder"));
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }

    /** Own product "id" of the session's shop as the editor loads it, pictures as absolute URLs. */
    static Reply product(Request request) {
        Store store = request.store();
        JsonObject shop = shop(store, request.requireUser());
        JsonObject product = Store.find(own(shop), "id", request.param("id"));
        if (product == null) {
            return Reply.fail("产品不存在");
        }
        JsonObject result = product.deepCopy();
        JsonObject level1 = parentClass(store, str(product, "productclass"));
        JsonObject level2 = level1 == null ? null : Store.find(objects(level1.getAsJsonArray("children")), "id", str(product, "productclass"));
        result.addProperty("productClassName", level2 == null ? "" : str(level1, "name") + "》" + str(level2, "name"));
        result.addProperty("pics", firstPicture(product));
        result.add("img", urls(product.getAsJsonArray("img")));
        return Reply.ok(result);
    }

    /**
     * Saves "producJosn", the editor's product (pictures as relative paths), for the session's
     * shop: the product with its "id" when the shop has it, else a new product on sale. A name
     * and a picture are required. Result {id}.
     */
    static Reply saveProduct(Request request) {
        Store store = request.store();
        JsonObject shop = shop(store, request.requireUser());
        JsonObject edited = json(request.param("producJosn")).getAsJsonObject();
        if (str(edited, "name").trim().isEmpty()) {
            return Reply.fail("请输入产品名称");
        }
        if (array(edited, "img").size() == 0) {
            return Reply.fail("请上传产品图片");
        }
        JsonObject product = Store.find(own(shop), "id", str(edited, "id"));
        if (product == null) {
            int id = 5000;
            for (JsonObject other : store.shops) {
                for (JsonObject p : objects(other.getAsJsonArray("products"))) {
                    id = Math.max(id, Integer.parseInt(str(p, "id")));
                }
            }
            product = new JsonObject();
            product.addProperty("id", String.valueOf(id + 1));
            product.addProperty("unit", "");
            product.addProperty("is_market", "1");
            shop.getAsJsonArray("products").add(product);
        }
        copy(product, edited, EDITED).addProperty("originQuantityShow", "0".equals(str(edited, "originQuantityShow")) ? "0" : "1");
        product.add("ppAttr", array(edited, "ppAttr"));
        product.add("img", array(edited, "img"));
        product.add("remark_obj", array(edited, "remark_obj"));
        JsonObject result = new JsonObject();
        result.addProperty("id", str(product, "id"));
        return Reply.ok(result);
    }

    /** Puts the own products in "idarray" of member "pid" on sale ("is_market" "1") or off sale ("0"). */
    static Reply market(Request request) {
        JsonObject shop = shop(request.store(), request.userBy("pid"));
        String market = request.param("is_market", "");
        List<JsonObject> chosen = chosen(shop, request.param("idarray"));
        if (!market.equals("0") && !market.equals("1")) {
            return Reply.fail("参数错误");
        }
        if (chosen.isEmpty()) {
            return Reply.fail("请选择产品");
        }
        for (JsonObject p : chosen) {
            p.addProperty("is_market", market);
        }
        return Reply.ok();
    }

    /** Deletes the own products in "idarray" of the session's shop. */
    static Reply delete(Request request) {
        JsonObject shop = shop(request.store(), request.requireUser());
        List<JsonObject> chosen = chosen(shop, request.param("idarray"));
        if (chosen.isEmpty()) {
            return Reply.fail("请选择要删除的产品");
        }
        JsonArray kept = new JsonArray();
        for (JsonObject p : own(shop)) {
            if (!chosen.contains(p)) {
                kept.add(p);
            }
        }
        shop.add("products", kept);
        return Reply.ok();
    }

    /**
     * The shop's products named in "idarray": one id, or a list as the app writes it, "[0, 12, 13]"
     * (id "0" is the list's placeholder). Unknown ids are left out.
     */
    private static List<JsonObject> chosen(JsonObject shop, String idarray) {
        List<JsonObject> chosen = new ArrayList<>();
        for (String id : (idarray == null ? "" : idarray.replaceAll("[\\[\\]\"]", "")).split(",")) {
            JsonObject p = Store.find(own(shop), "id", id.trim());
            if (p != null && !chosen.contains(p)) {
                chosen.add(p);
            }
        }
        return chosen;
    }

    /** The level-1 classes as categories of the platform products: [{id, name}]. */
    static Reply categories(Request request) {
        shop(request.store(), request.requireUser());
        return classes(request);
    }

    /** The platform products a shop may show: those of its member's city. */
    private static List<JsonObject> platform(Store store, JsonObject shop) {
        String city = str(store.userByMemberId(str(shop, "memberId")), "city");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : store.products) {
            if (str(p, "area").equals(city)) {
                list.add(p);
            }
        }
        return list;
    }

    /**
     * 平台产品: the platform products the session's shop shows ("status" "1") or hides ("0"), of
     * level-1 class "categoryId" ("" all), whose name holds "keyword"; page "page" of "num". Result
     * {list [{id, productName, platformPrice, unit, pics, ppAttr}], count}.
     */
    static Reply platformProducts(Request request) {
        Store store = request.store();
        JsonObject shop = shop(store, request.requireUser());
        String category = request.param("categoryId");
        String keyword = request.param("keyword");
        boolean shown = request.param("status", "1").equals("1");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject p : platform(store, shop)) {
            if (shown != shop.getAsJsonArray("hidden").contains(new JsonPrimitive(str(p, "id")))
                    && (category == null || category.equals(str(parentClass(store, str(p, "classId")), "id")))
                    && (keyword == null || str(p, "name").contains(keyword))) {
                hits.add(p);
            }
        }
        int page = request.number("page", 1);
        JsonArray list = new JsonArray();
        for (JsonObject p : page(hits, page, request.number("num", 20))) {
            list.add(platformItem(p));
        }
        return listReply(list, hits.size(), page);
    }

    private static JsonObject platformItem(JsonObject product) {
        JsonObject item = new JsonObject();
        item.addProperty("id", str(product, "id"));
        item.addProperty("productName", str(product, "name"));
        item.addProperty("platformPrice", str(product, "price"));
        item.addProperty("unit", str(product, "unit"));
        item.addProperty("pics", ProductApi.firstPicture(product));
        item.add("ppAttr", product.getAsJsonArray("ppAttr"));
        return item;
    }

    /** {list, count}; an empty first page is a failure with count "0", which the screens show as "没有符合的记录". */
    private static Reply listReply(JsonArray list, int count, int page) {
        JsonObject result = new JsonObject();
        result.add("list", list);
        result.addProperty("count", String.valueOf(count));
        return count == 0 && page <= 1 ? Reply.fail("没有符合的记录").with("result", result) : Reply.ok(result);
    }

    /** Shows ("status" "1") or hides ("0") platform product "id" in the session's shop. */
    static Reply setPlatformStatus(Request request) {
        Store store = request.store();
        JsonObject shop = shop(store, request.requireUser());
        String status = request.param("status", "");
        JsonObject product = Store.find(platform(store, shop), "id", request.param("id"));
        if (product == null || !(status.equals("0") || status.equals("1"))) {
            return Reply.fail("参数错误");
        }
        JsonArray hidden = shop.getAsJsonArray("hidden");
        hidden.remove(new JsonPrimitive(str(product, "id")));
        if (status.equals("0")) {
            hidden.add(str(product, "id"));
        }
        return Reply.ok();
    }

    /**
     * 价格管理: the platform products of the session's shop with a markup ("isMarkup" "1"),
     * without ("2") or all ("0"), whose name holds "keyword"; page "page" of "num". Items add
     * addedPrice (the platform price the markup goes on) and shop_markup_price ("0" for none).
     */
    static Reply markups(Request request) {
        Store store = request.store();
        JsonObject shop = shop(store, request.requireUser());
        String which = request.param("isMarkup", "0");
        String keyword = request.param("keyword");
        JsonObject markups = shop.getAsJsonObject("markups");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject p : platform(store, shop)) {
            boolean marked = markups.has(str(p, "id"));
            if ((which.equals("0") || which.equals(marked ? "1" : "2")) && (keyword == null || str(p, "name").contains(keyword))) {
                hits.add(p);
            }
        }
        int page = request.number("page", 1);
        JsonArray list = new JsonArray();
        for (JsonObject p : page(hits, page, request.number("num", 20))) {
            JsonObject item = platformItem(p);
            item.addProperty("addedPrice", str(p, "price"));
            item.addProperty("shop_markup_price", markups.has(str(p, "id")) ? str(markups, str(p, "id")) : "0");
            list.add(item);
        }
        return listReply(list, hits.size(), page);
    }

    /** Sets the session shop's markup on platform product "id" to "price" (yuan, at most 2 decimals); "" or 0 removes it. */
    static Reply setMarkup(Request request) {
        Store store = request.store();
        JsonObject shop = shop(store, request.requireUser());
        JsonObject product = Store.find(platform(store, shop), "id", request.param("id"));
        String price = request.param("price", "0");
        if (product == null || !price.matches("\\d+(\\.\\d{0,2})?")) {
            return Reply.fail("加价格式不正确");
        }
        BigDecimal markup = new BigDecimal(price).setScale(2);
        shop.getAsJsonObject("markups").remove(str(product, "id"));
        if (markup.signum() > 0) {
            shop.getAsJsonObject("markups").addProperty(str(product, "id"), markup.toPlainString());
        }
        return Reply.ok();
    }

    /** 价格管理说明 (also the platform products' 说明): plain text. */
    static Reply markupContent(Request request) {
        return Reply.ok("平台产品由本市云仓发货，网店可在“平台商品”中选择在本店展示或隐藏的产品。\n"
                + "在“价格管理”中可为每个产品设置加价，顾客在本店看到的价格为平台价加上加价；加价为0表示按平台价销售。");
    }

    /**
     * 顾客订单 of the session's shop, newest first: {list, subTotal}. Orders are grouped by day:
     * an order's "ordertime" is its day, and subTotal has one {orderTime, total_fee} per day.
     */
    static Reply orders(Request request) {
        Store store = request.store();
        JsonObject shop = shop(store, request.requireUser());
        List<JsonObject> orders = new ArrayList<>();
        for (JsonObject order : store.consumerOrders) {
            if (str(order, "shop").equals(str(shop, "memberId"))) {
                orders.add(order);
            }
        }
        orders.sort(Comparator.comparing((JsonObject order) -> str(order, "ordertime")).reversed());
        JsonArray list = new JsonArray();
        Map<String, BigDecimal> days = new LinkedHashMap<>();
        for (JsonObject order : orders) {
            JsonObject item = fees(store, shop, order);
            String day = str(order, "ordertime").substring(0, 10);
            item.addProperty("id", str(order, "id"));
            item.addProperty("ordertime", day);
            copy(item, order, "takeProductWay", "consignee", "consigneeAdds", "consigneeTel", "takeFlowerShop", "placeOrder", "placeSex", "placeTel");
            list.add(item);
            days.merge(day, new BigDecimal(str(item, "total_fee")), BigDecimal::add);
        }
        JsonArray subTotal = new JsonArray();
        for (Map.Entry<String, BigDecimal> day : days.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("orderTime", day.getKey());
            item.addProperty("total_fee", day.getValue().toPlainString());
            subTotal.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        result.add("subTotal", subTotal);
        return Reply.ok(result);
    }

    /**
     * An order's money: myTotal_fee (the shop's own products), cloudTotal_fee (platform
     * products), deductTotal_fee (the shop's share of those) and total_fee (goods and freight).
     */
    private static JsonObject fees(Store store, JsonObject shop, JsonObject order) {
        BigDecimal own = BigDecimal.ZERO;
        BigDecimal cloud = BigDecimal.ZERO;
        for (JsonObject line : objects(order.getAsJsonArray("lines"))) {
            BigDecimal amount = new BigDecimal(str(line, "price")).multiply(new BigDecimal(str(line, "qty")));
            if (Store.find(own(shop), "id", str(line, "product_id")) != null) {
                own = own.add(amount);
            } else {
                cloud = cloud.add(amount);
            }
        }
        JsonObject fees = new JsonObject();
        fees.addProperty("total_fee", own.add(cloud).add(new BigDecimal(str(order, "freight"))).setScale(2).toPlainString());
        fees.addProperty("myTotal_fee", own.setScale(2).toPlainString());
        fees.addProperty("cloudTotal_fee", cloud.setScale(2).toPlainString());
        fees.addProperty("deductTotal_fee", cloud.multiply(PROFIT_SHARE).setScale(2, RoundingMode.HALF_UP).toPlainString());
        return fees;
    }

    /** The shop's own products. */
    private static List<JsonObject> own(JsonObject shop) {
        return objects(shop.getAsJsonArray("products"));
    }

    /**
     * Consumer order "id" of the session's shop, now marked read: its header, ordertime2 and the
     * lines of own products (myProduct, ppAttr [{name, v}]) and platform products (cloudProduct).
     */
    static Reply order(Request request) {
        Store store = request.store();
        JsonObject shop = shop(store, request.requireUser());
        JsonObject order = Store.find(store.consumerOrders, "id", request.param("id"));
        if (order == null || !str(order, "shop").equals(str(shop, "memberId"))) {
            return Reply.fail("订单不存在");
        }
        order.addProperty("read", "1");
        JsonObject result = fees(store, shop, order);
        result.addProperty("ordertime2", str(order, "ordertime"));
        copy(result, order, "order_no", "placeSex", "placeOrder", "placeTel", "takeProductWay", "consignee", "consigneeTel",
                "consigneeAdds", "takeFlowerShop", "freight");
        JsonArray myProduct = new JsonArray();
        JsonArray cloudProduct = new JsonArray();
        for (JsonObject line : objects(order.getAsJsonArray("lines"))) {
            JsonObject own = Store.find(own(shop), "id", str(line, "product_id"));
            JsonObject product = own != null ? own : store.product(str(line, "product_id"));
            JsonObject item = new JsonObject();
            item.addProperty("product_id", str(line, "product_id"));
            item.addProperty("product_name", str(product, "name"));
            item.addProperty("qty", str(line, "qty"));
            item.addProperty("price", str(line, "price"));
            item.addProperty("product_unit", str(product, "unit"));
            if (own != null) {
                item.addProperty("pics", firstPicture(own));
                item.add("ppAttr", attributes(own, "v"));
                myProduct.add(item);
            } else {
                item.addProperty("pics", product == null ? "" : ProductApi.firstPicture(product));
                item.add("ppAttr", product == null ? new JsonArray() : product.getAsJsonArray("ppAttr"));
                cloudProduct.add(item);
            }
        }
        result.add("myProduct", myProduct);
        result.add("cloudProduct", cloudProduct);
        return Reply.ok(result);
    }

    /** An own product's attributes {name, value1} as [{name, KEY: value1}]. */
    private static JsonArray attributes(JsonObject product, String key) {
        JsonArray list = new JsonArray();
        for (JsonObject a : objects(product.getAsJsonArray("ppAttr"))) {
            JsonObject attribute = copy(new JsonObject(), a, "name");
            attribute.addProperty(key, str(a, "value1"));
            list.add(attribute);
        }
        return list;
    }

    /** The level-1 class above a level-2 class, or null. */
    private static JsonObject parentClass(Store store, String classId) {
        for (JsonObject level1 : store.classes) {
            if (Store.find(objects(level1.getAsJsonArray("children")), "id", classId) != null) {
                return level1;
            }
        }
        return null;
    }

    /** First picture of an own product as an absolute URL, "" without one. */
    private static String firstPicture(JsonObject product) {
        JsonArray img = product.getAsJsonArray("img");
        return img.size() == 0 ? "" : url(img.get(0).getAsString());
    }

    /** A kept relative path as the URL it is served under; "" and absolute URLs stay as they are. */
    static String url(String path) {
        return path.startsWith("/") ? BackendServer.ROOT + path : path;
    }

    private static JsonArray urls(JsonArray paths) {
        JsonArray list = new JsonArray();
        for (JsonElement path : paths) {
            list.add(url(path.getAsString()));
        }
        return list;
    }

    /** The array under the key, empty when it is missing or not an array. */
    private static JsonArray array(JsonObject record, String key) {
        JsonElement e = record.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** A JSON parameter; a missing or malformed one stops with a failure. */
    private static JsonElement json(String text) {
        try {
            JsonElement e = text == null ? null : new JsonParser().parse(text);
            if (e != null && !e.isJsonNull()) {
                return e;
            }
        } catch (RuntimeException ignored) {
            // answered below
        }
        throw new Reply.Stop(Reply.fail("参数错误"));
    }
}
