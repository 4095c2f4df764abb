/*
 * Click handler for the login dialog's OK button. It dismisses the dialog, moves focus to the
 * first code field of LoginActivity and then brings up the soft keyboard, so the user can type the
 * emailed code at once. LoginEmailDialogRunnable passes the same activity as both activity and
 * context.
 */
package app.directory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.lanlelin.satoshi.LoginActivity;

public class DismissShowKeyboardListener implements View.OnClickListener {

    public final Activity context;
    public final Dialog d;
    public final LoginActivity activity;

    @Override
    public void onClick(View v) {
        try {
            d.dismiss();
            activity.focusCodeField(activity.codeFields[0]);

            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard's state; with SHOW_FORCED it opens the keyboard
            // when it is hidden.
            manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception e) {}
    }

    public DismissShowKeyboardListener(LoginActivity activity, Dialog d, Activity context) {
        this.activity = activity;
        this.d = d;
        this.context = context;
    }
}
