package com.lanrilia.gobang.tools;

import android.app.Activity;
import android.widget.Toast;

/**
 * One Toast is shared, so a new message replaces the one on screen instead of queuing behind it.
 */
public class ToastUtil {
    private static Toast toast;

    public static void showToast(final Activity context, final String msg) {
        // A fragment that has left its activity passes null: there is nothing to show the toast on.
        if (context == null) return;
        // Only a thread named "main" touches the Toast directly. Every other thread posts to the
        // Activity's UI thread.
        if ("main".equals(Thread.currentThread().getName())) {
            if (toast == null) {
                // The Toast is built on the application context, so the static field keeps no
                // Activity alive.
                toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msg);
            }
            toast.show();
        } else {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (toast == null) {
                        toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(msg);
                    }
                    toast.show();
                }
            });
        }
    }
}
