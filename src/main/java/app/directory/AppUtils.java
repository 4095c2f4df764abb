/*
 * Static helpers for an Android app that handles bitcoin and Lightning amounts: view positioning
 * and animation, toasts and share intents, QR bitmap creation and caching, request query strings,
 * preference storage, and parsing of versions, invoices, timestamps and money amounts. Preference
 * access goes through setPref and getPref, which refresh the shared prefs field, so
 * getSpendableSats, getThemeSetting and getCurrencyCode all read the same private store. QR
 * sharing chains encodeQrBitmap into saveQrToCache and then a share intent. Most methods catch
 * exceptions and return a neutral default (empty string, 0, null or false) instead of throwing, so
 * callers must check for those values.
 */
package app.directory;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.icu.util.Currency;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.transition.Explode;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import app.lanlelin.satoshi.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.plattysoft.leonids.ParticleSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared utility functions used across the application.
 */
public final class AppUtils {

    /**
     * Shared cache of the preferences store, reassigned by setPref and getPref; a
     * null Context falls back to whatever was cached last.
     */
    public static SharedPreferences prefs;

    /**
     * Places target so its top-left corner sits 3 pixels left of and above the anchor's center, in
     * the parent's coordinate space, by subtracting the parent's screen origin from the anchor's
     * screen position. Example: parent at (0,100) and anchor at (200,300) measuring 100x50 give
     * center (250,325) and target X/Y of (247,222). The anchor must already be measured, or its
     * measured size is 0 and the center collapses onto its corner.
     */
    public static void alignAbove(View target, View anchor, View parent) {
        try {
            // center on the anchor, relative to the parent
            final int[] parentLoc = getScreenLocation(parent);
            int pX = parentLoc[0];
            int pY = parentLoc[1];
            final int[] anchorLoc = getScreenLocation(anchor);
            final int anchorXC = (anchorLoc[0]) + (anchor.getMeasuredWidth() / 2);
            final int anchorYC = (anchorLoc[1]) + (anchor.getMeasuredHeight() / 2);
            final int qrX = anchorXC - 3;
            final int qrY = anchorYC - 3;
            target.setX(qrX - pX);
            target.setY(qrY - pY);
        } catch (Exception e) {
        }
    }

    /**
     * Returns screen coordinates as {x, y}. Any failure, such as a null view, gives {0, 0}, which
     * callers cannot tell apart from a view at the screen origin.
     */
    public static int[] getScreenLocation(View view) {
        try {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            return location;
        } catch (Exception e) {
            return new int[2];
        }
    }

    /**
     * Spring-animates the view's absolute X between finalX and a point 100 pixels past the view's
     * own width. With fadein true it starts there and settles at finalX; with fadein false the two
     * are swapped, so it slides out. Example: a 400-pixel-wide view with finalX 0 slides in from X
     * 500 to 0. Y starts at its final value, so only X visibly moves, and stiffness 200 with
     * damping ratio 0.5 makes it overshoot and bounce before resting.
     */
    public static void animateSpringIn(View v, boolean fadein, int finalX, int finalY) {
        try {
            float stiffness = 200f;
            float dampratio = 0.5f;
            int offsy = 100;
            // slides horizontally between finalX and the position past the view's width
            int initialX = v.getWidth() + offsy;
            if (fadein == false) {
                int swap = initialX;
                initialX = finalX;
                finalX = swap;
            }

            // OBJECT-X
            DynamicAnimation.ViewProperty object1 = DynamicAnimation.X;
            // OBJECT-Y
            DynamicAnimation.ViewProperty object2 = DynamicAnimation.Y;
            SpringAnimation spr1 = new SpringAnimation(v, object1);
            SpringAnimation spr2 = new SpringAnimation(v, object2);

            SpringForce springForce1 = new SpringForce();
            springForce1.setStiffness(stiffness);
            springForce1.setDampingRatio(dampratio);
            springForce1.setFinalPosition(finalX);
            spr1.setSpring(springForce1);

            SpringForce springForce2 = new SpringForce();
            springForce2.setStiffness(stiffness);
            springForce2.setDampingRatio(dampratio);
            float finalYValue = finalY;
            springForce2.setFinalPosition(finalYValue);
            spr2.setSpring(springForce2);

            // SET THE VALUES TO ANIMATE
            spr1.setStartValue(initialX);
            spr2.setStartValue(finalYValue);

            // minimum visible change
            spr1.setMinimumVisibleChange(8.0F);
            spr2.setMinimumVisibleChange(8.0F);

            // start the animation
            spr1.start();
            spr2.start();
        } catch (Exception e) {
        }
    }

    /**
     * Removes the title bar and goes fullscreen. requestFeature must run before the activity sets
     * its content view; otherwise the platform throws and the catch also skips setting the
     * fullscreen flag.
     */
    public static void prepareActivity(Activity activity) {
        try {
            Window window = activity.getWindow();
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Throwable e) {

        }
    }

    /**
     * Records the prompt outcome under pref_rating: "1" when the user chose to rate, after trying
     * to open the store listing in a viewer, or "2" when declined. The value is stored even if no
     * app could open the link.
     */
    public static void handleRating(Context ctx, boolean didpress) {
        try {
            // 1 = opened the store page, 2 = declined
            int doneRating = didpress ? 1 : 2;
            if (didpress) {
                try {
                    String s = "https://play.google.com/store/apps/details?id=app.lanlelin.satoshi";
                    Uri url = Uri.parse(s);
                    Intent intent = new Intent(Intent.ACTION_VIEW, url);
                    ctx.startActivity(intent);
                } catch (Exception e) {
                }
            }
            try {
                setPref(ctx, "pref_rating", String.valueOf(doneRating));
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the logical display density, where 2.0 means 2 pixels per dp. Returns 0 when reading
     * fails, whether metrics stayed null or was never filled.
     */
    public static float getDensity(Activity activity) {
        DisplayMetrics metrics = null;
        try {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
        } catch (Exception e) {
        }
        try {
            return metrics.density;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Divides pixel height by density to get the screen height in dp, e.g. 1920 pixels at density
     * 3.0 give 640. A failed size read leaves pixelHeight at 0.
     */
    public static final int getScreenHeightDp(Activity activity) {
        int pixelHeight = 0;
        try {
            Point size = new Point();
            activity.getWindowManager()
                .getDefaultDisplay()
                .getSize(size);
            pixelHeight = size.y;
        } catch (Exception e) {
        }
        int dpHeight = 0;
        try {
            dpHeight = (int) (pixelHeight / getDensity(activity));
            return dpHeight;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Closes the body and then the response itself, swallowing exceptions so it can sit in cleanup
     * paths.
     */
    public static void closeResponse(okhttp3.Response response) {
        try {
            response.body().close();
            response.close();
        } catch (Exception e) {
        }
    }

    /**
     * Writes the bitmap as PNG to images/address.png in the app cache and returns a FileProvider
     * content URI that other apps can read with a grant. Each call replaces the file from the
     * previous call, and the quality argument 100 has no effect on lossless PNG. getUriForFile
     * throws unless the authority and a cache path covering images/ are configured for the
     * provider, and any such failure returns null.
     */
    public static Uri saveQrToCache(Bitmap qrBitmap, Activity activity) {
        Uri contentUri = null;
        try {

            final String qr = "images";

            File cachePath = new File(activity.getCacheDir(), qr);
            // mkdirs returns false when the directory already exists; the result is ignored, and a
            // real failure shows up when the stream is opened.
            cachePath.mkdirs();
            File newfile = new File(cachePath, "address.png");
            try (FileOutputStream stream = new FileOutputStream(newfile)) {
                qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
            }

            contentUri = FileProvider.getUriForFile(activity, "app.lanlelin.satoshi.fileprovider", newfile);
        } catch (Exception e) {
        }
        return contentUri;
    }

    /**
     * Formats the fiat value of a satoshi amount as "<cur> <amount>" by scaling sats by 1e-8 to
     * BTC and multiplying by the per-BTC rate. Example: 150000 sats at rate 40000 give 0.0015 ×
     * 40000 = 60, formatted "60.00", so cur "USD" yields "USD 60.00". A rate of 0 or below, or an
     * empty currency, gives "".
     */
    public static String formatCurrencyValue(int satoshis, String cur, int exchangeRate) {

        try {
            if (exchangeRate > 0 && !isEmpty(cur)) {

                Double dollarprice = (satoshis * 0.00000001) * exchangeRate;
                String b4usd = "";
                try {
                    DecimalFormat df = new DecimalFormat("#.##");
                    // Forces two decimals so whole values print "60.00" instead of "60"; the
                    // "#.##" pattern already caps the fraction at two digits.
                    df.setMinimumFractionDigits(2);
                    b4usd = df.format(dollarprice.doubleValue());
                } catch (Exception e) {
                }
                return (cur + " " + b4usd);
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Builds the fragment "&ver=<URL-encoded versionName>&iver=<versionCode>", or "" if package
     * info cannot be read. urlParams appends it last.
     */
    public static final String getVersionParams(Activity activity) {
        String result = "";
        try {
            String packageName = activity.getPackageName();
            PackageManager pkgman = activity.getPackageManager();
            PackageInfo pkginfo = pkgman.getPackageInfo(packageName, 0);
            result = "&ver=" + Uri.encode(pkginfo.versionName) + "&iver=" + pkginfo.versionCode;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Builds the device and app query string in the order mob, lang, pid, pac, osver, devname,
     * then the version pair, URL-encoding each text value. Example shape:
     * "&mob=<id>&lang=en&pid=1&pac=<package>&osver=33&devname=<maker-model>&ver=...&iver=...". It
     * starts with "&", so it is appended after existing parameters, and any failure returns "".
     */
    public static final String urlParams(Activity activity) {
        String query = "";
        try {
            int osversion = Build.VERSION.SDK_INT;
            String androidversion = "&osver=" + osversion;
            String manufacturer_model = Build.MANUFACTURER + "-" + Build.MODEL;
            String devname = "&devname=" + Uri.encode(manufacturer_model);
            String language = "&lang=" + Uri.encode(getLanguageCode());
            // The Android ID stays "0" when the secure setting cannot be read.
            String androidId = "0";
            try {
                ContentResolver cr = activity.getContentResolver();
                androidId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
            }
            String mobidi = "&mob=" + Uri.encode(androidId);
            String productId = "&pid=1";
            String packagename = "&pac=" + Uri.encode(activity.getPackageName());
            String version = getVersionParams(activity);
            query = mobidi + language + productId + packagename + androidversion + devname + version;
        } catch (Exception e) {
        }
        return query;
    }

    /**
     * Turns a Unix time in seconds into an abbreviated relative phrase. The stamp is converted to
     * milliseconds and moved one second earlier before comparing with now, and minimum resolution
     * 0 allows second-level phrasing. Non-numeric or null input returns "".
     */
    public static String formatRelativeTime(String theTime) {
        String result = "";
        try {
            long longTime = Long.parseLong(theTime) * 1000L;
            long oneSecond = 1000L;
            long now = System.currentTimeMillis();
            CharSequence shortTime = DateUtils.getRelativeTimeSpanString(longTime - oneSecond, now, 0, DateUtils.FORMAT_ABBREV_RELATIVE);
            result = shortTime.toString();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns the versionName from the package manager, or "" if the lookup fails.
     */
    public static String getAppVersionName(Context ctx) {
        String VersionName = "";
        try {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            VersionName = info.versionName;
        } catch (Exception e) {
        }
        return VersionName;
    }

    /**
     * Sends plain text through ACTION_SEND wrapped in a chooser titled "Share", so the user picks
     * the target app each time. A missing handler is swallowed.
     */
    public static void shareText(Context ctx, String msg) {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
            ctx.startActivity(Intent.createChooser(shareIntent, "Share"));
        } catch (Throwable ex) {

        }
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to email apps, with the recipient fixed
     * in the data URI.
     */
    public static final void contactSupport(Context ctx) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:help@support.example"));
            ctx.startActivity(Intent.createChooser(intent, "Email"));
        } catch (Exception ex) {
        }
    }

    /**
     * Reads the no_connection string on the calling thread, then posts the short toast to the UI
     * thread, so this can be called from background network callbacks.
     */
    public static void showConnectionError(final Activity activity) {
        try {
            final String message = activity.getResources().getString(R.string.no_connection);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(activity, message);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Shakes the view horizontally through translationX keyframes of ±25, ±15 and ±6 pixels over
     * duration milliseconds. The last keyframe is 0, so the view returns to its laid-out position.
     */
    public static final void shakeView(View view, int duration) {
        try {
            ObjectAnimator.ofFloat(view, "translationX",
                    new float[]{0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f})
                    .setDuration(duration)
                    .start();
        } catch (Exception e) {
        }
    }

    /**
     * Posts a long centered toast to the UI thread, unlike showToast, which shows on the calling
     * thread.
     */
    public static void showMessage(final Activity activity, final String show) {
        try {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(activity, show, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Shows a short centered toast on the calling thread. Callers off the UI thread should go
     * through showMessage or runOnUiThread.
     */
    public static void showToast(Context ctx, String show) {
        try {
            Toast toast = Toast.makeText(ctx, show, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
        }
    }

    /**
     * Scales the view to withScale while fading alpha to 0 over duration ms. At each end it resets
     * scale and alpha to 1 and, while numRepeats is above 0, runs again with double the duration
     * and one fewer repeat. Example: duration 300 and numRepeats 2 give passes of 300, 600 and
     * 1200 ms, after which the view is left invisible.
     */
    public static void pulseView(View someView, int duration, int numRepeats, float withScale) {
        try {
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", withScale);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", withScale);
            PropertyValuesHolder alfaFade = PropertyValuesHolder.ofFloat("alpha", 0f);
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(someView, pvhX, pvhY, alfaFade);
            Animator.AnimatorListener animlist = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Restoring scale and alpha first makes each later pass, and the final hidden
                    // state, start from the normal look rather than the faded end values.
                    someView.setScaleX(1f);
                    someView.setScaleY(1f);
                    someView.setAlpha(1f);
                    if (numRepeats > 0) {
                        pulseView(someView, duration * 2, numRepeats - 1, withScale);
                    } else {
                        someView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            };
            anim.setDuration(duration);
            anim.setRepeatMode(ValueAnimator.REVERSE);
            anim.addListener(animlist);
            anim.start();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the color int for a resource, or 0 (fully transparent) if the id does not resolve.
     */
    public static final int resolveColor(Activity activity, int colorRes) {
        try {
            return ContextCompat.getColor(activity, colorRes);
        } catch (Exception e) {}
        return 0;
    }

    /**
     * Bursts star particles from the view, using the white or black star drawable according to
     * SiteDirectory.darkMode. Screens under 600 dp tall with density below 2 get stars scaled
     * 0.3–0.5 instead of 0.7–1.1. Particles spread in all directions at random speeds, spin at
     * 90–180 degrees per second and fade out with an accelerating curve.
     */
    public static void showStarAnimation(Activity activity, View view) {
        try {
            int dpheight = getScreenHeightDp(activity);
            float density = getDensity(activity);
            boolean skinnyoldphone = dpheight < 600 && density < 2 ? true : false;
            int starDrawable = SiteDirectory.darkMode ? R.drawable.starwhite : R.drawable.starblack;
            // Allows up to 300 particles alive at once, each living 2200 ms.
            final ParticleSystem animatestars = new ParticleSystem(activity, 300, starDrawable, 2200L);
            if (skinnyoldphone) {
                animatestars.setScaleRange(0.3f, 0.5f);
            } else {
                animatestars.setScaleRange(0.7f, 1.1f);
            }
            animatestars.setSpeedModuleAndAngleRange(0.1f, 0.3f, 0, 360);
            animatestars.setRotationSpeedRange(90f, 180f);
            animatestars.setFadeOut(2000L, new AccelerateInterpolator());
            animatestars.emit(view, 80, 30);
            Handler h = new Handler(Looper.getMainLooper());
            // After 2400 ms, just past the 2200 ms set in the constructor, stops the emission on the
            // main thread.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animatestars.stopEmitting();
                }
            }, 2400L);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the current Unix time in whole seconds, cast to int.
     */
    public static int nowSeconds() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /**
     * Stores a string through apply, which writes in the background. A null ctx reuses the last
     * cached store; if none was ever cached, prefs is null and the write is silently dropped.
     * Every call with a context refreshes the cached field.
     */
    public static void setPref(Context ctx, String key, String value) {
        try {
            prefs = (ctx == null) ? prefs : ctx.getSharedPreferences("lanlelin_prefs",
                Context.MODE_PRIVATE);
            SharedPreferences.Editor editme = prefs.edit();
            editme.putString(key, value);
            editme.apply();
        } catch (Exception e) {
        }
    }

    /**
     * Removes a key from the same store as setPref without touching the cached prefs field. ctx
     * must be non-null, or nothing happens.
     */
    public static void removePref(Context ctx, String key) {
        try {
            ctx.getSharedPreferences("lanlelin_prefs",
                ctx.MODE_PRIVATE)
                .edit()
                .remove(key)
                .apply();
        } catch (Exception e) {
        }
    }

    /**
     * Null or zero length counts as empty; a whitespace-only string does not.
     */
    public static boolean isEmpty(String source) {
        try {
            return source == null || source.isEmpty();
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Compares dotted versions by major, then minor, then patch, reading a missing patch as 0.
     * Example: "2.1" against "2.0.5" is newer because minor 1 > 0, while "2.0" against "2.0.0" is
     * not. Fewer than two parts, non-numeric parts or null input give false.
     */
    public static boolean isVersionNewer(String online, String local) {
        try {
            String[] onlineparts = online.split("\\.");
            String[] localparts = local.split("\\.");
            final int onlinelen = onlineparts.length;
            final int localen = localparts.length;
            int serverMajor = Integer.parseInt(onlineparts[0]);
            int localMajor = Integer.parseInt(localparts[0]);
            int serverMinor = Integer.parseInt(onlineparts[1]);
            int localMinor = Integer.parseInt(localparts[1]);
            int serverPatch = onlinelen > 2 ? Integer.parseInt(onlineparts[2]) : 0;
            int localPatch = localen > 2 ? Integer.parseInt(localparts[2]) : 0;
            if (serverMajor != localMajor) {
                return serverMajor > localMajor;
            }
            if (serverMinor != localMinor) {
                return serverMinor > localMinor;
            }
            return serverPatch > localPatch;
        } catch (Exception e) {
        }
        return false;
    }

    // moves the first minor digit into the major part, e.g. "1.23" -> "12.3" + delimiter
    public static String normalizeVersion(String source, String delimiter) {
        // parseInt drops leading zeros, so "0.45" gives "4.5" plus the delimiter. Minor digits
        // past the second are dropped, and a minor part shorter than two characters throws on
        // charAt(1) and returns source unchanged.
        try {
            String[] s = source.split("\\.");
            String d = s[0] + "" + s[1].charAt(0);
            int n = Integer.parseInt(d);
            String ns = String.valueOf(n);
            String subof = String.valueOf(s[1].charAt(1));
            return ns + "." + subof + delimiter;
        } catch (Exception e) {

        }
        return source;
    }

    /**
     * Reads a string from the private store, refreshing the cached prefs field when ctx is given.
     * Returns null for a missing key, or when ctx is null and nothing was cached yet.
     */
    public static String getPref(Context ctx, String key) {
        try {
            prefs = (ctx == null) ? prefs : ctx.getSharedPreferences("lanlelin_prefs",
                Context.MODE_PRIVATE);
            return prefs.getString(key, null);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns a QR code with the logo drawn at its center. If the QR cannot be encoded the result
     * is null, since the null bitmap throws in the second block; if only the logo fails to decode,
     * the plain QR is returned. Centering example: a 300-pixel code and a 60-pixel logo put the
     * logo's corner at (120,120).
     */
    public static Bitmap createQrWithLogo(String content, int wantedSize, Activity activity) {
        Bitmap bitmap;
        Bitmap overlay;
        try {
            bitmap = encodeQrBitmap(content, wantedSize);
            overlay = BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo30);
        } catch (Exception e) {
            return null;
        }
        try {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            int overlayWidth = overlay.getWidth();
            int overlayHeight = overlay.getHeight();
            int leftX = (bitmapWidth - overlayWidth) / 2;
            int topY = (bitmapHeight - overlayHeight) / 2;
            // Draws onto a fresh bitmap of the same size and config, so the bitmap from
            // encodeQrBitmap is left unmodified.
            Bitmap bmOverlay = Bitmap.createBitmap(bitmapWidth, bitmapHeight, bitmap.getConfig());
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(bitmap, new Matrix(), null);
            canvas.drawBitmap(overlay, leftX, topY, null);
            bitmap = bmOverlay;
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Renders a QR code for content, with the matrix size chosen by ZXing from wantedSize. The bit
     * matrix is copied row by row into an ARGB pixel array, with set modules black and all others
     * white. Null hints mean ZXing's default margin and error correction, and empty content or an
     * encoder error returns null.
     */
    public static Bitmap encodeQrBitmap(String content, int wantedSize) {
        Bitmap bitmap = null;
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix bm = writer.encode(content, BarcodeFormat.QR_CODE, wantedSize, wantedSize, null);
            int width = bm.getWidth();
            int height = bm.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = bm.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (Exception e) {

        }
        return bitmap;
    }

    /**
     * Shares the address as a QR image plus the text "<label>: <address>" through a chooser. With
     * no bitmap given, a 200-pixel QR is encoded first. The image goes through saveQrToCache, and
     * the read-URI grant lets the chosen app open that content URI; if caching failed, the stream
     * extra is null.
     */
    public static void shareAddress(final Bitmap qrBitmap, final String address, Activity activity) {
        try {
            Bitmap qrbitmap = (qrBitmap == null) ? encodeQrBitmap(address, 200) : qrBitmap; //generate the QR and share it, or reuse created QR
            String sendme = "\n" + activity.getResources().getString(R.string.bitcoinaddress) + ": " + address + "\n";
            Uri contentUri = saveQrToCache(qrbitmap, activity);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*"); // the QR image; the address text rides along in EXTRA_TEXT
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, sendme);
            activity.startActivity(Intent.createChooser(shareIntent, "Share"));
        } catch (Exception e) {
        }
    }

    /**
     * Returns the text between the first and second "=", e.g. "amount=500" gives "500" and "a=b=c"
     * gives "b"; input without "=" is returned as is. Null input, or nothing after the "=" as in
     * "key=", throws inside and returns null.
     */
    public static String getValueAfterEquals(String source) {
        String result = "";
        try {
            int equalsat = source.contains("=") ? source.indexOf("=") : -1;
            if (equalsat >= 0) {
                String[] s = source.contains("=") ? source.split("=") : new String[]{"", source};
                result = s[1];
            } else {
                result = source;
            }
        } catch (Exception e) {
            return null;
        }
        return result;
    }

    /**
     * Takes the value after "=" as getValueAfterEquals does, then removes each "lightning:" or
     * "LIGHTNING:" occurrence, so "lightning:lnbc10u1..." becomes "lnbc10u1..."; other casings
     * stay. On an exception, the input comes back in whatever state it had reached, null included.
     */
    public static String stripLightningPrefix(String source) {
        try {
            int equalsat = source.contains("=") ? source.indexOf("=") : -1;
            if (equalsat >= 0) {
                String[] s = source.contains("=") ? source.split("=") : new String[]{"", source};
                source = s[1];
            }
            source = source.replace("lightning:", "");
            source = source.replace("LIGHTNING:", "");
        } catch (Exception e) {
        }
        return source;
    }

    // amount in sats from the prefix of a BOLT11 invoice, -1 if there is none
    public static int parseInvoiceAmount(String invoice) {
        if (invoice == null) {
            return -1;
        }
        char unit;
        int amount;
        try {
            // Only invoices starting "lnbc" or "LNBC" are read; any other prefix gives -1.
            String prefix = invoice.substring(0, 4);
            if (!prefix.equals("LNBC") && !prefix.equals("lnbc")) {
                return -1;
            }
            int separator = -1;
            // Keeps the last '1' among indexes 4 to 29 as the separator between amount and data;
            // bech32 data never contains '1'. The loop reads every index up to 29, so the string
            // needs at least 30 characters, or charAt throws and -1 is returned.
            for (int pos = 4; pos < 30; pos++) {
                if (invoice.charAt(pos) == '1') {
                    separator = pos;
                }
            }
            if (separator < 0) {
                return -1;
            }
            String amountPart = invoice.substring(4, separator);
            if (isEmpty(amountPart)) {
                return -1;
            }
            // Treats the last character as the multiplier and the rest as digits, so "2500u" gives
            // unit 'u' and amount 2500. An empty digit part, as in "u" alone, fails parseInt and
            // returns -1.
            char last = amountPart.charAt(amountPart.length() - 1);
            String digits = amountPart.substring(0, amountPart.length() - 1);
            unit = Character.toLowerCase(last);
            amount = Integer.parseInt(digits);
        } catch (Exception e) {
            return -1;
        }
        // Converts by multiplier to sats (1 BTC = 100000000 sats): m ×100000, u ×100, n ×0.1, p
        // ×0.0001, so "2500u" gives 250000. Any other final character, such as a digit with no
        // multiplier, leaves sats at 0, and the int cast drops fractions, so "5n" gives 0.
        double sats = 0.0;
        if (unit == 'm') {
            int whole = amount * 100000;
            sats = whole;
        } else if (unit == 'n') {
            sats = 0.1 * amount;
        } else if (unit == 'p') {
            sats = 0.0001 * amount;
        } else if (unit == 'u') {
            int whole = amount * 100;
            sats = whole;
        }
        return (int) sats;
    }

    /**
     * Uppercases with the default locale; null input comes back as null.
     */
    public static String toUpperSafe(String str) {
        try {
            str = str.toUpperCase(Locale.getDefault());
        } catch (Exception e) {
        }
        return str;
    }

    public static boolean isHttpUrl(String url) {
        int textlength = 0;
        boolean urlfound = false;
        try {
            textlength = url.length();
            if (textlength > 8) {
                String withhttp = url.substring(0, 7).toLowerCase();
                String withhttps = url.substring(0, 8).toLowerCase();
                urlfound = "http://".equals(withhttp) || "https://".equals(withhttps);
            }
        } catch (Exception e) {
        }
        return urlfound;
    }

    public static int getSpendableSats(Activity activity) {
        // stored balance less 1%, and at least 10 sats less
        try {
            String satsbalancestring = getPref(activity, "satsbalance");
            int satsbalance = isEmpty(satsbalancestring) ? 0 : Integer.parseInt(satsbalancestring);
            // Example: 5000 gives min(4950, 4990) = 4950, while 500 gives min(495, 490) = 490, so
            // below 1000 sats the 10-sat cut is the larger one. A missing balance reads as 0 and
            // yields -10; a non-numeric one returns 0.
            int lessOnePercent = (int) (satsbalance * 0.99);
            return Math.min(lessOnePercent, satsbalance - 10);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Formats a Unix time in seconds as "HH:mm:ss" for chart axes, or "MMM dd, HH:mm:ss"
     * otherwise, in the default locale and time zone. Unparseable input gives "".
     */
    public static String formatTimestamp(String timeString, boolean isForChartAxis) {
        String shortTime = "";
        try {

            try {
                String parseMask = "HH:mm:ss";
                if (isForChartAxis == false) {
                    parseMask = "MMM dd, " + parseMask;
                }
                long dv = Long.parseLong(timeString) * 1000;// its need to be in milisecond
                Date df = new java.util.Date(dv);
                SimpleDateFormat sdf = new SimpleDateFormat(parseMask);
                shortTime = sdf.format(df);
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
        return shortTime;
    }

    /**
     * Returns the theme number from preferences, or 2 when the key is missing or not an integer.
     */
    public static int getThemeSetting(Activity activity) {
        int theme = 2;
        try {
            String themeSetting = getPref(activity, "theme");
            if (themeSetting != null) {
                theme = Integer.parseInt(themeSetting);
            }
        } catch (Exception ex) {
        }
        return theme;
    }

    /**
     * Hides the soft keyboard for the window holding view. The view must be attached, since a
     * detached view has no window token.
     */
    public static void hideKeyboard(Activity activity, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Sets an Explode transition for the window's enter and exit and returns the scene-transition
     * options bundle to pass to startActivity. Returns null on failure, which startActivity
     * accepts as no options.
     */
    public static Bundle getTransitionOptions(Activity activity) {
        try {
            Window window = activity.getWindow();
            Explode trans_explode = new Explode();
            window.setExitTransition(trans_explode);
            window.setEnterTransition(trans_explode);
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
            return options.toBundle();
        } catch (Exception e) {

        }
        return null;
    }


    /**
     * Returns the default locale's language code, mapping "in", the code Java's Locale reports for
     * Indonesian, to "id".
     */
    public static final String getLanguageCode() {
        try {
            String lang = Locale.getDefault().getLanguage();
            return "in".equals(lang) ? "id" : lang;
        } catch (Exception e) {
            return "en";
        }
    }

    public static final String getAppPackage(Activity activity) {
        try {
            return activity.getPackageName();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Converts a fiat amount string to sats at a per-BTC rate, rounding to the nearest sat:
     * "12.50" at rate 50000 gives 12.5 × 100000000 / 50000 = 25000. A rate of 0 or below, or
     * non-numeric text, gives 0.
     */
    public static int fiatToSats(String fiatAmount, int exchangeRate) {
        int sats = 0;
        try {
            if (exchangeRate > 0) {
                double fiatValue = Double.parseDouble(fiatAmount);
                long ssats = Math.round((fiatValue * 100000000) / exchangeRate);
                sats = (int) ssats;
            }
        } catch (Exception e) {
        }
        return sats;
    }

    /**
     * Shifts the digit in from the right of a two-decimal amount, e.g. "0.05" + "2" gives "0.52";
     * bad input gives the amount unchanged.
     */
    public static String appendDigit(String current, String digit) {
        try {
            // Locale.US keeps "." as the separator on any device, so the result parses again on
            // the next call; e.g. "12.34" plus "5" gives cents 12345 and "123.45".
            long cents = Long.parseLong(current.replace(".", "") + digit);
            return String.format(Locale.US, "%d.%02d", cents / 100, cents % 100);
        } catch (Exception e) {
        }
        return current;
    }


    /**
     * Returns the first three characters of the stored currency preference, e.g. "EUR" from "EUR
     * Germany". With none stored on Android N and later, it derives and saves one through
     * getDefaultCurrency; before N, or on any failure, it returns "USD".
     */
    public static String getCurrencyCode(Activity activity) {
        String versus = "USD";
        try {
            String currencyPreference = getPref(activity, "currency");
            // The N check guards getDefaultCurrency, which uses android.icu.util.Currency,
            // available only from API 24.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && currencyPreference == null) {
                String country = getDefaultCurrency(activity);
                currencyPreference = country;
            }
            if (currencyPreference != null) {
                versus = currencyPreference.substring(0, 3);
            }
        } catch (Exception e) {
        }
        return versus;
    }

    /**
     * Returns the stored currency preference. If absent, it builds "<currency code> <display
     * country>" from the default locale, saves it so later calls read it back, and returns it. Any
     * failure returns "USD United States" without saving.
     */
    public static String getDefaultCurrency(Activity activity) {
        String currency = "";
        try {
            currency = getPref(activity, "currency");
            if (currency == null) {
                Locale locale = Locale.getDefault();
                String cn = locale.getDisplayCountry();
                currency = Currency.getInstance(locale).getCurrencyCode();
                currency += " " + cn;
                setPref(activity, "currency", currency);
            }
        } catch (Exception e) {
            return "USD United States";
        }
        return currency;
    }

    /**
     * Looks up a resource id by type and name in the app's package. The getString call throws for
     * id 0, so a name that is not found returns 0.
     */
    public static int getResourceId(Activity activity, String type, String name) {
        int resid = 0;
        try {
            String pn = activity.getPackageName();
            resid = activity.getResources().getIdentifier(name, type, pn);
            activity.getString(resid);
            return resid;
        } catch (Exception e) {
        }
        return 0;
    }

}
