package com.talveto.penzai.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the database of the app's backend (not reachable here): the catalogue, content
 * and members seeded from seed.json beside this class, plus what runs add in memory (sessions,
 * statistics reports, uploaded files). Records are JSON objects with string values, keyed as in
 * seed.json. Handlers run one at a time while holding this object's lock.
 */
public final class Store {
    public final List<JsonObject> cities;
    /** Level-1 classes, each with its level-2 classes under "children". */
    public final List<JsonObject> classes;
    public final List<JsonObject> suppliers;
    public final List<JsonObject> products;
    /** Product ids shown as 新秀推荐 on the home page. */
    public final List<String> newArrivals = new ArrayList<>();
    public final List<JsonObject> notices;
    /** "0" shows the home notice banner. */
    public final String showMarketInfo;
    public final List<JsonObject> combinedPlants;
    public final List<JsonObject> shoppingGuides;
    /** Points per 1 元 of balance and the points rule, per area: {area, ratio, descript}. */
    public final List<JsonObject> pointRatios;
    /** The release the version check offers: name, size, filepath. */
    public final JsonObject version;
    public final List<JsonObject> users;
    /** Orders buyers placed with a shop, for its back-office. */
    public final List<JsonObject> consumerOrders;
    /** Shop back-office records by member: profile, delivery note, ads, own products, platform listing, markups. */
    public final List<JsonObject> shops;

    public final Map<String, JsonObject> sessions = new HashMap<>();
    /** Cart lines by member id, in the order they were added. */
    public final Map<String, List<JsonObject>> carts = new HashMap<>();
    /** Favourite product ids by member id, newest first. */
    public final Map<String, List<String>> favourites = new HashMap<>();
    /** Members' orders, newest last: {id, memberId, ordertime, status, total_fee, total_qty, logistics, children, comment}. */
    public final List<JsonObject> orders = new ArrayList<>();
    /** The product a member is buying at once (立即购买), by member id: {product_id, qty}. */
    public final Map<String, JsonObject> buyNow = new HashMap<>();
    /** Points history, newest last: {memberId, createDate, descript}. */
    public final List<JsonObject> pointLog = new ArrayList<>();
    /** The SMS gateway's stand-in: the last verification code sent, by mobile. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Every clientStatistics report, with all its parameters. */
    public final List<Map<String, String>> statistics = new ArrayList<>();
    /** Uploaded files by the relative path they are served under. */
    public final Map<String, Upload> files = new HashMap<>();

    private final SecureRandom random = new SecureRandom();
    private int uploadCount;

    private Store(JsonObject seed) {
        cities = list(seed, "cities");
        classes = list(seed, "classes");
        suppliers = list(seed, "suppliers");
        products = list(seed, "products");
        for (JsonElement id : seed.getAsJsonArray("newArrivals")) {
            newArrivals.add(id.getAsString());
        }
        notices = list(seed, "notices");
        showMarketInfo = seed.get("showMarketInfo").getAsString();
        combinedPlants = list(seed, "combinedPlants");
        shoppingGuides = list(seed, "shoppingGuides");
        pointRatios = list(seed, "pointRatios");
        version = seed.getAsJsonObject("version");
        users = list(seed, "users");
        consumerOrders = list(seed, "consumerOrders");
        shops = list(seed, "shops");
    }

    /** Loads seed.json from the classpath, next to this class. */
    static Store load() {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IllegalStateException("seed.json not on the classpath");
            }
            return new Store(new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<JsonObject> list(JsonObject seed, String key) {
        return objects(seed.getAsJsonArray(key));
    }

    /** The records of a JSON array, as a new list. */
    public static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** The string value of a key, "" when it is missing or null. */
    public static String str(JsonObject record, String key) {
        JsonElement e = record == null ? null : record.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The first record whose key holds the value, or null (also for a null value). */
    public static JsonObject find(List<JsonObject> records, String key, String value) {
        if (value != null) {
            for (JsonObject r : records) {
                if (value.equals(str(r, key))) {
                    return r;
                }
            }
        }
        return null;
    }

    /** Copies the keys' values (as strings, "" when missing) and returns the target. */
    public static JsonObject copy(JsonObject to, JsonObject from, String... keys) {
        for (String key : keys) {
            to.addProperty(key, str(from, key));
        }
        return to;
    }

    public JsonObject city(String id) {
        return find(cities, "id", id);
    }

    public JsonObject product(String id) {
        return find(products, "id", id);
    }

    public JsonObject supplier(String id) {
        return find(suppliers, "id", id);
    }

    public JsonObject userBySession(String sessionId) {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    public JsonObject userByMemberId(String memberId) {
        return find(users, "memberId", memberId);
    }

    /** Opens a session for the member; earlier sessions stay valid. */
    public String newSession(JsonObject user) {
        String id = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        sessions.put(id, user);
        return id;
    }

    /**
     * Keeps an uploaded file under "/uploadImage/FOLDER/NAME" and returns that relative path; the
     * server answers it from then on (APIRoot + path).
     */
    public String saveUpload(String folder, Upload upload) {
        String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++uploadCount) + upload.extension();
        String path = "/uploadImage/" + folder + "/" + name;
        files.put(path, upload);
        return path;
    }

    /** Current time as "yyyy-MM-dd HH:mm:ss", the form the app cuts dates from. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
