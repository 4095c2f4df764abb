/*
 * Turns the JSON reply to an LNURL request into the next screen. handleLnurlResponse parses the
 * reply, checks it as a pay or withdraw request, and then calls startPayLnurl or
 * startWithdrawLnurl. Those two convert the millisatoshi bounds to sats and start PayLnurlActivity
 * or WithdrawLnurlActivity on the UI thread. Every rejection ends in showAlert, which can be
 * called from any thread because it posts its dialog work to the UI thread. All methods swallow
 * their exceptions, so a failure partway through stops with no further feedback.
 */
package app.directory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.lanlelin.satoshi.PayLnurlActivity;
import app.lanlelin.satoshi.R;
import app.lanlelin.satoshi.WithdrawLnurlActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LnurlResponseHandler {

    /**
     * Shows message in a title-less alert with only an OK button. The cancel button is hidden, and
     * OK goes to a DismissAndFinishListener built with the dialog and the activity. Touching
     * outside the dialog cancels it without running that listener.
     */
    public static void showAlert(String message, Activity activity) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Dialog d = new Dialog(activity);
                        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        d.setContentView(R.layout.alertbox);
                        d.setCanceledOnTouchOutside(true);
                        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        TextView text = d.findViewById(R.id.alerttext);
                        text.setText(message);
                        Button ok = d.findViewById(R.id.alertok);
                        String okText = AppUtils.toUpperSafe(activity.getResources().getString(R.string.ok));
                        ok.setText(okText);
                        Button cancel = d.findViewById(R.id.alertcancel);
                        cancel.setVisibility(View.GONE);
                        ok.setOnClickListener(new DismissAndFinishListener(d, activity));
                        d.show();
                    } catch (Exception e) {}
                }
            });
        } catch (Exception e) {}
    }

    public static void handleLnurlResponse(String result, boolean requireIdentifier, Activity activity) {
        try {
            String error = null;
            if (!AppUtils.isEmpty(result)) {
                JSONObject json = new JSONObject(result);
                JSONArray keys = json.names();
                // The max defaults to "1000", not to the parsed min. So a reply with minSendable
                // 5000 and no max is rejected, because 1000 < 5000.
                String minSendable = String.valueOf(1000);
                String maxSendable = String.valueOf(minSendable);
                String k1 = null;
                String tag = "";
                String callback = null;
                String reason = null;
                String metadata = null;
                String defaultDescription = null;
                int keysLength = keys == null ? 0 : keys.length();

                // Keys are matched case-insensitively. minSendable and minWithdrawable write the
                // same variable, and so do the two max keys, so when both appear the one visited
                // last wins.
                for (int i = 0; i < keysLength; i++) {
                    String key = keys.getString(i);
                    String value = json.getString(key);
                    if (key.toLowerCase().equals("tag")) tag = value.toLowerCase();
                    if (key.toLowerCase().equals("callback")) callback = value;
                    if (key.toLowerCase().equals("minsendable")) minSendable = value;
                    if (key.toLowerCase().equals("maxsendable")) maxSendable = value;
                    if (key.toLowerCase().equals("minwithdrawable")) minSendable = value;
                    if (key.toLowerCase().equals("maxwithdrawable")) maxSendable = value;
                    if (key.toLowerCase().equals("metadata")) metadata = value;
                    if (key.toLowerCase().equals("k1")) k1 = value;
                    if (key.toLowerCase().equals("defaultdescription")) defaultDescription = value;
                    if (key.toLowerCase().equals("reason")) reason = value;
                }

                if (!AppUtils.isEmpty(reason)) {
                    showAlert(reason, activity);
                    return;
                }

                // The tag was lowercased when read, so "PAYREQUEST" and "payRequest" both match
                // here.
                boolean isPayRequest = tag.equals("payRequest".toLowerCase());
                boolean isWithdrawRequest = tag.equals("withdrawRequest".toLowerCase());

                boolean isOk = isPayRequest || isWithdrawRequest;
                // Only https callbacks are accepted; any other callback gets the error alert.
                if (AppUtils.isEmpty(callback) || !callback.startsWith("https://")) isOk = false;
                if (isOk) {
                    // Bounds are millisatoshi strings parsed as int. A minimum below 1000, a
                    // non-numeric value or a value too large for int rejects the request, and so
                    // does max < min, for example min 2000 with max 1000.
                    try { if (Integer.parseInt(minSendable) < 1000) isOk = false; } catch (Exception e) { isOk = false; }
                    try { int minSat = Integer.parseInt(minSendable); int maxSat = Integer.parseInt(maxSendable); if (maxSat < minSat) isOk = false; } catch (Exception e) { isOk = false; }
                }
                if (isOk && isPayRequest && metadata == null) isOk = false;

                String identifier = null;
                String plain = null;
                if (isOk && isPayRequest) {
                    // metadata is itself a JSON array of [key, value] pairs. text/plain supplies
                    // the description, and text/identifier or text/email supplies the identifier;
                    // when both appear, the later entry wins. Malformed metadata throws and ends
                    // the call without an alert.
                    JSONArray metaArray = new JSONArray(metadata);
                    int metaLength = metaArray.length();
                    for (int i = 0; i < metaLength; i++) {
                        JSONArray metaItem = metaArray.getJSONArray(i);
                        String metaKey = metaItem.getString(0).trim();
                        String metaValue = metaItem.getString(1).trim();
                        if ("text/plain".equals(metaKey)) plain = metaValue;
                        if ("text/identifier".equals(metaKey)) identifier = metaValue;
                        if ("text/email".equals(metaKey)) identifier = metaValue;
                    }
                    if (plain == null) isOk = false;
                    if (requireIdentifier && identifier == null) isOk = false;
                }
                if (isOk && isWithdrawRequest && k1 == null) isOk = false;

                if (isOk) {
                    if (isPayRequest) {
                        startPayLnurl(activity, callback, minSendable, maxSendable, plain, identifier);
                    } else {
                        startWithdrawLnurl(activity, callback, minSendable, maxSendable, k1, defaultDescription);
                    }
                } else {
                    // Only a payRequest tag gets the pay error. Any other tag, including an
                    // unknown or empty one, gets the withdraw error.
                    if (!isPayRequest) {
                        error = activity.getResources().getString(R.string.errorwithdrawrequest);
                    } else {
                        error = activity.getResources().getString(R.string.errorpayrequest);
                    }
                }
            } else {
                error = activity.getResources().getString(R.string.errorpayrequest);
            }
            if (error != null) showAlert(error, activity);
        } catch (Exception e) {}
    }

    /**
     * Converts millisatoshis to whole sats by integer division, so 1500 becomes 1 and 2999 becomes
     * 2. If the spendable balance is below the minimum, it shows the send and balance errors with
     * that balance and does not start PayLnurlActivity.
     */
    public static void startPayLnurl(final Activity activity, String callback, String minSendable, String maxSendable, String plain, String identifier) {
        try {
            int min = Integer.parseInt(minSendable) / 1000;
            int max = Integer.parseInt(maxSendable) / 1000;
            int spendable = AppUtils.getSpendableSats(activity);
            if (spendable < min) {
                String message = activity.getResources().getString(R.string.errorsend) + ".\n" + activity.getResources().getString(R.string.errorbalance) + " " + spendable + " " + activity.getResources().getString(R.string.sats);
                showAlert(message, activity);
                return;
            }
            // identifier may be null here when requireIdentifier was false and the metadata had
            // none.
            final Intent intent = new Intent(activity, PayLnurlActivity.class);
            intent.putExtra("min", min);
            intent.putExtra("max", max);
            intent.putExtra("plain", plain);
            intent.putExtra("callback", callback);
            intent.putExtra("ident", identifier);
            // startActivity goes through runOnUiThread, so the thread this method is called on
            // does not matter.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(intent);
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Uses the same sats conversion as startPayLnurl but has no balance check. The caller's local
     * class name goes along as parent, and k1 and desc are passed on unchanged; desc may be null.
     */
    public static void startWithdrawLnurl(final Activity activity, String callback, String minSendable, String maxSendable, String k1, String desc) {
        try {
            int min = Integer.parseInt(minSendable) / 1000;
            int max = Integer.parseInt(maxSendable) / 1000;
            String name = activity.getLocalClassName();
            final Intent intent = new Intent(activity, WithdrawLnurlActivity.class);
            intent.putExtra("min", min);
            intent.putExtra("max", max);
            intent.putExtra("k1", k1);
            intent.putExtra("desc", desc);
            intent.putExtra("callback", callback);
            intent.putExtra("parent", name);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(intent);
                }
            });
        } catch (Exception e) {}
    }
}
