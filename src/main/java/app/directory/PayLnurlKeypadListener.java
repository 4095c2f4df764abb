package app.directory;

import android.view.View;

import app.lanlelin.satoshi.PayLnurlActivity;

// Click handler for the LNURL pay screen: back, the two action keys and the digit keys 0–9,
// selected by the action index passed to the constructor.
public final class PayLnurlKeypadListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick: 0 back, 1 submit, 3 reset, 2 and 4 to 11 digits 1 to 9, any
     * other value digit 0.
     */
    public final int action;

    /**
     * The action index is fixed for the lifetime of the listener; one instance is made per key.
     */
    public PayLnurlKeypadListener(PayLnurlActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    final public void onClick(View view) {
        switch (this.action) {
            // Action values are not contiguous per digit: 3 is reset, so digit 1 is 2 and digit 2
            // is 4.
            case 0:
                // back
                this.activity.onBackPressed();
                return;
            case 1:
                this.activity.submitPayment();
                return;
            case 2:
                // 1 click

                // Any exception from appendDigit is dropped; the key press simply has no effect.
                try {
                    activity.appendDigit("1");
                } catch (Exception e) {
                    return;
                }

                return;
            case 3:
                this.activity.resetAmounts();
                return;
            case 4:
                // 2 click

                try {
                    activity.appendDigit("2");
                } catch (Exception e) {
                    return;
                }

                return;
            case 5:
                // 3 click

                try {
                    activity.appendDigit("3");
                } catch (Exception e) {
                    return;
                }

                return;
            case 6:
                // 4 click

                try {
                    activity.appendDigit("4");
                } catch (Exception e) {
                    return;
                }

                return;
            case 7:
                // 5 click

                try {
                    activity.appendDigit("5");
                } catch (Exception e) {
                    return;
                }

                return;
            case 8:
                // 6 click

                try {
                    activity.appendDigit("6");
                } catch (Exception e) {
                    return;
                }

                return;
            case 9:
                // 7 click

                try {
                    activity.appendDigit("7");
                } catch (Exception e) {
                    return;
                }

                return;
            case 10:
                // 8 click

                try {
                    activity.appendDigit("8");
                } catch (Exception e) {
                    return;
                }

                return;
            case 11:
                // 9 click

                try {
                    activity.appendDigit("9");
                } catch (Exception e) {
                    return;
                }

                return;
            // Every unlisted action, including negative or out-of-range values, types a zero.
            default:
                // 0 click

                try {
                    activity.appendDigit("0");
                } catch (Exception e) {
                    return;
                }

                return;
        }
    }

    public final PayLnurlActivity activity;
}
