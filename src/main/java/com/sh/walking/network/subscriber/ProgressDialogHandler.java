/*
 * Drives one progress dialog through Handler messages, so any thread can show or hide it by
 * sending SHOW_PROGRESS_DIALOG or DISMISS_PROGRESS_DIALOG. The dialog is built on the first show,
 * reused while it exists and dropped on dismiss, so show and dismiss can alternate freely.
 */
package com.sh.walking.network.subscriber;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows (message 1) and dismisses (message 2) the progress dialog of a request on the main thread.
 * Cancelling a cancelable dialog cancels the request through the ProgressCancelListener. Without
 * a context no dialog is shown.
 */
public class ProgressDialogHandler extends Handler {

    public static final int SHOW_PROGRESS_DIALOG = 1;
    public static final int DISMISS_PROGRESS_DIALOG = 2;

    private ProgressDialog progressDialog;
    private Context context;
    private boolean cancelable;
    private ProgressCancelListener mProgressCancelListener;

    public ProgressDialogHandler(Context context, ProgressCancelListener mProgressCancelListener, boolean cancelable) {
        // Bound to the main looper, so handleMessage and every dialog call run on the UI thread
        // whichever thread sent the message.
        super(Looper.getMainLooper());
        this.context = context;
        this.mProgressCancelListener = mProgressCancelListener;
        this.cancelable = cancelable;
    }

    public ProgressDialogHandler(ProgressCancelListener mProgressCancelListener, boolean cancelable) {
        this(null, mProgressCancelListener, cancelable);
    }

    private void showProgressDialog() {
        if (context == null) {
            return;
        }
        // Cancelability and the cancel listener are fixed when the dialog is built, from the
        // values the constructor stored.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(cancelable);
            if (cancelable) {
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        mProgressCancelListener.onCancelProgress();
                    }
                });
            }
        }
        // A repeated show message leaves a dialog that is already visible alone.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes the next show build a fresh dialog; a dismiss with no
            // dialog does nothing.
            progressDialog = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Other message codes are ignored.
        switch (msg.what) {
            case SHOW_PROGRESS_DIALOG:
                showProgressDialog();
                break;
            case DISMISS_PROGRESS_DIALOG:
                dismissProgressDialog();
                break;
        }
    }
}
