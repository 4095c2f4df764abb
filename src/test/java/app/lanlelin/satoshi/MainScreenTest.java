package app.lanlelin.satoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.directory.AppUtils;
import walletstub.WalletServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
    static final String EMAIL="alice@example.com";
    static final String ADDRESS="alice@wallet.example";
    final AppDriver d=new AppDriver();
    WalletServer server;

    @Before
    public void setUp()
    {
        server=d.server();
    }

    void pref(String key,String value)
    {
        AppUtils.setPref(d.app(),key,value);
    }

    String pref(String key)
    {
        return AppUtils.getPref(d.app(),key);
    }

    /** Starts the main screen and waits for its first refresh (ac=8) to be read. */
    MainActivity startMain()
    {
        // With accfetchts removed first, its reappearance proves that this start's ac=8 reply was
        // read, not one from an earlier start.
        AppUtils.removePref(d.app(),"accfetchts");
        d.start(MainActivity.class);
        assertTrue(d.until(()->pref("accfetchts")!=null,8000));
        d.settle(300);
        return (MainActivity) d.top();
    }

    int count(String part)
    {
        return (int) server.requests().stream().filter(r->r.contains(part)).count();
    }

    String text(String key)
    {
        return ((TextView) d.view(key)).getText().toString();
    }

    @Test
    public void storedPasscodeAsksForItFirstAndASessionWiresTheScreen()
    {
        d.signIn(server,EMAIL,"alice");
        pref("passcode","2580");
        d.start(MainActivity.class);
        assertTrue(d.untilScreen(PassCodeActivity.class));
        // Only one screen is on the stack: the main screen closed itself when it opened the
        // passcode screen.
        assertEquals(1,d.stack.size());

        // The extra carries the right passcode, so this start goes straight to the wallet.
        d.start(new Intent(d.app(),MainActivity.class).putExtra("passcode","2580"));
        assertTrue(d.untilText("Balance SATS:    0"));
        assertEquals(ADDRESS,text("mylightningaddr"));
        // "HOME" in capitals marks the wired screen, while the unwired one keeps "Home".
        assertEquals("HOME",text("tvhome"));
        d.click("mysend");
        assertTrue(d.untilScreen(SendActivity.class));

        // without a session only the login request goes out; the screen stays unwired
        AppUtils.removePref(d.app(),"passcode");
        AppUtils.removePref(d.app(),"sessionid");
        d.start(MainActivity.class);
        // Without a session, exactly one ac=2 request is expected.
        assertTrue(d.until(()->count("ac=2&")==1,8000));
        assertEquals("Home",text("tvhome"));
    }

    @Test
    public void balanceRefreshShowsTheServersFiguresAndADeadSessionIsCleared()
    {
        d.signIn(server,EMAIL,"alice");
        server.setBalance(EMAIL,123456);
        server.setPrice("EUR",50000);
        pref("currency","EUR Germany");
        d.start(MainActivity.class);
        assertTrue(d.untilText("Balance SATS:    123456"));
        // 123456 sats is 0.00123456 BTC. At a EUR price of 50000 that is 61.728, shown as 61.73.
        assertEquals("Balance EUR:    61.73",text("myfiatbalance"));
        assertEquals("BTC price:    50000",text("btcprice"));

        server.endSessions(EMAIL);
        d.start(MainActivity.class);
        // A dead session shows the session error toast and deletes the stored session id.
        assertTrue(d.until(()->d.app().getString(R.string.errorsession).equals(d.toast()),8000));
        assertNull(pref("sessionid"));
    }

    @Test
    public void serverMessageShowsAndOpensItsTarget()
    {
        d.signIn(server,EMAIL,"alice");
        server.setServerMessage("https://wallet.example/news/","Fees are lower this week");
        d.start(MainActivity.class);
        assertTrue(d.untilText("Fees are lower this week"));
        d.click("Fees are lower this week");
        assertTrue(d.untilScreen(WebActivity.class));
        assertEquals("https://wallet.example/news/",shadowOf(((WebActivity) d.top()).webView).getLastLoadedUrl());
    }

    @Test
    public void addressPanelTogglesShowsTheQrCodeAndShares() throws Exception
    {
        d.signIn(server,EMAIL,"alice");
        MainActivity main=startMain();
        View panel=main.findViewById(R.id.othercontent);
        assertFalse(panel.isShown());
        d.click("atbutton");
        d.settle(1500);
        assertTrue(panel.isShown());
        // An x of 0 (within 1 px) means the panel slid fully in. An x at or beyond its width means
        // it slid out to the right.
        assertEquals(0,panel.getX(),1);
        assertEquals(ADDRESS,text("useraddr"));
        Bitmap qr=((BitmapDrawable) ((ImageView) d.view("mybitmap")).getDrawable()).getBitmap();
        assertEquals(200,qr.getWidth());
        d.click("addrlayout");
        d.settle(1500);
        assertTrue(panel.getX()>=panel.getWidth());
        d.click("mylightningaddress");
        d.settle(1500);
        assertEquals(0,panel.getX(),1);

        d.click("shareview");
        Intent chooser=d.outside.get(d.outside.size()-1);
        assertEquals(Intent.ACTION_CHOOSER,chooser.getAction());
        Intent send=chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND,send.getAction());
        Uri image=send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("app.lanlelin.satoshi.fileprovider",image.getAuthority());
        // Sharing writes the PNG under cache/images and hands it out through the app's
        // FileProvider authority.
        assertTrue(new File(d.app().getCacheDir(),"images/address.png").length()>0);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(ADDRESS));

        // the QR code built on the first start is cached as a file and read back on the next
        File cache=new File(pref("bitmapcache"));
        assertTrue(cache.length()>0);
        try(FileOutputStream out=new FileOutputStream(cache))
        {
            Bitmap.createBitmap(50,50,Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG,100,out);
        }
        startMain();
        d.click("atbutton");
        assertEquals(50,((BitmapDrawable) ((ImageView) d.view("mybitmap")).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void giftShowsItsMessageAndIsCollectedWhenDue()
    {
        d.signIn(server,EMAIL,"alice");
        server.setBalance(EMAIL,1000);
        // The gift is due in 9000 s, which is 2.5 h, and the countdown text includes "2 h".
        server.setGift(EMAIL,500,AppUtils.nowSeconds()+9000,"Happy birthday");
        pref("giftmessage","An earlier gift");
        d.start(MainActivity.class);
        assertTrue(d.until(()->d.find("gifter")!=null,8000));
        d.click("gifter");
        assertTrue(text("giftmsg").startsWith("Happy birthday\n"+d.app().getString(R.string.collect)+" "));
        assertTrue(text("giftmsg").contains("2 h"));
        d.click("Close");
        assertNull(d.dialog());
        // No collect request (ac=9) goes out while the gift is not yet due.
        assertEquals(0,count("ac=9&"));

        // This gift was due a minute ago, so the dialog offers collecting it.
        server.setGift(EMAIL,500,AppUtils.nowSeconds()-60,"Happy birthday");
        d.start(MainActivity.class);
        assertTrue(d.until(()->d.find("gifter")!=null,8000));
        d.click("gifter");
        assertEquals("Happy birthday",text("giftmsg"));
        AtomicBoolean stars=AppDriver.watchStars(d.top());
        d.view("Collect now").performClick();
        assertTrue(d.until(stars::get,8000));
        // The server balance becomes 1000 + 500 from the gift = 1500.
        assertEquals(1500,server.balance(EMAIL));
        assertTrue(d.untilText("Balance SATS:    1500"));

        // the gift is gone: collecting again shows the stand-in's refusal
        d.click("gifter");
        d.click("Collect now");
        assertTrue(d.untilText("There is no gift to collect"));
    }

    @Test
    public void newerVersionPromptOpensTheStoreOrCloses()
    {
        d.signIn(server,EMAIL,"alice");
        server.setLatestVersion("1.1");
        d.start(MainActivity.class);
        assertTrue(d.untilText(d.app().getString(R.string.newversion)));
        d.click("OK");
        assertNull(d.dialog());
        Intent store=d.outside.get(0);
        assertEquals(Intent.ACTION_VIEW,store.getAction());
        assertEquals("play.google.com",store.getData().getHost());

        d.start(MainActivity.class);
        assertTrue(d.untilText(d.app().getString(R.string.newversion)));
        d.click("Cancel");
        assertNull(d.dialog());
        assertEquals(1,d.outside.size());
    }

    @Test
    public void installReferrerIsReportedWhenInvitesAreOn()
    {
        ComponentName play=new ComponentName("com.android.vending","com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo store=new PackageInfo();
        store.packageName=play.getPackageName();
        store.versionCode=80837300;
        shadowOf(d.app().getPackageManager()).installPackage(store);
        ServiceInfo service=new ServiceInfo();
        service.packageName=play.getPackageName();
        service.name=play.getClassName();
        shadowOf(d.app().getPackageManager()).addOrUpdateService(service);
        shadowOf(d.app().getPackageManager()).addIntentFilterForService(play,new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // The bound service returns the referrer and the click and install times. The report
        // should carry the utm_content value as refitrack and the time difference, 1060 - 1000 =
        // 60.
        shadowOf(d.app()).setComponentNameAndServiceForBindService(play,new IGetInstallReferrerService.Stub()
        {
            @Override
            public Bundle c(Bundle request)
            {
                Bundle b=new Bundle();
                b.putString("install_referrer","utm_source=invite&utm_content=ab12cd34");
                b.putLong("referrer_click_timestamp_seconds",1000);
                b.putLong("install_begin_timestamp_seconds",1060);
                return b;
            }
        });
        d.signIn(server,EMAIL,"alice");

        server.setInviteEnabled(false);
        startMain();
        // With invites off, nothing is reported even after 3 s.
        d.settle(3000);
        assertTrue(server.referrerReports().isEmpty());

        server.setInviteEnabled(true);
        startMain();
        assertTrue(d.until(()->!server.referrerReports().isEmpty(),8000));
        Map<String,String> report=server.referrerReports().get(0);
        assertEquals("utm_source=invite&utm_content=ab12cd34",report.get("refurl"));
        assertEquals("ab12cd34",report.get("refitrack"));
        assertEquals("60",report.get("refgooglediff"));
        assertEquals(pref("sessionid"),report.get("sid"));
    }

    /** An ok ac=8 answer with the given gift info and server time. */
    static String ok(String gift,int serverTime)
    {
        // Index 0 is the status. By the assertions below, 1 is the sats balance, 3 the fiat
        // balance (stored with two decimals), 4 the BTC price, 6 the gift info "a:b:time", 7 the
        // balance timestamp, 8 and 9 the buy and invite flags, and 11 the server time.
        return "[1,2100,\"USD\",\"1.5\",70000,\"1.0\",\""+gift+"\",77,1,0,0,"+serverTime+"]";
    }

    @Test
    public void refreshFieldsGoToPrefsAndStatusPicksTheNotice()
    {
        d.signIn(server,EMAIL,"alice");
        MainActivity main=startMain();
        int now=AppUtils.nowSeconds();
        main.handleServerResponse(ok("0:0:0",now));
        assertEquals("2100",pref("satsbalance"));
        assertEquals("1.50",pref("fiatbalance"));
        assertEquals("70000",pref("btcprice"));
        assertEquals("77",pref("balancets"));
        assertEquals("1",pref("buy_enabled"));
        assertEquals("0",pref("invite_enabled"));
        // accfetchts takes the server time from the reply.
        assertEquals(String.valueOf(now),pref("accfetchts"));
        assertTrue(main.accountFetched);
        assertEquals("Balance SATS:    2100",text("mybalance"));
        assertNull(d.toast());

        // A server time older than the stored fetch time leaves accountFetched false.
        main.handleServerResponse(ok("0:0:0",now-10));
        assertFalse(main.accountFetched);

        // A reply too short for its fields is a server error and changes no stored value.
        main.handleServerResponse("[1,5]");
        assertEquals(d.app().getString(R.string.servererror),d.toast());
        assertEquals("2100",pref("satsbalance"));
        // Clearing the last toast lets each check see only the toast of the next reply.
        ShadowToast.reset();
        main.handleServerResponse("[0]");
        assertEquals(d.app().getString(R.string.servererror),d.toast());
        ShadowToast.reset();
        // Status 7 shows no toast and keeps the session id.
        main.handleServerResponse("[7]");
        assertNull(d.toast());
        assertNotNull(pref("sessionid"));
    }

    @Test
    public void giftInfoIsThreeNumbersAndPicksTheDialog()
    {
        d.signIn(server,EMAIL,"alice");
        MainActivity main=startMain();
        int now=AppUtils.nowSeconds();
        pref("giftmessage","Cached gift");
        main.handleServerResponse(ok("2:110:"+(now+7200),now));
        assertEquals(2,main.giftCountA);
        assertEquals(110,main.giftCountB);
        assertEquals(now+7200,main.giftTimestamp);
        d.settle(3000);
        // A gift due in the future sends no ac=6 request, and the dialog uses the cached gift
        // message.
        assertEquals(0,count("ac=6&"));
        d.click("gifter");
        assertTrue(text("giftmsg").startsWith("Cached gift\n"));
        d.click("Close");

        // Gift info without three parts, or with a non-number, is ignored and the previous values
        // stay.
        main.handleServerResponse(ok("1:2",now));
        main.handleServerResponse(ok("x:1:2",now));
        assertEquals(2,main.giftCountA);
        assertEquals(now+7200,main.giftTimestamp);

        main.handleServerResponse(ok("1:5:"+(now-5),now));
        // A gift already due triggers one ac=6 request, and the dialog offers to collect it.
        assertTrue(d.until(()->count("ac=6&")==1,8000));
        d.click("gifter");
        assertEquals("Collect now",text("submit"));
    }

    @Test
    public void messageIsReusedForThirtySecondsThenFetched()
    {
        d.signIn(server,EMAIL,"alice");
        server.setServerMessage("https://wallet.example/news/","Fresh news");
        int now=AppUtils.nowSeconds();
        pref("messagecache","[\"https://wallet.example/old/\",\"Cached news\"]");
        pref("messagecachetimestamp",String.valueOf(now-10));
        d.start(MainActivity.class);
        // A message 10 s old comes from the cache, with no ac=27 request and an unchanged
        // timestamp. At 40 s it is fetched, stored and restamped.
        assertTrue(d.untilText("Cached news"));
        assertEquals(0,count("ac=27&"));
        assertEquals(String.valueOf(now-10),pref("messagecachetimestamp"));

        pref("messagecachetimestamp",String.valueOf(now-40));
        d.start(MainActivity.class);
        assertTrue(d.untilText("Fresh news"));
        assertEquals(1,count("ac=27&"));
        assertTrue(pref("messagecache").contains("Fresh news"));
        assertTrue(Integer.parseInt(pref("messagecachetimestamp"))>=now);
    }
}
