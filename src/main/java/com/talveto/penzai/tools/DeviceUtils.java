package com.talveto.penzai.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Facts about the app and the device that are reported to the server.
 */
public class DeviceUtils {

    /**
     * 应用版本名，如 "1.0.0"；取不到时为 ""
     */
    public static String getAppVersionName(Context context) {
        try {
            // Flags 0: only the basic package info is needed for the version name.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null when the manifest sets none; callers then get "", as they do
            // for a missing package.
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 系统 SDK 版本号
     */
    public static int getDeviceSDK() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 设备型号
     */
    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * 设备序列号; newer systems only give "unknown".
     */
    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        return Build.SERIAL;
    }
}
