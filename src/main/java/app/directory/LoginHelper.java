/*
 * Handles the login server's reply and reports login failures. handleLoginResponse parses the
 * reply, stores the session and any extras in preferences, and returns whether login succeeded. On
 * failure it calls showLoginError, which posts an AlertDialogRunnable to the main looper; that
 * runnable calls showLoginAlert to build the dialog.
 */
package app.directory;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.lanlelin.satoshi.R;

import org.json.JSONArray;

public final class LoginHelper {

    /**
     * Expects a JSON array. ["0", msg] shows msg, or the generic login error when msg is empty,
     * and returns false. Any other first element means success, with the second element stored as
     * sessionid. An array of exactly four elements also carries a lightning address name, stored
     * with a fixed domain suffix, and a value stored under itrack. Fewer than two elements shows
     * the generic error, and unparsable input returns false with no alert.
     */
    public static boolean handleLoginResponse(Activity activity, String result) {
        try {
            JSONArray json = new JSONArray(result);
            if (json.length() >= 2) {
                String ok = json.getString(0);
                String sessionId = json.getString(1);
                if ("0".equals(ok)) {
                    showLoginError(activity, sessionId);
                    return false;
                } else {
                    if (json.length() == 4) {
                        String lnAddress = json.getString(2);
                        if (!AppUtils.isEmpty(lnAddress)) {
                            AppUtils.setPref(activity, "mylnaddress", lnAddress + "@wallet.example");
                        }
                        String track = json.getString(3);
                        if (!AppUtils.isEmpty(track)) {
                            AppUtils.setPref(activity, "itrack", track);
                        }
                    }
                    try {
                        AppUtils.setPref(activity, "sessionid", sessionId);
                    } catch (Exception e) {}
                    return true;
                }
            } else {
                showLoginError(activity, "");
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static void showLoginError(Activity activity, String error) {
        try {
            // An empty error selects the loginerror string. Posting to the main looper lets this
            // be called from a background thread.
            String message = error.isEmpty() ? activity.getResources().getString(R.string.loginerror) : error;
            Runnable showAlert = new AlertDialogRunnable(activity, message);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(showAlert);
        } catch (Exception e) {}
    }

    public static void showLoginAlert(Activity activity, String message) {
        try {
            final Dialog d = new Dialog(activity);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(R.layout.loginalertbox);
            d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView text = d.findViewById(R.id.alerttext);
            text.setText(message);
            Button ok = d.findViewById(R.id.alertok);
            String okText = AppUtils.toUpperSafe(activity.getResources().getString(R.string.ok));
            ok.setText(okText);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try { d.dismiss(); } catch (Exception e) {}
                }
            });
            d.show();
        } catch (Exception e) {}
    }
}
