/*
 * Click listener that dismisses the held dialog and then finishes the held activity. Exceptions
 * are swallowed, so if dismiss throws, finish is skipped.
 */
package app.directory;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class DismissAndFinishListener implements View.OnClickListener {

    public final Dialog dialog;
    public final Activity activity;

    public DismissAndFinishListener(Dialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            dialog.dismiss();
            activity.finish();
        } catch (Exception e) {

        }
    }

}
