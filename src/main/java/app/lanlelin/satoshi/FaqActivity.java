/*
 * Shows a list of frequently asked questions supplied by FaqAdapter, with a back button wired to
 * an ActivityClickListener.
 */
package app.lanlelin.satoshi;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.directory.ActivityClickListener;
import app.directory.AppUtils;
import app.directory.FaqAdapter;

public class FaqActivity extends AppCompatActivity {

	public ListView faqList = null;
	public FaqAdapter faqAdapter = null;
	

    @Override
    public void onBackPressed() {
		try{
			getOnBackPressedDispatcher().onBackPressed();
		}catch(Exception e){}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		try{
			AppUtils.prepareActivity(this);
			setContentView(R.layout.coord_faq);
			// List setup has its own try, so if the lookup or the adapter fails, the back button
			// is still wired below.
			try{
				// The list view id is looked up by the name "faqlist" through
				// AppUtils.getResourceId, not through a generated R.id constant.
				faqList = (ListView)findViewById(AppUtils.getResourceId(this, "id", "faqlist"));
				faqAdapter = new FaqAdapter(this);
				faqAdapter.notifyDataSetChanged();
				faqList.setAdapter(faqAdapter);
			}catch(Exception dvb){}
			ImageButton gobackButton = (ImageButton)findViewById(R.id.goback);
			gobackButton.setOnClickListener(new ActivityClickListener(this));
		}catch(Exception d){}
	}

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

	public void tapBack(View view) {
        onBackPressed();
	}
}
