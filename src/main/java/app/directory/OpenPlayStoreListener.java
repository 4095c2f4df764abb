/*
 * Click listener that closes its dialog and opens a fixed store listing link with an ACTION_VIEW
 * intent started from the context activity.
 */
package app.directory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.lanlelin.satoshi.MainActivity;

public class OpenPlayStoreListener implements View.OnClickListener {
    public final Dialog dialog;
    public final Activity activity;

    /**
     * The first parameter is ignored; intents start from context.
     */
    public OpenPlayStoreListener(MainActivity activity, Dialog dialog, Activity context) {
        super();
        this.dialog = dialog;
        this.activity = context;
    }

    @Override
    public void onClick(View view) {
        try {

            // The dialog is closed first; if no app can open the link, startActivity throws and
            // the catch leaves nothing open.
            dialog.dismiss();

            Uri marketUri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.wallet");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            activity.startActivity(marketIntent);
        } catch (Exception e) {
        }
    }
}
