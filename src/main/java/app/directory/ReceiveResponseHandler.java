/*
 * Handles the OkHttp reply to a receive request. A network failure shows a connection error and
 * finishes ReceiveActivity. A successful reply is parsed as a JSON array and routed to the
 * activity as either an error message or an invoice built from three strings. A non-2xx reply only
 * shows a connection error and leaves the screen open. The progress indicator is hidden on every
 * reply and on every failure.
 */
package app.directory;

import android.app.Activity;

import app.lanlelin.satoshi.ReceiveActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONArray;

public class ReceiveResponseHandler implements Callback {

    public final ReceiveActivity receiveActivity;
    public final Activity activity;

    public ReceiveResponseHandler(ReceiveActivity receiveActivity, Activity activity) {
        this.receiveActivity = receiveActivity;
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        AppUtils.showConnectionError(activity);
        e.printStackTrace();
        receiveActivity.hideProgress();
        receiveActivity.finish();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        boolean successful = response.isSuccessful();
        receiveActivity.hideProgress();
        if (successful) {
            ResponseBody body = response.body();
            if (body == null) {
                receiveActivity.showError("");
                return;
            }
            String jsonString = body.string();
            jsonString = jsonString.trim();
            try {
                // Expected: [status, message] or [1, value1, value2, value3]
                JSONArray results = new JSONArray(jsonString);
                // A body that is no JSON array, an empty array, a status other than 0 or 1, or
                // status 1 with fewer than four elements all end in an empty error.
                if (results.length() != 0) {
                    int status = results.getInt(0);
                    // The message is read before the status is checked and falls back to empty for
                    // a one-element array, so [0] shows an empty error.
                    String message = results.length() > 1 ? results.getString(1) : "";
                    if (status == 0) {
                        receiveActivity.showError(message);
                    } else if (status == 1 && results.length() > 3) {
                        // Elements 1 to 3 are passed as strings, so [1, a, b, c] becomes
                        // showInvoice(a, b, c); any elements after the fourth are ignored.
                        receiveActivity.showInvoice(results.getString(1), results.getString(2), results.getString(3));
                    } else {
                        receiveActivity.showError("");
                    }
                } else {
                    receiveActivity.showError("");
                }
            } catch (Exception e) {
                receiveActivity.showError("");
            }
        } else {
            AppUtils.showConnectionError(activity);
        }

        // Reached after every parse outcome, including the exception branch, but not after the
        // early return on a null body.
        AppUtils.closeResponse(response);
    }
}
