package app.lanlelin.satoshi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.directory.ActivityClickListener;
import app.directory.AppUtils;
import app.directory.SiteDirectory;

import java.util.ArrayList;

/**
 *
 * Displays a list of sites for the current language and opens the selected one in WebActivity
 *
 *
 */
public class SpendActivity extends androidx.appcompat.app.AppCompatActivity {




    // column indexes of the title and subtitle in each site row

    /** the index of the title in a site row */
    public int titleIndex = 1;

    /** the index of the subtitle in a site row */
    public int subtitleIndex = 2;


    /** the site rows for the current language */
    public String[][] items = null;




    /**
     * Hands the Back Button over to the navigation helper
     */
    public void onBackPressed(){
        // Any failure while going back is swallowed, so the Back Button can do nothing instead of
        // crashing.
        try {getOnBackPressedDispatcher().onBackPressed();}catch(Exception ex){}
    }






    /**
     *
     * Implements the Activity lifecycle by running the super.finish() method.
     */
    @Override public void finish(){
        // Let the base task finish as its designed
        super.finish();
    }







    /**
     * Implements the Activity lifecycle and configures the layout for the running Activity
     * by adding any listeners and handlers
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{

            AppUtils.prepareActivity(this);

            setContentView(R.layout.spend);

            ImageButton ib = findViewById(R.id.goback);
            ib.setOnClickListener(new ActivityClickListener(SpendActivity.this));


            setupList();






        }catch(Exception ex){

        }

    }









    /**
     *
     * Implements the Activity lifecycle by running the super.onDestroy() method.
     */
    @Override public  void onDestroy() {
        // Let the base task finish as its designed
        super.onDestroy();
    }








    /**
     *
     * Implements the Activity lifecycle by running the super.onPause() method.
     */
    @Override public void onPause() {
        // Let the base task finish as its designed
        super.onPause();
    }






    /**
     *
     * Implements the Activity lifecycle by running the super.onResume() method.
     */
    @Override public void onResume() {
        // Let the base task finish as its designed
        super.onResume();
    }









    /**
     * this displays the sites
     *
     */
    public void setupList(){


        try{


            // The theme flag picks a dark or light palette: a base background and a contrasting
            // shade.
            final int base = SiteDirectory.darkMode ? R.color.blackish : R.color.white;
            final int shade = SiteDirectory.darkMode ? R.color.darkgray : R.color.whiteish;


            // evenColor is resolved from the contrasting shade and oddColor from the base, so row 0
            // gets the contrasting shade and row 1 the base.
            final int evenColor = AppUtils.resolveColor(this, shade);
            final int oddColor = AppUtils.resolveColor(this, base);


            // Any language without its own table, including a null result, falls back to the
            // English sites.
            final String lang = AppUtils.getLanguageCode();
            if ("es".equals(lang)) {
                items = SiteDirectory.spendSitesSpanish;
            } else if ("de".equals(lang)) {
                items = SiteDirectory.spendSitesGerman;
            } else if ("ru".equals(lang)) {
                items = SiteDirectory.spendSitesRussian;
            } else if ("pt".equals(lang)) {
                items = SiteDirectory.spendSitesPortuguese;
            } else if ("fr".equals(lang)) {
                items = SiteDirectory.spendSitesFrench;
            } else if ("it".equals(lang)) {
                items = SiteDirectory.spendSitesItalian;
            } else if ("pl".equals(lang)) {
                items = SiteDirectory.spendSitesPolish;
            } else if ("id".equals(lang)) {
                items = SiteDirectory.spendSitesIndonesian;
            } else if ("vi".equals(lang)) {
                items = SiteDirectory.spendSitesVietnamese;
            } else if ("ja".equals(lang)) {
                items = SiteDirectory.spendSitesJapanese;
            } else {
                items = SiteDirectory.spendSitesEnglish;
            }



            // Every row must hold at least three entries: column 0 is the server passed to
            // WebActivity, columns 1 and 2 the title and subtitle; a shorter row throws and the
            // outer catch leaves the list empty.
            final int count = items.length;

            // each entry shows the title and the subtitle on two lines
            ArrayList<String> tmpArr = new ArrayList<>(count);
            for( final String [] row : items ){
                // A row such as {server, "Shop", "Gift cards"} shows as "Shop\nGift cards".
                tmpArr.add(row[titleIndex] + '\n' + row[subtitleIndex]);
            }



            ListView lv = ((ListView)findViewById(R.id.thelist));


            // link the adapter to the list, alternating the row colors
            lv.setAdapter(
            new ArrayAdapter<String>(this, R.layout.elist_item, tmpArr){

                @Override
                public View getView(int pos, View convertView, android.view.ViewGroup parent) {
                    // Views are recycled, so the background is set on every call, not just when a
                    // view is first made; otherwise a reused row would keep the color of its old
                    // position.
                    View view = super.getView(pos, convertView, parent);

                    // Position 0 gets evenColor, 1 oddColor, 2 evenColor again.
                    int bg = pos % 2 == 0 ? evenColor : oddColor;

                    if ( view instanceof TextView) {
                       final TextView tv = (TextView) view;
                       tv.setBackgroundColor(bg);
                       tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                       tv.setTypeface(android.graphics.Typeface.defaultFromStyle(android.graphics.Typeface.NORMAL));

                       return tv;
                    }

                    view.setBackgroundColor(bg);
                    view.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                    return view;
                }
             } );


            // a click listener to open the selected site in WebActivity
            lv.setOnItemClickListener( new android.widget.AdapterView.OnItemClickListener(){

             @Override
             public void onItemClick(android.widget.AdapterView<?> parent, final View view,
                int position, long id) {
             try{

               // get server
               final String server = items[position][0];



               Intent i = new Intent(SpendActivity.this, WebActivity.class);
               i.putExtra("server", server);
               startActivity(i);








             }catch(Exception ex){

             }
             }
             });



        }catch(Exception ex){

        }


    }






    /**
     * Same action as the Back Button, for a tap handler that takes a View.
     */
    public void tapBack(View v){
      onBackPressed();
    }



}
