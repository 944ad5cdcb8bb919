/*
 * Builds and shows a dialog with no title, a progress bar and an optional message, all in one
 * call. The private constructor makes show the only way to get one, and the returned instance is
 * the kind App_Sip_On keeps as its progress dialog.
 */
package com.caldevan.ks.Utililties;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The progress dialog shown while the app logs in, registers or exits.
 */
public class SipUtility extends Dialog {

    private SipUtility(Context context) {
        super(context);
    }

    public static SipUtility show(Context context, CharSequence message, boolean indeterminate,
                                  boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        SipUtility dialog = new SipUtility(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        // The padding is in raw pixels, not dp.
        layout.setPadding(32, 32, 32, 32);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(indeterminate);
        layout.addView(progressBar);
        // A null or empty message shows the progress bar alone.
        if (message != null && message.length() > 0) {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            layout.addView(messageView);
        }
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // The dialog is already showing when it is returned, and the caller must dismiss it.
        dialog.show();
        return dialog;
    }
}
