// Stands in for Luban 1.1.x: shrinks one picture to a JPEG on a worker thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * {@code Luban.with(context).load(path).setTargetDir(dir).setCompressListener(l).launch()}.
 * A picture under 100 KB is handed back as it is. A bigger one is decoded at 1/2, 1/4, ... of its
 * size until its long side is at most 1280 px, and written as a JPEG of quality 60 to the target
 * folder as &lt;millis&gt;&lt;random&gt;.jpg.
 */
public class Luban {

    private static final long IGNORE_SIZE = 100 * 1024;
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    public static Builder with(Context context) {
        return new Builder(context.getCacheDir().getPath());
    }

    public static class Builder {

        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private String path;
        private String targetDir;
        private OnCompressListener listener;

        Builder(String targetDir) {
            this.targetDir = targetDir;
        }

        public Builder load(String path) {
            // Each call replaces the path, so only the last picture given is compressed; the
            // library's load keeps a list and compresses each picture in it.
            this.path = path;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // With no listener set, this throws on the main thread; the library skips its
                    // callbacks when no listener is set.
                    listener.onStart();
                }
            });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final File file = compress();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(file);
                            }
                        });
                    } catch (final Throwable e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(e);
                            }
                        });
                    }
                }
            }).start();
        }

        private File compress() throws IOException {
            File source = new File(path);
            if (!source.isFile()) {
                throw new FileNotFoundException(path);
            }
            if (source.length() < IGNORE_SIZE) {
                return source;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int longSide = Math.max(options.outWidth, options.outHeight);
            options.inSampleSize = 1;
            while (longSide / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                throw new IOException("cannot decode " + path);
            }
            File out = new File(targetDir, System.currentTimeMillis() + "" + new Random().nextInt(1000) + ".jpg");
            FileOutputStream stream = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
            } finally {
                stream.close();
                bitmap.recycle();
            }
            return out;
        }
    }
}
