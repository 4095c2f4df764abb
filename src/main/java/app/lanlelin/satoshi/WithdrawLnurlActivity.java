/*
 * Runs one LNURL withdrawal as a chain of calls on shared fields. submitAmount checks the entered
 * sats, keeps them in selectedAmount and calls requestWithdraw, which asks the wallet server for
 * an invoice as request 3. handleWithdrawResponse keeps the pay request in pendingPayRequest and
 * passes the invoice to requestInvoice, which checks the invoice amount and sends k1 with it to
 * the service callback as request 26. On an "ok" reply an SseManager waits on pendingPayRequest,
 * and its "ssevent" broadcasts reach sseReceiver. Replies arrive on OkHttp worker threads, so
 * hideProgress and showAlert post their view changes through runOnUiThread.
 */
package app.lanlelin.satoshi;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import app.directory.AppUtils;
import app.directory.DismissWithdrawListener;
import app.directory.WithdrawSparkleTask;
import app.directory.SiteDirectory;
import app.directory.SseManager;
import app.directory.WithdrawDismissFinishListener;
import app.directory.WithdrawKeypadListener;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * WithdrawLnurlActivity - LNURL-withdraw handler.
 * <p>
 * Launched for LNURL withdraw requests. Lets the user specify or
 * confirm the amount to withdraw, then asks the server for a Lightning
 * payment request and sends it to the LNURL service's callback URL.
 * <p>
 * Handles both the fixed-amount case (min == max, single "Receive" button)
 * and the variable-range case (custom numeric keypad). Displays live fiat
 * conversion using the cached BTC price when available.
 */
public class WithdrawLnurlActivity extends AppCompatActivity{

    public GridLayout keypadGrid;
    public TextView satsInput, fiatInput, priceView, instructView, reasonView, currencyView;
    public Button receiveButton;
    public LinearProgressIndicator progressBar;
    public LinearLayout progressLayout;

    /**
     * A btcPrice of 0 means no cached price, and fiat values are then not shown. selectedAmount
     * stays 0 until submitAmount accepts an amount.
     */
    public int btcPrice = 0, minAmount = 0, maxAmount = 0, selectedAmount = 0;
    public String fiatCode, satsLabel, lnurlK1, description, callbackUrl;

    /**
     * Set from element 3 of the wallet server's reply, and read only when the callback answers ok,
     * to start the payment stream.
     */
    public String pendingPayRequest = null;
    public String parentName;
    /**
     * Created on an ok callback reply and stopped in finish.
     */
    public SseManager paymentStream;

    // Receives status broadcasts about the withdraw progress.
    public final BroadcastReceiver sseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int status = intent.getIntExtra("ssestatus", 0);
                int timeout = intent.getIntExtra("ssetimeout", 0);
                // A positive ssetimeout wins over any status: the timeout alert shows and the
                // status is not checked.
                if(timeout > 0) {
                    showAlert(getString(R.string.timeout));
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Statuses other than 1 and 2 are ignored.
                        if(status == 1) {
                            // Success: play the checkmark, then run the sparkle step after a short delay.
                            try {
                                hideProgress();
                                playCheckmark();
                                final View sparkleView = findViewById(R.id.sparkleView);
                                final Runnable animRun = new WithdrawSparkleTask(WithdrawLnurlActivity.this, WithdrawLnurlActivity.this, sparkleView);
                                final Handler animHandler = new Handler(Looper.getMainLooper());
                                // The sparkle task runs 900 ms later on the main looper, while the
                                // checkmark video is playing.
                                animHandler.postDelayed(animRun, 900L);
                            } catch(Exception e) {}
                        }
                        else if(status == 2) {
                            // Cancelled: show the retry alert.
                            try {
                                showAlert(getString(R.string.cancelled));
                                hideProgress();
                            } catch(Exception e) {}
                        }
                    }
                });
            } catch(Exception e) {}
        }
    };

    @Override
    public void finish() {
        // Unregistering and stopping the payment stream come after super.finish(); each is wrapped
        // separately so a failure in one still lets the other run.
        super.finish();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(sseReceiver);
        } catch(Exception e) {}
        try {
            // paymentStream is null unless a callback reply said ok.
            if(paymentStream != null) {
                paymentStream.stop();
            }
        }
        catch(Exception e) {}
    }

    @Override
    public void onBackPressed() {
        try {
            // When opened from SendActivity, back starts MainActivity as a new task and clears the
            // existing task, which includes this activity, instead of returning to SendActivity.
            if ("SendActivity".equals(parentName)) {
                Intent returnIntent = new Intent(WithdrawLnurlActivity.this, MainActivity.class);
                returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                WithdrawLnurlActivity.this.startActivity(returnIntent);
            }
            else {
                getOnBackPressedDispatcher().onBackPressed();
            }
        }
        catch(Exception e) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppUtils.prepareActivity(this);
            // The full layout is used only when the screen height exceeds 666 dp (378 + 288). For
            // example, 700 dp gets withdrawlnurl, while 640 dp, or any error while measuring, gets
            // withdrawlnurlcompact.
            boolean enoughScreen = false;
            try {
                final int activityHeight = 378;
                int screenHeightDp = AppUtils.getScreenHeightDp(this);
                enoughScreen = (activityHeight < screenHeightDp - 288);
            }
            catch(Exception e) {}
            int layoutId = R.layout.withdrawlnurl;
            if(!enoughScreen) {
                layoutId = R.layout.withdrawlnurlcompact;
            }
            this.setContentView(layoutId);
            ImageButton btn = (ImageButton) findViewById(R.id.goback);
            // Code 0 goes to the back button here and code 1 to the receive button below;
            // setupKeypad uses the other codes.
            btn.setOnClickListener(new WithdrawKeypadListener(WithdrawLnurlActivity.this, 0));
            instructView = (TextView) findViewById(R.id.instruct);
            reasonView = (TextView) findViewById(R.id.reason);
            currencyView = (TextView) findViewById(R.id.currency);
            fiatInput = (TextView) findViewById(R.id.inputfiat);
            satsInput = (TextView) findViewById(R.id.inputsats);
            priceView = (TextView) findViewById(R.id.calculatedprice);
            keypadGrid = (GridLayout) findViewById(R.id.thegrid);
            VideoView checkmarkView = (VideoView) findViewById(R.id.checkmark);
            checkmarkView.setVisibility(View.INVISIBLE);
            // "Receive" button submits the entered amount.
            receiveButton = (Button) findViewById(R.id.receivebutton);
            receiveButton.setOnClickListener(new WithdrawKeypadListener(WithdrawLnurlActivity.this, 1));
            receiveButton.setVisibility(View.GONE);
            fiatCode = AppUtils.getCurrencyCode(WithdrawLnurlActivity.this);
            // Extract LNURL withdraw parameters from the intent
            minAmount = getIntent().getIntExtra("min", 10);
            maxAmount = getIntent().getIntExtra("max", 100);
            lnurlK1 = getIntent().getStringExtra("k1");
            description = getIntent().getStringExtra("desc");
            callbackUrl = getIntent().getStringExtra("callback");
            parentName = getIntent().getStringExtra("parent");
            // Build the instruction line with the allowed amount range
            String instructions = getString(R.string.selectamount) + "  " + minAmount + " - " + maxAmount + "  ";
            instructView.setText(instructions);
            // The reason line appears only when the intent gives a non-empty desc.
            if(AppUtils.isEmpty(description)) {
                reasonView.setVisibility(View.GONE);
            }
            else {
                instructions = getString(R.string.reason) + ":  " + description;
                reasonView.setText(instructions);
                reasonView.setVisibility(View.VISIBLE);
            }
            satsLabel = getString(R.string.sats);
            instructions = satsLabel + "  ";
            currencyView.setText(instructions);
            progressBar = (LinearProgressIndicator) findViewById(R.id.progress);
            progressBar.setVisibility(View.GONE);
            progressLayout = (LinearLayout) findViewById(R.id.progresslayout);
            progressLayout.setVisibility(View.GONE);
            try {
                // Paired with the unregister call in finish.
                LocalBroadcastManager.getInstance(this).registerReceiver(sseReceiver, new IntentFilter("ssevent"));
            } catch(Exception e) {}
            // resetDisplay must run before the prefill below. It sets the sats field to "0", which
            // appendDigit replaces rather than extends.
            setupKeypad();
            resetDisplay();
            // Read the cached BTC price so we can show fiat amounts live
            String priceStr = AppUtils.getPref(this, "btcprice");
            // The price must be loaded before appendDigit below so the prefilled amount shows a
            // fiat value. A stored price that is not an integer makes parseInt throw, and the
            // outer catch then skips the rest of the setup.
            if (priceStr == null) {
                btcPrice = 0;
            }
            else {
                btcPrice = Integer.parseInt(priceStr);
            }
            // Prefill the minimum amount; if min == max, hide the keypad:
            String minString = String.valueOf(minAmount);
            // With min 100 the field reads "100" and the receive button appears. With min 0 the
            // field stays "0" and the button stays hidden.
            appendDigit(minString);
            // With the keypad gone, the prefilled minimum is the only amount that can be
            // submitted.
            if(minAmount == maxAmount) {
                keypadGrid.setVisibility(View.GONE);
                instructions = getString(R.string.confirmreceive);
                instructView.setText(instructions);
            }
            else {
                keypadGrid.setVisibility(View.VISIBLE);
            }
            findViewById(R.id.sparkleView).setVisibility(View.INVISIBLE);
        } catch(Exception e) {}
    }

    // Send an HTTP GET request to url, associating it with requestId so the
    // callback can distinguish which request each response belongs to.
    public void sendRequest(String url, final int requestId) {
        try {
            // These are counts of milliseconds: 3 s connect, 12 s read and 12 s write.
            final int readTimeout = 12000;
            final int writeTimeout = 12000;
            TimeUnit timeUnits = TimeUnit.MILLISECONDS;
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(3000L, timeUnits);
            builder.readTimeout(readTimeout, timeUnits);
            builder.writeTimeout(writeTimeout, timeUnits);
            OkHttpClient client = new OkHttpClient(builder);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            Request request = requestBuilder.build();
            // startTime lets both failure paths report how long the call ran, in milliseconds.
            final long startTime = System.currentTimeMillis();
            // Enqueue the call asynchronously.
            Call call = client.newCall(request);
            Callback callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    try {
                        long elapsedTime = System.currentTimeMillis() - startTime;
                        onRequestFailed(elapsedTime);
                    } catch(Exception er) {}
                }
                @Override
                public void onResponse(Call call, Response response) {
                    // A status outside the 2xx range is handled like a network failure, with the
                    // elapsed time.
                    if (response.isSuccessful()) {
                        try {
                            ResponseBody responseBody = response.body();
                            // A missing body leaves the empty string, and both handlers answer
                            // that with the badrequest alert.
                            String respBody = "";
                            if(responseBody != null) {
                                respBody = responseBody.string().trim();
                            }
                            // Request 3 is the wallet server's invoice reply and 26 is the LNURL
                            // callback reply. Bodies for any other id are read and dropped.
                            if(requestId == 3) {
                                handleWithdrawResponse(respBody);
                            }
                            if(requestId == 26) {
                                handleCallbackResponse(respBody);
                            }
                        } catch(Exception e) {}
                    }
                    else {
                        long elapsedTime = System.currentTimeMillis() - startTime;
                        onRequestFailed(elapsedTime);
                    }
                    // Runs on both branches, after the body has been read or skipped.
                    AppUtils.closeResponse(response);
                }
            };
            // enqueue returns at once. onFailure and onResponse run later on an OkHttp worker
            // thread, not on the main thread.
            call.enqueue(callback);
        } catch(Exception e) {}
    }

    // Ask the server to generate a Lightning payment request for the
    // selected amount, attaching the stored session ID (sid).
    public void requestWithdraw(int requestSats, String description) {
        try {
            String descParam = "";
            if(!AppUtils.isEmpty(description)) {
                // Uri.encode escapes the memo so that spaces or "&" in the description can't split
                // the query.
                descParam = "&memo=" + Uri.encode(description);
            }
            String sid = AppUtils.getPref(this, "sessionid");
            // The session id comes from the "sessionid" preference, and AppUtils.urlParams appends
            // further query text after the memo.
            String url = "https://wallet.example/satoshi/?ac=3&psats=" + requestSats + "&sid=" + Uri.encode(sid) + descParam + AppUtils.urlParams(this);
            sendRequest(url, 3);
            try {
                 // The progress bar stays visible until hideProgress runs, from a reply, a failure
                 // or an alert.
                 progressLayout.setVisibility(View.VISIBLE);
                 progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {}
            // Hide all of the keypad controls
            receiveButton.setVisibility(View.GONE);
            keypadGrid.setVisibility(View.GONE);
        } catch(Exception e) {}
    }

    // Network failure callback for any of the HTTP requests in this activity.
    public void onRequestFailed(long elapsedTime) {
        try {
            hideProgress();
            String error = getString(R.string.no_connection);
            boolean suspectedTimeout = false;
            final long maxElapsedTime = 3000000L;
            // elapsedTime is in milliseconds and is compared to 3,000,000, so a call that fails
            // after 12,000 ms shows the no_connection alert.
            if(elapsedTime < maxElapsedTime) {
                suspectedTimeout = true;
            }
            if(suspectedTimeout) {
                showAlert(error);
            }
        } catch(Exception e) {}
    }

    // Parse the JSON response from the server to extract the Lightning
    // invoice and pay request, then send the invoice to the callback.
    public void handleWithdrawResponse(String response) {
        try {
            if(AppUtils.isEmpty(response)) {
                showAlert(getString(R.string.badrequest));
                return;
            }
            // The reply is a JSON array of status, reason, invoice and pay request. A body that is
            // not an array throws here, and the catch ends the method with no alert.
            JSONArray jsonArray = new JSONArray(response);
            if(jsonArray.length() == 0) {
                showAlert(getString(R.string.badrequest));
                return;
            }
            int status = jsonArray.getInt(0);
            String reason = "";
            // A one-element array leaves reason as the empty string, so status 0 then shows an
            // alert with empty text.
            if(jsonArray.length() > 1) {
                reason = jsonArray.getString(1);
            }
            if (status == 0) {
                showAlert(reason);
            }
            else if (status == 1) {
                // Server returned invoice + pay request
                if (jsonArray.length() > 3) {
                    String invoice = jsonArray.getString(2);
                    // Stored before the invoice is checked, because handleCallbackResponse later
                    // starts the payment stream with this value.
                    pendingPayRequest = jsonArray.getString(3);
                    if (!AppUtils.isEmpty(invoice)) {
                        requestInvoice(invoice);
                    }
                    else {
                        showAlert(getString(R.string.errorlightning));
                    }
                }
                else {
                    showAlert(getString(R.string.badrequest));
                }
            }
            else {
                showAlert(getString(R.string.badrequest));
            }
        } catch(Exception e) {}
    }

    // Parse the JSON response from the LNURL callback; on "ok" start waiting
    // for the payment, otherwise show the reason.
    public void handleCallbackResponse(String response) {
        try {
            if(AppUtils.isEmpty(response)) {
                showAlert(getString(R.string.badrequest));
                return;
            }
            JSONObject jsonObj = new JSONObject(response);
            int len = 0;
            // An empty object such as {} does nothing: no alert is shown and no stream is started.
            if(jsonObj.length() > 0) {
                JSONArray mNames = jsonObj.names();
                len = mNames == null ? 0 : mNames.length();
                String status = null;
                String reason = null;
                // Keys match in any case and the status value is lowercased, so {"Status":"OK"}
                // counts as success, while reason keeps its case. If two keys differ only by case,
                // the later one in names() order wins.
                for(int i = 0 ; i < len; i++) {
                    String key = mNames.getString(i);
                    // getString turns a non-string value into its text, so a numeric status is
                    // also compared as text.
                    String value = jsonObj.getString(key);
                    if(key.toLowerCase().equals("status")) {
                        status = value.toLowerCase();
                    }
                    if(key.toLowerCase().equals("reason")) {
                        reason = value;
                    }
                }
                boolean success = (status != null && status.equals("ok")) ? true : false;
                if(success) {
                    // The payment itself is confirmed through the stream's ssevent broadcasts to
                    // sseReceiver, not by this reply.
                    paymentStream = new SseManager(this);
                    paymentStream.start(pendingPayRequest);
                }
                else {
                    // An error reply with no reason gets the generic errorwithdraw text.
                    if(reason == null) {
                        reason = getString(R.string.errorwithdraw);
                    }
                    showAlert(reason);
                }
            }
        } catch(Exception e) {}
    }

    public void hideProgress() {
        // progressBar is null until onCreate looks it up, and the early return covers calls made
        // before then.
        if(progressBar == null) {
            return;
        }
        try {
        // Posted to the UI thread because OkHttp callbacks also call this method. Only the bar is
        // hidden; progressLayout keeps its visibility.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
        } catch(Exception e) {}
    }

    public void resetDisplay() {
        try {
            fiatInput.setText("0.00");
            // This "0" is the placeholder that appendDigit replaces on the first digit.
            satsInput.setText("0");
            priceView.setText("");
            receiveButton.setVisibility(View.GONE);
            satsInput.setVisibility(View.VISIBLE);
            fiatInput.setVisibility(View.GONE);
        } catch(Exception e) {}
    }

    // Show a dialog that prompts the user to either retry the request or cancel
    // the withdrawal.
    public void showAlert(final String message) {
        // hideProgress posts its work before the dialog's Runnable is posted, so the bar is hidden
        // before the dialog appears.
        hideProgress();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Dialog alert = new Dialog(WithdrawLnurlActivity.this);
                    alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alert.setContentView(R.layout.alertbox);
                    // A tap outside the dialog doesn't close it.
                    alert.setCanceledOnTouchOutside(false);
                    Window window = alert.getWindow();
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    TextView txtMessage = (TextView) alert.findViewById(R.id.alerttext);
                    txtMessage.setText(message);
                    final Button btnOK = (Button) alert.findViewById(R.id.alertok);
                    String btnLabel = getResources().getString(R.string.retry);
                    btnLabel = AppUtils.toUpperSafe(btnLabel);
                    btnOK.setText(btnLabel);
                    final Button btnCancel = (Button) alert.findViewById(R.id.alertcancel);
                    btnLabel = getString(R.string.cancel);
                    btnLabel = AppUtils.toUpperSafe(btnLabel);
                    btnCancel.setText(btnLabel);
                    btnCancel.setVisibility(View.VISIBLE);
                    // The retry and cancel listeners each get this activity and the dialog.
                    btnOK.setOnClickListener(new DismissWithdrawListener(WithdrawLnurlActivity.this, alert));
                    btnCancel.setOnClickListener(new WithdrawDismissFinishListener(WithdrawLnurlActivity.this, alert));
                    alert.show();
                } catch(Exception e) {}
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Append digits to the sats display, stopping at 9 digits, and update the fiat value.
    public void appendDigit(String digit) {
        try {
            // The receive button shows for any digit other than "0", even when the nine-digit
            // limit below then drops that digit.
            if (!digit.equals("0")) {
                receiveButton.setVisibility(View.VISIBLE);
            }
            String displayedDigits = satsInput.getText().toString();
            // Nine digits top out at 999,999,999, which is below the int limit, so the parseInt
            // below can't overflow.
            if (displayedDigits.length() >= 9) {
                return;
            }
            String newDisplayedDigits = "";
            // A lone "0" is replaced rather than extended: "0" plus "7" gives "7", while "12" plus
            // "3" gives "123".
            if (displayedDigits.equals("0"))
                newDisplayedDigits = digit;
            else
                newDisplayedDigits = displayedDigits + digit;
            satsInput.setText(newDisplayedDigits);
            // With no cached price, the fiat line keeps its last text.
            if (btcPrice > 0) {
                int amount = Integer.parseInt(newDisplayedDigits);
                String fiatValue = AppUtils.formatCurrencyValue(amount, fiatCode, btcPrice);
                priceView.setText(fiatValue);
            }
        } catch(Exception e) {}

    }

    public void playCheckmark() {
        try {
            VideoView anim = (VideoView) findViewById(R.id.checkmark);
            anim.setVisibility(View.VISIBLE);
            // The checkmark video depends on SiteDirectory.darkMode: checkblack when set,
            // checkwhite otherwise.
            String vidPath = "android.resource://" + AppUtils.getAppPackage(this) + "/" + (SiteDirectory.darkMode ? R.raw.checkblack : R.raw.checkwhite);
            anim.setVideoURI(Uri.parse(vidPath));
            // Playback starts only once the video is prepared, and with looping off it plays once.
            anim.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setLooping(false);
                    anim.start();
                }
            });
        } catch(Exception e) {}
    }

    // Validate and submit the user-entered amount to the server.
    public void submitAmount() {
        try {
            String infoMsg = "";
            // Text that doesn't parse leaves sats at 0, which is reported as zeroamount.
            String requestSats = satsInput.getText().toString();
            int sats = 0;
            try {
                sats = Integer.parseInt(requestSats);
            } catch(Exception e) {}
            // The checks run in order and the first match wins. With min 100 and max 5000, 50 gets
            // the minamount message, 6000 gets the maxamount one, and 3000 is submitted. The
            // 10,000,000 cap only matters when maxAmount is above it.
            if(sats <= 0) {
                infoMsg = getResources().getString(R.string.zeroamount);
            }
            else if(sats < minAmount) {
                infoMsg = getResources().getString(R.string.minamount) + " " + minAmount + " " + getResources().getString(R.string.sats);
            }
            else if(sats > maxAmount) {
                infoMsg = getResources().getString(R.string.maxamount) + " " + maxAmount + " " + getResources().getString(R.string.sats);
            }
            else if (sats > 10000000) {
                infoMsg = getResources().getString(R.string.maxamount) + " 10000000 " + getResources().getString(R.string.sats);
            }
            else {
                // selectedAmount must be set before the request, since requestInvoice compares the
                // server's invoice amount to it.
                selectedAmount = sats;
                requestWithdraw(sats, description);
                return;
            }
            AppUtils.showMessage(this, infoMsg);
        } catch(Exception e) {}
    }

    // Send invoice to the service callback url from the withdraw request for actual payout.
    public void requestInvoice(String invoice) {
        try {
            invoice = AppUtils.stripLightningPrefix(invoice);
            // The invoice's own amount must equal selectedAmount. For example, with 3000 selected,
            // an invoice for 2500 shows the erroramount text followed by 2500.
            int sats = AppUtils.parseInvoiceAmount(invoice);
            if(sats == selectedAmount) {
                String url = callbackUrl;
                char delim = '?';
                // A callback that already has a query string gets "&k1=", and one without a query
                // gets "?k1=". k1 and the invoice are appended as given, without encoding.
                if(url.contains("?")) {
                    delim = '&';
                }
                String query = callbackUrl + delim + "k1=" + lnurlK1 + "&pr=" + invoice;
                sendRequest(query, 26);
            }
            else {
                String errorMsg = getString(R.string.erroramount) + " " + sats;
                showAlert(errorMsg);
            }
        } catch(Exception e) {}
    }

    /**
     * The codes are not in digit order: num1 gets 2, num2 through num9 get 4 through 11, num0 gets
     * 12 and the clear key gets 3. Codes 0 and 1 are taken by the back and receive buttons in
     * onCreate.
     */
    public void setupKeypad() {
        try {
            // Wire each numeric/clear button to the matching key event.
            Button btn = (Button) findViewById(R.id.num1);
            btn.setOnClickListener(new WithdrawKeypadListener(WithdrawLnurlActivity.this, 2));
            btn = (Button) findViewById(R.id.num2);
            btn.setOnClickListener(new WithdrawKeypadListener(WithdrawLnurlActivity.this, 4));
            btn = (Button) findViewById(R.id.num3);
            btn.setOnClickListener(new WithdrawKeypadListener(WithdrawLnurlActivity.this, 5));
            btn = (Button) findViewById(R.id.num4);
            btn.setOnClickListener(new WithdrawKeypadListener(WithdrawLnurlActivity.this, 6));
            btn = (Button) findViewById(R.id.num5);
            btn.setOnClickListener(new WithdrawKeypadListener(WithdrawLnurlActivity.this, 7));
            btn = (Button) findViewById(R.id.num6);
            btn.setOnClickListener(new WithdrawKeypadListener(WithdrawLnurlActivity.this, 8));
            btn = (Button) findViewById(R.id.num7);
            btn.setOnClickListener(new WithdrawKeypadListener(WithdrawLnurlActivity.this, 9));
            btn = (Button) findViewById(R.id.num8);
            btn.setOnClickListener(new WithdrawKeypadListener(WithdrawLnurlActivity.this, 10));
            btn = (Button) findViewById(R.id.num9);
            btn.setOnClickListener(new WithdrawKeypadListener(WithdrawLnurlActivity.this, 11));
            btn = (Button) findViewById(R.id.num0);
            btn.setOnClickListener(new WithdrawKeypadListener(WithdrawLnurlActivity.this, 12));
            btn = (Button) findViewById(R.id.numc);
            btn.setOnClickListener(new WithdrawKeypadListener(WithdrawLnurlActivity.this, 3));
        } catch(Exception e) {}
    }

}
