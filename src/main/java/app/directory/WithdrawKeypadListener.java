/*
 * Keypad click handler for WithdrawLnurlActivity, where the action code given at construction
 * selects the behaviour. Only digit presses are guarded against exceptions; back, submit and reset
 * let their exceptions propagate.
 */
package app.directory;

import android.view.View;

import app.lanlelin.satoshi.WithdrawLnurlActivity;

public final class WithdrawKeypadListener implements View.OnClickListener {

    public final WithdrawLnurlActivity activity;
    public final int action;

    @Override
    public final void onClick(View view) {
        // Code 0 goes back, 1 submits and 3 resets. Code 2 appends 1, codes 4 through 11 append 2
        // through 9, and any other value appends 0.
        switch (action) {
            case 0: activity.onBackPressed(); break;
            case 1: activity.submitAmount(); break;
            case 2: try { activity.appendDigit("1"); } catch (Exception e) {} break;
            case 3: activity.resetDisplay(); break;
            case 4: try { activity.appendDigit("2"); } catch (Exception e) {} break;
            case 5: try { activity.appendDigit("3"); } catch (Exception e) {} break;
            case 6: try { activity.appendDigit("4"); } catch (Exception e) {} break;
            case 7: try { activity.appendDigit("5"); } catch (Exception e) {} break;
            case 8: try { activity.appendDigit("6"); } catch (Exception e) {} break;
            case 9: try { activity.appendDigit("7"); } catch (Exception e) {} break;
            case 10: try { activity.appendDigit("8"); } catch (Exception e) {} break;
            case 11: try { activity.appendDigit("9"); } catch (Exception e) {} break;
            default: try { activity.appendDigit("0"); } catch (Exception e) {} break;
        }
    }

    public WithdrawKeypadListener(WithdrawLnurlActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
}
