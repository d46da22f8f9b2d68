package com.valrira.childrenarttest.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Builds the app's dialogs: either a custom view or a title, message and one button, with a width
 * given as a share of the screen width.
 */
public class MyDailogBuilder {

    /**
     * Called with the dialog when its button is pressed.
     */
    public interface ButtonCallback {
        void onClick(AlertDialog dialog);
    }

    private final Context context;
    private final AlertDialog.Builder builder;
    private AlertDialog dialog;
    private boolean transparentBackground;
    private float widthShare;
    private ButtonCallback positiveCallback;

    public MyDailogBuilder(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    /**
     * Shows the given view as the whole dialog; with transparentBackground the view draws its own
     * background and corners.
     */
    public MyDailogBuilder setCustomView(View view, boolean transparentBackground) {
        builder.setView(view);
        this.transparentBackground = transparentBackground;
        return this;
    }

    /**
     * The dialog's width as a share of the screen width, 0.86f for 86%.
     */
    public MyDailogBuilder setWidth(float widthShare) {
        this.widthShare = widthShare;
        return this;
    }

    public MyDailogBuilder setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public MyDailogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public MyDailogBuilder setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public MyDailogBuilder setPositiveButton(String text, ButtonCallback callback) {
        positiveCallback = callback;
        builder.setPositiveButton(text, null);
        return this;
    }

    public MyDailogBuilder create() {
        dialog = builder.create();
        return this;
    }

    /**
     * Shows the dialog made by create() and returns it.
     */
    public AlertDialog show() {
        dialog.show();
        if (positiveCallback != null) {
            // Set after show, so the dialog stays open unless the callback dismisses it.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    positiveCallback.onClick(dialog);
                }
            });
        }
        Window window = dialog.getWindow();
        if (window != null) {
            if (transparentBackground) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            if (widthShare > 0) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * widthShare);
                window.setAttributes(params);
            }
        }
        return dialog;
    }
}
