/*
 * Click listener that dismisses its dialog and then finishes ReceivingActivity; if dismissing
 * throws, finish is skipped and the error is ignored.
 */
package app.directory;

import android.app.Dialog;
import android.view.View;

import app.lanlelin.satoshi.ReceivingActivity;

public class ReceivingAlertOkListener implements View.OnClickListener {
  public final ReceivingActivity activity;
  public final Dialog dialog;

  public ReceivingAlertOkListener(ReceivingActivity activity, Dialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
    try {
      dialog.dismiss();
      activity.finish();
    } catch (Exception e) {
      // Ignore
    }
  }
}
