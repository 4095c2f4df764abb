/*
 * Lets the user pick a wallet address name and registers it with a remote service. onCreate wires
 * the submit button and prefills the field with the part of the stored email before the at sign. A
 * valid click calls submitAddress, which shows the progress bar and passes a built URL to
 * sendRequest, and then disables the form. The OkHttp callback runs off the main thread, so it
 * posts view changes through runOnUiThread. On an error it resets the form; on success it stores
 * the new address and posts a delayed redirect.
 */
package app.lanlelin.satoshi;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import androidx.appcompat.app.AppCompatActivity;

import app.directory.AppUtils;
import app.directory.HideProgressRunnable;
import app.directory.RedirectRunnable;
import app.directory.ResetFormRunnable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class AddressActivity extends AppCompatActivity {

    /**
     * These views are set in onCreate and read later by the click listener and the network
     * callback; the callback checks progressBar for null before posting the hide.
     */
    public Button submitButton = null;
    public LinearProgressIndicator progressBar = null;
    public EditText addressField = null;

    @Override
    public void onBackPressed() {
		getOnBackPressedDispatcher().onBackPressed();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		try{
			AppUtils.prepareActivity(this);
			getWindow().setAllowEnterTransitionOverlap(true);
			setContentView(R.layout.addressbox);

			submitButton = (Button)findViewById(R.id.submit);
			submitButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							EditText editText = addressField;
							try{
								// Switching focusability off and back on drops focus from the
								// field before its text is read.
								editText.setFocusableInTouchMode(false);
								editText.setFocusable(false);
								editText.setFocusableInTouchMode(true);
								editText.setFocusable(true);
							}catch(Exception ignored){}
							String text = addressField.getText().toString().trim();
							boolean valid = true;
							try{
								// matches needs the whole trimmed text to fit, so it must be at
								// least three lowercase letters, digits or underscores: "bob_1"
								// passes, while "Bob" and "ab" fail.
								if(text.length() < 3 || !text.matches("[a-z0-9_]+$")){
									valid=false;
								}
							}catch(Exception e){valid=false;}
							if(!valid){
								String message=null;
								try{
									message = AddressActivity.this.getResources().getString(R.string.errorinvalid);
									if(message != null){
										AppUtils.showMessage(AddressActivity.this,message);
									}
								}catch(Exception e){}
							}
							if(valid){
								submitAddress(text);
								// Button and field stay disabled until a failure or error reply
								// runs ResetFormRunnable.
								submitButton.setEnabled(false);
								addressField.setEnabled(false);
							}
						}catch(Exception e){}
					}
				});
			progressBar = (LinearProgressIndicator)findViewById(R.id.progress);
			progressBar.setVisibility(View.GONE);
			// Only the text before the first at sign is used: "name@host" splits into two parts
			// and gives "name", while a value with no at sign yields one part and leaves the field
			// empty.
			String myemail = AppUtils.getPref(this, "myemail");
			String[] emails = myemail.split("@");
			String emailname ="";
			if(emails.length>1){
				emailname=emails[0];
			}
			addressField = (EditText)findViewById(R.id.myaddress);
			addressField.setText(emailname);
		}catch(Exception d){}
	}

	public void sendRequest(String url) {
		OkHttpClient client = null;
		Request request = null;
		try{
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			// These are in milliseconds, so the connect limit is 3 s and read/write limits are 12
			// s.
			builder.connectTimeout(3000L, TimeUnit.MILLISECONDS);
			builder.writeTimeout(12000L, TimeUnit.MILLISECONDS);
			builder.readTimeout(12000L, TimeUnit.MILLISECONDS);
			// A new client is built for each request, carrying the timeouts set above.
			client = new OkHttpClient(builder);
			Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.url(url);
			request = requestBuilder.build();
			Call call = client.newCall(request);
			AddressActivity host=this;
			// OkHttp calls these methods on a background thread, so each view change below is
			// posted with runOnUiThread.
			Callback callback = new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						if(progressBar!=null){
							try{
								runOnUiThread(new HideProgressRunnable(AddressActivity.this));
							}catch(Exception ignored){}
						}
						try{
							AddressActivity.this.runOnUiThread(new ResetFormRunnable(AddressActivity.this));
						}catch(Exception ignored){}
						// A failure hides the progress bar, re-enables the form and reports a
						// connection error, with no retry.
						AppUtils.showConnectionError(host);
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						if(progressBar!=null){
							try{
								runOnUiThread(new HideProgressRunnable(AddressActivity.this));
							}catch(Exception ignored){}
						}
						boolean ok=response.isSuccessful();
						String message =null;
						String reply =".";
						// Only a 2xx reply is parsed; any other status shows a connection error
						// and resets the form.
						if(ok == true){
							// The body is expected to hold a code and an address separated by a
							// colon; "1:bob" gives code "1" and address "bob".
							reply=response.body().string();
							reply= reply.trim();
							try{
								String[] responses= reply.split(":");
								String responsecode=null;
								String address=null;
								// A reply with no colon splits into one part, so the errordup
								// message is shown and the form is reset. responsecode stays null,
								// so the code checks below are skipped.
								if(responses.length >= 2){
									responsecode=responses[0];
									address=responses[1];
								}else{
									// Invalid Response
									message = AddressActivity.this.getResources().getString(R.string.errordup);
									if(message != null){
										AppUtils.showMessage(AddressActivity.this,message);
									}
									AddressActivity.this.runOnUiThread(new ResetFormRunnable(AddressActivity.this));
								}
								// This starts as true, so any code other than 0, 1, 2 or 4 resets
								// the form without showing a message.
								boolean is_there_error=true;
								if(responsecode != null){
									if(responsecode.equals(String.valueOf(2))){
										// session invalid
										is_there_error=true;
										message = AddressActivity.this.getResources().getString(R.string.errorsession);
										if(message != null){
											AppUtils.showMessage(AddressActivity.this,message);
										}
									}else if(responsecode.equals(String.valueOf(0))){
										is_there_error=true;
										message = AddressActivity.this.getResources().getString(R.string.errordup);
										if(message != null){
											AppUtils.showMessage(AddressActivity.this,message);
										}
									}else if(responsecode.equals(String.valueOf(4))){
										// Duplicate email
										is_there_error=false;
										message = AddressActivity.this.getResources().getString(R.string.errordupemail);
										if(message != null){
											AppUtils.showMessage(AddressActivity.this,message);
										}
									}else if(responsecode.equals(String.valueOf(1))){
										// success
										is_there_error=false;
										message = AddressActivity.this.getResources().getString(R.string.successaddr);
										if(message != null){
											AppUtils.showMessage(AddressActivity.this,message);
										}
									}
									if(is_there_error==true){
										// there is an error
										AddressActivity.this.runOnUiThread(new ResetFormRunnable(AddressActivity.this));
									}else{
										// save the new address
										String value=address+"@wallet.example";
										AppUtils.setPref(AddressActivity.this,"mylnaddress",value);
										// redirect after a short delay
										RedirectRunnable goback= new RedirectRunnable(AddressActivity.this,AddressActivity.this);
										Handler handler = new Handler(Looper.getMainLooper());
										// RedirectRunnable runs on the main looper 2700 ms after
										// the message has been posted.
										handler.postDelayed(goback, 2700L);
									}
								}
							}catch(Exception ignored){}
						}else{
							AppUtils.showConnectionError(host);
							AddressActivity.this.runOnUiThread(new ResetFormRunnable(AddressActivity.this));
						}
						// This runs after both the parsed path and the non-2xx path, including
						// when an exception inside the parsing block was swallowed.
						AppUtils.closeResponse(response);
					}
				};
			call.enqueue(callback);
		}catch(Exception e){}
	}

	public void submitAddress(String address) {
		try{
			// The bar stays visible until the callback posts HideProgressRunnable on a failure or
			// on any reply.
			progressBar.setVisibility(View.VISIBLE);
		}catch(Exception ignored){}
		try{
			// The session id and address are URL-encoded; urlParams output is appended as is.
			String theurl ="https://wallet.example/satoshi/?ac=18&sid="+Uri.encode(AppUtils.getPref(this, "sessionid"))+"&addr="+Uri.encode(address)+AppUtils.urlParams(this);
			sendRequest(theurl);
		}catch(Exception ignored){}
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
}
