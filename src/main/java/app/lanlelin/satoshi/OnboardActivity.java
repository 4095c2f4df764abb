/*
 * Shows the onboarding layout and passes the next button's clicks to ActivityClickListener; the
 * lifecycle overrides only call the superclass.
 */
package app.lanlelin.satoshi;

import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.directory.ActivityClickListener;
import app.directory.AppUtils;

public class OnboardActivity extends AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			AppUtils.prepareActivity(this);
			AppUtils.prepareActivity(this);
			// Android requires window features to be requested before setContentView; calling it
			// later throws, and the catch here would swallow that exception.
			getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
			setContentView(R.layout.onboard);
			Button btn = findViewById(R.id.next);
			btn.setOnClickListener(new ActivityClickListener(this));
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
