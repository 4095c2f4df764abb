package app.lanlelin.satoshi;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.directory.ActivityClickListener;
import app.directory.AppUtils;
import app.directory.QrImageCallback;
import app.directory.TransferStatusTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 *
 * Responsible for transfer screen that presents the bitcoin address and associated QR code
 * on startup
 *
 *
 */
public class TransferActivity extends androidx.appcompat.app.AppCompatActivity {





    /**
     * Hands the Back Button over to the navigation helper
     */
    public void onBackPressed(){
        try {getOnBackPressedDispatcher().onBackPressed();}catch(Exception ex){}
    }




    /**
     * Implements the Activity lifecycle, sets up the layout and requests the address
     */
    @Override public void onCreate(Bundle savedInstanceState) {

        // Let the base class do its init
        super.onCreate(savedInstanceState);


        try {

            AppUtils.prepareActivity(this);



            // the activity content goes here
            try{


                // This inner catch lets fetchAddress run even if the layout or back button setup
                // throws.
                setContentView(R.layout.transfer);


                ImageButton ib = (ImageButton)findViewById(R.id.goback);

                ib.setOnClickListener(new ActivityClickListener(TransferActivity.this));




            }catch(Exception ex){

            }



            // now request the address
            fetchAddress();








        }catch(Exception ex){

        }

    }








    /*
     *
     * Requests the transfer address (ac 29) from the server; the response is handled
     * by QrImageCallback.
     *
     */
    public void fetchAddress(){

        try{



            // The session id is URL-encoded so characters like '&' or '=' cannot break the query;
            // an absent session id still sends the request with whatever Uri.encode returns for
            // it.
            final String url = "https://wallet.example/satoshi/?ac=29&sid=" + Uri.encode(AppUtils.getPref(this, "sessionid")) + AppUtils.urlParams(this);


            OkHttpClient client = new OkHttpClient();

            // set the URL
            Request.Builder rb = new Request.Builder();
            rb.url(url);

            // The request runs asynchronously; QrImageCallback later calls back into showBarcode
            // or showError, possibly off the main thread.
            okhttp3.Call call = client.newCall(rb.build());

            QrImageCallback cb = new QrImageCallback(this, this);

            // enqueue the request
            call.enqueue(cb);








        }catch(Exception ex){
        }


    }









    /**
     * Code 2 means a session error, 3 a barcode error, and any other code the generic bad request
     * text.
     */
    public void showError(int code){
        try{
            String errmsg = getResources().getString( R.string.badrequest );
            if(code==2)   errmsg = getResources().getString(R.string.errorsession);
            if(code==3)   errmsg = getResources().getString(R.string.err_barcode);
            TransferStatusTask tsk = new TransferStatusTask(TransferActivity.this, this, errmsg);
            // The status task is posted to the main looper because this may be called from a
            // network thread and views can only be touched on the UI thread.
            android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
            mainHandler.post(tsk);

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
     * Implements the Activity lifecycle by running the super.onResume() method.
     */
    @Override public void onResume() {
        // Let the base task finish as its designed
        super.onResume();
    }







    /**
     *
     * Implements the Activity lifecycle by running the super.onStart() method.
     */
    @Override public void onStart() {
        // Let the base task finish as its designed
        super.onStart();
    }








    /**
     *
     * Implements the Activity lifecycle by running the super.onStop() method.
     */
    @Override public void onStop() {
        // Let the base task finish as its designed
        super.onStop();
    }














    /**
     * Shows a modal alert with one OK button; it cannot be dismissed by tapping outside it.
     */
    public void showAlert(String msg){

        try {

            final Dialog dialog = new Dialog(TransferActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.loginalertbox);
            // A transparent window background lets the rounded layout of loginalertbox show
            // without the default dialog frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(false);

            TextView tv = dialog.findViewById(R.id.alerttext);
            tv.setText(msg);

            Button but = dialog.findViewById(R.id.alertok);
            but.setText(AppUtils.toUpperSafe(getResources().getString(R.string.ok)));
            but.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        dialog.dismiss();
                    }catch(Exception ex){

                    }
                }
            });

            dialog.show();


        } catch (Exception ex) {}




    }






    /**
     * The QR image, the address text and the copy button start hidden and appear only once an
     * address has arrived.
     */
    public void showBarcode(final String address, android.graphics.Bitmap img){
        try{

            Button copyBtn = (Button)findViewById(R.id.copy);

            ImageView iv = (ImageView)findViewById(R.id.barcode);
            iv.setImageBitmap(img);
            TextView tv = (TextView)findViewById(R.id.addr);
            tv.setText(address);

            iv.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            copyBtn.setVisibility(View.VISIBLE);


            // Tapping the button, the image or the text all copy the same address.
            copyBtn.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    copyAddress(address);
                }
            });

            iv.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    copyAddress(address);
                }
            });

            tv.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    copyAddress(address);
                }
            });







        }catch(Exception ex){

        }


    }





    public void copyAddress(final String addr){

        try{

            // An empty address copies nothing and shows no notice.
            if(AppUtils.isEmpty(addr)) return;

            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip =
            android.content.ClipData.newPlainText(getResources().getString(R.string.btcaddress), addr);
            clipboard.setPrimaryClip(clip);


            AppUtils.showMessage(this, getResources().getString(R.string.acopied));



        }catch(Exception ex){

        }




    }





}
