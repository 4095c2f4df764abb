package app.lanlelin.satoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.directory.AppUtils;

import walletstub.WalletServer;

@RunWith(RobolectricTestRunner.class)
public class ReceiveTest
{
    static final String ME="alice@mail.example", PAYER="bob@mail.example";
    final AppDriver d=new AppDriver();
    WalletServer server;

    @Before
    public void setUp()
    {
        server=signIn(d);
    }

    /** A signed-in alice (50000 sats) and bob (100000 sats, name bob) on the stand-in. */
    static WalletServer signIn(AppDriver d)
    {
        WalletServer server=d.server();
        d.signIn(server,ME,"alice");
        server.createAccount(PAYER,"bob");
        server.setBalance(ME,50000);
        server.setBalance(PAYER,100000);
        return server;
    }

    /** Signed in on the main screen, taps receive. */
    static ReceivingActivity receiving(AppDriver d)
    {
        d.start(MainActivity.class);
        // The price pref must be in place before the fiat keypad can convert.
        assertTrue(d.until(()->AppUtils.getPref(d.top(),"btcprice")!=null,8000));
        d.click("myreceive");
        assertTrue(d.untilScreen(ReceivingActivity.class));
        return (ReceivingActivity) d.top();
    }

    static String text(AppDriver d,String key)
    {
        return ((TextView) d.view(key)).getText().toString();
    }

    /** Grants the camera, taps the camera button and passes a code to the detector as a scanned frame. */
    static void scan(AppDriver d,ReceivingActivity a,String code)
    {
        // The camera opens on the first scan only; later scans reuse its source.
        if(a.cameraSource==null)
        {
            shadowOf(d.app()).grantPermissions(Manifest.permission.CAMERA);
            d.click("camerabutton");
        }
        d.scan(a.cameraSource,code);
    }

    /**
     * The interruption is rethrown unchecked so the check fits a d.until condition.
     */
    static boolean streamOpen(WalletServer server,String rha)
    {
        try
        {
            return server.awaitStream(rha,0);
        }
        catch(InterruptedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** From the main screen: 0.50 in fiat (833 sats at 60000), the invoice button, then the invoice screen. */
    String invoice()
    {
        receiving(d);
        d.click("num5");
        d.click("num0");
        d.click("invoice");
        assertTrue(d.untilScreen(ReceiveActivity.class));
        assertTrue(d.untilText("SATS: 833"));
        return server.lastInvoice(ME);
    }

    @Test
    public void keypadFillsTheAmountFromTheRightAndOpensTheInvoice()
    {
        receiving(d);
        assertEquals("USD",text(d,"currency").trim());
        d.click("num5");
        assertEquals("0.05",text(d,"inputfiat"));
        // 0.05 at 60000 gives 83 sats, rounded down.
        assertEquals("SATS  83",text(d,"calculatedprice"));
        d.click("num0");
        assertEquals("0.50",text(d,"inputfiat"));
        assertEquals("SATS  833",text(d,"calculatedprice"));
        d.click("numc");
        assertEquals("0.00",text(d,"inputfiat"));
        // Switching to sats entry removes the fiat field and starts the amount at 0.
        d.click("change");
        assertEquals("SATS",text(d,"currency").trim());
        assertEquals("0",text(d,"inputsats"));
        assertNull(d.find("inputfiat"));
        d.click("num5");
        d.click("invoice");
        // 5 sats is under the 10-sat minimum.
        assertEquals("Minimum amount: 10 SATS",d.toast());
        // Six zeros make 5000000. The seventh would make 50000000, which is refused and leaves the
        // amount as it was.
        for(int i=0;i<7;i++)
        {
            d.click("num0");
        }
        assertEquals("Maximum amount: 10000000 SATS",d.toast());
        assertEquals("5000000",text(d,"inputsats"));
        d.type("editormemo","tea");
        d.click("invoice");
        assertTrue(d.untilScreen(ReceiveActivity.class));
        assertTrue(d.untilText("SATS: 5000000"));
        // The invoice request carries the amount in sats and the typed memo.
        assertTrue(server.requests().stream().anyMatch(r->r.startsWith("/app/?ac=3&psats=5000000&sid=") && r.contains("&memo=tea")));
        // A screen of normal size sends no layout report.
        assertTrue(server.layoutReports().isEmpty());
    }

    @Test
    public void invoiceShowsAsCodeAndTextAndCopies()
    {
        String inv=invoice();
        assertEquals(inv,text(d,"payrequest"));
        assertTrue(d.until(()->d.find("barcode")!=null,8000));
        assertEquals(300,((BitmapDrawable) ((ImageView) d.view("barcode")).getDrawable()).getBitmap().getWidth());
        assertTrue(d.screenText().contains("Scan this code to pay"));
        d.click("payrequest");
        assertEquals("Copied to clipboard",d.toast());
        ClipboardManager cb=(ClipboardManager) d.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(inv,cb.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void refusedInvoiceShowsTheReasonAndClosesOnOk()
    {
        receiving(d);
        d.click("num5");
        // With the session ended on the server, the invoice request is refused with the session
        // message.
        server.endSessions(ME);
        d.click("invoice");
        assertTrue(d.untilText("Your session has expired, please sign in again"));
        d.click("alertok");
        assertTrue(d.until(()->!(d.top() instanceof ReceiveActivity),8000));
    }

    @Test
    public void paidInvoiceCompletesAndBackGoesToAFreshMain()
    {
        String inv=invoice();
        // Kept to check that going back builds a new main screen.
        Activity main=d.stack.get(0).get();
        String rha=server.paymentHash(inv);
        // Pay only once the app listens on the invoice's payment hash, so the completion comes
        // through that stream.
        assertTrue(d.until(()->streamOpen(server,rha),8000));
        AtomicBoolean stars=AppDriver.watchStars(d.top());
        assertNull(server.payInvoice(PAYER,inv));
        assertTrue(d.untilText("Payment completed\n833 SATS"));
        assertTrue(d.view("checkmark").isShown());
        assertTrue(d.until(stars::get,8000));
        d.click("goback");
        assertTrue(d.untilScreen(MainActivity.class));
        // Back leaves a single, new main screen.
        assertEquals(1,d.stack.size());
        assertNotSame(main,d.top());
    }

    @Test
    public void turnedScreenEndsTheOldStream()
    {
        String rha=server.paymentHash(invoice());
        assertTrue(d.until(()->streamOpen(server,rha),8000));
        // Recreating the screen, as a turn does, must close the stream it opened.
        d.stack.get(d.stack.size()-1).recreate();
        assertTrue(d.until(()->!streamOpen(server,rha),8000));
    }

    @Test
    public void closedStreamTimesOutAndStopRetryAndCancelWork()
    {
        String inv=invoice();
        String rha=server.paymentHash(inv);
        assertTrue(d.until(()->streamOpen(server,rha),8000));
        // A stream closed by the server ends in the timeout alert, and retry opens it again.
        server.closeStream(rha);
        assertTrue(d.untilText("Timed out waiting for the payment"));
        d.click("alertok");
        d.click("retrysse");
        assertTrue(d.until(()->streamOpen(server,rha),8000));
        // Stop closes the stream but keeps the retry button.
        d.click("stopsse");
        assertNotNull(d.find("retrysse"));
        assertTrue(d.until(()->!streamOpen(server,rha),8000));
        d.click("retrysse");
        assertTrue(d.until(()->streamOpen(server,rha),8000));
        // A cancelled invoice is reported through the reopened stream.
        server.cancelInvoice(inv);
        assertTrue(d.untilText("Payment cancelled"));
    }

    @Test
    public void scannedInvoiceAsksToPayAndYesOpensSend()
    {
        ReceivingActivity a=receiving(d);
        String inv=server.createInvoice(PAYER,200,"tea");
        scan(d,a,inv);
        assertEquals("Pay 200 SATS ?",text(d,"alerttext"));
        d.click("alertok");
        assertTrue(d.untilScreen(SendActivity.class));
        assertEquals(inv,d.top().getIntent().getStringExtra("lnurl_invoice"));
    }

    @Test
    public void scannerSortsTheCodes()
    {
        ReceivingActivity a=(ReceivingActivity) d.start(ReceivingActivity.class);
        scan(d,a,"hello");
        assertEquals("Not a valid Lightning invoice",d.toast());
        int shown=ShadowToast.shownToastCount();
        // The same code scanned twice shows one toast, and a different code shows another.
        scan(d,a,"hello");
        assertEquals(shown,ShadowToast.shownToastCount());
        scan(d,a,"world");
        assertEquals(shown+1,ShadowToast.shownToastCount());
        // The LNURL prefix with a bad code gets an alert, and OK closes the scanner.
        scan(d,a,"LNURL1QQQQQQQQQQQQ");
        assertEquals("Invalid LNURL",text(d,"alerttext"));
        d.click("alertok");
        assertTrue(a.isFinishing());

        AppUtils.setPref(d.app(),"satsbalance","100");
        a=(ReceivingActivity) d.start(ReceivingActivity.class);
        // The balance is checked after OK: 100 sats cannot pay 5000.
        scan(d,a,server.createInvoice(PAYER,5000,""));
        d.click("alertok");
        assertTrue(d.toast().startsWith("Insufficient balance"));
        assertTrue(a.isFinishing());

        AppUtils.setPref(d.app(),"satsbalance","50000");
        a=(ReceivingActivity) d.start(ReceivingActivity.class);
        scan(d,a,"bob@wallet.example");
        assertEquals("Pay",text(d,"alerttext"));
        d.click("alertok");
        assertTrue(d.untilScreen(PayLnurlActivity.class));
        assertEquals("bob@wallet.example",d.top().getIntent().getStringExtra("ident"));
        a=(ReceivingActivity) d.start(ReceivingActivity.class);
        // A capital letter in the host is accepted as well.
        scan(d,a,"bob@Wallet.example");
        d.click("alertok");
        assertTrue(d.untilScreen(PayLnurlActivity.class));

        a=(ReceivingActivity) d.start(ReceivingActivity.class);
        // The LNURL is taken from the lightning= query, and its .well-known/lnurlp reply supplies
        // the callback.
        scan(d,a,"https://wallet.example/?lightning="+WalletServer.encodeLnurl("https://wallet.example/.well-known/lnurlp/bob"));
        assertTrue(d.untilScreen(PayLnurlActivity.class));
        assertEquals("https://wallet.example/lnurlp/bob/callback",d.top().getIntent().getStringExtra("callback"));
    }

    @Test
    @Config(qualifiers="w320dp-h360dp")
    public void shortScreenReportsTheLayoutAndAFailedReportClosesTheScreen()
    {
        d.start(ReceivingActivity.class);
        assertTrue(d.until(()->!server.layoutReports().isEmpty(),8000));
        String[] grid=server.layoutReports().get(0).get("grid").split(":");
        // The first field matches the 360 dp height set above, and the second field is below the
        // third.
        assertEquals("360",grid[0]);
        assertTrue(Integer.parseInt(grid[1])<Integer.parseInt(grid[2]));
        AppDriver.offline(()->
        {
            Activity a=d.start(ReceivingActivity.class);
            // Offline, the report fails with the connection toast.
            assertTrue(d.until(()->"No internet connection".equals(d.toast()),8000));
            assertFalse(a.isFinishing());
            // The screen stays open at first and closes within about 2 seconds of the toast.
            d.settle(2100);
            assertTrue(a.isFinishing() || a.isDestroyed());
        });
    }
}
