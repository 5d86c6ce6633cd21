package com.talveto.penzai.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the member part of the app's backend (not reachable here): log in, registration
 * and password recovery with SMS codes, the city list, WeChat binding, the profile, the member's
 * summary and points, the city hotline, the version check and the download of the offered release;
 * and, on the outside-host server, the map geocoder the city chooser asks.
 * The SMS gateway is replaced by {@link Store#smsCodes}: a random code per mobile, read there
 * instead of from a phone.
 */
final class AccountApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountApi() {
    }

    static void register(BackendServer server) {
        server.route("/appcg/login/", AccountApi::login);
        server.route("/appcg/login/saveLastLogin/", AccountApi::saveLastLogin);
        server.route("/appcg/user/index/", AccountApi::memberIndex);
        server.route("/appcg/orderpoint/getPointInfo/", AccountApi::pointInfo);
        server.route("/appcg/regist/getCityTel/", AccountApi::cityTel);
        server.route("/appcg/version/index/", AccountApi::version);
        server.route(Store.str(server.store().version, "filepath"), AccountApi::download);
        server.route("/appcg/regist/step1/", request -> member(request) == null ? Reply.ok() : Reply.fail("手机已经注册过"));
        server.route("/appcg/login/findpwd1/", request -> member(request) != null ? Reply.ok() : Reply.fail("此号码还没有注册"));
        server.route("/appcg/regist/sendVerifyCode", request -> sendCode(request, false, true));
        server.route("/appcg/login/sendVerifyCode/", request -> sendCode(request, true, true));
        server.route("/appcg/login/sendThirdBindVerify/", request -> sendCode(request, true, false));
        server.route("/appcg/regist/step3/", request -> codeMatches(request) ? Reply.ok() : Reply.fail("验证码不正确"));
        server.route("/appcg/regist/step4/", AccountApi::registerMember);
        server.route("/appcg/regist/getCity/", AccountApi::cities);
        server.route("/appcg/login/findpwd3/", AccountApi::resetPassword);
        server.route("/appcg/user/savepwd/", AccountApi::changePassword);
        server.route("/appcg/login/checkThirdBindVerify/", AccountApi::checkBindCode);
        server.route("/appcg/login/bindWechat/", request -> bindWechat(member(request), request));
        server.route("/appcg/user/bangWx", request -> bindWechat(request.userBy("pid") == request.requireUser() ? request.user() : null, request));
        server.route("/appcg/user/info/", AccountApi::profile);
        server.route("/appcg/user/save/", AccountApi::saveProfile);
        server.route("//api.map.baidu.com/geocoder/v2/", AccountApi::geocoder);
    }

    /** The member whose mobile is in "mobile", or null. */
    private static JsonObject member(Request request) {
        return Store.find(request.store().users, "mobile", request.param("mobile"));
    }

    /**
     * Sends a new random six-digit code to "mobile" (kept in {@link Store#smsCodes}); registration
     * codes go to numbers not registered yet, recovery and binding codes to registered ones. After
     * the captcha its ticket and randstr are required.
     */
    static Reply sendCode(Request request, boolean registered, boolean captcha) {
        String mobile = request.param("mobile");
        if (mobile == null) {
            return Reply.fail("请输入手机号码");
        }
        if ((member(request) != null) != registered) {
            return Reply.fail(registered ? "此号码还没有注册" : "手机已经注册过");
        }
        if (captcha && (request.param("ticket") == null || request.param("randstr") == null)) {
            return Reply.fail("请先完成验证");
        }
        request.store().smsCodes.put(mobile, String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000)));
        return Reply.ok();
    }

    /** Whether "mverify" is the last code sent to "mobile". */
    private static boolean codeMatches(Request request) {
        String code = request.store().smsCodes.get(request.param("mobile", ""));
        return code != null && code.equals(request.param("mverify"));
    }

    /**
     * Registers a buyer (memberType "1") with the code's mobile, password, name, sex, city and
     * company; the code is used up.
     */
    static Reply registerMember(Request request) {
        if (!codeMatches(request)) {
            return Reply.fail("验证码不正确");
        }
        if (member(request) != null) {
            return Reply.fail("手机已经注册过");
        }
        String password = request.param("password");
        if (password == null || request.param("username") == null || request.store().city(request.param("city")) == null) {
            return Reply.fail("注册信息不完整");
        }
        Store store = request.store();
        store.smsCodes.remove(request.param("mobile"));
        int id = 0, memberId = 0;
        for (JsonObject u : store.users) {
            id = Math.max(id, Integer.parseInt(Store.str(u, "id")));
            memberId = Math.max(memberId, Integer.parseInt(Store.str(u, "memberId")));
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(id + 1));
        user.addProperty("memberId", String.valueOf(memberId + 1));
        user.addProperty("mobile", request.param("mobile"));
        user.addProperty("password", password);
        user.addProperty("username", request.param("username"));
        user.addProperty("sex", request.param("sex", "1"));
        user.addProperty("city", request.param("city"));
        user.addProperty("entname", request.param("entname", ""));
        user.addProperty("address", "");
        user.addProperty("tel", "");
        user.addProperty("memberType", "1");
        user.addProperty("OlQualification", "0");
        user.addProperty("status", "1");
        user.addProperty("point", "0");
        user.addProperty("balance", "0.00");
        user.addProperty("lastPwdDate", Store.now().substring(0, 10));
        user.addProperty("createDate", Store.now());
        user.addProperty("inquiryAgent", "0");
        user.addProperty("flowermember", "0");
        store.users.add(user);
        return Reply.ok();
    }

    /**
     * Every city as citys [{id, name}]; when "cityName" names one of them (the located city), gps
     * holds it as {id, cityName, name}.
     */
    static Reply cities(Request request) {
        JsonArray cities = new JsonArray();
        JsonArray gps = new JsonArray();
        for (JsonObject city : request.store().cities) {
            JsonObject item = new JsonObject();
            item.addProperty("id", Store.str(city, "id"));
            item.addProperty("name", Store.str(city, "name"));
            cities.add(item);
            if (Store.str(city, "name").equals(request.param("cityName"))) {
                item = item.deepCopy();
                item.addProperty("cityName", Store.str(city, "name"));
                gps.add(item);
            }
        }
        JsonObject result = new JsonObject();
        result.add("citys", cities);
        result.add("gps", gps);
        return Reply.ok(result);
    }

    private static Reply setPassword(JsonObject user, String password) {
        if (password == null) {
            return Reply.fail("请输入密码");
        }
        user.addProperty("password", password);
        user.addProperty("lastPwdDate", Store.now().substring(0, 10));
        return Reply.ok();
    }

    /** Recovery: the mobile, the code sent to it ("mverify") and the new password; the code is used up. */
    static Reply resetPassword(Request request) {
        JsonObject user = member(request);
        if (user == null) {
            return Reply.fail("此号码还没有注册");
        }
        if (!codeMatches(request)) {
            return Reply.fail("验证码不正确");
        }
        request.store().smsCodes.remove(Store.str(user, "mobile"));
        return setPassword(user, request.param("password"));
    }

    /** Change by a logged-in member ("id" = memberId); also keeps "pwdLevel". */
    static Reply changePassword(Request request) {
        JsonObject user = request.requireUser();
        if (!Store.str(user, "memberId").equals(request.param("id"))) {
            return Reply.fail(Reply.NO_SESSION);
        }
        user.addProperty("pwdLevel", request.param("pwdLevel", ""));
        return setPassword(user, request.param("password"));
    }

    /** Checks the binding code and answers the account: {mobile, company, realname}. */
    static Reply checkBindCode(Request request) {
        JsonObject user = member(request);
        if (user == null || !codeMatches(request)) {
            return Reply.fail("验证码不正确");
        }
        request.store().smsCodes.remove(Store.str(user, "mobile"));
        JsonObject result = new JsonObject();
        result.addProperty("mobile", Store.str(user, "mobile"));
        result.addProperty("company", Store.str(user, "entname"));
        result.addProperty("realname", Store.str(user, "username"));
        return Reply.ok(result);
    }

    /** Keeps the WeChat "openid" on the member (by mobile, or the logged-in one named by "pid"). */
    static Reply bindWechat(JsonObject user, Request request) {
        if (user == null) {
            return Reply.fail(request.param("mobile") == null ? Reply.NO_SESSION : "此号码还没有注册");
        }
        if (request.param("openid") == null) {
            return Reply.fail("微信授权失败");
        }
        user.addProperty("openid", request.param("openid"));
        return Reply.ok();
    }

    /** The profile form: {mobile, cityName, username, entname, city, sex, address}. */
    static Reply profile(Request request) {
        JsonObject user = request.requireUser();
        JsonObject result = Store.copy(new JsonObject(), user, "mobile", "username", "entname", "city", "sex", "address");
        result.addProperty("cityName", Store.str(request.store().city(Store.str(user, "city")), "name"));
        return Reply.ok(result);
    }

    /** Saves the profile fields that are sent (the delivery address screen sends the address alone). */
    static Reply saveProfile(Request request) {
        JsonObject user = request.requireUser();
        Map<String, String> params = request.paramMap();
        for (String key : new String[]{"username", "sex", "city", "entname", "address"}) {
            if (params.containsKey(key)) {
                user.addProperty(key, params.get(key));
            }
        }
        return Reply.ok();
    }

    /**
     * The map geocoder's reverse lookup ("location" = lat,lng), answered from the city nearest to
     * it, as JSONP renderReverse&&renderReverse({...}) with result.addressComponent.city "XX市";
     * the city is "" where no city lies within a degree or so (at sea, abroad).
     */
    static Reply geocoder(Request request) {
        String[] at = request.param("location", "0,0").split(",");
        double lat = Double.parseDouble(at[0]), lng = Double.parseDouble(at[1]);
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonObject city : request.store().cities) {
            if (city.has("lat")) {
                double d = Math.pow(city.get("lat").getAsDouble() - lat, 2) + Math.pow(city.get("lng").getAsDouble() - lng, 2);
                if (d < best && d < 2) {
                    best = d;
                    nearest = city;
                }
            }
        }
        // Only addressComponent.city is filled and status is always 0, unlike the map service,
        // which also gives province, district and formatted_address and a non-zero status on a bad
        // key.
        JsonObject component = new JsonObject();
        component.addProperty("city", nearest == null ? "" : Store.str(nearest, "name") + "市");
        JsonObject result = new JsonObject();
        result.add("addressComponent", component);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.add("result", result);
        String callback = request.param("callback", "renderReverse");
        return Reply.file("text/javascript; charset=utf-8",
                (callback + "&&" + callback + "(" + reply + ")").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Logs in with "mobile" and "pwd": a new session and the member as the app stores it (every
     * field but the password, with sessionId and cityName). An unknown mobile fails with 非法请求,
     * a wrong password with 帐号密码错误, the two texts the app tells apart.
     */
    static Reply login(Request request) {
        JsonObject user = member(request);
        if (user == null) {
            return Reply.fail("非法请求");
        }
        if (!Store.str(user, "password").equals(request.param("pwd"))) {
            return Reply.fail("帐号密码错误");
        }
        JsonObject result = user.deepCopy();
        result.remove("password");
        result.addProperty("sessionId", request.store().newSession(user));
        result.addProperty("cityName", Store.str(request.store().city(Store.str(user, "city")), "name"));
        return Reply.ok(result);
    }

    static Reply saveLastLogin(Request request) {
        request.requireUser().addProperty("lastLoginDate", Store.now());
        return Reply.ok();
    }

    /** The Mine tab's summary: the date of the last password change and the shop qualification. */
    static Reply memberIndex(Request request) {
        JsonObject user = request.requireUser();
        JsonObject result = new JsonObject();
        result.addProperty("lastPwdDate", Store.str(user, "lastPwdDate"));
        result.addProperty("OlQualification", Store.str(user, "OlQualification"));
        return Reply.ok(result);
    }

    /** The member's points and balance. */
    static Reply pointInfo(Request request) {
        JsonObject user = request.requireUser();
        JsonObject result = new JsonObject();
        result.addProperty("point", Store.str(user, "point"));
        result.addProperty("balance", Store.str(user, "balance"));
        return Reply.ok(result);
    }

    /** 服务热线 of a city ("city" = city id). */
    static Reply cityTel(Request request) {
        JsonObject city = request.store().city(request.param("city"));
        if (city == null) {
            return Reply.fail("城市不存在");
        }
        JsonObject result = new JsonObject();
        result.addProperty("hotTel", Store.str(city, "hotTel"));
        return Reply.ok(result);
    }

    /** The offered release as result.data {name, size, filepath}. */
    static Reply version(Request request) {
        JsonObject result = new JsonObject();
        result.add("data", request.store().version);
        return Reply.ok(result);
    }

    /** The offered release: an archive naming its version, standing in for the APK. */
    static Reply download(Request request) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(Store.str(request.store().version, "name").getBytes(StandardCharsets.UTF_8));
        }
        return Reply.file("application/vnd.android.package-archive", out.toByteArray());
    }
}
