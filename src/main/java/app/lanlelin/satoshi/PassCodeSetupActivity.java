/*
 * Hosts the passcode-setup screen, exposing passCodeView, promptView, confirmText and firstStep
 * for PassCodeSetupListener to use. firstStep separates the first entry from the later step. Back
 * from the first step closes the screen as usual; back from the later step schedules a
 * PassCodeSetupTask on the main looper instead.
 */
package app.lanlelin.satoshi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.directory.AppUtils;
import app.directory.PassCodeSetupTask;
import app.directory.SiteDirectory;

public class PassCodeSetupActivity extends AppCompatActivity {
	public PassCodeView passCodeView;
	public String passCode = null;
	public String confirmText = null;
	public TextView promptView = null;
	public Activity activity = null;
	/**
	 * true while on the first entry. onBackPressed sets it back to true when leaving the later
	 * step.
	 */
	public boolean firstStep = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			AppUtils.prepareActivity(this);
			activity = this;
			setContentView(R.layout.passcodesetup);
			passCodeView = findViewById(R.id.pass_code_view);
			promptView = findViewById(R.id.promptview);
			confirmText = getResources().getString(R.string.passcodeconfirm);
			int passColor = AppUtils.resolveColor(this, SiteDirectory.darkMode ? R.color.white : R.color.black);
			passCodeView.setKeyTextColor(passColor);
			passCodeView.setOnTextChangeListener(new PassCodeSetupListener(this));
		} catch (Exception ignored) {
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		try {
			if (firstStep) {
				getOnBackPressedDispatcher().onBackPressed();
			} else {
				try {
					// always continues in the reset below
					throw null;
				} catch (Exception ignored) {
					PassCodeSetupTask activityReset = new PassCodeSetupTask(this);
					// firstStep flips at once, 350 ms before the task runs, so a second back press
					// inside that window takes the normal back path.
					new Handler(Looper.getMainLooper()).postDelayed(activityReset, 350L);
					firstStep = true;
				}
			}
		} catch (Exception ignored) {
		}
	}
	
	@Override
	public void finish() {
		super.finish();
	}
}
