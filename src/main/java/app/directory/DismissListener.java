/*
 * Click listener that dismisses the dialog it was built with; any exception from dismissing is
 * ignored.
 */
package app.directory;

import android.app.Dialog;
import android.view.View;

import app.lanlelin.satoshi.MainActivity;

public class DismissListener implements View.OnClickListener {
  public final Dialog dialog;

  public DismissListener(MainActivity activity, Dialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
    try {
      dialog.dismiss();
    } catch (Exception e) {
      // Ignore
    }
  }
}
