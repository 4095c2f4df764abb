/*
 * Shows the passcode-entry screen, colouring the prompt and keypad white or black depending on
 * SiteDirectory.darkMode. Typed input goes to PassCodeEntryListener, and passCode holds the stored
 * "passcode" preference.
 */
package app.lanlelin.satoshi;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.directory.AppUtils;
import app.directory.SiteDirectory;

public class PassCodeActivity extends AppCompatActivity {
	public PassCodeView passCodeView;
	/**
	 * Loaded on the last line of onCreate, so it stays null if any earlier step in that block
	 * throws.
	 */
	public String passCode = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			AppUtils.prepareActivity(this);
			AppUtils.prepareActivity(this);
			setContentView(R.layout.passcode);
			passCodeView = findViewById(R.id.pass_code_view);
			TextView promptView = findViewById(R.id.promptview);
			// White text under SiteDirectory.darkMode, otherwise black.
			int passColor = AppUtils.resolveColor(this, SiteDirectory.darkMode ? R.color.white : R.color.black);
			promptView.setTextColor(passColor);
			passCodeView.setKeyTextColor(passColor);
			passCodeView.setOnTextChangeListener(new PassCodeEntryListener(this));
			passCode = AppUtils.getPref(PassCodeActivity.this, "passcode");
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
		getOnBackPressedDispatcher().onBackPressed();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
}
