/*
 * One click handler class serves the receive screen's buttons; the action code fixed at
 * construction picks the behaviour. Code 0 validates the amount and opens ReceiveActivity, 1
 * switches between sats and fiat entry, 2 goes back, 3 opens the camera if permitted and 5 resets
 * the amounts. The remaining codes append keypad digits. All the state it reads and writes lives
 * on ReceivingActivity.
 */
package app.directory;

import android.app.ActivityOptions;
import android.content.Intent;
import android.view.View;

import app.lanlelin.satoshi.R;
import app.lanlelin.satoshi.ReceiveActivity;
import app.lanlelin.satoshi.ReceivingActivity;

public final class ReceiveClickListener implements View.OnClickListener {

    public final ReceivingActivity activity;
    public final int action;

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                try {
                    String input = activity.satsInput.getText().toString();
                    int sats = 0;
                    // In fiat mode the fiat text is converted to sats at activity.btcPrice, and
                    // input is replaced with that number, so ReceiveActivity always receives sats.
                    if (activity.isFiatMode) {
                        sats = AppUtils.fiatToSats(activity.fiatInput.getText().toString(), activity.btcPrice);
                        input = String.valueOf(sats);
                    } else {
                        // Unparsable sats text leaves sats at 0, which the minimum check rejects.
                        // An empty field, for example, shows the minimum-amount message.
                        try { sats = Integer.parseInt(input); } catch (Exception e) {}
                    }
                    // The accepted range is 10 to 10,000,000 sats inclusive. Amounts of 9 or
                    // 10,000,001 show a message and start nothing.
                    if (sats < 10) {
                        String message = activity.getResources().getString(R.string.minamount) + " " + 10 + " " + activity.getString(R.string.sats);
                        AppUtils.showMessage(activity, message);
                    } else if (sats > 10000000) {
                        String message = activity.getResources().getString(R.string.maxamount) + " " + 10000000 + " " + activity.getString(R.string.sats);
                        AppUtils.showMessage(activity, message);
                    } else {
                        Intent intent = new Intent(activity, ReceiveActivity.class);
                        intent.putExtra("receivesats", input);
                        // The memo travels under the extra key "&memo=" as it stands.
                        intent.putExtra("&memo=", activity.memoEditor.getText().toString());
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
                        activity.startActivity(intent, options.toBundle());
                        // paymentSent is set only after startActivity returns without throwing.
                        activity.paymentSent = true;
                    }
                } catch (Exception e) {}
                break;
            case 1:
                try {
                    // The label shows the unit being switched away from, then the mode flips
                    activity.previousCurrency = activity.isFiatMode ? activity.getString(R.string.sats) : activity.currencyCode;
                    String label = activity.previousCurrency + "  ";
                    activity.currencyLabel.setText(label);
                    activity.isFiatMode = !activity.isFiatMode;
                    activity.resetAmounts();
                } catch (Exception e) {}
                break;
            case 2: activity.onBackPressed(); break;
            case 3: activity.showCameraIfPermitted(); break;
            // Code 4 appends 1 and codes 6 through 13 append 2 through 9. Any code not listed,
            // including negatives or 14 and up, appends 0.
            case 4: activity.appendFiatDigit("1"); break;
            case 5: activity.resetAmounts(); break;
            case 6: activity.appendFiatDigit("2"); break;
            case 7: activity.appendFiatDigit("3"); break;
            case 8: activity.appendFiatDigit("4"); break;
            case 9: activity.appendFiatDigit("5"); break;
            case 10: activity.appendFiatDigit("6"); break;
            case 11: activity.appendFiatDigit("7"); break;
            case 12: activity.appendFiatDigit("8"); break;
            case 13: activity.appendFiatDigit("9"); break;
            default: activity.appendFiatDigit("0"); break;
        }
    }

    public ReceiveClickListener(ReceivingActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
}
