/*
 * Every public method ends in alert, so error and info dialogs look the same. The int overloads
 * resolve a string resource first, and the dialog is shown at once on the given context.
 */
package cyriro.com.tr.vwsatis.framework.utilities;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import cyriro.com.tr.vwtasatis.R;

/**
 * Message dialogs with a single OK button. They cannot be cancelled, so the listener runs only
 * from that button.
 */
public class DialogUtilities {

    public interface CompletionListener {
        void onComplete();
    }

    /**
     * With no listener, pressing the button only dismisses the dialog.
     */
    public static void errorAlert(Context context, String message) {
        errorAlert(context, message, null);
    }

    public static void errorAlert(Context context, int stringId) {
        errorAlert(context, context.getString(stringId), null);
    }

    public static void errorAlert(Context context, String message, CompletionListener completionListener) {
        alert(context, message, completionListener);
    }

    public static void infoAlert(Context context, int stringId) {
        alert(context, context.getString(stringId), null);
    }

    private static void alert(Context context, String message, final CompletionListener completionListener) {
        // The AlertDialogCustom style gives every dialog the same look; the button text is fixed
        // Turkish text rather than a string resource.
        new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Tamam", (dialog, which) -> {
                    // The listener may be null, as the overloads without one pass.
                    if (completionListener != null) {
                        completionListener.onComplete();
                    }
                })
                .show();
    }
}
