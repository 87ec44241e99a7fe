/*
 * Keeps one static overlay dialog and one main-thread handler. openDialog reuses the overlay while
 * it is showing and cancels its pending close, so a new message replaces the old one and gets its
 * own full duration; each show method then hides both panels and reveals the one it needs. A timed
 * message posts a delayed runnable that calls dismissDialog and then the listener. dismissDialog
 * removes all pending callbacks and drops the reference, so the next show builds a fresh overlay.
 */
package com.quamerix.lockapp.aos.module.helpers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamerix.lockapp.aos.aos.R;

/**
 * Full-screen white overlays (white_screen_dialog): a busy screen while a request runs, and
 * success, error or plain messages that close themselves after a while. One overlay at a time.
 */
public class FeedbackDialogs {

    public interface DialogCompleteListener {
        void onDialogComplete();
    }

    static Dialog dialog;
    /**
     * Bound to the main looper, so the delayed close runs on the UI thread whichever thread posted
     * it.
     */
    static final Handler handler = new Handler(Looper.getMainLooper());

    static Dialog openDialog(Context context) {
        if (dialog != null && dialog.isShowing()) {
            // Drops the earlier message's pending close together with its listener call, so that
            // listener never fires.
            handler.removeCallbacksAndMessages(null);
            return dialog;
        }
        dialog = new Dialog(context, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.white_screen_dialog);
        // -1 is MATCH_PARENT, filling the screen in both directions.
        dialog.getWindow().setLayout(-1, -1);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back cannot close it; only the timer or dismissDialog can.
        dialog.setCancelable(false);
        MerchantTheme.tintProgressBar((ProgressBar) dialog.findViewById(R.id.screen_progress_bar));
        return dialog;
    }

    /**
     * The busy screen: a spinner and nothing else, until dismissDialog or another message.
     */
    public static void showWhiteScreen(Context context) {
        Dialog whiteScreen = openDialog(context);
        // With both panels hidden only the spinner remains.
        whiteScreen.findViewById(R.id.success_dialog).setVisibility(View.GONE);
        whiteScreen.findViewById(R.id.error_dialog_x).setVisibility(View.GONE);
        whiteScreen.show();
    }

    public static void showSuccessDialog(Context context, String message, int durationMillis, DialogCompleteListener listener) {
        showTimedMessage(context, R.id.success_dialog, R.id.success_text, true, message, durationMillis, listener);
    }

    public static void showErrorDialog(Context context, String message, int durationMillis, DialogCompleteListener listener) {
        showTimedMessage(context, R.id.error_dialog_x, R.id.rental_error_text, true, message, durationMillis, listener);
    }

    /**
     * The message on the success panel, without its tick.
     */
    public static void showMessage(Context context, String message, int durationMillis, DialogCompleteListener listener) {
        showTimedMessage(context, R.id.success_dialog, R.id.success_text, false, message, durationMillis, listener);
    }

    /**
     * Shows the message on the given panel, which covers the spinner, for durationMillis; then
     * closes the overlay and tells the listener, if any.
     */
    static void showTimedMessage(Context context, int panelId, int textId, boolean withIcon, String message, int durationMillis, final DialogCompleteListener listener) {
        Dialog messageScreen = openDialog(context);
        messageScreen.findViewById(R.id.success_dialog).setVisibility(View.GONE);
        messageScreen.findViewById(R.id.error_dialog_x).setVisibility(View.GONE);
        messageScreen.findViewById(R.id.success_icon).setVisibility(withIcon ? View.VISIBLE : View.GONE);
        messageScreen.findViewById(panelId).setVisibility(View.VISIBLE);
        ((TextView) messageScreen.findViewById(textId)).setText(message);
        messageScreen.show();

        // E.g. durationMillis 2000 closes the overlay two seconds after show; another show or
        // dismissDialog before then cancels it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                if (listener != null) {
                    listener.onDialogComplete();
                }
            }
        }, durationMillis);
    }

    /**
     * Closes the overlay at once; a message closed this way doesn't call its listener.
     */
    public static void dismissDialog() {
        // Removes every pending close on the shared handler, so no listener fires after this.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
