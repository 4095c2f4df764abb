/*
 * Handles a click that only dismisses the given dialog. The MainActivity argument is not kept, so
 * the click changes nothing else.
 */
package app.directory;

import android.app.Dialog;
import android.view.View;

import app.lanlelin.satoshi.MainActivity;

public class PasscodeResetClickListener implements View.OnClickListener {
    
    public final Dialog dialog;
    
    public PasscodeResetClickListener(MainActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }
    
            @Override
                    public void onClick(View resetView) {
                        try {
                            // A failure while dismissing is caught, so the click does not end in a
                            // crash.
                            dialog.dismiss();
                        } catch(Exception e) { 
                        }
                    }
    
}
