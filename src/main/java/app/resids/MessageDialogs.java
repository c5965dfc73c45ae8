package app.resids;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.utils.AppHelper;

import com.ralrelio.rainsounds.R;

/**
 * Builds a dialog that shows one message and an OK button, in the app's dialog theme. It is
 * returned unshown; the caller calls show().
 */
public abstract class MessageDialogs {
    public static AlertDialog createMessageDialog(Context context, int messageRes) {
        return createMessageDialog(context, context.getString(messageRes));
    }

    public static AlertDialog createMessageDialog(Context context, CharSequence message) {
        // The OK button only closes the dialog.
        return AppHelper.createDialogBuilder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok_text, null)
                .create();
    }
}
