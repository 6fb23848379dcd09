/*
 * Builds a two-button alert dialog and sends its OK and Cancel taps to one listener. The labels
 * default to the system OK and Cancel and can be changed until show() runs, which attaches them
 * and displays the dialog.
 */
package com.jalrevex.math.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MessageBox {

    public enum ButtonStyle {
        CANCEL_OK
    }

    public interface OnButtonClickListener {
        void positiveClicked();

        void negativeClicked();
    }

    private final AlertDialog.Builder mBuilder;
    private final OnButtonClickListener mListener;
    /**
     * Label resource ids, read only when show() runs.
     */
    private int mPositive = android.R.string.ok;
    private int mNegative = android.R.string.cancel;

    public MessageBox(Context context, ButtonStyle style, String title, String message,
            OnButtonClickListener listener) {
        mBuilder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        mListener = listener;
    }

    public void setPositive(int resId) {
        mPositive = resId;
    }

    public void setNegative(int resId) {
        mNegative = resId;
    }

    public void show() {
        // The buttons are set on the shared builder at each show, so calling show again gives a
        // fresh dialog with the current labels.
        mBuilder.setPositiveButton(mPositive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mListener.positiveClicked();
            }
        }).setNegativeButton(mNegative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mListener.negativeClicked();
            }
        }).show();
    }
}
