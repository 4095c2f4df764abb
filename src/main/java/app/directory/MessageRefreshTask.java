/*
 * Asks the server, through MainActivity.sendRequest with request code 8, for data tied to the
 * stored session id and the user's currency code, with both values URL-encoded.
 */
package app.directory;

import android.net.Uri;

import app.lanlelin.satoshi.MainActivity;

public class MessageRefreshTask implements Runnable {

    public final MainActivity activity;

    public MessageRefreshTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            String cc = AppUtils.getCurrencyCode(activity);
            activity.sendRequest("https://service.example/app/?ac=8&sid=" + Uri.encode(AppUtils.getPref(activity, "sessionid")) + "&fia=" + Uri.encode(cc) + AppUtils.urlParams(activity), 8);
        } catch (Exception e) {

        }
    }
}
