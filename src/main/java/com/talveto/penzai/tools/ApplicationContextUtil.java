package com.talveto.penzai.tools;

import android.app.Application;
import android.content.Context;

/**
 * Gives code without a Context of its own the application context.
 */
public class ApplicationContextUtil {
    /**
     * Null until setActivityHandler runs, so callers reached before Application.onCreate get null.
     */
    private static Context mContext;

    /**
     * 在 Application.onCreate 中调用
     */
    public static void setActivityHandler(Application application) {
        mContext = application;
    }

    /**
     * The application set in onCreate.
     */
    public static Context getApplicationContext() {
        return mContext;
    }
}
