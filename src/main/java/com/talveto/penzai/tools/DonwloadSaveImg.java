/*
 * Downloads one picture from a URL on a background thread, writes it under a timestamped name into
 * the shared Pictures directory, and reports the saved path or a failure by toast on the main
 * thread. donwloadImg starts the thread and calls save, which returns the written File or null.
 * The main-thread Runnable only looks at that result, so every failure path in save has to end in
 * null.
 */
package com.talveto.penzai.tools;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves a picture from the web into the public Pictures folder and tells the user where it went.
 */
public class DonwloadSaveImg {
    private static final String TAG = "DonwloadSaveImg";

    /**
     * Downloads on a worker thread; the toast is shown on the main thread. A null url fails.
     */
    public static void donwloadImg(final Context context, final String url) {
        // A new thread per call keeps the network and file I/O off the main thread.
        new Thread() {
            @Override
            public void run() {
                final File file = url == null ? null : save(url);
                // Toasts are shown through the main looper, so the result is posted there rather
                // than shown from the worker.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (file != null) {
                            ToastUtil.show(context, "图片已保存至" + file.getAbsolutePath());
                        } else {
                            ToastUtil.show(context, "图片保存失败");
                        }
                    }
                });
            }
        }.start();
    }

    private static File save(String url) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = null;
        HttpURLConnection connection = null;
        try {
            URL imageUrl = new URL(url);
            // 文件名：时间 + 原文件名，没有扩展名时按 jpg 保存
            String name = imageUrl.getPath().substring(imageUrl.getPath().lastIndexOf('/') + 1);
            // With a time of 123, .../a/pic.png becomes 123_pic.png and .../photo becomes
            // 123_photo.jpg. A path ending in '/' leaves the name empty, which gives 123_.jpg.
            file = new File(dir, System.currentTimeMillis() + "_" + (name.contains(".") ? name : name + ".jpg"));
            connection = (HttpURLConnection) imageUrl.openConnection();
            // A non-200 reply, or a Pictures folder that can't be created, returns null before any
            // file is opened, so nothing needs deleting.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK || (!dir.exists() && !dir.mkdirs())) {
                return null;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                // Closing in finally releases the streams even when a read or write throws. That
                // exception then reaches the catch below.
                out.close();
                in.close();
            }
            return file;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "save failed: " + url, e);
            // A partly written file is deleted, so a failed download doesn't leave a truncated
            // picture.
            if (file != null) {
                file.delete();
            }
            return null;
        } finally {
            // The connection is released on every path, including the early null return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
