/*
 * Builds a non-cancelable agree/cancel AlertDialog through chained setters, with a force-update
 * mode that leaves out the cancel button. Each setter writes both a field and the shared builder,
 * so a button is fixed when its setter runs. setIsForceUpdate must therefore be called before
 * setNegativeListener to take effect. show locks the activity to portrait before displaying the
 * dialog.
 */
package com.example.msi.platformforup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface.OnClickListener;
import android.content.pm.ActivityInfo;

public class UpdateEulaDialog {
    private Activity mContext;
    private AlertDialog.Builder builder;
    private boolean isForceUpdate = false;
    private String title;
    private String message;
    private String acceptText;
    private String cancleText;
    private OnClickListener positiveListener = null;
    private OnClickListener negativeListener = null;

    public UpdateEulaDialog(Activity context) {
        this.mContext = context;
        // reset replaces the builder, so anything set on it before a later reset is lost.
        reset();
        acceptText = this.mContext.getString(R.string.apply_update);
        cancleText = this.mContext.getString(R.string.cancel);
    }

    public UpdateEulaDialog reset() {
        builder = new AlertDialog.Builder(mContext);
        return this;
    }

    public UpdateEulaDialog setIsForceUpdate(boolean isForceUpdate) {
        this.isForceUpdate = isForceUpdate;
        return this;
    }

    public UpdateEulaDialog setTitle(String title) {
        this.title = title; builder.setTitle(title); return this;
    }

    public UpdateEulaDialog setMessage(String message) {
        this.message = message; builder.setMessage(message); return this;
    }

    public UpdateEulaDialog setPositiveListener(OnClickListener positiveListener) {
        return setPositiveListener(this.acceptText, positiveListener);
    }

    public UpdateEulaDialog setPositiveListener(String acceptText, OnClickListener positiveListener) {
        this.acceptText = acceptText; this.positiveListener = positiveListener;
        // The wrapper reads this.positiveListener at click time, then closes the dialog with
        // dismiss.
        builder.setPositiveButton(this.acceptText, (dialogInterface, i) -> {
            this.positiveListener.onClick(dialogInterface, i); dialogInterface.dismiss();
        }); return this;
    }

    public UpdateEulaDialog setNegativeListener(OnClickListener negativeListener) {
        return setNegativeListener(this.cancleText, negativeListener);
    }

    // 强制更新时不显示取消按钮
    public UpdateEulaDialog setNegativeListener(String cancleText, OnClickListener negativeListener) {
        this.cancleText = cancleText; this.negativeListener = negativeListener;
        // In force mode the text and the listener are still stored, but no negative button is
        // added to the builder.
        if (isForceUpdate) { return this; }
        builder.setNegativeButton(this.cancleText, (dialogInterface, i) -> {
            // The cancel button closes the dialog with cancel(), which also notifies any
            // OnCancelListener, while the accept button uses dismiss().
            this.negativeListener.onClick(dialogInterface, i); dialogInterface.cancel();
        }); return this;
    }

    public void show() {
        mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // setCancelable(false) stops the back key and outside taps from closing the dialog, so
        // only the buttons close it.
        builder.setCancelable(false).create().show();
    }
}
