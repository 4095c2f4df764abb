/*
 * Restarts the app at MainActivity in a fresh task, clearing every activity already in the task.
 */
package app.directory;

import android.app.Activity;
import android.content.Intent;

import app.lanlelin.satoshi.AddressActivity;
import app.lanlelin.satoshi.MainActivity;

public class RedirectRunnable implements Runnable {
    
    public final Activity activity;
    
    public RedirectRunnable(AddressActivity addressActivity, Activity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
Intent intent = new Intent(activity, MainActivity.class);
// FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK.
intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
activity.startActivity(intent);
    }
}
