package app.lanlelin.satoshi;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import app.directory.ActivityClickListener;
import app.directory.AppUtils;
import app.directory.IconListAdapter;
import app.directory.TxResponseHandler;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

import org.json.JSONArray;

public class TxActivity extends androidx.appcompat.app.AppCompatActivity {



    public IconListAdapter adapter;





    /**
     * Hands the Back Button over to the navigation helper
     */
    public void onBackPressed(){
        try {getOnBackPressedDispatcher().onBackPressed();}catch(Exception ex){}
    }







    /**
     * Used the the cached data if it is newer than the last call to the server
     *
     * @return true if the cache is newer than the balance
     */
    public boolean loadCache(){

        boolean loadcached = false;

        try{





            String balanceTs = AppUtils.getPref(this, "balancets");
            int balanceTime = 0;
            // A missing or unparsable timestamp counts as 0, so with neither stored the cache is
            // seen as current and a file read is tried.
            if(balanceTs!=null) try{balanceTime = Integer.parseInt(balanceTs);}catch(Exception ex){}
            String txTs = AppUtils.getPref(this, "txts");
            int txTime = 0;
            if(txTs!=null) try{ txTime = Integer.parseInt(txTs);}catch(Exception ex){}



            // The cache is used when the transactions were saved no earlier than the last balance
            // update, e.g. txts=1700000100 and balancets=1700000000.
            loadcached = (txTime >= balanceTime);








            if(!loadcached) return false;





            // read from file, this is quick
            String txstr = null;
            try{
                File dir = getFilesDir();
                File file = new File(dir, "txs");
                String filePath = file.getAbsolutePath();
                long fileSize = file.length();
                BufferedReader reader = new BufferedReader(new FileReader(filePath));
                // The buffer is sized by the file length in bytes; multibyte characters decode to
                // fewer chars, leaving trailing zero chars that JSONArray ignores after the
                // closing bracket.
                char [] fbuffer = new char[(int) fileSize];
                reader.read(fbuffer);
                reader.close();
                txstr = new String(fbuffer);
            }catch(Exception ex){
            }

            if(txstr==null) return false;



            JSONArray txs = new JSONArray(txstr);

            showTxs(txs);



            return true;










        }catch(Exception ex){
            // An empty or unreadable cache file is not used, so the list is fetched.
            loadcached = false;
        }






        return loadcached;
    }












    public void fetchTxs(){
        try{



            // A usable cache skips the network request entirely.
            if( loadCache() ) return;



            // Action 4 asks the server for the transaction list.
            final int iAC = 4;


            final String url = "https://wallet.example/satoshi/?ac=" + iAC + "&sid=" + Uri.encode(AppUtils.getPref(this, "sessionid")) + AppUtils.urlParams(this);


            OkHttpClient client = new OkHttpClient();

            // set the URL
            Request.Builder rb = new Request.Builder();
            rb.url(url);

            okhttp3.Call call = client.newCall(rb.build());




            TxResponseHandler rh = new TxResponseHandler(this, this);


            // enqueue the request
            call.enqueue(rh);







        }catch(Exception ex){

        }
    }






    /**
     * Writes arr to the txs file, then records when it was saved; sts wins when positive,
     * otherwise the current time in seconds.
     */
    public void saveTxs(JSONArray arr, int sts){
        try{



            final String s = arr.toString();

            // save to disk memory

            boolean ok = false;
            try{
                File dir = getFilesDir();
                File file = new File(dir, "txs");
                FileOutputStream outputStream= new FileOutputStream(file);
                outputStream.write(s.getBytes());
                outputStream.close();
                // check  file
                ok = (file.length() >= s.length());
            }catch(Exception ex){
                ok = false;
            }


            if(!ok) return;



            String nows = String.valueOf(AppUtils.nowSeconds());
            String stss = String.valueOf(sts);
            AppUtils.setPref(this, "txts", sts > 0 ? stss : nows);




        }catch(Exception ex){

        }
    }

















    /**
     * Implements the Activity lifecycle, sets up the layout and loads the transactions
     */
    @Override public void onCreate(Bundle savedInstanceState) {

        // Let the base class do its init
        super.onCreate(savedInstanceState);


        try {

            AppUtils.prepareActivity(this);



            // the activity content goes here
            setContentView(R.layout.tx);


            ImageButton ib = (ImageButton)findViewById(R.id.goback);

            ib.setOnClickListener(new ActivityClickListener(TxActivity.this));



            // now load the transactions
            fetchTxs();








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
     *
     * Implements the Activity lifecycle by running the super.finish() method.
     */
    @Override public void finish(){
        // Let the base task finish as its designed
        super.finish();
    }








    /**
     * Same action as the Back Button, for a tap handler that takes a View.
     */
    public void tapBack(View v){
        onBackPressed();
    }











    public void showTxs(final JSONArray arr){

        try{

            final String cur = AppUtils.getCurrencyCode(this);
            // A missing or non-numeric btcprice throws here and the outer catch leaves the list
            // unset.
            final int exchangeRate = Integer.parseInt(AppUtils.getPref(this, "btcprice"));

            final java.util.ArrayList<String>   itemsl = new java.util.ArrayList<String>(arr.length() == 0 ? 1 : arr.length());
            final java.util.ArrayList<Boolean>  flagsl = new java.util.ArrayList<Boolean>(arr.length() == 0 ? 1 : arr.length());

            boolean ok = true;

            for(int i=0;i<arr.length();i++){
                // each entry is an array of at least five values
                JSONArray item = arr.getJSONArray(i);
                // One short entry shows a warning and drops the whole list instead of showing a
                // partial one.
                if(item.length() < 5) {
                    // error
                    AppUtils.showMessage(this, getResources().getString(R.string.errorinvoices));
                    ok = false; break;
                }

                int amount = 0;
                try{
                    // An unreadable amount is shown as 0 sats.
                    amount = item.getInt(0);
                }catch(Exception ex){}
                String note = item.getString(1);
                String time = item.getString(2);
                String tx = item.getString(3);

                int ts = 0;
                try{
                    // A positive numeric value in column 3 is preferred as the time; otherwise
                    // column 2 is formatted.
                    ts = Integer.parseInt(tx);
                }catch(Exception ex){}
                String timeStr = (ts > 0 ? AppUtils.formatRelativeTime(tx) : AppUtils.formatRelativeTime(time));



                // now we "display" it
                itemsl.add(timeStr + "\n" + AppUtils.formatCurrencyValue(amount, cur, exchangeRate) + " \t SATS: " + amount + "\n" + note);

                // Flag is true for amounts of zero or more and false for negative ones.
                flagsl.add(amount >= 0);

            }

            // An empty array still shows one row with the no transactions text, flagged false.
            if(arr.length()==0){ itemsl.add(getResources().getString(R.string.notx)); flagsl.add(false); }





            if(ok){
              // Called from the network callback too, so the adapter is swapped on the UI thread.
              runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    try{
                        ListView elist = (ListView)findViewById(R.id.thelist);
                        adapter = new IconListAdapter(TxActivity.this);
                        elist.setAdapter(adapter);
                        if(itemsl != null) {
                            adapter.items = itemsl;
                            adapter.flags = flagsl;
                        }
                    }catch(Exception ex){}
                }
              });
            }







        }catch(Exception ex){

        }






    }



























}
