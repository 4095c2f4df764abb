/*
 * Runs the home screen that shows a Lightning address, its QR code, sats and fiat balances, a
 * server message and a gift button. onCreate first sends the user to onboarding, address setup,
 * passcode entry or a session login, and only then builds views, the drawer and two delayed tasks.
 * All server traffic goes through sendRequest, which enqueues an OkHttp call and picks a handler
 * for the trimmed body by a numeric request type. Handlers store results in preferences through
 * AppUtils, and updateBalanceLabels, loadMessage and showGiftDialog read them back. Because OkHttp
 * callbacks run off the main thread, the handlers post their label and dialog work with
 * runOnUiThread.
 */
package app.lanlelin.satoshi;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.installreferrer.api.InstallReferrerClient;
import com.google.android.material.navigation.NavigationView;

import app.directory.DismissListener;
import app.directory.AppUtils;
import app.directory.ClickDispatcher;
import app.directory.CoordDeleteDialogTask;
import app.directory.GiftCheckTask;
import app.directory.LineView;
import app.directory.LoginHelper;
import app.directory.MessageRefreshTask;
import app.directory.OpenPlayStoreListener;
import app.directory.ReferrerCheckTask;
import app.directory.SiteDirectory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;

/**
 * The activity also receives drawer menu clicks, and it passes itself to ClickDispatcher and the
 * task classes together with an index. Its state lives in public fields, and all of it starts at
 * the defaults below on every new instance.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    public RelativeLayout headerLayout;
    public RelativeLayout footerLayout;
    public ImageView headerDot;
    public ImageView footerDot;
    public ImageView atButton;
    public ImageView gifterButton;
    public InstallReferrerClient referrerClient;
    public TextView messageView;
    /**
     * Set in onCreate to run the message refresh task 500 ms after start, and set again after a
     * gift is collected; onStop clears whatever it still holds.
     */
    public Handler handler;
    /**
     * Holds the referrer check task posted 2200 ms after start, and is cleared in onStop along
     * with handler.
     */
    public Handler longHandler;
    public DrawerLayout drawerLayout;
    public Bitmap qrBitmap;
    public ImageButton homeButton;
    public ImageButton sendButton;
    public ImageButton receiveButton;
    public ImageButton txButton;
    public RelativeLayout otherContent;
    /**
     * Turns true the first time setupNavigation runs with firstSetup false, so the drawer-open
     * listener attaches the account row listener only once.
     */
    public boolean accountListenerSet=false;
    /**
     * Set by updateEmailLabel so the drawer listener and the options button fill the email header
     * only on their first use.
     */
    public boolean emailShown=false;
    /**
     * Holds the last value hasLightningAddress read, empty or null included.
     */
    public String lightningAddress=null;
    /**
     * True when onCreate started another screen instead of building this one; onResume then checks
     * whether an address now exists.
     */
    public boolean redirected=false;
    /**
     * True while otherContent is collapsed; toggleContent flips it after each animation starts.
     */
    public boolean contentHidden=true;
    /**
     * -1 means the content size has not been measured yet; toggleContent measures it once on first
     * use and caches both values.
     */
    public int contentWidth=-1;
    public int contentHeight=-1;
    /**
     * giftCountA, giftCountB and giftTimestamp come from the colon-separated field at index 6 of a
     * server balance response. A positive giftCountA starts a gift message fetch, and
     * giftTimestamp is in seconds.
     */
    public int giftCountA=0;
    public int giftCountB=0;
    public int giftTimestamp=0;
    /**
     * Raw body of the last request-type 6 response; showGiftDialog falls back to it when no
     * "giftmessage" preference is stored.
     */
    public String giftMessage="";
    public String pendingText="";
    /**
     * Written on the network thread before the UI runnable is posted, so that runnable reads the
     * latest message and its click target from these fields.
     */
    public String messageText="";
    public String messageTarget="";
    /**
     * True only when the server timestamp at index 11 was within 3 seconds of local time;
     * showGiftDialog otherwise measures time from the stored server timestamp.
     */
    public boolean accountFetched=false;

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        // Ensures the base activity lifecycle runs before any check below.
        super.onResume();
        
        // Runs only after onCreate sent the user to onboarding or address setup. If they come back
        // and still have no Lightning address, the activity closes rather than staying as an empty
        // screen, because no layout was ever set.
        if(redirected)
        {
            if(hasLightningAddress()==false)
            {
                closeApp();
            }
        }
    }

    @Override
    public void onStop()
    {
        // Drops every pending runnable on both handlers so no delayed task runs against a stopped
        // screen. Runnables posted through the separate Handler created in requestGiftMessage are
        // not affected.
        super.onStop();

        try
        {
            if(handler!=null){handler.removeCallbacksAndMessages(null);}
            if(longHandler!=null){longHandler.removeCallbacksAndMessages(null);}
        }
        catch(Exception ignored){}
    }

    public @Override
    void onBackPressed()
    {
        try
        {
            // An open drawer takes the back press: it is closed and the activity stays. Otherwise
            // closeApp ends the referrer connection and finishes, and the dispatcher then receives
            // the press.
            if(drawerLayout!=null)
            {
                boolean opened=drawerLayout.isDrawerOpen(Gravity.START);
                if(opened)
                {
                    drawerLayout.closeDrawer(Gravity.START,true);
                    return;
                }
            }
            closeApp();

            getOnBackPressedDispatcher().onBackPressed();
        }
        catch(Exception ignored){}
    }

    public @Override
    void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            // Builds on the current VM policy instead of replacing it, adding only detection of
            // closable objects that are never closed.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder(StrictMode.getVmPolicy());
            builder.detectLeakedClosableObjects();
            StrictMode.setVmPolicy(builder.build());

            try
            {
                // A night mode already set for the process wins. The stored preference is applied
                // only when nothing is set yet, and SiteDirectory mirrors the result for drawable
                // choices.
                int mode=AppCompatDelegate.getDefaultNightMode();
                if(mode==AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
                {
                    mode=AppUtils.getThemeSetting(this);
                    AppCompatDelegate.setDefaultNightMode(mode);
                }
                SiteDirectory.darkMode=mode==AppCompatDelegate.MODE_NIGHT_YES;
            }
            catch(Exception ignored){}

            boolean emailset;
            try
            {
                // A stored email decides whether the user has onboarded; when it can't be read,
                // the user is treated as not onboarded and sent to OnboardActivity.
                emailset=AppUtils.getPref(this,"myemail")!=null?true:false;
            }
            catch(Exception ignored)
            {
                emailset=false;
            }

            boolean lightningset=hasLightningAddress();

            // Routing order: no email leads to OnboardActivity, an email without a Lightning
            // address leads to AddressActivity, and only with both does the main layout load. Each
            // redirect sets redirected and returns, so no views exist on this instance.
            if(emailset)
            {
                if(lightningset==true)
                {
                    // Must run before setContentView, since every findViewById below depends on
                    // the layout being set.
                    AppUtils.prepareActivity(this);

                    setContentView(R.layout.activity_main);

                    {
                        boolean passcodeset;
                        try
                        {
                            passcodeset = AppUtils.getPref(this, "passcode") != null ? true : false;
                        }
                        catch (Exception ignored)
                        {
                            passcodeset = false;
                        }
                        // With a stored passcode, the launching intent must carry an equal
                        // "passcode" extra. A mismatch or missing extra opens PassCodeActivity
                        // (screen 2) and finishes. Any exception while reading leaves passcodeokay
                        // false, so the method returns with the layout shown but nothing wired.
                        if (passcodeset)
                        {
                            boolean passcodeokay = false;
                            try
                            {
                                String s = getIntent().getStringExtra("passcode");
                                String pc = AppUtils.getPref(this, "passcode");
                                if (pc.equals(s))
                                {
                                    passcodeokay = true;
                                } else
                                {
                                    openScreen(2);
                                    finish();
                                }
                            }
                            catch (Exception ignored){}
                            if (!passcodeokay)
                            {
                                return;
                            }
                        }
                    }

                    String sessionId=AppUtils.getPref(this,"sessionid");
                    // Without a session id, only the login request (type 2) is sent and setup
                    // stops here. Drawer, navigation and views are not wired on this instance, and
                    // the login reply goes to LoginHelper.
                    if(AppUtils.isEmpty(sessionId))
                    {
                        requestSessionLogin();
                        return;
                    }
                    // setupDrawer must run first because the navigation and click handlers below
                    // rely on drawerLayout being assigned.
                    setupDrawer();
                    setupNavigation(true);

                    setupViews();

                    try
                    {
                        // Staggered start: the message refresh task runs after 500 ms and the
                        // referrer check after 2200 ms. Both go on the main looper, so they run on
                        // the UI thread and are cancelled by onStop.
                        MessageRefreshTask task=new MessageRefreshTask(this);
                        handler=new Handler(Looper.getMainLooper());
                        handler.postDelayed(task,500L);
                    }
                    catch(Exception ignored){}

                    try
                    {
                        ReferrerCheckTask task=new ReferrerCheckTask(this);
                        longHandler=new Handler(Looper.getMainLooper());
                        longHandler.postDelayed(task,2200L);
                    }
                    catch(Exception ignored){}
                }
                else
                {
                    try
                    {
                        Intent in=new Intent(this,AddressActivity.class);
                        startActivity(in);
                    }
                    catch(Exception ignored){}
                    redirected=true;
                    return;
                }
            }
            else
            {
                try
                {
                    Intent in=new Intent(this,OnboardActivity.class);
                    startActivity(in);
                }
                catch(Exception ignored){}
                redirected=true;
                return;
            }
        }
        catch(Exception ignored){}
    }

    public boolean hasLightningAddress()
    {
        // Reads the stored address and caches it in lightningAddress as a side effect. Returns
        // false when the preference is missing, empty or can't be read, so a failure counts as no
        // address.
        String address=null;
        try{address=AppUtils.getPref(this,"mylnaddress");}
        catch(Exception ignored){}

        boolean set=false;
        try
        {
            lightningAddress=address;
            set=!AppUtils.isEmpty(address);
        }
        catch(Exception ignored){}
        return set;
    }

    public void setupViews()
    {
        // The address is read once here and used for the label, the user address view and the QR
        // code. When it is empty, the address label keeps its layout text and gets no click
        // listener.
        String lightningaddr=null;
        Bitmap bmp=null;
        try{lightningaddr=AppUtils.getPref(this,"mylnaddress");}
        catch(Exception ignored){}

        try
        {
            atButton=(ImageView)findViewById(R.id.atbutton);
            // Each ClickDispatcher carries an index that tells the shared dispatcher which control
            // was tapped; indices 1 to 6 are assigned here, 7 to 16 in setupBottomButtons and 0 in
            // handleMessage.
            atButton.setOnClickListener(new ClickDispatcher(this,1));
            gifterButton=(ImageView)findViewById(R.id.gifter);
            gifterButton.setOnClickListener(new ClickDispatcher(this,2));
            // The gift button starts hidden; nothing in this class makes it visible again.
            gifterButton.setVisibility(View.INVISIBLE);

            TextView lightninglabel=(TextView)findViewById(R.id.mylightningaddress);
            lightninglabel.setOnClickListener(new ClickDispatcher(this,3));

            TextView myaddr=(TextView)findViewById(R.id.mylightningaddr);
            if(!AppUtils.isEmpty(lightningaddr))
            {
                myaddr.setText(lightningaddr);
                myaddr.setOnClickListener(new ClickDispatcher(this,4));
            }

            // A LineView is added by code into both the header and footer line containers, since
            // the layout holds only the empty containers.
            LinearLayout lineLayout=(LinearLayout)findViewById(R.id.lineview);
            LineView lineView=new LineView(this);
            lineLayout.addView(lineView);

            LinearLayout lineLayout2=(LinearLayout)findViewById(R.id.footlineview);
            LineView lineView2=new LineView(this);
            lineLayout2.addView(lineView2);

            setupBottomButtons();

            // Fills the labels from stored preferences, so the last known balance shows before any
            // server reply arrives.
            updateBalanceLabels();

            otherContent=(RelativeLayout)findViewById(R.id.othercontent);
            // Collapsed content is hidden at first; toggleContent later makes it visible and
            // animates it.
            if(contentHidden)
            {
                otherContent.setVisibility(View.INVISIBLE);
            }

            TextView tv=(TextView)findViewById(R.id.useraddr);
            tv.setText(lightningaddr);

            LinearLayout layaddr = (LinearLayout) MainActivity.this.findViewById(R.id.addrlayout);
            layaddr.setOnClickListener(new ClickDispatcher(this, 5));
            LinearLayout layshare = (LinearLayout) MainActivity.this.findViewById(R.id.shareview);
            layshare.setOnClickListener(new ClickDispatcher(this, 6));

            ImageView bitmapView = (ImageView) MainActivity.this.findViewById(R.id.mybitmap);

            try
            {
                // A cached QR image is used when the stored path decodes. BitmapFactory.decodeFile
                // returns null for a missing or unreadable file, and that falls through to
                // building a new code.
                String s=AppUtils.getPref(this,"bitmapcache");
                if(!AppUtils.isEmpty(s))
                {
                    bmp=BitmapFactory.decodeFile(s);
                }
            }
            catch(Exception ignored){}

            if(bmp==null)
            {
                // Builds a 200-unit QR code with a logo from the address. The PNG is written to
                // the app files directory as "lightningbitmap", and its path is stored only if the
                // file is not empty, so a failed write is retried on the next start.
                bmp=AppUtils.createQrWithLogo(lightningaddr,200,this);

                // cache the generated QR code so later starts can decode it from disk
                try
                {
                    File dir = getFilesDir();
                    File imageFile = new File(dir, "lightningbitmap");
                    String path = imageFile.getAbsolutePath();

                    FileOutputStream fos = new FileOutputStream(imageFile);

                    bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);

                    fos.flush();
                    fos.close();

                    if (imageFile.length() > 0L)
                    {
                        AppUtils.setPref(this, "bitmapcache", path);
                    }
                }
                catch(Exception ignored){}
            }

            bitmapView.setImageBitmap(bmp);

            setupDots();

            // getScreenHeightDp and getDensity together decide the gift area height; failures here
            // fall to the outer catch, leaving the layout height.
            int height=AppUtils.getScreenHeightDp(this);
            float density=AppUtils.getDensity(this);

            LinearLayout giftArea=(LinearLayout)findViewById(R.id.giftarea);
            // On screens taller than 650 (in the units of AppUtils.getScreenHeightDp), the gift area is
            // set to 90 density-scaled pixels high, e.g. 270 px at density 3.
            if(height>650)
            {
                giftArea.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(90*density)));
            }
        }
        catch(Exception ignored){}
    }

    public void setupDots()
    {
        try
        {
            // Picks the dot drawable by the dark mode flag set in onCreate, so the dot matches the
            // theme applied to the process.
            int dotId=R.drawable.circle;
            if(SiteDirectory.darkMode){dotId=R.drawable.circle2;}

            headerDot=new ImageView(MainActivity.this);
            // Both dots are 6 by 6 pixels and invisible at first. animateHeaderDot later positions
            // the footer dot, shows it and scales it; headerDot is only created and added here.
            headerDot.setLayoutParams(new LinearLayout.LayoutParams(6,6));
            Drawable dotDrawable=AppCompatResources.getDrawable(MainActivity.this,dotId);
            headerDot.setImageDrawable(dotDrawable);
            headerDot.setVisibility(View.INVISIBLE);

            footerDot=new ImageView(MainActivity.this);
            footerDot.setLayoutParams(new LinearLayout.LayoutParams(6,6));
            dotDrawable=AppCompatResources.getDrawable(MainActivity.this,dotId);
            footerDot.setImageDrawable(dotDrawable);
            footerDot.setVisibility(View.INVISIBLE);

            headerLayout=(RelativeLayout)findViewById(R.id.theheader);
            headerLayout.addView(headerDot);

            footerLayout=(RelativeLayout)findViewById(R.id.thefooter);
            footerLayout.addView(footerDot);
        }
        catch(Exception ignored){}
    }

    public void openReceiving()
    {
        try
        {
            // openReceiving, openTx and openSend each start their screen with a shared-element
            // scene transition built from this activity; a failure to start is swallowed and the
            // user stays here.
            Intent in=new Intent(MainActivity.this,ReceivingActivity.class);
            ActivityOptions options = ActivityOptions
                .makeSceneTransitionAnimation(MainActivity.this);
            startActivity(in, options.toBundle());
        }
        catch(Exception ignored){}
    }

    public void openTx()
    {
        try
        {
            Intent in=new Intent(MainActivity.this,TxActivity.class);
            ActivityOptions options = ActivityOptions
                .makeSceneTransitionAnimation(MainActivity.this);
            startActivity(in, options.toBundle());
        }
        catch(Exception ignored){}
    }

    public void openSend()
    {
        try
        {
            Intent in=new Intent(MainActivity.this,SendActivity.class);
            ActivityOptions options = ActivityOptions
                .makeSceneTransitionAnimation(MainActivity.this);
            startActivity(in, options.toBundle());
        }
        catch(Exception ignored){}
    }

    public void setupBottomButtons()
    {
        try
        {
            homeButton = (ImageButton) MainActivity.this.findViewById(R.id.myhome);
            sendButton = (ImageButton) MainActivity.this.findViewById(R.id.mysend);
            receiveButton = (ImageButton) MainActivity.this.findViewById(R.id.myreceive);
            txButton = (ImageButton) MainActivity.this.findViewById(R.id.mytx);

            // Indices 7 to 10 go to the four icon buttons, and 11 to 14 to their text labels, so
            // icon and label can be told apart in ClickDispatcher.
            homeButton.setOnClickListener(new ClickDispatcher(this, 7));
            sendButton.setOnClickListener(new ClickDispatcher(this, 8));
            receiveButton.setOnClickListener(new ClickDispatcher(this, 9));
            txButton.setOnClickListener(new ClickDispatcher(this, 10));

            // Labels come from string resources upper-cased by toUpperSafe, so the displayed case
            // doesn't depend on how the resources are written.
            String s=AppUtils.toUpperSafe(getResources().getString(R.string.receive));
            TextView receivetv = (TextView) findViewById(R.id.tvreceive);
            receivetv.setText(s);
            receivetv.setOnClickListener(new ClickDispatcher(this, 11));

            s=AppUtils.toUpperSafe(getResources().getString(R.string.send));
            TextView sendtv = (TextView) MainActivity.this.findViewById(R.id.tvsend);
            sendtv.setOnClickListener(new ClickDispatcher(this, 12));
            sendtv.setText(s);

            s=AppUtils.toUpperSafe(getResources().getString(R.string.transactions));
            TextView txbutton = (TextView) MainActivity.this.findViewById(R.id.tvtx);
            txbutton.setOnClickListener(new ClickDispatcher(this, 13));
            txbutton.setText(s);

            s=AppUtils.toUpperSafe(getResources().getString(R.string.home));
            TextView hometv=(TextView)findViewById(R.id.tvhome);
            hometv.setOnClickListener(new ClickDispatcher(this, 14));
            hometv.setText(s);

            Button getmore = (Button) MainActivity.this.findViewById(R.id.getmore);
            getmore.setOnClickListener(new ClickDispatcher(this, 15));

            Button spendsats = (Button) MainActivity.this.findViewById(R.id.spendsats);
            spendsats.setOnClickListener(new ClickDispatcher(this, 16));
        }
        catch(Exception ignored){}
    }

    public void updateBalanceLabels()
    {
        try
        {
            TextView balancelabel = (TextView) MainActivity.this.findViewById(R.id.mybalance);

            String satsbalance = AppUtils.getPref(this, "satsbalance");
            // A missing or empty sats balance shows as "0". The label is the balance resource, the
            // sats resource, a colon, four spaces and the value, e.g. a balance of 1200 ends in ":
            // 1200".
            satsbalance = AppUtils.isEmpty(satsbalance) ? "0" : satsbalance;
            String s = getResources().getString(R.string.balance);
            String cur = getResources().getString(R.string.sats);
            String val = s + " " + cur + ":    " + satsbalance;
            balancelabel.setText(val);

            // The fiat line uses the same balance prefix with the currency code from AppUtils. The
            // fiat value is the two-decimal string stored by handleServerResponse.
            String currencyCode=AppUtils.getCurrencyCode(this);
            String fiatbalance=AppUtils.getPref(this,"fiatbalance");
            fiatbalance=AppUtils.isEmpty(fiatbalance)?"0":fiatbalance;
            TextView fiatlabel=(TextView)findViewById(R.id.myfiatbalance);

            String cur2=s+" "+currencyCode+":    "+fiatbalance;
            fiatlabel.setText(cur2);

            TextView btcpricelabel=(TextView)findViewById(R.id.btcprice);
            String btcprice=AppUtils.getPref(this,"btcprice");
            // Unlike the two balances, the price falls back to "0" only when the preference is
            // null; a stored empty string shows as empty.
            btcprice=btcprice!=null?btcprice:"0";
            btcpricelabel.setText(getResources().getString(R.string.price)+":    "+btcprice);
        }
        catch(Exception ignored){}
    }

    public void showGiftDialog()
    {
        try
        {
            // Local time is the reference when the last balance reply matched local time;
            // otherwise the server timestamp stored in "accfetchts" is used. If that preference
            // doesn't parse, local time stays the reference.
            int servertimesecs = AppUtils.nowSeconds();

            if(accountFetched==false)
            {
                String val = AppUtils.getPref(this, "accfetchts");
                try
                {
                    servertimesecs = Integer.parseInt(val);
                }
                catch(Exception ignored){}
            }
            // Both times are in seconds and are scaled to milliseconds for DateUtils. With minimum
            // resolution 0 and abbreviated format, a giftTimestamp 120 seconds after the reference
            // gives a relative string for two minutes ahead. If formatting fails, dates stays
            // empty.
            long gtime = giftTimestamp*1000L;
            long servertime = servertimesecs*1000L;
            String dates="";
            try{dates = DateUtils.getRelativeTimeSpanString(gtime, servertime, 0L,DateUtils.FORMAT_ABBREV_ALL).toString();}
            catch (Exception ignored){}

            // Message text precedence: the "giftmessage" preference, then the giftMessage field
            // from the last type 6 reply, then the built-in giftmsg resource.
            String giftmsgval=AppUtils.getPref(this,"giftmessage");
            if(AppUtils.isEmpty(giftmsgval)){giftmsgval=giftMessage;}
            if(AppUtils.isEmpty(giftmsgval)){giftmsgval=getResources().getString(R.string.giftmsg);}

            String complete=giftmsgval+"\n"+getString(R.string.collect)+" "+dates;

            // A gift whose timestamp is later than the reference time is not ready yet. The dialog
            // then shows the collect text with the relative time, and the button only dismisses.
            // When not in the future, the button becomes collect-now and sends the type 9 request.
            boolean isfuture=giftTimestamp>servertimesecs?true:false;

            String fullmessage=isfuture?complete:giftmsgval;

            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.coord_gift);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            TextView messageView=(TextView) dialog.findViewById(R.id.giftmsg);
            messageView.setText(fullmessage);

            Button button = (Button) dialog.findViewById(R.id.submit);
            if(isfuture==false)
            {
                button.setText(getString(R.string.collectnow));
            }
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        dialog.dismiss();
                        if (isfuture == false)
                        {
                            requestCollectGift();
                        }
                    }
                    catch (Exception ignored){}
                }
            });
            dialog.show();
        }
        catch(Exception ignored){}
    }

    public void deleteAccount()
    {
        try
        {
            // Sends the account delete request as type 9's sibling type 30. The reply is parsed in
            // sendRequest as a bare number that picks the text for CoordDeleteDialogTask.
            String sid=AppUtils.getPref(this,"sessionid");

            String urlString = "https://wallet.example/api/?ac=30&sid="+Uri.encode(sid);
            urlString += AppUtils.urlParams(MainActivity.this);

            sendRequest(urlString, 30);
        }
        catch(Exception ignored){}
    }

    public void requestCollectGift()
    {
        try
        {
            // The first gift count is reset before the type 9 request is sent, so a later collect
            // attempt doesn't see the old count.
            giftCountA=0;
            String sid=AppUtils.getPref(this,"sessionid");
            String urlString = "https://wallet.example/api/?ac=9&sid="+Uri.encode(sid);
            urlString += AppUtils.urlParams(MainActivity.this);
            sendRequest(urlString, 9);
        }
        catch(Exception ignored){}
    }

    public void closeApp()
    {
        try
        {
            // ends the install referrer connection before leaving
            if(referrerClient!=null)
            {
                referrerClient.endConnection();
            }
            finish();
        }
        catch(Exception ignored){}
    }

    public void requestGiftMessage()
    {
        try
        {
            try
            {
                // Schedules a gift check task 2200 ms later on a new main-looper Handler. This
                // runs every time a balance reply reports a positive first gift count, and onStop
                // does not cancel it.
                GiftCheckTask giftCheckTask = new GiftCheckTask(this);
                new Handler(Looper.getMainLooper()).postDelayed(giftCheckTask, 2200L);
            }
            catch (Exception ignored){}

            try
            {
                // A second gift count of exactly 110 suppresses the fetch. Otherwise the message
                // request (type 6) is sent, whether or not a "giftmessage" is cached.
                boolean fetchMessage=(giftCountB==110)?false:true;
                if(fetchMessage)
                {
                    String sid=AppUtils.getPref(this,"sessionid");
                    String urlString = "https://wallet.example/api/?ac=6&sid=" + Uri.encode(sid);
                    urlString += AppUtils.urlParams(MainActivity.this);
                    sendRequest(urlString, 6);
                }
            }
            catch(Exception ignored){}
        }
        catch(Exception ignored){}
    }

    public void showPasscodeResetDialog()
    {
        try
        {
            // An empty passcodereset resource aborts before the dialog is shown. Yes removes the
            // stored passcode before opening PassCodeSetupActivity, so onCreate no longer asks for
            // a passcode even if setup is left unfinished.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alertbox);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView alerttext = (TextView) dialog.findViewById(R.id.alerttext);
            String alert = getResources().getString(R.string.passcodereset);
            if (alert.equals("")) { return; }
            alerttext.setText(alert);
            Button okButton = (Button) dialog.findViewById(R.id.alertok);
            Button cancelButton = (Button) dialog.findViewById(R.id.alertcancel);
            String cancel = AppUtils.toUpperSafe(getResources().getString(R.string.cancel));
            String ok = AppUtils.toUpperSafe(getResources().getString(R.string.yes));
            okButton.setText(ok);
            cancelButton.setText(cancel);
            okButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        dialog.dismiss();
                        AppUtils.removePref(MainActivity.this, "passcode");
                        Intent in = new Intent(MainActivity.this, PassCodeSetupActivity.class);
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(MainActivity.this);
                        startActivity(in, options.toBundle());
                    }
                    catch (Exception ignored){}
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        dialog.dismiss();
                    }
                    catch(Exception ignored){}
                }
            });

            dialog.show();
        }
        catch(Exception ignored){}
    }

    public void showDeleteDialog()
    {
        try
        {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.coord_delete);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            Button yes=(Button) dialog.findViewById(R.id.yes);
            Button cancel=(Button) dialog.findViewById(R.id.cancel);

            // Only the yes button triggers deleteAccount; both buttons dismiss first, so the
            // dialog is gone before the request is sent.
            yes.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        dialog.dismiss();
                        deleteAccount();
                    }
                    catch (Exception ignored){}
                }
            });
            cancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        dialog.dismiss();
                    }
                    catch(Exception ignored){}
                }
            });

            dialog.show();
        }
        catch(Exception ignored){}
    }


    public void handleMessage(String payload,boolean cached)
    {
        try
        {
            // The payload is a JSON array whose index 0 is a click target and index 1 the message
            // text. Arrays shorter than two entries and empty messages change nothing and are not
            // cached.
            JSONArray array = new JSONArray(payload);
            if (array.length() > 1)
            {
                String target = array.getString(0);
                String message = array.getString(1);

                if (AppUtils.isEmpty(message)) { return; }

                messageText = message;
                messageTarget = target;

                // Runs on the UI thread because this method is called from the OkHttp callback.
                // The message view gets a click listener (index 0) only when a target is present,
                // and it is stored in messageView so toggleContent can hide and show it.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            if (!AppUtils.isEmpty(messageText))
                            {
                                TextView messageView =(TextView)findViewById(R.id.message);

                                messageView.setVisibility(View.VISIBLE);
                                messageView.setText(messageText);

                                if (!AppUtils.isEmpty(messageTarget))
                                {
                                    messageView.setOnClickListener(new ClickDispatcher(MainActivity.this, 0));
                                }
                                MainActivity.this.messageView = messageView;
                            }
                        }
                        catch (Exception ignored){}
                    }
                });

                // Only fresh server payloads are cached, with the current time in seconds, so
                // loadMessage can replay them; a replayed cache does not refresh its own
                // timestamp.
                if (cached == false)
                {
                    AppUtils.setPref(this, "messagecachetimestamp", String.valueOf(AppUtils.nowSeconds()));
                    AppUtils.setPref(this, "messagecache", payload);
                }
            }
        }
        catch(Exception ignored){}
    }

    public void loadMessage()
    {
        boolean loaded=false;
        try
        {
            String ts = AppUtils.getPref(this, "messagecachetimestamp");
            if (AppUtils.isEmpty(ts) == false)
            {
                // The cache is reused when it is at most 30 seconds old. For example, stored 1000
                // and now 1025 gives 25 and reuses it, while now 1040 gives 40 and sends a type 27
                // request. A timestamp that doesn't parse also falls through to the request.
                int timestamp = Integer.parseInt(ts);
                int timenow = AppUtils.nowSeconds();
                int difference = timenow - timestamp;
                // a cached message younger than 30 seconds is reused
                if (difference <= 30)
                {
                    String message = AppUtils.getPref(this, "messagecache");
                    if (AppUtils.isEmpty(message) == false)
                    {
                        handleMessage(message, true);
                        loaded = true;
                    }
                }
            }
        }
        catch(Exception ignored){}

        if(loaded){return;}

        try
        {
            String sid=AppUtils.getPref(this,"sessionid");
            String urlString = "https://wallet.example/api/?ac=27&sid="+Uri.encode(sid);
            urlString += AppUtils.urlParams(MainActivity.this);
            sendRequest(urlString, 27);
        }
        catch(Exception ignored){}
    }

    public void handleServerResponse(String response)
    {
        try
        {
            // Starts from the generic server error text. Status 2 swaps it for the session error
            // and clears the session id, status 0 keeps it, and status 1 with a full balance or
            // any unknown status clears it so nothing is shown. An empty response keeps the
            // generic error.
            String message = getResources().getString(R.string.servererror);

            if(!AppUtils.isEmpty(response))
            {
                JSONArray array = new JSONArray(response);
                if (array.length() > 0)
                {
                    int status = array.getInt(0);

                    switch (status)
                    {
                        case 2:
                        {
                            message = getResources().getString(R.string.errorsession);

                            AppUtils.removePref(this, "sessionid");

                            break;
                        }
                        case 0:
                        {
                            // keeps the server error message
                            break;
                        }
                        case 1:
                        {
                            // Reply layout for status 1: index 1 is the sats balance, 3 the fiat
                            // balance as a decimal string, 4 the price and 5 a version string.
                            // Index 6 holds gift info, 7 a balance timestamp, 8 a buy flag, 9 a
                            // message flag, 10 an invite flag and 11 the server time in seconds.
                            // An unreadable sats balance or price becomes 0.
                            if (array.length() >= 5)
                            {
                                int satsbalance;
                                try{satsbalance = array.getInt(1);}catch(Exception ignored){satsbalance = 0;}
                                int pricesats;
                                try{pricesats = array.getInt(4);}catch(Exception ignored){pricesats = 0;}
                                Double bal=Double.parseDouble(array.getString(3));
                                String fiatbalance;
                                try
                                {
                                    // The "#.##" pattern with at least two fraction digits always
                                    // prints two decimals, e.g. 3.5 becomes "3.50" and 12.3456
                                    // becomes "12.35". If index 3 doesn't parse as a double, the
                                    // outer catch ends handling before anything is stored.
                                    DecimalFormat df = new DecimalFormat("#.##");
                                    df.setMinimumFractionDigits(2);
                                    fiatbalance = df.format(bal);
                                }
                                catch(Exception ignored){fiatbalance = "";}
                                AppUtils.setPref(this, "satsbalance", String.valueOf(satsbalance));
                                AppUtils.setPref(this, "fiatbalance", fiatbalance);
                                AppUtils.setPref(this, "btcprice", String.valueOf(pricesats));

                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        updateBalanceLabels();
                                    }
                                });
                                // Clearing the message text marks a successful balance update, so
                                // no error message is shown.
                                message = null;
                            }

                            // Compared against the installed version name; a reply with fewer than
                            // six entries never counts as newer.
                            boolean newerVersion = array.length() >= 6 ? AppUtils.isVersionNewer(array.getString(5), AppUtils.getAppVersionName(this)) : false;

                            if (array.length() >= 6)
                            {
                                try
                                {
                                    String cachedgiftinfo = array.getString(6);

                                    // Gift info is "first:second:timestamp"; for example "2:5:900"
                                    // sets the counts to 2 and 5 and the timestamp to 900. Other
                                    // shapes leave the previous values, and a positive first count
                                    // then requests the gift message.
                                    String[] comps = cachedgiftinfo.split(":");
                                    if (comps.length == 3)
                                    {
                                        giftCountA = Integer.parseInt(comps[0]);
                                        giftCountB = Integer.parseInt(comps[1]);
                                        giftTimestamp = Integer.parseInt(comps[2]);
                                    }

                                    boolean requestmsg = (giftCountA > 0) ? true : false;
                                    if (requestmsg)
                                    {
                                        requestGiftMessage();
                                    }
                                }
                                catch(Exception ignored){}
                            }

                            if (array.length() >= 7)
                            {
                                try
                                {
                                    String tsstring = String.valueOf(array.getInt(7));
                                    AppUtils.setPref(this, "balancets", tsstring);
                                }
                                catch(Exception ignored){}
                            }

                            if (array.length() >= 8)
                            {
                                try
                                {
                                    int benabled = array.getInt(8);
                                    String s = String.valueOf(benabled);
                                    AppUtils.setPref(this, "buy_enabled", s);
                                }
                                catch(Exception ignored){}
                            }

                            if (array.length() >= 9)
                            {
                                try
                                {
                                    // Only a value of exactly 1 means a message is waiting;
                                    // loadMessage then reuses a fresh cache or requests one.
                                    boolean messageavailable = array.getInt(9) == 1 ? true : false;
                                    if (messageavailable)
                                    {
                                        loadMessage();
                                    }
                                }
                                catch(Exception ignored){}
                            }

                            if (array.length() >= 10)
                            {
                                try
                                {
                                    int invite = array.getInt(10);
                                    AppUtils.setPref(this, "invite_enabled", String.valueOf(invite));
                                }
                                catch(Exception ignored){}
                            }

                            if (array.length() >= 11)
                            {
                                try
                                {
                                    int servertimestamp = array.getInt(11);

                                    // The server time is stored for showGiftDialog. accountFetched
                                    // becomes true when local and server time differ by less than
                                    // 3 seconds, e.g. local 1002 and server 1000 gives a
                                    // difference of 2.
                                    AppUtils.setPref(this, "accfetchts", String.valueOf(servertimestamp));

                                    int local = AppUtils.nowSeconds();
                                    int diff = Math.abs(local - servertimestamp);
                                    accountFetched = diff < 3 ? true : false;
                                } 
                                catch (Exception ignored){}
                            }

                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // The update dialog is built only when the reply reported a
                                    // newer version. An empty newversion resource returns before
                                    // it is shown; OK opens the store listener and cancel
                                    // dismisses.
                                    if(newerVersion)
                                    {
                                        try
                                        {
                                            final Dialog dialog = new Dialog(MainActivity.this);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setContentView(R.layout.alertbox);
                                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                            TextView alerttext = (TextView) dialog.findViewById(R.id.alerttext);
                                            String alert = getResources().getString(R.string.newversion);
                                            if (alert.equals("")) {return;}
                                            alerttext.setText(alert);
                                            Button okButton = (Button) dialog.findViewById(R.id.alertok);
                                            String ok = AppUtils.toUpperSafe(getResources().getString(R.string.ok));
                                            okButton.setText(ok);
                                            okButton.setOnClickListener(new OpenPlayStoreListener(MainActivity.this,dialog,MainActivity.this));
                                            ((Button)dialog.findViewById(R.id.alertcancel)).setOnClickListener(new DismissListener(MainActivity.this,dialog));
                                            dialog.show();
                                        }
                                        catch (Exception ignored){}
                                    }
                                }
                            });
                            break;
                        }
                        default:
                        {
                            message = null;
                            break;
                        }
                    }
                }
            }

            // A null message text means nothing is shown. An empty response keeps the server error
            // text.
            if (message != null)
            {
                AppUtils.showMessage(this, message);
            }
        }
        catch(Exception ignored){}
    }

    public void handleGiftResponse(String response)
    {
        try
        {
            // The cached gift message is removed before parsing, so it is gone even when the reply
            // doesn't parse and nothing is shown.
            AppUtils.removePref(this,"giftmessage");

            JSONArray array = new JSONArray(response);

            // The default text covers any status other than 0, 1 and 2. Status 0 uses the server's
            // own text at index 1 when present; status 1 alone marks the gift as collected.
            String dialogText = getString(R.string.badrequest);

            boolean done=false;

            if(array.length()>0)
            {
                int status = array.getInt(0);

                switch(status)
                {
                    case 2:
                    {
                        dialogText=getResources().getString(R.string.errorsession);
                        break;
                    }
                    case 1:
                    {
                        dialogText=getResources().getString(R.string.collected);
                        done=true;
                        break;
                    }
                    case 0:
                    {
                        if(array.length()>1)
                        {
                            dialogText = array.getString(1);
                        }
                        break;
                    }
                }
            }

            boolean finalDone = done;
            String finalDialogText = dialogText;
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // A collected gift plays the star animation on the gift button and restarts
                    // the message refresh after 500 ms on a new handler, replacing the old
                    // reference. Every other outcome shows a one-button alert that can also be
                    // cancelled by touching outside.
                    if(finalDone && gifterButton!=null)
                    {
                        AppUtils.showStarAnimation(MainActivity.this,gifterButton);
                        try
                        {
                            MessageRefreshTask task=new MessageRefreshTask(MainActivity.this);
                            handler=new Handler(Looper.getMainLooper());
                            handler.postDelayed(task,500L);
                        }
                        catch(Exception ignored){}
                        return;
                    }

                    try
                    {
                        Dialog dialog = new Dialog(MainActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.alertbox);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.setCanceledOnTouchOutside(true);
                        TextView alerttext = (TextView) dialog.findViewById(R.id.alerttext);
                        alerttext.setText(finalDialogText);
                        Button okButton = (Button) dialog.findViewById(R.id.alertok);
                        Button cancelButton = (Button) dialog.findViewById(R.id.alertcancel);
                        cancelButton.setVisibility(View.GONE);
                        okButton.setOnClickListener(new DismissListener(MainActivity.this,dialog));
                        dialog.show();
                    }
                    catch(Exception ignored){}
                }
            });
        }
        catch(Exception ignored){}
    }

    public void animateHeaderDot(View v)
    {
        try
        {
            // An x of 0 means the footer dot was never placed, so it is aligned above the home
            // button once. The scale target is 1.33 times the home button width; a 60 px button
            // gives 79.8, and divided by the 6 px dot that makes a ratio of 13.3 for the 600 ms
            // pulse.
            int x = (int) footerDot.getX();
            float dest = (float) (homeButton.getMeasuredWidth() * 1.33);

            if (x == 0)
            {
                AppUtils.alignAbove(footerDot, homeButton, footerLayout);
            }
            float ratio = dest / footerDot.getMeasuredWidth();
            footerDot.setVisibility(View.VISIBLE);
            AppUtils.pulseView(footerDot, 600, 0, ratio);
        }
        catch(Exception ignored){}

        try
        {
            // Tapping home also collapses the content when it is showing; toggleContent flips it
            // back to hidden.
            if(!contentHidden)
            {
                toggleContent();
            }
        }
        catch(Exception ignored){}
    }

    public void toggleContent()
    {
        try
        {
            // The size is measured once and kept for all later animations, using the first two
            // entries AppUtils.getScreenLocation returns.
            if(contentWidth<0)
            {
                int[] size=AppUtils.getScreenLocation(otherContent);
                contentWidth=size[0];
                contentHeight=size[1];
            }

            try
            {
                // The message hides while the content springs in and reappears, if it has text,
                // when the content springs out.
                if(contentHidden)
                {
                    if(messageView!=null){messageView.setVisibility(View.INVISIBLE);}
                }
                else
                {
                    if (messageView != null)
                    {
                        if (!AppUtils.isEmpty(messageText))
                        {
                            messageView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            catch(Exception ignored){}

            otherContent.setVisibility(View.VISIBLE);
            AppUtils.animateSpringIn(otherContent,contentHidden,contentWidth,contentHeight);

            // The flag flips only after the animation starts, so animateSpringIn receives the state
            // before the toggle.
            contentHidden=contentHidden?false:true;
        }
        catch(Exception ignored){}
    }

    public void requestSessionLogin()
    {
        try
        {
            // The stored email and code are URL-encoded as the ema and cod parameters of a type 2
            // request, and LoginHelper handles the reply.
            String email = AppUtils.getPref(this, "myemail");
            String code = AppUtils.getPref(this, "mycode");

            String urlString = "https://wallet.example/api/?ac=2&ema=" + Uri.encode(email) + "&cod=" + Uri.encode(code);
            urlString += AppUtils.urlParams(MainActivity.this);
            sendRequest(urlString, 2);
        }
        catch(Exception ignored){}
    }

    public void openWebsite()
    {
        try
        {
            String sid=AppUtils.getPref(this,"sessionid");
            // Opens the type 7 address in the system browser instead of sending it through OkHttp,
            // so no reply is handled here.
            String urlString = "https://wallet.example/api/?ac=7&sid=" + Uri.encode(sid);
            urlString += AppUtils.urlParams(MainActivity.this);

            Uri webpage = Uri.parse(urlString);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(browserIntent);
        }
        catch(Exception ignored){}
    }

    public void openScreen(int index)
    {
        try
        {
            Activity from=MainActivity.this;
            Class<?> to=null;

            // Only indices 2, 3 and 4 map to screens; any other index leaves to null and nothing
            // starts.
            switch(index)
            {
                case 2:
                {
                    to = PassCodeActivity.class;
                    break;
                }
                case 3:
                {
                    to = CurrencyActivity.class;
                    break;
                }
                case 4:
                {
                    to=FaqActivity.class;
                    break;
                }
            }
            if(to!=null)
            {
                Intent in = new Intent(from, to);
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(from);
                startActivity(in, options.toBundle());
            }
        }
        catch(Exception ignored){}
    }

    public void showAboutDialog()
    {
        try
        {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.coord_about);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            TextView titletext=(TextView)dialog.findViewById(R.id.headertext);
            TextView privacy=(TextView)dialog.findViewById(R.id.privacy);

            Button contact=(Button)dialog.findViewById(R.id.contact);

            // The dialog title is the app name followed by the installed version name.
            String appname=getResources().getString(R.string.app_name);

            String version=AppUtils.getAppVersionName(this);

            String title=appname+" "+version;

            titletext.setText(title);

            contact.setText("support@wallet.example");
            contact.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        dialog.dismiss();
                        AppUtils.contactSupport(MainActivity.this);
                    }
                    catch (Exception ignored){}
                }
            });

            privacy.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        dialog.dismiss();
                        // Privacy opens an in-app WebActivity, passing its address in the "server"
                        // extra.
                        Intent intent = new Intent(MainActivity.this, WebActivity.class);
                        intent.putExtra("server", "https://wallet.example/privacy/");
                        startActivity(intent);
                    }
                    catch (Exception ignored){}
                }
            });

            dialog.show();
        }
        catch(Exception ignored){}
    }

    public void showRateDialog()
    {
        try
        {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.coord_rate);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            Button five=(Button)dialog.findViewById(R.id.five);
            Button onefour=(Button)dialog.findViewById(R.id.onefour);

            String stars=getResources().getString(R.string.stars);

            String fivestars="5 "+stars;

            String onefourstars="1-4 "+stars;

            five.setText(fivestars);
            onefour.setText(onefourstars);

            Activity a=MainActivity.this;

            five.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        dialog.dismiss();
                        // Five stars only records the rating. The lower choice also records it,
                        // shows the feedback message and opens contact support.
                        AppUtils.handleRating(a,true);
                    }
                    catch (Exception ignored) {}
                }
            });
            onefour.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        dialog.dismiss();
                        AppUtils.handleRating(a,false);
                        String feedback = getResources().getString(R.string.sendfeedback);
                        AppUtils.showMessage(a, feedback);
                        AppUtils.contactSupport(a);
                    }
                    catch (Exception ignored) {}
                }
            });

            dialog.show();
        }
        catch(Exception ignored){}
    }

    public void setupNavigation(boolean firstSetup)
    {
        boolean buyallowed=false;

        try
        {
            // Buying is allowed only when the "buy_enabled" preference, stored from a balance
            // reply, is exactly "1".
            String value=AppUtils.getPref(MainActivity.this,"buy_enabled");
            if(!AppUtils.isEmpty(value) && value.equals("1"))
            {
                buyallowed=true;
            }
        }
        catch(Exception ignored){}

        try
        {
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            Menu menu=navigationView.getMenu();
            // Menu items are found by position, so the buy item must stay third and the invite
            // item fourth in the menu resource. The invite item is always shown, whatever
            // "invite_enabled" holds.
            MenuItem buys=menu.getItem(2);
            buys.setVisible(buyallowed);
            MenuItem invites=menu.getItem(3);
            invites.setVisible(true);
            // The first call from onCreate stops here. The account row listener is attached later,
            // when the drawer first opens and the header views exist.
            if(firstSetup){return;}

            View navaccount=findViewById(R.id.nav_account);
            navaccount.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    drawerLayout.closeDrawer(Gravity.START,true);
                }
            });
            accountListenerSet=true;
        }
        catch(Exception ignored){}
    }

    public void updateEmailLabel()
    {
        try
        {
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            View v=navigationView.getHeaderView(0);
            TextView tv = (TextView) v.findViewById(R.id.profile_name);
            String email=AppUtils.getPref(MainActivity.this,"myemail");
            tv.setText(email);
            emailShown=true;
        }
        catch(Exception ignored){}
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item)
    {
        try
        {
            // The drawer closes before any action, and the method returns true even for ids it
            // doesn't handle. It returns false only when an exception is thrown, for example when
            // drawerLayout was never set.
            drawerLayout.closeDrawer(Gravity.START,true);

            int id=item.getItemId();
            if (id == R.id.nav_gallery)
            {
                openScreen(3);
            }
            else if (id == R.id.nav_slideshow)
            {
                openScreen(2);
            }
            else if (id == R.id.nav_tools)
            {
                openScreen(4);
            }
            else if (id == R.id.nav_buy)
            {
                openWebsite();
            }
            else if (id == R.id.nav_invite)
            {
                startActivity(new Intent(this, EarnActivity.class));
            }
            else if (id == R.id.nav_about)
            {
                showAboutDialog();
            }
            else if (id == R.id.nav_rate)
            {
                showRateDialog();
            }
            else if (id == R.id.nav_delete)
            {
                showDeleteDialog();
            }
            else if (id == R.id.nav_passcode)
            {
                showPasscodeResetDialog();
            }
            return true;
        }
        catch(Exception ignored){}
        return false;
    }

    public void setupDrawer()
    {
        try
        {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawerLayout=drawer;

            DrawerLayout.DrawerListener listener = new DrawerLayout.DrawerListener()
            {
                @Override
                public void onDrawerOpened(View drawerView)
                {
                    // Email and account listener are filled lazily on the first open, guarded by
                    // their flags so later opens do nothing.
                    if(!emailShown)
                    {
                        updateEmailLabel();
                    }

                    if(!accountListenerSet)
                    {
                        setupNavigation(false);
                    }
                }

                @Override
                public void onDrawerStateChanged(int state)
                {

                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset)
                {

                }

                @Override
                public void onDrawerClosed(View drawerView)
                {

                }
            };

            // registers the drawer listener
            drawer.addDrawerListener(listener);

            ImageView myOptions = (ImageView)findViewById(R.id.myoptions);
            myOptions.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The email is filled before the drawer opens, so the header isn't blank
                    // during the slide animation.
                    if(!emailShown)
                    {
                        updateEmailLabel();
                    }
                    drawerLayout.openDrawer(Gravity.START,true);
                }
            });
        }
        catch(Exception ignored){}
    }

    public void sendRequest(String urlString,int type)
    {
        try
        {
            // A new client is built for each request, and the call runs asynchronously. The type
            // decides which handler gets the body; type 7 is never sent here, and unknown types
            // are read and closed without further action.
            OkHttpClient client = new OkHttpClient();
            Request.Builder builder = new Request.Builder();
            builder.url(urlString);
            Call call = client.newCall(builder.build());
            Callback callback = new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    try
                    {
                        // Network failures show the connection error and print the stack trace; no
                        // handler runs and request state is not changed.
                        AppUtils.showConnectionError(MainActivity.this);
                        e.printStackTrace();
                    }
                    catch(Exception ignored){}
                }

                @Override
                public void onResponse(Call call, Response response)
                {
                    if(response.isSuccessful())
                    {
                        try
                        {
                            ResponseBody body = response.body();
                            String payload = "";
                            if (body != null)
                            {
                                // A missing body is treated as an empty string, and the text is
                                // trimmed before any handler parses it.
                                payload = body.string().trim();
                            }

                            if (type == 8)
                            {
                                handleServerResponse(payload);
                            }
                            else if (type == 27)
                            {
                                handleMessage(payload,false);
                            }
                            else if (type == 6)
                            {
                                // The raw type 6 body always replaces giftMessage, but the
                                // preference is written only when the body is not empty, so an
                                // empty reply keeps the earlier cached text.
                                giftMessage = payload;
                                if(AppUtils.isEmpty(payload)==false)
                                {
                                    AppUtils.setPref(MainActivity.this,"giftmessage",payload);
                                }
                            }
                            else if(type==9)
                            {
                                handleGiftResponse(payload);
                            }
                            else if(type==30)
                            {
                                // The delete reply is a bare integer: 1 means deleted, 2 a session
                                // error, anything else a bad request. A non-numeric body throws
                                // and is swallowed, so no dialog appears.
                                int val=Integer.parseInt(payload);
                                String d=getString(R.string.badrequest);
                                if(val==2)
                                {
                                    d=getResources().getString(R.string.errorsession);
                                }
                                else if(val==1)
                                {
                                    d=getResources().getString(R.string.deleted);
                                }
                                runOnUiThread(new CoordDeleteDialogTask(MainActivity.this,d));
                            }
                            else if(type==2)
                            {
                                LoginHelper.handleLoginResponse(MainActivity.this,payload);
                            }
                        }
                        catch (Exception ignored){}
                    }
                    else
                    {
                        AppUtils.showConnectionError(MainActivity.this);
                    }
                    // The response is closed after either branch, whether or not its body was
                    // read.
                    AppUtils.closeResponse(response);
                }
            };
            call.enqueue(callback);
        }
        catch(Exception ignored){}
    }
}
