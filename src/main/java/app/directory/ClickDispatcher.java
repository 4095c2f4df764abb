/*
 * Routes clicks on MainActivity's views to one action per listener, chosen by the mode fixed at
 * construction. onClick switches on mode and either calls a MainActivity method, starts another
 * activity from mainActivity, or shares the QR for the address. Several modes share one action: 3,
 * 4 and 5 toggle content; 8 and 12 call openSend; 9 and 11 call openReceiving; 10 and 13 call
 * openTx; 7 and 14 animate the header dot.
 */
package app.directory;

import android.app.ActivityOptions;
import android.content.Intent;
import android.view.View;

import app.lanlelin.satoshi.EarnActivity;
import app.lanlelin.satoshi.MainActivity;
import app.lanlelin.satoshi.SpendActivity;
import app.lanlelin.satoshi.WebActivity;

public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Selects the branch in onClick and never changes after construction, so one instance always
     * performs the same action.
     */
    public final int mode;
    public final MainActivity mainActivity;

    public ClickDispatcher(MainActivity activity, int mode) {
        this.mode = mode;
        this.mainActivity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                try {
                    Intent intent = new Intent(mainActivity, WebActivity.class);
                    // The activity's messageTarget goes to WebActivity under the "server" extra;
                    // if starting fails, the exception is swallowed and the click does nothing.
                    intent.putExtra("server", mainActivity.messageTarget);
                    mainActivity.startActivity(intent);
                } catch (Exception e) {
                }
                break;
            case 1:
                // Content is toggled first and outside the try, so it still happens if the panel
                // animation below fails.
                mainActivity.toggleContent();
                try {
                    int panelX = (int) mainActivity.headerDot.getX();
                    // The panel is scaled to 1.33 times the button's measured width; e.g. a 90 px
                    // button gives 119.7, and a 60 px panel then gets a scale of about 1.995.
                    float targetWidth = (float) (mainActivity.atButton.getMeasuredWidth() * 1.33);
                    /* place the panel first if it has not been positioned yet */
                    if (panelX == 0) {
                        AppUtils.alignAbove(mainActivity.headerDot, mainActivity.atButton,
                                mainActivity.headerLayout);
                    }
                    View panel = mainActivity.headerDot;
                    float scale = targetWidth / panel.getMeasuredWidth();
                    panel.setVisibility(View.VISIBLE);
                    AppUtils.pulseView(panel, 600, 0, scale);
                } catch (Exception e) {
                }
                break;
            case 2:
                try {
                    mainActivity.showGiftDialog();
                } catch (Exception e) {
                }
                break;
            case 3:
                mainActivity.toggleContent();
                break;

            case 4:
                mainActivity.toggleContent();
                break;
            case 5:
                mainActivity.toggleContent();
                break;
            case 6:
                try {
                    if (!AppUtils.isEmpty(mainActivity.lightningAddress)) {
                        // The QR bitmap is encoded at 200 only once and cached on mainActivity, so
                        // later shares reuse it; nothing happens when lightningAddress is empty.
                        if (mainActivity.qrBitmap == null) {
                            mainActivity.qrBitmap = AppUtils.encodeQrBitmap(mainActivity.lightningAddress, 200);
                        }
                        AppUtils.shareAddress(mainActivity.qrBitmap, mainActivity.lightningAddress, mainActivity);
                    }
                } catch (Exception e) {
                }
                break;
            case 7:
                mainActivity.animateHeaderDot(v);
                break;
            case 8:
                mainActivity.openSend();
                break;
            case 9:
                mainActivity.openReceiving();
                break;
            case 10:
                mainActivity.openTx();
                break;
            case 11:
                mainActivity.openReceiving();
                break;
            case 12:
                mainActivity.openSend();
                break;
            case 13:
                mainActivity.openTx();
                break;
            case 14:
                mainActivity.animateHeaderDot(v);
                break;
            case 15:
                try {
                    mainActivity.startActivity(new Intent(mainActivity, EarnActivity.class),
                            ActivityOptions.makeSceneTransitionAnimation(mainActivity).toBundle());
                } catch (Exception e) {
                }
                break;
            // Modes above 15 and negative modes land here and open SpendActivity with a scene
            // transition, as mode 15 does for EarnActivity.
            default:
                try {
                    mainActivity.startActivity(new Intent(mainActivity, SpendActivity.class),
                            ActivityOptions.makeSceneTransitionAnimation(mainActivity).toBundle());
                } catch (Exception e) {
                }
                break;
        }
    }
}
