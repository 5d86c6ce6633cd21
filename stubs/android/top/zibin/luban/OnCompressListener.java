// Stands in for Luban 1.1.x OnCompressListener.
package top.zibin.luban;

import java.io.File;

/**
 * Called on the main thread: onStart, then onSuccess with the file to use, or onError.
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
