/*
 * Runs a receive-and-pay screen: a keypad builds an amount in fiat or sats, and a camera scanner
 * reads Lightning codes and routes them to payment. Scanned invoices and addresses open dialog
 * tasks. LNURL codes are decoded and either handed to payInvoice or fetched by fetchUrl, whose
 * response also ends in payInvoice. The flags scanPaused and paymentSent are shared by the scanner
 * callbacks, the lifecycle methods and the network callbacks: pausing stops further results from
 * being acted on, and a sent payment makes the next onResume close the screen. The camera opens
 * only through showCameraIfPermitted, which binds the preview views that startScanner then uses.
 */
package app.lanlelin.satoshi;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import barcode.ScannedCode;
import barcode.ScannedCodeDetector;

import detection.DetectorEngine;
import detection.DetectorOptions;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import app.directory.AppUtils;
import app.directory.ReceivingAlertOkListener;
import app.directory.GridSizeTask;
import app.directory.LnurlResponseHandler;
import app.directory.PayAddressDialogTask;
import app.directory.PayInvoiceDialogTask;
import app.directory.ReceiveClickListener;
import app.directory.ReceivingFinishRunnable;
import app.directory.ReceivingHideViewRunnable;
import app.directory.SiteDirectory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONObject;

import scanner.CameraPreview;
import scanner.CodeDetector;

public class ReceivingActivity extends AppCompatActivity {

    public RelativeLayout progressLayout;
    public LinearProgressIndicator progressIndicator;
    public SurfaceView cameraPreview;
    public CameraPreview cameraSource;
    /**
     * Kept so that startScanner can remove the callback it added on an earlier call before adding
     * a new one.
     */
    public SurfaceHolder.Callback surfaceCallback;
    public TextView barcodeValueView;
    public TextView currencyLabel;
    public TextView fiatInput;
    public TextView satsInput;
    public TextView calculatedPriceView;
    public Button invoiceButton;
    public EditText memoEditor;
    public String currencyCode, previousCurrency;
    /**
     * Last code that produced the unrecognised-code toast; only a different unrecognised code
     * replaces it, so holding one bad code in front of the camera does not repeat the toast on
     * every frame.
     */
    public String lastInvalidCode = null;
    /**
     * Set by payInvoice once a response has been handed on; onResume then finishes the screen, so
     * returning from the payment flow does not land back here.
     */
    public boolean paymentSent = false;
    /**
     * Raised by pauseScanner and cleared by startScanner; the result callbacks check it so that
     * codes detected after a pause are ignored.
     */
    public boolean scanPaused = false;
    /**
     * Chooses which input the keypad writes to and which field resetAmounts shows: true for fiat,
     * false for sats.
     */
    public boolean isFiatMode = false;
    /**
     * Counts camera permission requests made by showCameraIfPermitted; onResume uses it together
     * with the grant state to decide whether to open the camera.
     */
    public int permissionRequestCount = 0;
    /**
     * Price read from the stored preference in onCreate; when it is zero, the keypad methods skip
     * conversion and, in fiat mode, the sats limit check as well.
     */
    public int btcPrice = 0;
    /**
     * Passed to LnurlResponseHandler by payInvoice; startLightningAddressPay sets it before
     * fetching, and the LNURL scan path leaves it as it is.
     */
    public boolean lnurlPayMode = false;

    @Override
    public void onBackPressed() {
        try {
            // Hands the back press to the dispatcher so that registered callbacks run before the
            // default behaviour; any exception is swallowed.
            getOnBackPressedDispatcher().onBackPressed();
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            AppUtils.prepareActivity(this);

            // the full layout is used only when the screen is tall enough
            int screenSize = 0;
            try {
                int estimatedHeight = 378;
                // The full layout needs a screen taller than 378 + 288 = 666 dp. A 700 dp screen
                // gives 412, above 378, so R.layout.receiving is used; a 640 dp screen gives 352
                // and gets the compact layout. If the height lookup throws, screenSize stays 0 and
                // the compact layout is used.
                if (estimatedHeight < (AppUtils.getScreenHeightDp(this) - 288)) {
                    screenSize = 1;
                }
            } catch (Exception e) {
            }

            int thelayout = (screenSize == 1) ? R.layout.receiving : R.layout.receivingcompact;

            setContentView(thelayout);

            String sp = AppUtils.getPref(this, "btcprice");
            // A missing preference leaves btcPrice at 0, which turns off the conversions in the
            // keypad methods.
            btcPrice = (sp != null) ? Integer.parseInt(sp) : 0;

            try {
                ImageButton backButton = findViewById(R.id.goback);
                // The integer passed to each ReceiveClickListener selects the action it takes for
                // that view; the same listener class also serves the keypad, the mode toggle and
                // the invoice button.
                backButton.setOnClickListener(new ReceiveClickListener(this, 2));
                ImageButton cameraButton = findViewById(R.id.camerabutton);
                cameraButton.setOnClickListener(new ReceiveClickListener(this, 3));
            } catch (Exception e) {
            }

            // initViews must run before resetAmounts, which writes to the fields it looks up and
            // reads isFiatMode; initViews sets that flag to true, so the fiat input is shown
            // first.
            initViews();
            resetAmounts();

            progressIndicator = findViewById(R.id.progress);
            progressIndicator.setVisibility(View.GONE);

            progressLayout = findViewById(R.id.progresslayout);
            progressLayout.setVisibility(View.GONE);

            memoEditor = findViewById(R.id.editormemo);

            final int screenHeightDp = AppUtils.getScreenHeightDp(this);
            // GridSizeTask runs 500 ms later on the main looper, after the content view and the
            // lookups above are in place, and receives the screen height measured here.
            new Handler(Looper.getMainLooper()).postDelayed(
                    new GridSizeTask(this, ReceivingActivity.this, screenHeightDp),
                    500);


        } catch (Exception e) {

        }
    }

    /**
     * Looks up the amount views, hides the invoice button until a non-zero digit is entered, shows
     * the currency code from AppUtils, and wires the mode toggle and the keypad.
     */
    public void initViews() {
        try {
            currencyLabel = findViewById(R.id.currency);
            fiatInput = findViewById(R.id.inputfiat);
            satsInput = findViewById(R.id.inputsats);
            calculatedPriceView = findViewById(R.id.calculatedprice);
            invoiceButton = findViewById(R.id.invoice);
            invoiceButton.setOnClickListener(new ReceiveClickListener(this, 0));
            invoiceButton.setVisibility(View.GONE);
            currencyCode = AppUtils.getCurrencyCode(this);
            currencyLabel.setText(currencyCode + "  ");
            isFiatMode = true;
            previousCurrency = currencyCode;
            final ImageView toggle = findViewById(R.id.change);
            toggle.setOnClickListener(new ReceiveClickListener(this, 1));
            setupKeypad();
        } catch (Exception e) {
        }
    }

    /**
     * Returns both inputs to zero, clears the converted price, hides the invoice button and shows
     * only the input for the current mode.
     */
    public void resetAmounts() {
        try {
            fiatInput.setText("0.00");
            satsInput.setText("0");
            calculatedPriceView.setText("");
            invoiceButton.setVisibility(View.GONE);
            if (isFiatMode) {
                fiatInput.setVisibility(View.VISIBLE);
                satsInput.setVisibility(View.GONE);
            } else {
                satsInput.setVisibility(View.VISIBLE);
                fiatInput.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Forwards to appendSatsDigit when not in fiat mode. When a price is known, the new fiat text
     * is converted with AppUtils.fiatToSats and rejected with a message if it exceeds 10,000,000
     * sats; in that case neither field changes. Without a price, the digit is appended with no
     * conversion and no limit.
     */
    public void appendFiatDigit(String digit) {
        try {
            if (!isFiatMode) {
                appendSatsDigit(digit);
                return;
            }
            // Only a non-zero digit reveals the invoice button, so it stays hidden while the
            // amount is still "0.00".
            if (!digit.equals("0"))
                invoiceButton.setVisibility(View.VISIBLE);
            String currentFiat = fiatInput.getText().toString();
            String newFiat = AppUtils.appendDigit(currentFiat, digit);
            if (btcPrice > 0) {
                int thesats = AppUtils.fiatToSats(newFiat, btcPrice);
                int maxAmount = 10000000;
                if (thesats > maxAmount) {
                    String msg = getResources().getString(R.string.maxamount) +
                            " " + maxAmount + " " + getString(R.string.sats);
                    AppUtils.showMessage(this, msg);
                    return;
                }
                calculatedPriceView.setText(getString(R.string.sats) + "  " + thesats);
            }
            fiatInput.setText(newFiat);
        } catch (Exception e) {
        }
    }

    /**
     * Appends a digit to the sats input, replacing a lone "0": "0" plus "5" gives "5", and "12"
     * plus "3" gives "123". A result above 10,000,000 shows a message and leaves the field
     * unchanged; for example "1000000" plus "1" gives 10,000,001 and is rejected. Accepted values
     * have at most eight digits, so the appended text has at most nine and always fits in an int.
     */
    public void appendSatsDigit(String digit) {
        try {
            if (!digit.equals("0"))
                invoiceButton.setVisibility(View.VISIBLE);
            String currentSats = satsInput.getText().toString();
            String newSats = !currentSats.equals("0") ? currentSats + digit : digit;
            int thesats = Integer.parseInt(newSats);
            int maxAmount = 10000000;
            if (thesats > maxAmount) {
                String msg = getResources().getString(R.string.maxamount) +
                        " " + maxAmount + " " + getString(R.string.sats);
                AppUtils.showMessage(this, msg);
                return;
            }
            satsInput.setText(newSats);
            if (btcPrice > 0)
                calculatedPriceView.setText(AppUtils.formatCurrencyValue(thesats, currencyCode, btcPrice));
        } catch (Exception e) {
        }
    }

    /**
     * Gives each digit key and the numc key its own ReceiveClickListener code. The codes do not
     * follow the digits (num1 gets 4, numc gets 5, num2 gets 6), so each key must keep the code it
     * has here.
     */
    public void setupKeypad() {
        try {
            final Button num1 = findViewById(R.id.num1);
            num1.setOnClickListener(new ReceiveClickListener(this, 4));
            final Button num2 = findViewById(R.id.num2);
            num2.setOnClickListener(new ReceiveClickListener(this, 6));
            final Button num3 = findViewById(R.id.num3);
            num3.setOnClickListener(new ReceiveClickListener(this, 7));
            final Button num4 = findViewById(R.id.num4);
            num4.setOnClickListener(new ReceiveClickListener(this, 8));
            final Button num5 = findViewById(R.id.num5);
            num5.setOnClickListener(new ReceiveClickListener(this, 9));
            final Button num6 = findViewById(R.id.num6);
            num6.setOnClickListener(new ReceiveClickListener(this, 10));
            final Button num7 = findViewById(R.id.num7);
            num7.setOnClickListener(new ReceiveClickListener(this, 11));
            final Button num8 = findViewById(R.id.num8);
            num8.setOnClickListener(new ReceiveClickListener(this, 12));
            final Button num9 = findViewById(R.id.num9);
            num9.setOnClickListener(new ReceiveClickListener(this, 13));
            final Button num0 = findViewById(R.id.num0);
            num0.setOnClickListener(new ReceiveClickListener(this, 14));
            final Button numc = findViewById(R.id.numc);
            numc.setOnClickListener(new ReceiveClickListener(this, 5));
        } catch (Exception e) {
        }

    }

    /**
     * When the camera permission is missing, this only issues the request with code 201 and bumps
     * permissionRequestCount, returning without opening anything; onResume calls it again once the
     * grant arrives. When the permission is granted, it swaps the main body for the camera body
     * and binds barcodeValueView and cameraPreview. Only then does it call startScanner, which
     * needs cameraPreview set.
     */
    public void showCameraIfPermitted() {
        try {
            boolean cameraPermitted = false;
            boolean shouldAsk = false;
            try {
                int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                cameraPermitted = (hasPermission == PackageManager.PERMISSION_GRANTED);
                if (!cameraPermitted) {
                    shouldAsk = true;
                }
                if (shouldAsk) {
                    try {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CAMERA},
                                201);
                        permissionRequestCount += 1;
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }

            if (cameraPermitted) {

                try {
                    RelativeLayout mainLayout = findViewById(R.id.thebody);
                    mainLayout.setVisibility(View.GONE);
                    // The invoice button is hidden along with the body so that it cannot be tapped
                    // while scanning.
                    invoiceButton.setVisibility(View.GONE);
                } catch (Exception e) {
                }

                try {
                    RelativeLayout cameraBody = findViewById(R.id.camerabody);
                    cameraBody.setVisibility(View.VISIBLE);

                    barcodeValueView = findViewById(R.id.barcodeValue);
                    cameraPreview = findViewById(R.id.surfaceView);
                    cameraPreview.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                }

                startScanner();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the accepted code's text and sets the preview's background colour according to
     * SiteDirectory.darkMode.
     */
    public void showScannedText(String text) {
        try {
            barcodeValueView.setText(text);
            barcodeValueView.setVisibility(View.VISIBLE);
            int scanColor = AppUtils.resolveColor(this, SiteDirectory.darkMode ?
                    R.color.blackish :
                    R.color.white);
            cameraPreview.setBackgroundColor(scanColor);
        } catch (Exception e) {
        }
    }

    /**
     * The flag is set before the camera is released, so result runnables already queued on the UI
     * thread see it and return.
     */
    public void pauseScanner() {
        try {
            scanPaused = true;
            if (cameraSource != null)
                cameraSource.release();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the screen leaves the foreground.
        pauseScanner();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    public static void startLightningAddressPay(ReceivingActivity activity, String address) {
        try {

            String mainurl = "";
            String localurl = "";
            String finalurl = "";
            String[] checkemail = address.split("@");
            if (checkemail.length > 1) {
                localurl = checkemail[0];
                mainurl = checkemail[1];
            }

            finalurl = "https://" + mainurl + "/.well-known/lnurlp/" + localurl;

            activity.lnurlPayMode = true;

            activity.fetchUrl(finalurl, 24);

        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen whose payment was already handed on closes when it comes back to the
        // foreground.
        if (paymentSent)
            finish();
        boolean permissionGranted = (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        // A count above zero means the permission request came from this screen. Without that
        // check, granting access elsewhere would open the camera on a plain resume. The count is
        // reset once the camera is opened, so later resumes leave the screen as it is.
        if (permissionRequestCount > 0 && permissionGranted) {
            permissionRequestCount = 0;
            showCameraIfPermitted();
        }
    }

    /**
     * Builds a fresh detector and camera source on each call, requesting 1920 by 1080 frames with
     * autofocus, and links them through a FrameHandler that feeds frames to the detector. The
     * camera itself starts only when the preview surface is created and stops when the surface is
     * destroyed.
     */
    public final void startScanner() {
        try {
            scanPaused = false;
            DetectorOptions opts = new DetectorOptions();
            opts.formats = 0;
            DetectorEngine engine = new DetectorEngine(this, opts);
            CodeDetector<ScannedCode> scanner = new ScannedCodeDetector(engine, null);

            CameraPreview source = new CameraPreview(null);
            source.context = this;
            source.previewWidth = 1920;
            source.previewHeight = 1080;
            source.autoFocus = true;
            source.frameHandler = source.new FrameHandler(scanner);
            cameraSource = source;

            // Removing the earlier callback first keeps repeated calls from leaving several
            // callbacks that would each start a camera source on the same surface.
            cameraPreview.getHolder().removeCallback(surfaceCallback);
            cameraPreview.getHolder().addCallback(surfaceCallback = new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    try {
                        cameraSource.start(cameraPreview.getHolder());
                    } catch (IOException e) {
                    } catch (SecurityException se) {
                        // A SecurityException at start means the camera permission is missing, so
                        // the same request code as in showCameraIfPermitted is used again.
                        ActivityCompat.requestPermissions(ReceivingActivity.this,
                                new String[]{Manifest.permission.CAMERA}, 201);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    cameraSource.stop();
                }
            });

            scanner.setResultListener(new CodeDetector.ResultListener<ScannedCode>() {
                @Override
                public void release() {

                }

                @Override
                public void onResults(CodeDetector.Results<ScannedCode> detections) {

                    final SparseArray<ScannedCode> barcodes = detections.items;
                    if (barcodes.size() > 0) {

                        // This check runs before posting, and the same check inside the runnable
                        // covers results that were posted before the pause took effect, since
                        // several frames can be queued.
                        if (scanPaused) return;

                        barcodeValueView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Only the first detected code in the frame is used.
                                    String invresult = barcodes.valueAt(0).rawValue.trim();

                                    if (scanPaused) return;

                                    if (invresult.contains("LNBC") || invresult.contains("lnbc")) {

                                        pauseScanner();
                                        showScannedText(invresult);

                                        // runOnUiThread runs the dialog task at once here, since
                                        // this runnable is already on the UI thread; the scanner
                                        // is paused first so that no further codes interfere.
                                        runOnUiThread(new PayInvoiceDialogTask(ReceivingActivity.this, invresult));

                                    } else if (invresult.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")) {

                                        pauseScanner();
                                        showScannedText(invresult);

                                        runOnUiThread(new PayAddressDialogTask(ReceivingActivity.this, invresult));

                                    } else if (!invresult.contains("LNURL") && !invresult.contains("lnurl")) {

                                        // report each unrecognised code only once in a row
                                        if (!invresult.equals(lastInvalidCode)) {
                                            String errorMsg = getString(R.string.errorlightning);
                                            AppUtils.showToast(getApplicationContext(), errorMsg);
                                            lastInvalidCode = invresult;
                                        }
                                    } else {
                                        boolean isJSON = false;
                                        String postUrl = "";
                                        String bech32code = "";

                                        pauseScanner();
                                        showScannedText(invresult);

                                        // The value to decode is what AppUtils.getValueAfterEquals
                                        // extracts from the scanned text; when it is empty, the
                                        // LNURL error alert is shown.
                                        bech32code = AppUtils.getValueAfterEquals(invresult);

                                        if (!AppUtils.isEmpty(bech32code)) {

                                            // Bech32 decoding yields five-bit groups, which
                                            // decodeFiveBit turns back into the text that the
                                            // following checks classify.
                                            Bech32Data decoded = Bech32.decode(bech32code);
                                            bech32code = decoded.decodeFiveBit(decoded.data);

                                            // The JSON parse only classifies the decoded text.
                                            // JSON goes straight to payInvoice, and any other text
                                            // must pass AppUtils.isHttpUrl before it is fetched.
                                            try {
                                                new JSONObject(bech32code);
                                                isJSON = true;
                                            } catch (Exception e) {
                                            }

                                            if (!AppUtils.isEmpty(bech32code)) {
                                                if (isJSON) {
                                                    payInvoice(bech32code);
                                                } else {
                                                    if (AppUtils.isHttpUrl(bech32code)) {
                                                        postUrl = bech32code;
                                                        // Action 24 makes fetchUrl pass the response body to
                                                        // payInvoice whether or not the request succeeds.
                                                        fetchUrl(postUrl, 24);
                                                    } else {
                                                        showAlert(getString(R.string.errorlnurl));
                                                    }
                                                }
                                            } else {
                                                showAlert(getString(R.string.errorlnurl));
                                            }
                                        } else {
                                            showAlert(getString(R.string.errorlnurl));
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Starts SendActivity with the invoice, the amount and the memo typed here, but only when the
     * amount is positive and AppUtils.getSpendableSats covers it. For example, 5,000 spendable
     * against a 6,000 amount shows the balance message and closes the screen. A zero or negative
     * amount shows the zero-amount message and also closes the screen.
     */
    public void openSendScreen(String invoice, int amount) {
        try {

            if (amount > 0) {

                if (AppUtils.getSpendableSats(this) < amount) {
                    String message = getString(R.string.errorbalance);
                    AppUtils.showMessage(this, message);
                    finish();
                    return;
                }

                Intent intent = new Intent(this, SendActivity.class);
                String memo = memoEditor.getText().toString();

                intent.putExtra("lnurl_invoice", invoice);
                intent.putExtra("lnurl_amount", amount);
                intent.putExtra("lnurl_memo", memo);
                startActivity(intent);
            } else {
                String message = getString(R.string.zeroamount) + ". " + getString(R.string.nonzeroinvoice);
                AppUtils.showMessage(this, message);
                finish();
                return;
            }

        } catch (Exception e) {
        }
    }

    /**
     * Hands the response text and the current lnurlPayMode to LnurlResponseHandler, then marks the
     * payment as sent so that the next onResume finishes the screen. It is called from the scan
     * handler and from fetchUrl's OkHttp callback.
     */
    public void payInvoice(String response) {
        LnurlResponseHandler.handleLnurlResponse(response, this.lnurlPayMode, this);
        paymentSent = true;
    }

    /**
     * Issues an asynchronous GET for theurl with a new OkHttpClient and routes the outcome by
     * theaction. A transport failure shows a connection error, hides the progress views and
     * finishes the screen after 2 seconds.
     */
    public void fetchUrl(String theurl, final int theaction) {
        try {

            // action 28 runs without the progress views and always treats the response as successful
            if (theaction != 28) {
                try {
                    progressLayout.setVisibility(View.VISIBLE);
                    progressIndicator.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
            }

            OkHttpClient client = new OkHttpClient();

            Request.Builder builder = new Request.Builder();
            builder.url(theurl);
            Request request = builder.build();

            // Start time, used in the error branch below to measure how long the request took.
            final long requestStartMs = System.currentTimeMillis();

            Call call = client.newCall(request);

            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {

                    AppUtils.showConnectionError(ReceivingActivity.this);

                    e.printStackTrace();

                    if (progressIndicator != null)
                        try {
                            // View changes go through runOnUiThread because OkHttp runs this
                            // callback off the main thread.
                            runOnUiThread(new ReceivingHideViewRunnable(ReceivingActivity.this));
                        } catch (Exception ex) {
                        }

                    try {
                        // The delay leaves the connection error visible for 2000 ms before the
                        // screen closes.
                        new Handler(Looper.getMainLooper()).postDelayed(
                                new ReceivingFinishRunnable(ReceivingActivity.this),
                                2000
                        );
                    } catch (Exception ex) {
                    }

                }

                @Override
                public void onResponse(Call call, Response response) {

                    boolean isResponseOk = response.isSuccessful();

                    if (progressIndicator != null)
                        try {
                            runOnUiThread(new ReceivingHideViewRunnable(ReceivingActivity.this));
                        } catch (Exception ex) {
                        }

                    isResponseOk = (theaction == 28) ? true : isResponseOk;

                    try {

                        String responseText = "";

                        if (isResponseOk) {

                            if (response.body() != null) {
                                // The body is read once in each branch, since an OkHttp response
                                // body can be consumed only a single time.
                                responseText = response.body().string().trim();
                            }

                            // Only action 24 uses a successful body; for other actions it is read
                            // and nothing more is done with it here.
                            if (theaction == 24) {
                                payInvoice(responseText);
                            }

                        } else {

                            long requestEndMs = System.currentTimeMillis();
                            long diff = requestEndMs - requestStartMs;
                            if (response.body() != null) {
                                responseText = response.body().string().trim();
                            }

                            if (theaction != 24) {
                                String message = getString(R.string.no_connection);
                                // For actions other than 24, the no-connection alert appears only
                                // when the request took under 3,000,000 ms; for example, a failure
                                // after 1,200 ms shows it.
                                boolean isConnPoor = (diff < 3000000);
                                if (isConnPoor) {
                                    showAlert(message);
                                }
                            } else {
                                // With action 24 the error body still goes to payInvoice, so it
                                // reaches LnurlResponseHandler just as a successful one would.
                                payInvoice(responseText);
                            }
                        }

                    } catch (Exception e) {
                    }

                    // The response is closed after every outcome, including an exception while
                    // reading it.
                    AppUtils.closeResponse(response);

                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * Builds the alert dialog on the UI thread, so it can be called from network callbacks. Only
     * the OK button is shown, labelled in upper case; touching outside also cancels the dialog,
     * and the OK action is left to ReceivingAlertOkListener.
     */
    public void showAlert(final String theText) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Dialog dialog = new Dialog(ReceivingActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.alertbox);
                        Window window = dialog.getWindow();
                        window.setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.setCanceledOnTouchOutside(true);

                        TextView textView = dialog.findViewById(R.id.alerttext);
                        textView.setText(theText);

                        Button okbutton = dialog.findViewById(R.id.alertok);
                        String oktext = getResources().getString(R.string.ok);
                        okbutton.setText(AppUtils.toUpperSafe(oktext));

                        Button cancelbutton = dialog.findViewById(R.id.alertcancel);
                        cancelbutton.setVisibility(View.GONE);

                        okbutton.setOnClickListener(new ReceivingAlertOkListener(ReceivingActivity.this, dialog));

                        dialog.show();

                    } catch (Exception ex) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

}
