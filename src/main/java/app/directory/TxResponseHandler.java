/*
 * Handles the OkHttp reply to a transaction request. A successful body is parsed as a JSON array:
 * a one-element array becomes a toast message, and an array starting with status 1 carries a
 * transaction list plus an optional timestamp, which are shown and saved on TxActivity. A network
 * failure or non-2xx reply shows a connection error. A body that cannot be parsed shows a
 * bad-request toast.
 */
package app.directory;

import android.app.Activity;

import app.lanlelin.satoshi.R;
import app.lanlelin.satoshi.TxActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;

public class TxResponseHandler implements Callback {

    public final TxActivity txActivity;
    public final Activity activity;

    public TxResponseHandler(TxActivity txActivity, Activity activity) {
        this.txActivity = txActivity;
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        try {
            AppUtils.showConnectionError(activity);
            e.printStackTrace();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful()) {
            try {
                String bodyText = "";
                ResponseBody body = response.body();
                if (body != null) {
                    bodyText = body.string();
                }

                String toastText = null;
                bodyText = bodyText.trim();
                // A missing or whitespace-only body is trimmed to empty and gets the bad-request
                // toast without any parse attempt.
                if (AppUtils.isEmpty(bodyText)) {
                    toastText = txActivity.getResources().getString(R.string.badrequest);
                } else {
                    JSONArray results = new JSONArray(bodyText);
                    // A single element is treated as a message to display, so ["x"] shows x as the
                    // toast.
                    if (results.length() == 1) {
                        toastText = results.getString(0);
                    } else {
                        int status = results.getInt(0);
                        // With two or more elements, any status other than 1 ends with no toast
                        // and no change, while an empty array throws in getInt and falls through
                        // to the bad-request toast.
                        if (status == 1) {
                            JSONArray txs = results.getJSONArray(1);
                            txActivity.showTxs(txs);
                            int timestamp = 0;
                            // A missing or non-integer third element leaves the timestamp at 0
                            // instead of failing, so [1, [...]] is saved with timestamp 0.
                            try {
                                timestamp = results.getInt(2);
                            } catch (Exception ignored) {
                            }
                            // Saving runs after showing, so an exception here leaves the list on
                            // screen but still brings the bad-request toast.
                            txActivity.saveTxs(txs, timestamp);
                        }
                    }
                }
                if (toastText != null) {
                    AppUtils.showMessage(txActivity, toastText);
                }
            } catch (Exception e) {
                AppUtils.showMessage(txActivity, txActivity.getResources().getString(R.string.badrequest));
            }
        } else {
            AppUtils.showConnectionError(activity);
        }
        // Runs on both branches; a parse exception is shown as a toast above, so it is still reached.
        AppUtils.closeResponse(response);
    }
}
