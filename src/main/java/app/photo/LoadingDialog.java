/*
 * Wraps one non-cancellable ProgressDialog for a Context: show creates it on first use and reuses
 * it on later calls, while dismiss hides it and drops the reference.
 */
package app.photo;

import android.app.ProgressDialog;
import android.content.Context;

public final class LoadingDialog {

    private final Context context;
    private ProgressDialog dialog;

    public LoadingDialog(final Context context) {
        this.context = context;
    }

    public final void show() {
        if (this.dialog == null) {
            this.dialog = new ProgressDialog(this.context);
            ProgressDialog dialog = this.dialog;
            if (dialog != null) {
                dialog.setMessage("Harap tunggu...");
            }

            dialog = this.dialog;
            if (dialog != null) {
                dialog.setCancelable(false);
            }
        }

        ProgressDialog dialog = this.dialog;
        if (dialog != null) {
            dialog.show();
        }

    }

    public final void dismiss() {
        ProgressDialog dialog = this.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }

        // Clearing the field makes a second dismiss harmless and makes the next show build a fresh
        // dialog.
        this.dialog = null;
    }
}
