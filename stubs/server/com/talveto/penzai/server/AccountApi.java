package com.talveto.penzai.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the member part of the app's backend (not reachable here): log in, the member's
 * summary and points, the city hotline, the version check and the download of the offered release.
 */
final class AccountApi {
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
    }

    /**
     * Logs in with "mobile" and "pwd": a new session and the member as the app stores it (every
     * field but the password, with sessionId and cityName). An unknown mobile fails with 非法请求,
     * a wrong password with 帐号密码错误, the two texts the app tells apart.
     */
    static Reply login(Request request) {
        JsonObject user = Store.find(request.store().users, "mobile", request.param("mobile"));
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
