/*
 * Lets the user key in a sats amount for a lightning-address payment, checks it against the
 * allowed range and the spendable balance, and asks the LNURL callback for an invoice. Intent
 * extras supply the bounds, memo, callback and recipient. Keypad buttons feed appendDigit, and
 * submitPayment validates the amount, records pendingAmount and builds the callback URL for
 * requestInvoice. The asynchronous reply goes to handleInvoiceResponse, which opens SendActivity
 * only when the invoice amount equals pendingAmount. Network and server errors raise a dialog
 * whose retry button calls submitPayment again.
 */
package app.lanlelin.satoshi;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import app.directory.PayLnurlKeypadListener;
import app.directory.GridHeightChecker;
import app.directory.HideViewTask;
import app.directory.AppUtils;

import androidx.appcompat.app.AppCompatActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles amount entry and confirmation for lightning address (LNURL-pay)
 * transactions. Resolves an invoice via the LNURL callback and populates a
 * send request once the user has confirmed the payment details.
 */
public class PayLnurlActivity extends AppCompatActivity {

    public static final int ZERO = 0;

    public TextView satsInput, fiatInput, priceView;
    public LinearLayout progressLayout;
    public LinearProgressIndicator progressBar;
    public Button invoiceButton;
    public TextView currencyView;
    public EditText reasonInput;

    /**
     * Used for the fiat preview. It stays 0 when no "btcprice" pref is stored, and 0 turns the
     * preview off in appendDigit.
     */
    public int btcPrice = ZERO;
    /**
     * minAmount and maxAmount come from the intent (defaults 10 and 100). balance is the spendable
     * sats checked in submitPayment. pendingAmount holds the amount last submitted, so the
     * returned invoice can be compared with it.
     */
    public int minAmount = ZERO, maxAmount = ZERO, balance = ZERO, pendingAmount = ZERO;
    /**
     * memo starts as the "plain" extra and is overwritten from the reason field on each submit.
     * callbackUrl is the base that submitPayment extends with the amount and memo query
     * parameters.
     */
    public String recipient, satsUnit, currencyCode, memo, callbackUrl;

    @Override
    public void onBackPressed() {
        try {
            getOnBackPressedDispatcher().onBackPressed();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppUtils.prepareActivity(this);

            int threshold = 340;
            // Compact layout unless the screen is tall enough for the full one
            int layoutRes = R.layout.paylnurlcompact;
            try {
                // With the 340 dp reserve and the 378 dp activity height, the full layout needs a
                // screen taller than 718 dp. For example, 800 dp gives 460, which is more than
                // 378, so the full layout is used; 700 dp gives 360 and keeps the compact one. A
                // failure while measuring also keeps the compact layout.
                int screenDp = AppUtils.getScreenHeightDp(this) - threshold;
                int activityHeight = 378;
                if (activityHeight < screenDp) layoutRes = R.layout.paylnurl;
            } catch (Exception ignored) {
            }
            setContentView(layoutRes);

            ImageButton back = (ImageButton) this.findViewById(R.id.goback);
            // Back and the invoice button use the same listener type as the keypad, each given its
            // own code.
            back.setOnClickListener(new PayLnurlKeypadListener(this, 0));

            TextView instruct = (TextView) this.findViewById(R.id.instruct);
            currencyView = (TextView) this.findViewById(R.id.currency);
            fiatInput = (TextView) this.findViewById(R.id.inputfiat);
            satsInput = (TextView) this.findViewById(R.id.inputsats);
            priceView = (TextView) this.findViewById(R.id.calculatedprice);
            invoiceButton = (Button) this.findViewById(R.id.invoice);
            invoiceButton.setOnClickListener(new PayLnurlKeypadListener(this, 1));
            // Stays hidden until appendDigit receives a nonzero digit.
            invoiceButton.setVisibility(View.GONE);

            currencyCode = AppUtils.getCurrencyCode(this);
            minAmount = this.getIntent().getIntExtra("min", 10);
            maxAmount = this.getIntent().getIntExtra("max", 100);
            memo = this.getIntent().getStringExtra("plain");
            callbackUrl = this.getIntent().getStringExtra("callback");
            recipient = this.getIntent().getStringExtra("ident");

            // Shows the allowed range; for example, min 1000 and max 50000 add "1000 - 50000"
            // after the prompt.
            instruct.setText(getString(R.string.selectamount) + "  " + minAmount + " - " + maxAmount + "  ");
            reasonInput = (EditText) this.findViewById(R.id.editreason);
            String to = getString(R.string.to);
            // Prefills the reason with the stored "mylnaddress" pref, the localized "to" word and
            // the recipient. submitPayment sends whatever the field holds at that moment as the
            // memo.
            String reason = "" + AppUtils.getPref(this, "mylnaddress") + " " + to + " " + recipient;
            reasonInput.setText(reason);
            reasonInput.setVisibility(View.VISIBLE);
            satsUnit = getString(R.string.sats);
            currencyView.setText(satsUnit + "  ");

            // Order matters here. resetAmounts sets the sats field to "0", so the appendDigit call
            // below replaces it with the minimum instead of appending. For example, min 1000 shows
            // 1000 and reveals the invoice button.
            bindKeypad();
            resetAmounts();

            String priceSetting = AppUtils.getPref(this, "btcprice");
            // A non-numeric stored price throws here, and the outer catch then skips the rest of
            // onCreate.
            btcPrice = priceSetting == null ? 0 : Integer.parseInt(priceSetting);
            String s = String.valueOf(minAmount);
            appendDigit(s);
            balance = AppUtils.getSpendableSats(this);

            // The "send to" line appears only for a non-empty recipient, lowercased with the
            // default locale.
            if (!AppUtils.isEmpty(recipient)) {
                TextView sendto = (TextView) this.findViewById(R.id.sendto);
                String recipientText = recipient;
                try {
                    recipientText = recipientText.toLowerCase(Locale.getDefault());
                } catch (Exception ignored) {
                }
                String line = getString(R.string.sendto) + "  " + recipientText;
                sendto.setText(line);
                sendto.setVisibility(View.VISIBLE);
            }

            progressBar = (LinearProgressIndicator) this.findViewById(R.id.progress);
            progressBar.setVisibility(View.GONE);
            progressLayout = (LinearLayout) this.findViewById(R.id.progresslayout);
            progressLayout.setVisibility(View.GONE);

            int height = AppUtils.getScreenHeightDp(this);
            GridHeightChecker checker = new GridHeightChecker(this, this, height);
            Handler handler = new Handler(Looper.getMainLooper());
            // The checker receives the screen height in dp and runs once on the main thread, 500
            // ms after setup.
            handler.postDelayed(checker, 500);

        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the progress views, then sends a GET to url on a new client with the timeouts below.
     * OkHttp runs the callback on a background thread, so every view change goes through
     * runOnUiThread. Only requestCode 23, the code submitPayment uses, has its body parsed.
     */
    public void requestInvoice(final String url, final int requestCode) {

        try {
            progressLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }

        try {

            // Both numbers are milliseconds: 12 s to read and write, 3 s to connect.
            int timeout = 12000;
            int connectTimeout = 3000;

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            builder.writeTimeout(timeout, TimeUnit.MILLISECONDS);
            builder.readTimeout(timeout, TimeUnit.MILLISECONDS);
            OkHttpClient httpClient = new OkHttpClient(builder);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            Request request = requestBuilder.build();
            // Start time for the elapsed milliseconds passed to reportNetworkError.
            final long start = System.currentTimeMillis();
            Call httpcall = httpClient.newCall(request);

            Callback callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    try {
                        if (progressBar != null) {
                            try {
                                PayLnurlActivity.this.runOnUiThread(new HideViewTask(PayLnurlActivity.this));
                            } catch (Exception ignored) {
                            }
                        }
                        long now = System.currentTimeMillis();
                        long delta = now - start;
                        reportNetworkError(delta);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {

                    boolean success = false;
                    String responseString = "";

                    // isSuccessful is true only for HTTP 2xx codes; any other status takes the
                    // same error path as a connection failure.
                    success = response.isSuccessful();
                    if (progressBar != null) {
                        try {
                            PayLnurlActivity.this.runOnUiThread(new HideViewTask(PayLnurlActivity.this));
                        } catch (Exception ignored) {
                        }
                    }

                    if (success) {
                        try {
                            ResponseBody body = response.body();
                            // The body is read once and trimmed. With no body the string stays
                            // empty, and handleInvoiceResponse reports that as a lightning error.
                            if (body != null) responseString = body.string().trim();
                            // Errors from reading or parsing are caught here, so closeResponse
                            // below still runs on every response.
                            if (requestCode == 23) handleInvoiceResponse(responseString);
                        } catch (Exception ignored) {
                        }
                    } else {
                        long now = System.currentTimeMillis();
                        long delta = now - start;
                        reportNetworkError(delta);
                    }

                    // Closes the response on both the success and the error branch.
                    AppUtils.closeResponse(response);
                }
            };
            httpcall.enqueue(callback);
        } catch (Exception ignored) {
        }
    }

    /**
     * Restores the empty entry state: sats "0", fiat "0.00", no price preview, invoice button
     * hidden, and the sats field shown in place of the fiat one.
     */
    public void resetAmounts() {
        try {
            fiatInput.setText("0.00");
            satsInput.setText("0");
            priceView.setText("");
            invoiceButton.setVisibility(View.GONE);
            satsInput.setVisibility(View.VISIBLE);
            fiatInput.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void finish() {
        super.finish();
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

    /**
     * Appends one keypad digit to the sats amount, unless the result would pass 10,000,000. An
     * accepted amount has at most 8 digits, so a new string has at most 9 and parseInt can't
     * overflow.
     */
    public void appendDigit(String digit) {

        try {
            // Any nonzero digit reveals the invoice button; a leading "0" keeps it hidden.
            if (!digit.equals("0")) {
                invoiceButton.setVisibility(View.VISIBLE);
            }

            String currentSats = satsInput.getText().toString();
            String newSats = digit;
            // A current "0" is replaced rather than extended, so "0" then "5" gives "5", while
            // "25" then "0" gives "250".
            if (!currentSats.equals("0")) newSats = currentSats + digit;
            int newAmount = Integer.parseInt(newSats);
            int limit = 10000000;

            // For example, "1000000" followed by "1" is 10,000,001, so the message is shown and
            // the field keeps "1000000".
            if (newAmount > limit) {
                String mess =
                  this.getResources().getString(R.string.maxamount) + " " + limit + " " + getString(R.string.sats);
                AppUtils.showMessage(this, mess);
            } else {
                satsInput.setText(newSats);
                // The preview is computed only when a price is known.
                if (btcPrice > 0) {
                    String calcprice = AppUtils.formatCurrencyValue(newAmount, currencyCode, btcPrice);
                    priceView.setText(calcprice);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Two-button dialog that can't be dismissed by touching outside it. Retry resubmits the amount
     * still in the sats field through submitPayment, and cancel closes the screen.
     */
    public void showAlert(String message) {

        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alertbox);
            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(false);
            TextView textview = (TextView) dialog.findViewById(R.id.alerttext);
            textview.setText(message);
            String cf = AppUtils.toUpperSafe(this.getResources().getString(R.string.retry));
            Button btok = (Button) dialog.findViewById(R.id.alertok);
            btok.setText(cf);
            String cc = AppUtils.toUpperSafe(this.getString(R.string.cancel));
            Button btcancel = (Button) dialog.findViewById(R.id.alertcancel);
            btcancel.setText(cc);
            btcancel.setVisibility(View.VISIBLE);

            btok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        submitPayment();
                    } catch (Exception ignored) {
                    }
                }
            });

            btcancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        PayLnurlActivity.this.finish();
                    } catch (Exception ignored) {
                    }
                }
            });

            dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Gives each keypad button its own code: num1 through num9 and then num0 take 2 and 4 to 12 in
     * order, and numc takes 3. Any change must keep these pairings in step with the listener.
     */
    public void bindKeypad() {
        try {
            Button b = (Button) this.findViewById(R.id.num1);
            b.setOnClickListener(new PayLnurlKeypadListener(this, 2));
            b = (Button) this.findViewById(R.id.num2);
            b.setOnClickListener(new PayLnurlKeypadListener(this, 4));
            b = (Button) this.findViewById(R.id.num3);
            b.setOnClickListener(new PayLnurlKeypadListener(this, 5));
            b = (Button) this.findViewById(R.id.num4);
            b.setOnClickListener(new PayLnurlKeypadListener(this, 6));
            b = (Button) this.findViewById(R.id.num5);
            b.setOnClickListener(new PayLnurlKeypadListener(this, 7));
            b = (Button) this.findViewById(R.id.num6);
            b.setOnClickListener(new PayLnurlKeypadListener(this, 8));
            b = (Button) this.findViewById(R.id.num7);
            b.setOnClickListener(new PayLnurlKeypadListener(this, 9));
            b = (Button) this.findViewById(R.id.num8);
            b.setOnClickListener(new PayLnurlKeypadListener(this, 10));
            b = (Button) this.findViewById(R.id.num9);
            b.setOnClickListener(new PayLnurlKeypadListener(this, 11));
            b = (Button) this.findViewById(R.id.num0);
            b.setOnClickListener(new PayLnurlKeypadListener(this, 12));
            b = (Button) this.findViewById(R.id.numc);
            b.setOnClickListener(new PayLnurlKeypadListener(this, 3));
        } catch (Exception ignored) {
        }
    }

    /**
     * Called from the OkHttp thread, so the alert is posted with runOnUiThread. The alert appears
     * only when the elapsed time is under 3,000,000 ms, and its retry button resubmits the
     * payment.
     */
    public void reportNetworkError(long timeElapsed) {

        try {
            final String mess = this.getString(R.string.no_connection);
            final boolean noConnect = timeElapsed < 3000000;

            Runnable runnable = new Runnable() {
                public void run() {
                    if (noConnect) showAlert(mess);
                }
            };
            PayLnurlActivity.this.runOnUiThread(runnable);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the callback's JSON object, matching keys case-insensitively. A "reason" key wins even
     * when "pr" is also present; for example, {"pr": <invoice>} alone leads on to SendActivity.
     * getString also turns non-string values into text.
     */
    public void handleInvoiceResponse(String json) {

        try {

            String error = null, invoice = "";
            String name = "";
            if (AppUtils.isEmpty(json)) {
                error = this.getResources().getString(R.string.errorlightning);
            } else {
                JSONObject jobject = new JSONObject(json);
                JSONArray names = jobject.names();
                // An empty object has null names, so the loop is skipped, the invoice stays empty
                // and the lightning error is shown.
                int nclen = names == null ? 0 : names.length();
                int n = 0;
                for (n = 0; n < nclen; ++n) {
                    name = names.getString(n);
                    String value = jobject.getString(name);
                    String nclower = name.toLowerCase();
                    if (nclower.equals("reason")) error = value;
                    if (nclower.equals("pr")) invoice = value;
                }
                if (error == null) {
                    if (AppUtils.isEmpty(invoice)) {
                        error = this.getResources().getString(R.string.errorlightning);
                    } else {
                        // Final copy of the invoice so the runnable below can capture it.
                        final String fi = invoice;
                        Runnable nextactivity = new Runnable() {
                            public void run() {
                                try {
                                    // Strips the lightning prefix and reads the amount from the
                                    // invoice itself, so a mismatch with the submitted amount is
                                    // caught before anything is sent.
                                    String invoice = AppUtils.stripLightningPrefix(fi);
                                    int invoiceamount = AppUtils.parseInvoiceAmount(invoice);
                                    String memo = PayLnurlActivity.this.memo;
                                    if (memo == null) memo = "";
                                    // For example, if 250 sats were submitted, an invoice for 250
                                    // opens SendActivity, while one for 300 shows the amount error
                                    // with 300 and a retry button.
                                    if (invoiceamount == pendingAmount) {
                                        Intent intent =
                                            new Intent(PayLnurlActivity.this, SendActivity.class);
                                        intent.putExtra("lnurl_invoice", invoice);
                                        intent.putExtra("lnurl_amount", invoiceamount);
                                        intent.putExtra("lnurl_memo", memo);
                                        ActivityOptions options =
                                          ActivityOptions.makeSceneTransitionAnimation(PayLnurlActivity.this);
                                        Bundle bundle = options.toBundle();
                                        PayLnurlActivity.this.startActivity(intent, bundle);
                                    } else {
                                        String amt = PayLnurlActivity.this.getString(R.string.erroramount) + " " + invoiceamount;
                                        PayLnurlActivity.this.showAlert(amt);
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        };
                        PayLnurlActivity.this.runOnUiThread(nextactivity);
                    }
                }
            }

            // Runs on the OkHttp thread, so the alert is posted to the UI thread.
            if (error != null) {
                final String mess = error;
                Runnable runnable = new Runnable() {
                    public void run() {
                        showAlert(mess);
                    }
                };
                PayLnurlActivity.this.runOnUiThread(runnable);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Validates the keyed amount, then requests an invoice. Checks run in order and the first
     * failure wins. For example, with 5 entered, a balance of 3 and a minimum of 10, the balance
     * error is shown, not the minimum.
     */
    public void submitPayment() {

        try {
            String error = null;
            String sv = "0";
            sv = satsInput.getText().toString();
            int amount = ZERO;
            try {
                // Unparseable text leaves amount at 0, which reports the zero-amount error.
                amount = Integer.parseInt(sv);
            } catch (Exception ignored) {
            }
            try {
                memo = reasonInput.getText().toString();
            } catch (Exception ignored) {
            }

            if (amount <= 0) error = this.getResources().getString(R.string.zeroamount);
            else if (amount > balance)
                error = this.getResources().getString(R.string.errorbalance) + " " + balance;
            else if (amount < minAmount)
                error =
                  this.getResources().getString(R.string.minamount) + " " + minAmount + " " + this.getString(R.string.sats);
            else if (amount > maxAmount)
                error =
                  this.getResources().getString(R.string.maxamount) + " " + maxAmount + " " + this.getString(R.string.sats);

            if (error != null) {
                // On any error only a message is shown and no request is sent.
                AppUtils.showMessage(this, error);
                return;
            }

            // Recorded before the request so handleInvoiceResponse can compare the invoice amount
            // with it.
            pendingAmount = amount;
            // LNURL-pay amounts are in millisats, so 250 sats becomes amount=250000. A long holds
            // the millisats of any amount the keypad allows.
            long amountInMsat = amount * 1000L;
            String memoParam = "";
            if (!AppUtils.isEmpty(memo)) {
                // The memo is URL-encoded and added only when non-empty.
                memoParam = "&memo=" + Uri.encode(memo);
            }
            char prefix = '?';

            // A callback that already has a query string gets "&"; otherwise the amount starts the
            // query with "?".
            if (callbackUrl.contains("?")) prefix = '&';

            String url =
              "" + callbackUrl + prefix + "amount=" + amountInMsat + memoParam;
            // Code 23 is the one requestInvoice routes to handleInvoiceResponse.
            requestInvoice(url, 23);
        } catch (Exception ignored) {
        }
    }
}
