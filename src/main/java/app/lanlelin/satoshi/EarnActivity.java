/*
 * Shows a list of earning sites, plus buy and invite sections that stored preferences switch on.
 * onCreate wires the back, buy and transfer buttons, then calls loadInvite and loadList. loadList
 * picks a site table by device language and stores it in entries. It shows each row as a title and
 * subtitle on alternating background colors, and tapping a row opens WebActivity with that row's
 * first column. goBuy opens a page tied to the session through an ACTION_VIEW intent, and
 * goTransfer starts TransferActivity.
 */
package app.lanlelin.satoshi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.directory.AppUtils;
import app.directory.ButtonClickListener;
import app.directory.SiteDirectory;

import java.util.ArrayList;
import java.util.List;

public class EarnActivity extends AppCompatActivity {

	/**
	 * These are column positions within each entries row: column 0 holds the server passed to
	 * WebActivity, and these two hold the lines shown in the list.
	 */
	public int titleIndex = 1;
	public int subtitleIndex = 2;
	public String inviteLink =null;
	
	/**
	 * loadList fills this and the item click listener reads it again, so a list position indexes
	 * straight into it.
	 */
	public String[][]entries=null;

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
			setContentView(R.layout.earn);

			ImageButton gobackButton = (ImageButton)findViewById(R.id.goback);
			// Each button gets a ButtonClickListener with its own index; indices 0 to 4 are spread
			// across onCreate and loadInvite.
			gobackButton.setOnClickListener(new ButtonClickListener(this, 0));
			Button buyButton = (Button)findViewById(R.id.buy);
			buyButton.setOnClickListener(new ButtonClickListener(this, 1));
			Button transferButton = (Button)findViewById(R.id.transfer);
			transferButton.setOnClickListener(new ButtonClickListener(this, 2));
			// The buy button is shown only when the stored "buy_enabled" value is exactly "1"; an
			// empty, missing or other value hides it.
			boolean buyenabled = false;
			try{
				String buy_en = AppUtils.getPref(this,"buy_enabled");
				if(!AppUtils.isEmpty(buy_en)){
					if(buy_en.equals("1")){
						buyenabled=true;
					}
				}
			}catch(Exception dv){}
			if(buyenabled==true){
				buyButton.setVisibility(View.VISIBLE);
			}else{
				buyButton.setVisibility(View.GONE);
			}
			loadInvite();
			loadList();
		}catch(Exception d){}
	}

	public void loadInvite(){
		// The invite section needs "invite_enabled" equal to "1" and a non-empty "itrack" value;
		// if either is missing, the section is hidden.
		boolean invite_enabled=false;
		try{
			String invite_en = AppUtils.getPref(this,"invite_enabled");
			if(!AppUtils.isEmpty(invite_en)){
				if(invite_en.equals("1")){
					invite_enabled=true;
				}
			}
		}catch(Exception ignored){}
		try{
			String itrack=AppUtils.getPref(this,"itrack");
			if(AppUtils.isEmpty(itrack)){
				invite_enabled=false;
			}
			LinearLayout inviterBody = (LinearLayout)findViewById(R.id.inviterbody);
			if(invite_enabled==false){
				inviterBody.setVisibility(View.GONE);
			}else{
				inviterBody.setVisibility(View.VISIBLE);
				// invite sharing
				ImageView sharebitmap = (ImageView)findViewById(R.id.sharebitmap);
				inviteLink = null;
				try{
					String trackCode = AppUtils.getPref(this,"itrack");
					if(!AppUtils.isEmpty(trackCode)){
						// inviteLink stays null only if itrack is empty, but the check above has
						// already hidden the section in that case.
						inviteLink = "https://wallet.example/ref/" + trackCode;
					}
				}catch(Exception d){}
				// The QR image is built from the link with size argument 200; if encodeQrBitmap
				// returns null, the image view is hidden and gets no click listener.
				Bitmap invitecode=AppUtils.encodeQrBitmap(inviteLink,200);
				if(invitecode==null){
					// no bitmap code
					sharebitmap.setVisibility(View.GONE);
				}else{
					// sharebitmap
					sharebitmap.setImageBitmap(invitecode);
					sharebitmap.setVisibility(View.VISIBLE);
					sharebitmap.setOnClickListener(new ButtonClickListener(this, 3));
				}
				// code or link copy
				ImageView copyClip = (ImageView)findViewById(R.id.copylink);
				copyClip.setOnClickListener(new ButtonClickListener(this, 4));
				
			}
			
		}catch(Exception p){}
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

	public void goBuy(View view) {
		try{
			// The session id is URL-encoded and the urlParams output is appended. The page is then
			// handed to an ACTION_VIEW intent, so whichever app handles the link shows it.
			String ui="https://wallet.example/satoshi/?ac=7&sid="+Uri.encode(AppUtils.getPref(this, "sessionid"))+AppUtils.urlParams(this);
			Uri uri = Uri.parse(ui);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(i);
		}catch(Exception d){}
	}


	public void goTransfer(View view) {
		try{
			Intent intent = new Intent(this, TransferActivity.class);
			startActivity(intent);
		}catch(Exception d){}
	}

	public void loadList(){
		try{
			boolean isdarktheme = SiteDirectory.darkMode;
			// Define row colors for light or dark theme
			int color_backgroundnorm = R.color.whiteish;
			int color_backgroundodd = R.color.white; 
			if (isdarktheme) {
				color_backgroundnorm = R.color.darkgray;
				color_backgroundodd = R.color.blackish;
			}
			
				// Both row colors are passed through resolveColor before use, after the theme
				// choice.
				color_backgroundnorm = AppUtils.resolveColor(this, color_backgroundnorm); 
				color_backgroundodd = AppUtils.resolveColor(this, color_backgroundodd); 
				
			   
			// end dark theme
			
			String the_language = AppUtils.getLanguageCode();
			// Any language code not listed below, including null, keeps the English table, because
			// equals is called on the literal.
			entries = SiteDirectory.earnSitesEnglish;  // Use English sites by default or for unsupported languages
			if ("es".equals(the_language)) {
				entries = SiteDirectory.earnSitesSpanish;
			}else if ("de".equals(the_language)) {
				entries = SiteDirectory.earnSitesGerman;
			}else if ("ru".equals(the_language)) {
				entries = SiteDirectory.earnSitesRussian;
			}else if ("pt".equals(the_language)) {
				entries = SiteDirectory.earnSitesPortuguese;
			}else if ("fr".equals(the_language)) {
				entries = SiteDirectory.earnSitesFrench;
			}else if ("it".equals(the_language)) {
				entries = SiteDirectory.earnSitesItalian;
			}else if ("pl".equals(the_language)) {
				entries = SiteDirectory.earnSitesPolish;
			}else if ("id".equals(the_language)) {
				entries = SiteDirectory.earnSitesIndonesian;
			}else if ("vi".equals(the_language)) {
				entries = SiteDirectory.earnSitesVietnamese;
			}else if ("ja".equals(the_language)) {
				entries = SiteDirectory.earnSitesJapanese;
			}
			 
			List<String> items = new ArrayList<String>(entries.length);
			for (String[] item : entries) {
				// Each row shows title and subtitle on two lines: the row {server, "Site", "Earn"}
				// becomes "Site\nEarn".
				items.add(item[titleIndex] + "\n" + item[subtitleIndex]);
			}
			
			
			final int evenRowColor = color_backgroundnorm;
			final int oddRowColor = color_backgroundodd; 
			ListView listView = (ListView) findViewById(R.id.thelist);
			listView.setAdapter(new ArrayAdapter<String>(this, R.layout.elist_item, items) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View view = super.getView(position, convertView, parent);
						// Even positions get the first color and odd positions the second, so rows
						// 0 and 2 match and row 1 differs. Recycled views are recolored on every
						// call.
						final int backgroundColor = (position % 2 == 0) ? evenRowColor : oddRowColor;
						if (view instanceof TextView){
							TextView textView = (TextView) view;
							textView.setBackgroundColor(backgroundColor);
							textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
							textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
							return textView;
						}else{
							view.setBackgroundColor(backgroundColor);
							view.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
							return view;
						}
					}
				});

			// Set the click listener for the ListView
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try{
							// Rows were added in entries order, so position picks the matching
							// table row; an out-of-range position is caught and ignored.
							String server = entries[position][0];
							Intent intent = new Intent(EarnActivity.this, WebActivity.class);
							intent.putExtra("server", server);
							startActivity(intent);
						}catch(Exception d){}
					}
			});
			
		}catch(Exception t){}
	}
}
