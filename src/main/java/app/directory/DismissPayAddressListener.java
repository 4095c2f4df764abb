/*
 * Holds the dialog and address from PayAddressDialogTask's yes button and passes the address to
 * ReceivingActivity's static payment starter.
 */
package app.directory;

import android.app.Dialog;
import android.view.View;

import app.lanlelin.satoshi.ReceivingActivity;

/**
 * Dismisses the dialog, then starts payment to the stored Lightning address.
 */
public class DismissPayAddressListener implements View.OnClickListener {
  public final ReceivingActivity activity;
  public final Dialog dialog;
  public final String value;

  public DismissPayAddressListener(ReceivingActivity activity, Dialog dialog, String address) {
    this.activity = activity;
    this.dialog = dialog;
    this.value = address;
  }

  @Override
  public void onClick(View view) {
    try {
      // Dismiss comes first and shares the try with the payment call, so if it throws, no payment
      // is started.
      dialog.dismiss();

      ReceivingActivity a = activity;
      String ln = value;

      ReceivingActivity.startLightningAddressPay(a,  ln);

    } catch (Exception e) {
    }
  }
}
