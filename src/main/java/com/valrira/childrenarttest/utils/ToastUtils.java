/*
 * Shows a toast with the given text and duration, such as Toast.LENGTH_SHORT or LENGTH_LONG.
 */
package com.valrira.childrenarttest.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {

    private ToastUtils() {
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
