package app.directory;

import android.app.ActivityOptions;
import android.content.Intent;
import android.view.View;

import app.lanlelin.satoshi.EarnActivity;
import app.lanlelin.satoshi.MainActivity;
import app.lanlelin.satoshi.SpendActivity;
import app.lanlelin.satoshi.WebActivity;

/**
 * One click listener shared by many views. The int mode chosen at construction decides the action,
 * and any mode above 15 opens SpendActivity.
 */
public final class ClickDispatcher implements View.OnClickListener {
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
                    intent.putExtra("server", mainActivity.server);
                    mainActivity.startActivity(intent);
                } catch (Exception e) {
                }
                break;
            case 1:
                mainActivity.closeMenu();
                try {
                    int panelX = (int) mainActivity.addressPanel.getX();
                    // The panel is animated to 1.33 times the address button's width.
                    float targetWidth = (float) (mainActivity.addressButton.getMeasuredWidth() * 1.33);
                    /* place the panel first if it has not been positioned yet */
                    if (panelX == 0) {
                        AppHelper.placePanel(mainActivity.addressPanel, mainActivity.addressButton,
                                mainActivity.addressContainer);
                    }
                    View panel = mainActivity.addressPanel;
                    // If the panel has not been measured yet, its width is 0 and the scale becomes
                    // infinite.
                    float scale = targetWidth / panel.getMeasuredWidth();
                    panel.setVisibility(View.VISIBLE);
                    AppHelper.animatePanel(panel, 600, 0, scale);
                } catch (Exception e) {
                }
                break;
            case 2:
                try {
                    mainActivity.refreshAccount();
                } catch (Exception e) {
                }
                break;
            case 3:
                mainActivity.closeMenu();
                break;

            case 4:
                mainActivity.closeMenu();
                break;
            case 5:
                mainActivity.closeMenu();
                break;
            case 6:
                try {
                    if (!AppHelper.isBlank(mainActivity.lightningAddress)) {
                        // The QR code is built once and cached on the activity, so later shares
                        // reuse it.
                        if (mainActivity.addressQrCode == null) {
                            mainActivity.addressQrCode = AppHelper.createQrCode(mainActivity.lightningAddress, 200);
                        }
                        AppHelper.shareQrCode(mainActivity.addressQrCode, mainActivity.lightningAddress, mainActivity);
                    }
                } catch (Exception e) {
                }
                break;
            // Modes 7 to 14 fall into pairs of duplicate actions that map to the same four
            // MainActivity calls.
            case 7:
                mainActivity.quickSend(v);
                break;
            case 8:
                mainActivity.startSend();
                break;
            case 9:
                mainActivity.startReceive();
                break;
            case 10:
                mainActivity.quickReceive();
                break;
            case 11:
                mainActivity.startReceive();
                break;
            case 12:
                mainActivity.startSend();
                break;
            case 13:
                mainActivity.quickReceive();
                break;
            case 14:
                mainActivity.quickSend(v);
                break;
            case 15:
                try {
                    mainActivity.startActivity(new Intent(mainActivity, EarnActivity.class),
                            ActivityOptions.makeSceneTransitionAnimation(mainActivity).toBundle());
                } catch (Exception e) {
                }
                break;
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
