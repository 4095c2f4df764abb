/*
 * Re-enables AddressActivity's submit button and address field together so the form can be edited
 * again; as a Runnable it can be posted to the UI thread.
 */
package app.directory;

import app.lanlelin.satoshi.AddressActivity;

public class ResetFormRunnable implements Runnable {
    
    public final AddressActivity activity;
    
    public ResetFormRunnable(AddressActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.submitButton.setEnabled(true);
        activity.addressField.setEnabled(true);
    }
}
