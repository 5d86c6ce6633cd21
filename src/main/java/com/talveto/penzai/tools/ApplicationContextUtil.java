package com.talveto.penzai.tools;

import android.app.Application;
import android.content.Context;

import com.talveto.penzai.PenzaiApplication;

/**
 * Gives code without a Context of its own the application context.
 */
public class ApplicationContextUtil {
    private static Context mContext;

    /**
     * 在 Application.onCreate 中调用
     */
    public static void setActivityHandler(Application application) {
        mContext = application;
    }

    /**
     * The application set in onCreate; before that, the PenzaiApplication instance.
     */
    public static Context getApplicationContext() {
        return mContext != null ? mContext : PenzaiApplication.getInstance();
    }
}
