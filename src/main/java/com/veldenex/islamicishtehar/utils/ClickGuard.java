/*
 * guard reads each view's current click listener through reflection and replaces it with a
 * GuardedOnClickListener. That wrapper forwards only clicks coming at least a second after the
 * last click it forwarded. Each wrapper keeps its own time, so views are timed separately.
 */
package com.veldenex.islamicishtehar.utils;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Prevents multi-clicks: once a guarded view's click listener has run, further clicks on that view
 * within {@link #WATCH_PERIOD_MILLIS} are ignored.
 * Call {@link #guard(View...)} after the view's OnClickListener has been set: the listener the view
 * already has is wrapped.
 */
public class ClickGuard {

    private static final String TAG = "ClickGuard";
    private static final long WATCH_PERIOD_MILLIS = 1000L;

    private ClickGuard() {
    }

    public static void guard(View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view == null) {
                continue;
            }
            // A view with no listener, or whose listener can't be read, is logged and left
            // unguarded.
            View.OnClickListener listener = getOnClickListener(view);
            if (listener == null) {
                Log.w(TAG, "guard: the view has no OnClickListener to guard");
                continue;
            }
            // Skipping already wrapped listeners keeps a second guard call from nesting a wrapper
            // inside a wrapper.
            if (listener instanceof GuardedOnClickListener) {
                continue;
            }
            view.setOnClickListener(new GuardedOnClickListener(listener));
        }
    }

    // View keeps its listener in mListenerInfo.mOnClickListener; there is no public getter
    private static View.OnClickListener getOnClickListener(View view) {
        // hasOnClickListeners is public, so the reflection is skipped for views without a
        // listener.
        if (!view.hasOnClickListeners()) {
            return null;
        }
        try {
            Field listenerInfoField = View.class.getDeclaredField("mListenerInfo");
            listenerInfoField.setAccessible(true);
            Object listenerInfo = listenerInfoField.get(view);
            if (listenerInfo == null) {
                return null;
            }
            Field onClickListenerField = listenerInfo.getClass().getDeclaredField("mOnClickListener");
            onClickListenerField.setAccessible(true);
            return (View.OnClickListener) onClickListenerField.get(listenerInfo);
        } catch (Exception e) {
            Log.e(TAG, "getOnClickListener: " + e.getMessage());
            return null;
        }
    }

    private static class GuardedOnClickListener implements View.OnClickListener {
        private final View.OnClickListener wrapped;
        private long lastClickTime = -1;

        GuardedOnClickListener(View.OnClickListener wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public void onClick(View v) {
            long now = SystemClock.elapsedRealtime();
            // lastClickTime -1 lets the first click through. Only forwarded clicks reset the
            // clock: of clicks at 5000, 5800 and 6000 ms, the first and third are forwarded, since
            // 800 < 1000 but 1000 is not. elapsedRealtime is monotonic, so changing the wall clock
            // has no effect.
            if (lastClickTime >= 0 && now - lastClickTime < WATCH_PERIOD_MILLIS) {
                Log.d(TAG, "click ignored (within " + WATCH_PERIOD_MILLIS + " ms of the previous one)");
                return;
            }
            lastClickTime = now;
            wrapped.onClick(v);
        }
    }
}
