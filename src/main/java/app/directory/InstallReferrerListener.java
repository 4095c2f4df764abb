/*
 * Reads the install referrer after MainActivity's referrerClient connects and saves the raw
 * referrer text. It pulls the utm_content value into MainActivity's pendingText and reports it,
 * with the click-to-install delay, through sendRequest with request code 20. The listener only
 * reads referrerClient, which MainActivity owns.
 */
package app.directory;

import android.net.Uri;
import android.os.Bundle;

import app.lanlelin.satoshi.MainActivity;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public class InstallReferrerListener implements InstallReferrerStateListener {
    
    public final MainActivity activity;
    
    public InstallReferrerListener(MainActivity activity) {
        this.activity = activity;
    }
    
            public void onInstallReferrerSetupFinished(int resultCode) {
                // Code 0 is the referrer library's OK response; any other setup result is ignored.
                if(resultCode == 0){
                    try {
                        if (activity.referrerClient != null) {
                        ReferrerDetails response = activity.referrerClient.getInstallReferrer();
                        String referrerUrl = response.getInstallReferrer();
                        long referrerClickTime = response.getReferrerClickTimestampSeconds();
                        long appInstallTime = response.getInstallBeginTimestampSeconds();
                        // The delay is in seconds from the referrer click to the install start: a
                        // click at 1000 and an install at 1090 give 90.
                        long referrerDiff = appInstallTime-referrerClickTime;
                        AppUtils.setPref(activity, "installreferrer", referrerUrl);
                        
                        //Parse referrer string for the utm_content value
                        String parts[] = referrerUrl.split("&");
                        for(int i=0;i<parts.length;i++) {
                            // Splitting on every '=' keeps only the text up to the second one, so
                            // a=b=c yields b. Pieces without '=' are skipped, and a later
                            // utm_content overwrites an earlier one. Values are not URL-decoded.
                            String c[] = parts[i].split("=");
                            if(c.length >= 2) {
                                String key = c[0];
                                String value = c[1];
                                if(key.equalsIgnoreCase("utm_content")) {
                                    activity.pendingText = value;
                                }
                            }
                        }
                        
                        String refgdiff = Long.toString(referrerDiff);
                        String urlString = "https://service.example/app/?ac=20&sid="+Uri.encode(AppUtils.getPref(activity, "sessionid"))+"&refurl="+Uri.encode(referrerUrl)+"&refitrack="+Uri.encode(activity.pendingText)+"&refgooglediff="+refgdiff+ AppUtils.urlParams(activity);
                        activity.sendRequest(urlString, 20);
                        }
                    } catch(Exception e) {
                    }
                }
            }

            public void onInstallReferrerServiceDisconnected() {
            }
}
