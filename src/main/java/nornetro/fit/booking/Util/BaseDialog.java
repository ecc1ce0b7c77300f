/*
 * Builds an AlertDialog through chained setters that all write into one AlertDialog.Builder, then
 * show creates and displays it. The button listeners are attached to the shown dialog's buttons
 * only after that. Each listener receives this BaseDialog and calls dismiss when the dialog should
 * close.
 */
package nornetro.fit.booking.Util;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Chained dialog with a title, a content view and up to two buttons. The buttons do not close
 * the dialog by themselves: the listener gets the dialog and dismisses it.
 */
public class BaseDialog {
    public interface OnAddContentViewClickListener {
        void onClick(View v, BaseDialog dialog);
    }

    private final AlertDialog.Builder builder;
    /**
     * Stays null until show has run, which is why dismiss checks it first.
     */
    private AlertDialog dialog;
    private OnAddContentViewClickListener button1Listener, button2Listener;

    public BaseDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public BaseDialog setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public BaseDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public BaseDialog addContentView(View view) {
        builder.setView(view);
        return this;
    }

    public BaseDialog setButton(String text, OnAddContentViewClickListener listener) {
        // A null listener still makes the builder add the button. The real click handler is
        // attached in show.
        builder.setPositiveButton(text, null);
        button1Listener = listener;
        return this;
    }

    public BaseDialog addButton2(String text, OnAddContentViewClickListener listener) {
        builder.setNegativeButton(text, null);
        button2Listener = listener;
        return this;
    }

    public void show() {
        dialog = builder.create();
        dialog.show();
        // getButton returns the buttons only once the dialog is shown, so binding has to come
        // after dialog.show().
        bind(AlertDialog.BUTTON_POSITIVE, button1Listener);
        bind(AlertDialog.BUTTON_NEGATIVE, button2Listener);
    }

    private void bind(int which, OnAddContentViewClickListener listener) {
        if (listener != null) {
            // Setting the listener on the Button itself replaces the dialog's own click handling,
            // which would otherwise close the dialog after the click.
            dialog.getButton(which).setOnClickListener(v -> listener.onClick(v, this));
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
