package app.directory;

import app.referrer.ReferrerClient;
import app.lanlelin.satoshi.MainActivity;

/**
 * Starts an install-referrer connection only when enabled by preference and within the retry
 * limits.
 */
public class ReferrerCheckTask implements Runnable {
    public final MainActivity activity;

    public ReferrerCheckTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final MainActivity activity = this.activity;
        boolean referrer_enabled = false;

        /* if the referrer is disabled then finished */
        try {

            String enablefetch = AppHelper.getPreference(activity, "invite_enabled");

            if (!AppHelper.isBlank(enablefetch)) {

                // Only the exact value "1" enables it; any read error leaves it disabled.
                if (enablefetch.equals("1")) {
                    referrer_enabled = true;
                }
            }
        } catch (Exception e) {
            referrer_enabled = false;
        }

        if (referrer_enabled) {
            try {
                AppHelper.getPreference(activity, "installreferrer");
                AppHelper.getPreference(activity, "myreferrer");
                String pingstxt = AppHelper.getPreference(activity, "referrerpings");
                String callstxt = AppHelper.getPreference(activity, "referrercalls");

                int pings = 0;
                if (!AppHelper.isBlank(pingstxt)) {
                    // A non-numeric stored count throws and skips the connection entirely.
                    pings = Integer.parseInt(pingstxt);
                }
                int calls = 0;
                if (!AppHelper.isBlank(callstxt)) {
                    calls = Integer.parseInt(callstxt);
                }

                /* contact the install referrer client only a limited number of times */
                if ((pings < 2) && (calls <= 2)) {
                    calls += 1;
                    String savecalls = String.valueOf(calls);

                    AppHelper.savePreference(activity, "referrercalls", savecalls);

                    ReferrerClient client = new ReferrerClient(activity);
                    // The client is kept on the activity so it stays reachable after this task
                    // ends.
                    activity.referrerClient = client;

                    client.startConnection(new ReferrerCallback(activity));
                }
            } catch (Exception e) {
                /* no further contact in case of errors */
            }
        }
    }
}
