package com.talveto.penzai.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the member part of the app's backend (not reachable here): the city hotline,
 * the version check and the download of the offered release.
 */
final class AccountApi {
    private AccountApi() {
    }

    static void register(BackendServer server) {
        server.route("/appcg/regist/getCityTel/", AccountApi::cityTel);
        server.route("/appcg/version/index/", AccountApi::version);
        server.route(Store.str(server.store().version, "filepath"), AccountApi::download);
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
