/*
 * Shows a toast and cancels it after the given number of milliseconds. The cancel is posted to a
 * handler on the main looper.
 */
package com.teltalia.circle.ballgamecircle.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 按指定毫秒数显示的Toast
 */
public final class CustomToast {

    public static void showToast(Context context, int resId, int duration) {
        showToast(context, context.getString(resId), duration);
    }

    public static void showToast(Context context, String text, int duration) {
        // The toast is made with the long length. The cancel posted below ends it sooner when
        // duration is shorter than that.
        final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
        // Posting to the main looper runs the cancel on the main thread, whichever thread called
        // this.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, duration);
    }
}
