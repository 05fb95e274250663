package com.app.yadayada.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops taps coming sooner than the given interval after the last
 * accepted one.
 */
public abstract class OnDebouncedClickListener implements View.OnClickListener {

    private final long minimumIntervalMs;
    /**
     * -1 means no tap has been accepted yet, so the first tap always passes.
     */
    private long lastClickTime = -1;

    public OnDebouncedClickListener(long minimumIntervalMs) {
        this.minimumIntervalMs = minimumIntervalMs;
    }

    public abstract void onDebouncedClick(View view);

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime is unaffected by clock changes. With 500 ms, a tap 300 ms after the last
        // accepted one is dropped.
        if (lastClickTime != -1 && now - lastClickTime < minimumIntervalMs) {
            return;
        }
        lastClickTime = now;
        onDebouncedClick(view);
    }
}
