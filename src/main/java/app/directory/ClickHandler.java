/*
 * Dispatches CurrencyActivity button taps: action 0 calls tapBack, and every other value,
 * negatives included, calls tapSave.
 */
package app.directory;

import android.view.View;

import app.lanlelin.satoshi.CurrencyActivity;

public final class ClickHandler implements View.OnClickListener {
    public final CurrencyActivity activity;
    public final int action;
    public ClickHandler(CurrencyActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
    @Override
    public final void onClick(View view) {
        // The action is fixed at construction, so each listener always takes the same branch.
        switch(action) {
            case 0:
                activity.tapBack(view);
                break;
            default:
                activity.tapSave(view);
                break;
        }
    }
}
