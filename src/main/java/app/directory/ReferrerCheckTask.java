/*
 * Runnable that, when the invite_enabled preference is exactly "1", starts a connection to the
 * install referrer service, limited by stored counters. It reads referrerpings and referrercalls
 * and saves the incremented call count. It then keeps the new client on
 * MainActivity.referrerClient and passes an InstallReferrerListener to receive the outcome.
 */
package app.directory;

import com.android.installreferrer.api.InstallReferrerClient;
import app.lanlelin.satoshi.MainActivity;

public class ReferrerCheckTask implements Runnable {
    public final MainActivity activity;

    public ReferrerCheckTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean referrer_enabled = false;

        /* if the referrer is disabled then finished */
        try {

            String enablefetch = AppUtils.getPref(activity, "invite_enabled");

            if (!AppUtils.isEmpty(enablefetch)) {

                if (enablefetch.equals("1")) {
                    referrer_enabled = true;
                }
            }
        } catch (Exception e) {
            // A failure reading the preference leaves the check disabled.
            referrer_enabled = false;
        }

        if (referrer_enabled) {
            try {
                String pingstxt = AppUtils.getPref(activity, "referrerpings");
                String callstxt = AppUtils.getPref(activity, "referrercalls");

                int pings = 0;
                if (!AppUtils.isEmpty(pingstxt)) {
                    // Non-numeric counter text throws here, and the catch below skips the
                    // connection.
                    pings = Integer.parseInt(pingstxt);
                }
                int calls = 0;
                if (!AppUtils.isEmpty(callstxt)) {
                    calls = Integer.parseInt(callstxt);
                }

                /* contact the install referrer client only a limited number of times */
                if ((pings < 2) && (calls <= 2)) {
                    // With calls at most 2, stored counts 0, 1 and 2 become 1, 2 and 3, so there
                    // are at most three attempts; this task reads pings but never writes it.
                    calls += 1;
                    String savecalls = String.valueOf(calls);

                    AppUtils.setPref(activity, "referrercalls", savecalls);

                    InstallReferrerClient client = InstallReferrerClient.newBuilder(activity).build();
                    activity.referrerClient = client;

                    client.startConnection(new InstallReferrerListener(activity));
                }
            } catch (Exception e) {
                /* no further contact in case of errors */
            }
        }
    }
}
