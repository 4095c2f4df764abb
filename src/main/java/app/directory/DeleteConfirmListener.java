package app.directory;

import android.app.Dialog;
import android.view.View;

import app.lanlelin.satoshi.ReceivingActivity;

/**
 * Dismisses the dialog, then starts payment for the stored invoice.
 */
public class DeleteConfirmListener implements View.OnClickListener {
  public final ReceivingActivity activity;
  public final Dialog dialog;
  public final String value;

  public DeleteConfirmListener(ReceivingActivity activity, Dialog dialog, String invoice) {
    this.activity = activity;
    this.dialog = dialog;
    this.value = invoice;
  }

  @Override
  public void onClick(View view) {
    try {
      dialog.dismiss();

      ReceivingActivity a = activity;
      String ln = value;

      // The invoice string is passed where a Lightning address is expected.
      ReceivingActivity.startLightningAddressPay(a,  ln);

    } catch (Exception e) {
    }
  }
}
