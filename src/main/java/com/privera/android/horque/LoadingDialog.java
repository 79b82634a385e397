/*
 * Builds a full-screen dialog that cannot be cancelled, with a spinning progress bar centered in
 * it. showLoading creates, shows and returns the dialog, so the caller keeps it and must dismiss
 * it itself.
 */
package com.privera.android.horque;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.privera.google.free.valorcmd.R;

// loading dialog class
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.NewDialog);
    }

    // Make sure Horque calls this only from the main thread
    public static LoadingDialog showLoading(Context context) {
        LoadingDialog dialog = new LoadingDialog(context);

        // Not cancelable, so the back button or a tap outside cannot dismiss it; only the caller
        // can.
        dialog.setCancelable(false);

        // full-screen layout holding a centered progress spinner
        RelativeLayout layout = new RelativeLayout(context);

        dialog.show();

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setWindowAnimations(android.R.style.Animation);

        // The layout fills the whole window, so centering the spinner within it centers it on
        // screen.
        dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        ProgressBar progressBar = new ProgressBar(context);
        // setPadding takes raw pixels, so this is 10 px on each side whatever the screen density.
        progressBar.setPadding(10, 10, 10, 10);

        layout.addView(progressBar, layoutParams);

        return dialog;
    }
}
