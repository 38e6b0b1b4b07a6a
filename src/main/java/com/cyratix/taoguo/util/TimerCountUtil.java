/*
 * Shows a countdown on a TextView, refreshed about once a second by CountDownTimer, and notifies
 * an optional callback when it reaches zero. The caller sets the callback and calls start(); the
 * constructor already shows the full time.
 */
package com.cyratix.taoguo.util;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts down on a TextView as prefix + "mm:ss" (or "hh:mm:ss" from one hour up), once a second,
 * and calls the callback when the time is up.
 */
public class TimerCountUtil extends CountDownTimer {
    private final TextView textView;
    private final String prefix;
    private ITimerCallback callback;

    public interface ITimerCallback {
        void doStop();
    }

    public TimerCountUtil(long millisInFuture, TextView textView, String prefix) {
        super(millisInFuture, 1000);
        this.textView = textView;
        this.prefix = prefix == null ? "" : prefix;
        textView.setText(this.prefix + format(millisInFuture));
    }

    public void setCallback(ITimerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setText(prefix + format(millisUntilFinished));
    }

    @Override
    public void onFinish() {
        // onTick is not guaranteed to run at zero, so the final zero reading is written here,
        // before the callback runs.
        textView.setText(prefix + format(0));
        if (callback != null) {
            callback.doStop();
        }
    }

    static String format(long millis) {
        // Rounds up to whole seconds so the label never shows zero early: 59,001 ms gives 60 s,
        // "01:00"; 3,600,000 ms gives h = 1, "01:00:00".
        long total = (millis + 999) / 1000;
        long h = total / 3600, m = total % 3600 / 60, s = total % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
