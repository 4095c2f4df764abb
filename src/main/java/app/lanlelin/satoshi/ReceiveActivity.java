/*
 * Shows a receive request. It builds a request URL from intent extras and the stored session id,
 * and sends it asynchronously to ReceiveResponseHandler. showInvoice takes an amount, an invoice
 * and an rhash, shows the amount, the invoice text and a QR code, and a second later opens a
 * server-sent event stream keyed by that rhash through SseClient on a background executor. Stop
 * and retry buttons close and reopen that stream, and back and onDestroy disconnect it. Alerts are
 * posted to the main looper by postAlert, and showError's alerts close the screen when dismissed.
 */
package app.lanlelin.satoshi;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import app.directory.ActivityClickListener;
import app.directory.ReceiveResponseHandler;
import app.directory.SiteDirectory;
import app.directory.ReceiveStateListener;
import app.directory.AppUtils;
import app.directory.BarcodeImageUpdater;
import app.directory.SseClient;
import app.directory.SseConnectTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Displays a receive request with its invoice QR code and listens for
 * server-sent events about the invoice, with controls to stop and retry
 * listening.
 */
public class ReceiveActivity extends AppCompatActivity {

    /**
     * Replaced by the amount given to showInvoice, and set to 0 when the QR code can't be made.
     */
    public int amountSats = 200;
    /**
     * Saved by showInvoice so the retry button reopens the stream for the same invoice.
     */
    public String rhash = "";
    /**
     * Set by ReceiveStateListener once the payment reaches a final state (completed or cancelled),
     * so back then opens MainActivity instead of using the back dispatcher.
     */
    public boolean paymentFinished = false;
    public Button stopButton, retryButton;
    public RelativeLayout progressLayout;
    public LinearProgressIndicator progressBar;
    public TextView paySatsView, payRequestView, headerView;
    /**
     * Replaced by a new client on each startSse; stopSse and onDestroy disconnect whichever is
     * current.
     */
    public SseClient sseClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppUtils.prepareActivity(this);
            setupViews();
            fetchInvoice();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        try {
            // Passes false so the retry button stays hidden while leaving.
            stopSse(false);
            if (paymentFinished) {
                Intent i = new Intent(this, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            } else {
                getOnBackPressedDispatcher().onBackPressed();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The event stream ends with the screen, so its connection and listener don't outlive it.
        if (sseClient != null) sseClient.disconnect();
        super.onDestroy();
    }

    /**
     * Views start INVISIBLE, keeping their space, until an invoice or a stream needs them.
     */
    public void setupViews() {
        try {
            this.setContentView(R.layout.checkout);
            ImageButton back = (ImageButton) this.findViewById(R.id.goback);
            back.setOnClickListener(new ActivityClickListener(this));
            progressBar = (LinearProgressIndicator) this.findViewById(R.id.progress);
            progressBar.setVisibility(View.INVISIBLE);
            progressLayout = (RelativeLayout) this.findViewById(R.id.progresslayout);
            progressLayout.setVisibility(View.INVISIBLE);

            stopButton = (Button) this.findViewById(R.id.stopsse);
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A stop from the button reveals retry.
                    stopSse(true);
                }
            });
            stopButton.setVisibility(View.INVISIBLE);

            retryButton = (Button) this.findViewById(R.id.retrysse);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the rhash saved by showInvoice, which is empty until an invoice has
                    // been shown.
                    startSse(rhash);
                }
            });
            retryButton.setVisibility(View.INVISIBLE);

            headerView = (TextView) this.findViewById(R.id.header);
            paySatsView = (TextView) this.findViewById(R.id.paysats);
            payRequestView = (TextView) this.findViewById(R.id.payrequest);
            paySatsView.setVisibility(View.INVISIBLE);
            payRequestView.setVisibility(View.INVISIBLE);
            // Tapping the invoice text copies it to the clipboard and confirms with a toast.
            payRequestView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ClipboardManager cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        String txt = payRequestView.getText().toString();
                        ClipData cd = ClipData.newPlainText(getResources().getString(R.string.invoice), txt);
                        cb.setPrimaryClip(cd);
                        String cmessage = getResources().getString(R.string.copied);
                        AppUtils.showToast(ReceiveActivity.this, cmessage);
                    } catch (Exception ignored) {
                    }
                }
            });

            // The checkmark video and the sparkle view stay hidden until a payment result shows
            // them.
            VideoView videoView = (VideoView) this.findViewById(R.id.checkmark);
            videoView.setVisibility(View.INVISIBLE);

            View sparkleView = this.findViewById(R.id.sparkleView);
            sparkleView.setVisibility(View.INVISIBLE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the query from the extras. The fiat amount is preferred; for example, "12.50" with
     * currency code USD gives "?ac=3&pfiat=USD&pamt=12.50" followed by the session id, the
     * optional memo and the analytics parameters. Without a fiat extra, the sats extra is sent as
     * psats.
     */
    public void fetchInvoice() {
        try {
            String from = "https://wallet.example/app/";
            String ac = "?ac=3";
            String amount = this.getIntent().getStringExtra("receivefiat");
            String ps = null;
            if (amount == null) {
                amount = Uri.encode(this.getIntent().getStringExtra("receivesats"));
                ps = "&psats=" + amount;
            } else {
                String pfiat = "&pfiat=" + Uri.encode(AppUtils.getCurrencyCode(this));
                String pamt = "&pamt=" + Uri.encode(amount);
                ps = pfiat + pamt;
            }
            String memo = this.getIntent().getStringExtra("&memo=");
            memo = Uri.encode(memo);
            // The memo parameter is added only when the encoded memo is non-empty.
            if (AppUtils.isEmpty(memo)) memo = "";
            else memo = "&memo=" + memo;
            String sesid = AppUtils.getPref(this, "sessionid");
            sesid = "&sid=" + Uri.encode(sesid);
            String analytics = AppUtils.urlParams(this);
            String url = "" + from + ac + ps + sesid + memo + analytics;

            try {
                progressLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ignored) {
            }

            // A default client, so OkHttp's default timeouts apply.
            OkHttpClient httpClient = new OkHttpClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            Request request = requestBuilder.build();
            Call httpcall = httpClient.newCall(request);
            ReceiveResponseHandler callback = new ReceiveResponseHandler(ReceiveActivity.this, ReceiveActivity.this);
            httpcall.enqueue(callback);
        } catch (Exception ignored) {
        }
    }

    /**
     * Validates the amount, posts the text and the QR image to the UI thread, then schedules the
     * event stream. A non-positive amount or a QR failure raises an alert that leaves the screen
     * open, and no stream is started.
     */
    public void showInvoice(String satsAmount, String invoice, String rhash) {

        try {
            String sats =
              "" + this.getResources().getString(R.string.sats).toUpperCase(Locale.ROOT) + ": " + satsAmount;
            String scanmessage = this.getResources().getString(R.string.receivescan);
            try {
                // If parsing fails, amountSats keeps its earlier value, which is 200 on a fresh
                // screen.
                amountSats = Integer.parseInt(satsAmount);
            } catch (Exception ignored) {
            }
            if (amountSats <= 0) {
                String amountError = getResources().getString(R.string.zeroamount);
                postAlert(amountError, false);
                return;
            }
            Runnable ui = new Runnable() {
                @Override
                public void run() {
                    try {
                        paySatsView.setText(sats);
                        payRequestView.setText(invoice);
                        headerView.setText(scanmessage);
                        paySatsView.setVisibility(View.VISIBLE);
                        payRequestView.setVisibility(View.VISIBLE);
                    } catch (Exception ignored) {
                    }
                }
            };
            runOnUiThread(ui);

            try {
                // The QR bitmap is requested at size 300 and set on the UI thread by
                // BarcodeImageUpdater.
                Bitmap bitmap = AppUtils.encodeQrBitmap(invoice, 300);
                runOnUiThread(new BarcodeImageUpdater(ReceiveActivity.this, bitmap));
            } catch (Exception ignored) {
                amountSats = 0;
                String err = getResources().getString(R.string.err_barcode);
                postAlert(err, false);
                return;
            }

            // Stored before the delay so retry has the hash even if the first connection fails.
            this.rhash = rhash;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // A screen destroyed in the meantime starts no stream.
                        if (!isDestroyed()) startSse(rhash);
                    } catch (Exception ignored) {
                    }
                }
            };
            Handler h = new Handler(Looper.getMainLooper());
            // The stream starts 1000 ms after the invoice is shown.
            h.postDelayed(runnable, 1000);
        } catch (Exception ignored) {
        }
    }

    /**
     * A new client is built on every call. disconnect and a state reset of 0 run before the
     * connect task is submitted on a fresh single-thread executor, which is shut down so its
     * thread ends once the task has run.
     */
    public void startSse(String rhash) {

        try {
            // The stream is keyed by the invoice's rhash as a query parameter; no extra headers
            // are sent.
            String sseurl = "https://wallet.example/app/ssevent.php?rha=" + rhash;
            HashMap<String, String> reqHeaders = new HashMap<String, String>();
            ReceiveStateListener sseListener = new ReceiveStateListener(ReceiveActivity.this);
            // If construction throws, sseClient keeps its previous value, and the block below
            // reconnects that client.
            sseClient = new SseClient(sseurl, reqHeaders, sseListener);
        } catch (Exception ignored) {
        }

        try {
            if (sseClient != null) {
                try {
                    sseClient.disconnect();
                    sseClient.state = SseClient.SSE_STATE_INIT;
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.submit(new SseConnectTask(sseClient));
                    executor.shutdown();
                } catch (Exception ignored) {
                }
                try {
                    progressLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
                // While a stream runs, stop is offered and retry is hidden.
                stopButton.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Hides only the bar, not its layout. It does nothing before setupViews has set progressBar.
     */
    public void hideProgress() {
        if (progressBar == null) return;
        try {
            Runnable ui = new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            };
            runOnUiThread(ui);
        } catch (Exception ignored) {
        }
    }

    /**
     * Disconnects the current stream and hides the stop button on the UI thread. Only a stop from
     * the UI (fromUi true) offers retry; a call with false leaves retry hidden.
     */
    public void stopSse(boolean fromUi) {

        try {
            if (sseClient != null) sseClient.disconnect();
            hideProgress();
            Runnable ui = new Runnable() {
                @Override
                public void run() {
                    stopButton.setVisibility(View.INVISIBLE);
                    if (fromUi) retryButton.setVisibility(View.VISIBLE);
                }
            };
            runOnUiThread(ui);
        } catch (Exception ignored) {
        }
    }

    /**
     * Plays a bundled raw video through an android.resource URI made of the app package and the
     * resource id.
     */
    public void playCheckmark() {
        try {
            VideoView videoView = (VideoView) this.findViewById(R.id.checkmark);
            videoView.setVisibility(View.VISIBLE);
            String package_name = AppUtils.getAppPackage(this);
            String uriString = "android.resource://" + package_name + "/";
            int video = R.raw.checkblack;
            // The black checkmark video is used when SiteDirectory.darkMode is set; otherwise the
            // white one plays.
            if (!SiteDirectory.darkMode) video = R.raw.checkwhite;
            uriString = uriString + video;
            Uri uri = Uri.parse(uriString);
            videoView.setVideoURI(uri);
            videoView.start();
        } catch (Exception ignored) {
        }
    }

    /**
     * Posts showAlert to the main looper, so callers needn't be on the UI thread.
     */
    public void postAlert(final String message, final boolean finishOnClose) {

        try {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        showAlert(message, finishOnClose);
                    } catch (Exception ignored) {
                    }
                }
            };
            Handler h = new Handler(Looper.getMainLooper());
            h.post(runnable);
        } catch (Exception ignored) {
        }
    }

    /**
     * Single-button dialog that can't be dismissed by touching outside it. OK closes it, and also
     * finishes the screen when finishOnClose is true.
     */
    public void showAlert(String message, final boolean finishOnClose) {

        try {
            final Dialog dialog = new Dialog(ReceiveActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.loginalertbox);
            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(false);
            TextView textview = (TextView) dialog.findViewById(R.id.alerttext);
            textview.setText(message);
            String cf = AppUtils.toUpperSafe(ReceiveActivity.this.getResources().getString(R.string.ok));
            Button btok = (Button) dialog.findViewById(R.id.alertok);
            btok.setText(cf);

            btok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        if (finishOnClose) finish();
                    } catch (Exception ignored) {
                    }
                }
            });
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * An empty message falls back to the bad-request text. The alert always closes the screen when
     * dismissed.
     */
    public void showError(String message) {
        try {
            boolean finish = true;
            String err = message;
            if (AppUtils.isEmpty(err)) err = ReceiveActivity.this.getResources().getString(R.string.badrequest);
            postAlert(err, finish);
        } catch (Exception ignored) {
        }
    }
}
