/*
 * Runs the send screen of a Lightning wallet: the camera scans a code, and the scanned text is
 * sorted into a payment invoice, a lightning address or an LNURL. Addresses and LNURLs are
 * resolved over HTTP, while invoices are checked against the spendable balance and confirmed in a
 * dialog. sendPayment then sends the payment request with action code 21, and handleServerResponse
 * turns the JSON array reply into a success animation or a dialog. The fields amount, invoice,
 * memo, address and lnurlPay are shared by these paths and read later by the retry, invoice and
 * success screens. initViews must run before the scanner, dialogs or requests touch the cached
 * views.
 */
package app.lanlelin.satoshi;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import barcode.ScannedCode;
import barcode.ScannedCodeDetector;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import androidx.appcompat.app.AppCompatActivity;

import detection.DetectorEngine;
import detection.DetectorOptions;

import app.directory.SendClickListener;
import app.directory.SendSparkleTask;
import app.directory.HideSendViewTask;
import app.directory.SendConfirmListener;
import app.directory.AppUtils;
import app.directory.SiteDirectory;
import app.directory.LnurlResponseHandler;

import androidx.core.content.ContextCompat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import androidx.core.app.ActivityCompat;

import scanner.CameraPreview;
import scanner.CodeDetector;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state lives in public fields so that helper listeners and tasks built with this activity
 * can read and change it.
 */
public class SendActivity extends AppCompatActivity {

    public RelativeLayout bodyLayout;
    public RelativeLayout bottomLayout;
    public RelativeLayout progressLayout;
    public TextView barcodeText;
    public TextView invoiceText;
    public SurfaceView surfaceView;
    public Button typeButton;
    public Button pasteButton;
    public LinearProgressIndicator progressIndicator;
    public CameraPreview cameraSource;
    public SurfaceHolder.Callback surfaceCallback;
    /**
     * Set by stopScanner and cleared at the end of onResume; the detection callback checks it so
     * that no scanned value is handled twice.
     */
    public boolean scanningStopped = false;
    /**
     * Holds the last unrecognized value, so the same unreadable code shows its toast only once,
     * while a different one toasts again.
     */
    public String lastScanned = null;
    /**
     * Counts resumes that get past the pendingPayment and invoiceSent early returns; a missing
     * camera permission closes the screen only once this exceeds 1.
     */
    public int resumeCount = 0;
    /**
     * Payment values read by sendPayment, showInvoiceDialog, showRetryDialog and invoiceSuccess;
     * amount is in sats, as the confirm and status texts show.
     */
    public int amount = 0;
    public String invoice = null;
    public String memo = "";
    /**
     * Lightning address kept so that a retry with code 24 can fetch it again.
     */
    public String address = "";
    /**
     * Becomes true once a lightning address is fetched, and is passed to every
     * LnurlResponseHandler call.
     */
    public boolean lnurlPay = false;
    /**
     * Holds the last alert, retry or invoice dialog so that invoiceSuccess can dismiss it; the
     * confirm dialog is not stored here.
     */
    public Dialog currentDialog = null;
    /**
     * Once a payment request is sent, onResume returns early and the scanner is not started again.
     */
    public boolean invoiceSent = false;
    /**
     * Set when onCreate has to ask for camera permission, so that onResume does the view setup and
     * receiver registration once the permission is granted.
     */
    public boolean cameraPermissionPending = false;
    /**
     * Set by invoiceReceiver; the payment itself waits for the next onResume, which clears this
     * flag and calls sendPayment.
     */
    public boolean pendingPayment = false;
    /**
     * True when onCreate paid straight from intent extras; onBackPressed then goes to MainActivity
     * instead of going back.
     */
    public boolean launchedWithInvoice = false;

    public static final int DEFAULT_CODE = 0;

    /**
     * Registered for the local "got_invoice" action; it stores the invoice, memo and amount extras
     * in the fields. A missing amount extra reads as 0, which shows an error and leaves
     * pendingPayment false, although invoice and memo have already been overwritten.
     */
    public final BroadcastReceiver invoiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                invoice = intent.getStringExtra("lnurl_invoice");
                memo = intent.getStringExtra("lnurl_memo");
                amount = intent.getIntExtra("lnurl_amount", 0);
                if (amount == 0) {
                    String msg = getString(R.string.errorlightning);
                    showError(msg);
                    return;
                }
                pendingPayment = true;
            } catch (Exception e) {
            }
        }
    };

    /**
     * Inflates the send layout and caches its views in the fields; the text, surface and progress
     * views used elsewhere come from here, so this must run before startScanner, showScannedText
     * or requestUrl.
     */
    public final void initViews() {
        try {
            setContentView(R.layout.send);
            barcodeText = findViewById(R.id.barcodeValue);
            surfaceView = findViewById(R.id.surfaceView);
            surfaceView.setVisibility(SurfaceView.VISIBLE);
            typeButton = findViewById(R.id.type);
            typeButton.setOnClickListener(new SendClickListener(this, 1));
            pasteButton = findViewById(R.id.paste);
            pasteButton.setOnClickListener(new SendClickListener(this, 2));
            invoiceText = findViewById(R.id.invoice);
            // The hint text is two strings joined with ", ".
            String str = getString(R.string.bitcoinlight);
            str += ", " + getString(R.string.typeaddress);
            invoiceText.setText(str);
            bodyLayout = findViewById(R.id.thebody);
            bottomLayout = findViewById(R.id.thebottom);
            ImageButton goBackButton = findViewById(R.id.goback);
            goBackButton.setOnClickListener(new SendClickListener(this, 3));
            progressIndicator = findViewById(R.id.progress);
            // The progress bar and its layout stay hidden until requestUrl shows them.
            progressIndicator.setVisibility(ProgressBar.INVISIBLE);
            progressLayout = findViewById(R.id.progresslayout);
            progressLayout.setVisibility(RelativeLayout.INVISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Builds a fresh detector and camera preview on each call, which happens on every onResume
     * that has camera permission. The camera starts only when the surface reports it was created,
     * and each detection result passes through the listener set below.
     */
    public final void startScanner() {
        try {
            DetectorOptions options = new DetectorOptions();
            options.formats = 0;
            DetectorEngine barcodeProcessor = new DetectorEngine(this, options);
            CodeDetector<ScannedCode> detector = new ScannedCodeDetector(barcodeProcessor, null);
            // Asks for a 1920 by 1080 preview with autofocus; the frame handler is an inner
            // instance of this camera source and feeds its frames to the detector.
            CameraPreview cameraSource = new CameraPreview(null);
            cameraSource.context = this;
            cameraSource.previewWidth = 1920;
            cameraSource.previewHeight = 1080;
            cameraSource.autoFocus = true;
            cameraSource.frameHandler = cameraSource.new FrameHandler(detector);
            // Stored in the field so that stopScanner and the surface callbacks reach the current
            // camera, not one from an earlier resume.
            this.cameraSource = cameraSource;
            // Removing the previous callback first keeps repeated resumes from piling up callbacks
            // that would each start a camera.
            surfaceView.getHolder().removeCallback(surfaceCallback);
            surfaceView.getHolder().addCallback(surfaceCallback = new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    try {
                        // Reads the field when the event arrives, so it always starts the latest
                        // camera source.
                        SendActivity.this.cameraSource.start(holder);
                    } catch (IOException e) {
                    } catch (SecurityException e) {
                        // A SecurityException from starting the camera leads to a new permission
                        // request with the same request code as onCreate.
                        String[] permissions = {Manifest.permission.CAMERA};
                        ActivityCompat.requestPermissions(SendActivity.this, permissions, 201);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // The null check is needed because stopScanner may already have released the
                    // camera and cleared the field.
                    if (SendActivity.this.cameraSource != null) {
                        SendActivity.this.cameraSource.stop();
                    }
                }
            });
            detector.setResultListener(new CodeDetector.ResultListener<ScannedCode>() {
                @Override
                public void release() {
                }

                @Override
                public void onResults(CodeDetector.Results<ScannedCode> detections) {
                    SparseArray<ScannedCode> detected = detections.items;
                    if (detected.size() > 0) {
                        // This first check runs on the detector's thread and avoids posting work
                        // once scanning has stopped.
                        if (scanningStopped) {
                            return;
                        }
                        // Posting to the text view moves the handling onto the main thread, where
                        // the views and dialogs may be changed.
                        barcodeText.post(new Runnable() {
                            public void run() {
                                try {
                                    // Only the first detected code is used, with surrounding
                                    // whitespace trimmed.
                                    String str = detected.valueAt(0).rawValue.trim();
                                    // Checked again because several frames may each have posted a
                                    // runnable before the first one called stopScanner.
                                    if (scanningStopped) {
                                        return;
                                    }
                                    // The order of tests matters: the invoice check comes first
                                    // and only matches the exact spellings "LNBC" or "lnbc"
                                    // anywhere in the text, so "lightning:lnbc10u1..." is treated
                                    // as an invoice.
                                    if (str.contains("LNBC") || str.contains("lnbc")) {
                                        stopScanner();
                                        showScannedText(str);
                                        handleInvoice(str);
                                    } else if (str.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")) {
                                        stopScanner();
                                        showScannedText(str);
                                        fetchLightningAddress(SendActivity.this, str);
                                    } else if (str.contains("LNURL") || str.contains("lnurl")) {
                                        stopScanner();
                                        showScannedText(str);
                                        handleLnurl(str);
                                    } else if (!str.equals(lastScanned)) {
                                        String text = getString(R.string.errorlightning);
                                        AppUtils.showToast(getApplicationContext(), text);
                                        lastScanned = str;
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
     * Sets the flag first so that queued detection runnables give up, then releases the camera and
     * clears the field, so a second call leaves the camera alone.
     */
    public void stopScanner() {
        try {
            scanningStopped = true;
            if (cameraSource != null) {
                cameraSource.release();
                cameraSource = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the camera preview and the type and paste buttons with a text view showing the
     * value; it is used both after a scan and when a payment is sent.
     */
    public void showScannedText(String text) {
        try {
            surfaceView.setVisibility(SurfaceView.GONE);
            barcodeText.setText(text);
            barcodeText.setVisibility(SurfaceView.VISIBLE);
            typeButton.setVisibility(Button.GONE);
            pasteButton.setVisibility(Button.GONE);
            invoiceText.setVisibility(TextView.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Takes the value returned by AppUtils.getValueAfterEquals, Bech32-decodes it and turns its
     * five-bit data into a string. Decoded JSON goes straight to LnurlResponseHandler, a decoded
     * HTTP URL is fetched with action 24, and anything else, including an empty value, shows the
     * errorlnurl alert.
     */
    public final void handleLnurl(String lnurlString) {
        try {
            String lnurl = AppUtils.getValueAfterEquals(lnurlString);
            if (AppUtils.isEmpty(lnurl)) {
                String str = getString(R.string.errorlnurl);
                showError(str);
                return;
            }
            Bech32Data bech32 = Bech32.decode(lnurl);
            String decoded = bech32.decodeFiveBit(bech32.data);
            boolean isJson;
            // A JSONObject is built here only to test whether the decoded text parses as a JSON
            // object.
            try {
                new JSONObject(decoded);
                isJson = true;
            } catch (Exception e) {
                isJson = false;
            }
            if (!AppUtils.isEmpty(decoded)) {
                if (!isJson) {
                    if (AppUtils.isHttpUrl(decoded)) {
                        requestUrl(decoded, 24);
                        return;
                    }
                } else {
                    LnurlResponseHandler.handleLnurlResponse(decoded, lnurlPay, this);
                    return;
                }
            }
            String str = getString(R.string.errorlnurl);
            showError(str);
        } catch (Exception e) {
        }
    }

    /**
     * Strips any Lightning prefix and reads the amount from the invoice. A positive amount within
     * the balance opens the confirm dialog, and the test is inclusive: an amount of 1000 with a
     * balance of 1000 is confirmed, while a balance of 999 shows errorbalance and closes the
     * screen. An amount of zero or less shows the nonzero-invoice message and closes the screen.
     */
    public final void handleInvoice(String invoice) {
        try {
            // Only the parameter is reassigned here; the invoice field is first set in
            // sendPayment.
            invoice = AppUtils.stripLightningPrefix(invoice);
            int amount = AppUtils.parseInvoiceAmount(invoice);
            if (amount > 0) {
                int balance = AppUtils.getSpendableSats(this);
                if (balance >= amount) {
                    showConfirmDialog(amount, invoice);
                    return;
                }
                String msg = getString(R.string.errorbalance);
                AppUtils.showMessage(this, msg);
                finish();
                return;
            }
            String msg = getString(R.string.zeroamount);
            msg += ". " + getString(R.string.nonzeroinvoice);
            AppUtils.showMessage(this, msg);
            finish();
        } catch (Exception e) {
        }
    }

    public static void fetchLightningAddress(SendActivity activity, String lightningAddress) {
        try {
            String prefix = "";
            String suffix = "";
            String[] addressParts = lightningAddress.split("@");
            if (addressParts.length > 1) {
                prefix = addressParts[0];
                suffix = addressParts[1];
            }
            String url = "https://" + suffix + "/.well-known/lnurlp/" + prefix;
            // Stores the address for a retry with code 24, and sets lnurlPay before the request so
            // that the response handler sees it.
            activity.address = lightningAddress;
            activity.lnurlPay = true;
            activity.requestUrl(url, 24);
        } catch (Exception e) {
        }
    }

    /**
     * Stores amount and invoice in the fields, which the success, invoice and retry screens read
     * later, and sends a GET request with action code 21. The reply arrives asynchronously in
     * requestUrl's callback, so the steps after the request run before any answer is back.
     */
    public void sendPayment(int amount, String invoice) {
        try {
            this.amount = amount;
            this.invoice = invoice;
            // The session id, invoice and memo are URL-encoded; the amount is added as a plain
            // decimal number, and whatever AppUtils.urlParams returns is appended unencoded.
            String sid = AppUtils.getPref(this, "sessionid");
            String url = "https://wallet.example/api/?ac=21";
            url += "&psats=" + this.amount;
            url += "&sid=" + Uri.encode(sid);
            url += "&inv=" + Uri.encode(invoice);
            url += "&memo=" + Uri.encode(memo)
                    + AppUtils.urlParams(this);
            requestUrl(url, 21);
            // Set once the request is queued, whatever the reply, so that later resumes never
            // restart the scanner.
            invoiceSent = true;
            showScannedText(this.invoice);
            stopScanner();
            RelativeLayout subHeader = findViewById(R.id.thesubheader);
            subHeader.setVisibility(RelativeLayout.INVISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Has two entry modes. Intent extras with a positive amount and a non-null invoice send the
     * payment at once, with no scanner and no receiver. Otherwise, the views and receiver are set
     * up now when camera permission is granted, or left to onResume once permission is asked for.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppUtils.prepareActivity(this);
            boolean handlingInvoice = false;
            try {
                String invoice = getIntent().getStringExtra("lnurl_invoice");
                // memo is taken from the intent in both modes; getStringExtra yields null when the
                // extra is absent.
                memo = getIntent().getStringExtra("lnurl_memo");
                int amount = getIntent().getIntExtra("lnurl_amount", 0);
                if (amount > 0 && invoice != null) {
                    launchedWithInvoice = true;
                    handlingInvoice = true;
                    try {
                        initViews();
                        // The preview is hidden because nothing is scanned in this mode.
                        surfaceView.setVisibility(SurfaceView.INVISIBLE);
                        sendPayment(amount, invoice);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
            // Returning here keeps the invoice mode from asking for camera permission or
            // registering the receiver.
            if (handlingInvoice) {
                return;
            }
            boolean hasCameraPermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED);
            if (hasCameraPermission) {
                initViews();
                LocalBroadcastManager.getInstance(this).registerReceiver(invoiceReceiver,
                        new IntentFilter("got_invoice"));
            } else {
                String[] permissions = {Manifest.permission.CAMERA};
                // Asks for permission with request code 201; cameraPermissionPending makes the
                // next resume with permission finish the setup.
                ActivityCompat.requestPermissions(this, permissions, 201);
                cameraPermissionPending = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The order of checks matters: a payment delivered by broadcast is sent first, a screen that
     * already sent a request stays as it is, and only then is the camera handled.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (pendingPayment) {
                // Cleared before sending so that a later resume cannot send the same payment
                // twice.
                pendingPayment = false;
                sendPayment(amount, invoice);
                return;
            }
            if (invoiceSent) {
                return;
            }
            boolean hasCameraPermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED);
            // The first resume follows onCreate while the permission request may still be open, so
            // only a later resume without permission closes the screen.
            ++resumeCount;
            if (hasCameraPermission) {
                // The deferred setup from onCreate runs once, and the flag is then cleared.
                if (cameraPermissionPending) {
                    initViews();
                    LocalBroadcastManager.getInstance(this).registerReceiver(invoiceReceiver,
                            new IntentFilter("got_invoice"));
                    cameraPermissionPending = false;
                }
                startScanner();
            } else {
                if (resumeCount > 1) {
                    finish();
                }
            }
            // Cleared last so that results are accepted again after onPause set the flag through
            // stopScanner.
            scanningStopped = false;
        } catch (Exception e) {
        }
    }

    /**
     * The camera is released on every pause and rebuilt by startScanner on the next resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopScanner();
    }

    /**
     * The receiver may never have been registered, for example in the invoice mode, so
     * unregistering is wrapped in its own catch.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(invoiceReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * In scan mode it hides the preview, stops the camera, unregisters the receiver and hands back
     * navigation to the dispatcher 200 ms later on the main looper. In invoice mode it starts
     * MainActivity as the root of a new task, clearing this screen from the task.
     */
    @Override
    public void onBackPressed() {
        try {
            if (!launchedWithInvoice) {
                surfaceView.setVisibility(SurfaceView.GONE);
                stopScanner();
                try {
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(invoiceReceiver);
                } catch (Exception e) {
                }
                Runnable backRunnable = new Runnable() {
                    public void run() {
                        try {
                            getOnBackPressedDispatcher().onBackPressed();
                        } catch (Exception e) {
                        }
                    }
                };
                new Handler(Looper.getMainLooper()).postDelayed(backRunnable, 200);
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * View-signature entry point that leads to the same back handling.
     */
    public void goBack(View view) {
        onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Returns the clipboard text only when it contains an invoice or LNURL marker, returns "" for
     * any other text, and returns null when reading fails, for example when there is no clip.
     * Lightning addresses are not accepted here, unlike when scanning.
     */
    public String readClipboard() {
        try {
            ClipboardManager clipboard = (ClipboardManager)
                    getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = clipboard.getPrimaryClip();
            ClipDescription description = clipData.getDescription();
            description.getMimeType(0);
            ClipData.Item item = clipData.getItemAt(0);
            String value = item.getText().toString();
            if (value.contains("LNBC") || value.contains("lnbc")
                    || value.contains("LNURL") || value.contains("lnurl")) {
                return value;
            }
            return "";
        } catch (Exception e) {
            return null;
        }
    }

    public void playCheckmark() {
        try {
            VideoView videoView = findViewById(R.id.checkmark);
            String packageName = AppUtils.getAppPackage(this);
            int checkmarkId = (SiteDirectory.darkMode
                    ? R.raw.checkblack : R.raw.checkwhite);
            Uri videoUri = Uri.parse("android.resource://" + packageName
                    + "/" + checkmarkId);
            videoView.setVisibility(VideoView.VISIBLE);
            videoView.setVideoURI(videoUri);
            videoView.start();
        } catch (Exception e) {
        }
    }

    /**
     * Shows a confirm dialog that touches outside it cannot dismiss, with text such as
     * "<confirmpay>: 1000 <sats>". OK sends the payment with the values passed in, not the fields,
     * and cancel recreates the activity so that scanning starts over.
     */
    public void showConfirmDialog(int amount, String invoice) {
        try {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alertbox);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(false);
            TextView textView = dialog.findViewById(R.id.alerttext);
            String text = getString(R.string.confirmpay) + ": "
                    + amount + " " + getString(R.string.sats);
            textView.setText(text);
            Button okButton = dialog.findViewById(R.id.alertok);
            Resources resources = getResources();
            okButton.setText(AppUtils.toUpperSafe(resources.getString(R.string.ok)));
            Button cancelButton = dialog.findViewById(R.id.alertcancel);
            cancelButton.setText(AppUtils.toUpperSafe(getString(R.string.cancel)));
            cancelButton.setVisibility(Button.VISIBLE);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        sendPayment(amount, invoice);
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        recreate();
                    } catch (Exception e) {
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Shows a single-button alert that a touch outside can dismiss; OK also closes the screen,
     * while a touch outside leaves it open. The dialog is kept as currentDialog.
     */
    public void showAlertDialog(String text) {
        try {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alertbox);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(true);
            TextView textView = dialog.findViewById(R.id.alerttext);
            textView.setText(text);
            Button okButton = dialog.findViewById(R.id.alertok);
            Resources resources = getResources();
            okButton.setText(AppUtils.toUpperSafe(resources.getString(R.string.ok)));
            Button cancelButton = dialog.findViewById(R.id.alertcancel);
            cancelButton.setVisibility(Button.GONE);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        finish();
                    } catch (Exception e) {
                    }
                }
            });
            dialog.show();
            currentDialog = dialog;
        } catch (Exception e) {
        }
    }

    /**
     * Shows a retry dialog that touches outside it cannot dismiss. For code 24, retry fetches the
     * lightning address again; for code 21, it resends the payment; any other code only closes the
     * dialog. Cancel closes the screen.
     */
    public void showRetryDialog(String text, int code) {
        try {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alertbox);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(false);
            TextView textView = dialog.findViewById(R.id.alerttext);
            textView.setText(text);
            Button retryButton = dialog.findViewById(R.id.alertok);
            Resources resources = getResources();
            retryButton.setText(AppUtils.toUpperSafe(resources.getString(R.string.retry)));
            Button cancelButton = dialog.findViewById(R.id.alertcancel);
            cancelButton.setText(AppUtils.toUpperSafe(getString(R.string.cancel)));
            cancelButton.setVisibility(Button.VISIBLE);
            // the payment is retried with the values current when the dialog was shown
            final int savedAmount = amount;
            final String savedInvoice = invoice;
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        if (code == 24) {
                            // The address field is read when the button is clicked, not when the
                            // dialog is shown.
                            fetchLightningAddress(SendActivity.this, address);
                        } else if (code == 21) {
                            sendPayment(savedAmount, savedInvoice);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        finish();
                    } catch (Exception e) {
                    }
                }
            });
            dialog.show();
            currentDialog = dialog;
        } catch (Exception e) {
        }
    }

    /**
     * Expects a JSON array holding a numeric code and an optional message, and is called from the
     * HTTP callback thread, hence runOnUiThread. Code 1 means success, 2 opens the invoice dialog,
     * 3 an alert, and any other code a retry for the same action. For example, "[3,\"text\"]"
     * shows an alert with "text", while "[1]" leads to invoiceSuccess. An empty body or an empty
     * array shows servererror.
     */
    public void handleServerResponse(String body, int code) {
        try {
            String errorMessage = null;
            JSONArray jsonArray;
            if (!AppUtils.isEmpty(body) && (jsonArray = new JSONArray(body)).length() > 0) {
                final int responseCode = jsonArray.getInt(0);
                // A missing second element becomes "", so the dialogs still have text to show.
                final String subject = jsonArray.length() > 1 ? jsonArray.getString(1) : "";
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (responseCode == 1) {
                            invoiceSuccess();
                        } else if (responseCode == 2) {
                            showInvoiceDialog(subject);
                        } else if (responseCode == 3) {
                            showAlertDialog(subject);
                        } else {
                            showRetryDialog(subject, code);
                        }
                    }
                });
            } else {
                Resources resources = getResources();
                errorMessage = resources.getString(R.string.servererror);
            }
            if (errorMessage != null) {
                showError(errorMessage);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Offers a retry dialog only when the time since the request started, in milliseconds as
     * measured by requestUrl, is below 3000000; otherwise nothing is shown.
     */
    public void showConnectionError(long elapsed, int code) {
        try {
            String errorMessage = getString(R.string.no_connection);
            boolean showRetry = elapsed < 3000000L;
            runOnUiThread(new Runnable() {
                public void run() {
                    if (showRetry) {
                        showRetryDialog(errorMessage, code);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Posts the alert to the main thread, so HTTP callbacks and other background threads can call
     * this.
     */
    public void showError(String msg) {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    showAlertDialog(msg);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Shows the progress views, then sends an asynchronous GET with a new client using a 3 s
     * connect timeout and 12 s read and write timeouts; the callbacks run on the HTTP library's
     * threads. A failure hides the progress task and offers a retry. A successful reply is routed
     * by action code: 21 to handleServerResponse, and 24, 22, 25 and 11 to the LNURL handler. An
     * unsuccessful reply with action 24 still goes to the LNURL handler; with other codes it
     * offers a retry.
     */
    public void requestUrl(String url, int action) {
        try {
            // These view changes have their own catch, so a failure here does not stop the
            // request.
            progressLayout.setVisibility(RelativeLayout.VISIBLE);
            progressIndicator.setVisibility(ProgressBar.VISIBLE);
        } catch (Exception e) {
        }
        try {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.connectTimeout(3000L, TimeUnit.MILLISECONDS);
            clientBuilder.readTimeout(12000L, TimeUnit.MILLISECONDS);
            clientBuilder.writeTimeout(12000L, TimeUnit.MILLISECONDS);
            OkHttpClient client = new OkHttpClient(clientBuilder);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            Request request = requestBuilder.build();
            // Taken before the call is queued; the failure paths subtract it to get the elapsed
            // time passed to showConnectionError.
            long startTime = System.currentTimeMillis();
            Call call = client.newCall(request);
            Callback callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    try {
                        long duration = System.currentTimeMillis() - startTime;
                        // progressIndicator is only set by initViews, so this check guards the
                        // hide task when the views were never created.
                        if (progressIndicator != null) {
                            try {
                                runOnUiThread(new HideSendViewTask(SendActivity.this));
                            } catch (Exception ex) {
                            }
                        }
                        showConnectionError(duration, action);
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    boolean isSuccessful = response.isSuccessful();
                    String responseBody = "";
                    if (progressIndicator != null) {
                        try {
                            runOnUiThread(new HideSendViewTask(SendActivity.this));
                        } catch (Exception ex) {
                        }
                    }
                    try {
                        if (isSuccessful) {
                            ResponseBody body = response.body();
                            if (body != null) {
                                // The body can be read only once; it is trimmed before it is
                                // parsed.
                                responseBody = body.string().trim();
                            }
                            // 21 is the payment request, the other codes expect an LNURL response
                            if (action == 21) {
                                handleServerResponse(responseBody, action);
                            } else if (action == 24
                                    || action == 22
                                    || action == 25
                                    || action == 11) {
                                LnurlResponseHandler.handleLnurlResponse(responseBody, lnurlPay, SendActivity.this);
                            }
                        } else {
                            long duration = System.currentTimeMillis() - startTime;
                            ResponseBody body = response.body();
                            if (body != null) {
                                responseBody = body.string().trim();
                            }
                            // For action 24 the error body still goes to the LNURL handler instead
                            // of a retry dialog.
                            if (action != 24) {
                                showConnectionError(duration, action);
                            } else {
                                LnurlResponseHandler.handleLnurlResponse(responseBody, lnurlPay, SendActivity.this);
                            }
                        }
                    } catch (Exception ex) {
                    }
                    // Runs after the inner catch, so the response is closed even when handling
                    // threw.
                    AppUtils.closeResponse(response);
                }
            };
            call.enqueue(callback);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the server message with a button labeled with the check string; SendConfirmListener
     * gets the amount and invoice fields as they are when the dialog is shown, together with the
     * dialog. Touching outside closes it, and it is kept as currentDialog.
     */
    private void showInvoiceDialog(String text) {
        try {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alertbox);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(true);
            TextView textView = dialog.findViewById(R.id.alerttext);
            textView.setText(text);
            Button okButton = dialog.findViewById(R.id.alertok);
            Resources resources = getResources();
            okButton.setText(AppUtils.toUpperSafe(resources.getString(R.string.check)));
            Button cancelButton = dialog.findViewById(R.id.alertcancel);
            cancelButton.setVisibility(Button.GONE);
            okButton.setOnClickListener(new SendConfirmListener(SendActivity.this, amount, invoice, dialog));
            dialog.show();
            currentDialog = dialog;
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses the open dialog, hides the scanned text and preview, and sets the backgrounds to
     * black or white according to dark mode. It then shows the completed button, plays the
     * checkmark, starts the sparkle task 900 ms later and shows a status such as
     * "<completed>\n1000 <sats>" using the amount field.
     */
    private void invoiceSuccess() {
        try {
            if (currentDialog != null) {
                currentDialog.dismiss();
            }
            barcodeText.setVisibility(TextView.GONE);
            surfaceView.setVisibility(SurfaceView.GONE);
            int bkColor = AppUtils.resolveColor(this, SiteDirectory.darkMode
                    ? R.color.black : R.color.white);
            bodyLayout.setBackgroundColor(bkColor);
            bottomLayout.setBackgroundColor(bkColor);
            progressLayout.setBackgroundColor(bkColor);
            Button completedButton = (Button) findViewById(R.id.completed);
            completedButton.setVisibility(Button.VISIBLE);
            completedButton.setOnClickListener(new SendClickListener(this, 0));
            // The animation has its own catch, so the status text is still shown if it fails.
            try {
                playCheckmark();
                View sparkleView = findViewById(R.id.sparkleView);
                SendSparkleTask runnable = new SendSparkleTask(this,
                        this, sparkleView);
                new Handler(Looper.getMainLooper()).postDelayed(runnable, 900);
            } catch (Exception e) {
            }
            TextView statusText = findViewById(R.id.status);
            Resources resources = getResources();
            String sats = resources.getString(R.string.sats);
            String text = resources.getString(R.string.completed)
                    + "\n" + amount + " " + sats;
            statusText.setText(text);
            statusText.setVisibility(TextView.VISIBLE);
        } catch (Exception e) {
        }
    }
}
