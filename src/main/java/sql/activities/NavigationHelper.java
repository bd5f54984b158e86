/*
 * Puts the given ImageButton, set to the launcher icon, into a dialog over the activity, and calls
 * the stored Callback when that dialog closes, whether through a tap on the button or any other
 * dismissal. isReady reports true only until show() first runs.
 */
package sql.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown once, before the first database opens from the file browser: the button, with the app
 * icon, in a dialog over the activity. A tap on it, or closing the dialog, closes it and calls
 * the callback once.
 */
public class NavigationHelper {

    public interface Callback {
        void onAction();
    }

    private final AppCompatActivity activity;
    private final ImageButton button;
    private Callback callback;
    private boolean shown = false;

    public NavigationHelper(AppCompatActivity activity, ImageButton button) {
        this.activity = activity;
        this.button = button;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean isReady() {
        return !shown;
    }

    public void show() {
        // shown is set before the dialog appears, so isReady turns false at once.
        shown = true;
        button.setImageResource(R.mipmap.ic_launcher);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(button).create();
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The callback runs on dismiss, not on click, so closing by back or by a tap outside still
        // runs it. The callback field is read at that moment, so setCallback may come after
        // show().
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                if (callback != null) {
                    callback.onAction();
                }
            }
        });
        dialog.show();
    }
}
