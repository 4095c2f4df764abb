/*
 * Routes taps on EarnActivity's buttons by a fixed action number. Action 0 goes back, 1 opens
 * buying, 2 opens transferring and 3 shares the invite link. Any other number copies that link to
 * the clipboard. The action is set once in the constructor, so a listener always takes the same
 * branch.
 */
package app.directory;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import app.lanlelin.satoshi.EarnActivity;
import app.lanlelin.satoshi.R;

public final class ButtonClickListener implements View.OnClickListener {

    public final EarnActivity activity;
    public final int action;

    public ButtonClickListener(EarnActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                activity.tapBack(view);
                break;
            case 1:
                activity.goBuy(view);
                break;
            case 2:
                activity.goTransfer(view);
                break;
            case 3:
                try {
                    // With no invite link there is nothing to share, so the server error text is
                    // shown instead.
                    if (AppUtils.isEmpty(activity.inviteLink)) {
                        AppUtils.showMessage(activity, activity.getResources().getString(R.string.servererror));
                    } else {
                        AppUtils.shareText(activity, activity.getResources().getString(R.string.earn4) + "\n" + activity.inviteLink);
                    }
                } catch (Exception e) {

                }
                break;
            default:
                try {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip label is empty, since only the link text is used. Action 4, or any
                    // other number outside 0 to 3, ends up here.
                    ClipData clip = ClipData.newPlainText("", activity.inviteLink);
                    clipboard.setPrimaryClip(clip);
                    AppUtils.showToast(activity, activity.getResources().getString(R.string.linkcopied));
                } catch (Exception e) {

                }
                break;
        }
    }
}
