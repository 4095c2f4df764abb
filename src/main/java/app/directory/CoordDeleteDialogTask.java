/*
 * Runnable that shows a titleless dialog from the coord_delete layout with the given message and a
 * single OK button; any exception while building it leaves no dialog shown.
 */
package app.directory;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.lanlelin.satoshi.MainActivity;
import app.lanlelin.satoshi.R;

public class CoordDeleteDialogTask implements Runnable {
    public final MainActivity activity;
    public final String message;

    public CoordDeleteDialogTask(MainActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        /* show custom popup */
        try {

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.coord_delete);

            android.view.Window window = dialog.getWindow();
            // A transparent window background leaves only the layout's own drawing visible.
            window.setBackgroundDrawableResource(android.R.color.transparent);

            TextView messageView = (TextView) dialog.findViewById(R.id.confirm);

            Button okbutton = (Button) dialog.findViewById(R.id.yes);

            Button cancelbutton = (Button) dialog.findViewById(R.id.cancel);

            // Cancel is hidden, leaving OK as the only button.
            cancelbutton.setVisibility(View.GONE);

            String sok = activity.getResources().getString(R.string.ok);

            messageView.setText(message);

            okbutton.setText(sok);

            // OK only dismisses the dialog; MainActivity is left as it is.
            okbutton.setOnClickListener(new DismissListener(activity, dialog));

            dialog.show();

        } catch (Exception e) {
        }
    }
}
