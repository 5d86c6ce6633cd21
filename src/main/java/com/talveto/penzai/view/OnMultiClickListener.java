package com.talveto.penzai.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores clicks coming less than a second after the last one it passed on,
 * so a quick double tap sends one request only.
 */
public abstract class OnMultiClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starts a full delay in the past, so the very first click always passes.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime is not affected by wall-clock changes. A click exactly 1000ms after the
        // last one passes.
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            // Only clicks that pass restart the delay; ignored clicks do not extend it.
            lastClickTime = now;
            onMultiClick(v);
        }
    }
}
