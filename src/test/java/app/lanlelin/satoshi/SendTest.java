package app.lanlelin.satoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.SurfaceHolder;

import app.directory.AppUtils;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import walletstub.WalletServer;

@RunWith(RobolectricTestRunner.class)
public class SendTest
{
    final AppDriver d=new AppDriver();
    WalletServer server;

    @Before
    public void setUp()
    {
        server=signIn(d);
    }

    /** ann (10000 sats, signed in on this device) pays bob; both have lightning names. */
    static WalletServer signIn(AppDriver d)
    {
        WalletServer server=d.server();
        d.signIn(server,"ann@mail.example","ann");
        server.createAccount("bob@mail.example","bob");
        server.setBalance("ann@mail.example",10000);
        return server;
    }

    /** Taps the main screen's send button (starting the signed-in main screen first) and returns the send screen. */
    static SendActivity openSend(AppDriver d,boolean camera)
    {
        if(camera)
        {
            shadowOf(d.app()).grantPermissions(Manifest.permission.CAMERA);
        }
        // Start main only when nothing is open. Waiting for the 10000 balance pref means main has
        // loaded the account.
        if(d.top()==null)
        {
            d.start(MainActivity.class);
            assertTrue(d.until(()->"10000".equals(AppUtils.getPref(d.app(),"satsbalance")),8000));
        }
        assertTrue(d.untilScreen(MainActivity.class));
        d.click("mysend");
        assertTrue(d.untilScreen(SendActivity.class));
        return (SendActivity) d.top();
    }

    SendActivity openSend()
    {
        return openSend(d,true);
    }

    /** Hands the scanner one frame holding this code. */
    void scan(String code)
    {
        d.scan(((SendActivity) d.top()).cameraSource,code);
    }

    /**
     * The clip label is empty; only the text matters.
     */
    void clip(String text)
    {
        ((ClipboardManager) d.app().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("",text));
    }

    void paste(String text)
    {
        clip(text);
        d.click("paste");
    }

    int payments()
    {
        // Each wallet payment goes out as an ac=21 request.
        return (int) server.requests().stream().filter(r->r.contains("ac=21")).count();
    }

    /** The success screen: the amount, the check and (900 ms later) the stars. */
    static void assertPaid(AppDriver d,int sats)
    {
        assertTrue(d.untilText("Payment completed\n"+sats+" SATS"));
        assertTrue(d.view("checkmark").isShown());
        AtomicBoolean stars=AppDriver.watchStars(d.top());
        // 1000 ms covers the 900 ms delay before the stars appear.
        d.settle(1000);
        assertTrue(stars.get());
    }

    @Test
    public void sendScreenAsksForTheCameraAndClosesWhenRefused()
    {
        SendActivity send=openSend(d,false);
        // Without the camera, the screen asks for it and keeps the paste button hidden.
        assertEquals(Manifest.permission.CAMERA,shadowOf(send).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(d.find("paste"));
        // the permission dialog pauses the screen; refused, it resumes it
        d.stack.get(d.stack.size()-1).pause().resume();
        // When the permission is refused, the screen closes back to main.
        assertTrue(d.untilScreen(MainActivity.class));
        send=openSend(d,false);
        shadowOf(d.app()).grantPermissions(Manifest.permission.CAMERA);
        // When it is granted before resuming, the scanner and the typed-address button appear.
        d.stack.get(d.stack.size()-1).pause().resume();
        d.settle(300);
        assertTrue(d.view("surfaceView").isShown());
        assertTrue(d.view("Type address").isShown());
        scan(server.createInvoice("bob@mail.example",21,""));
        assertTrue(d.untilText("Confirm payment: 21 SATS"));
    }

    @Test
    public void pastedInvoiceIsConfirmedThenPaid()
    {
        SendActivity send=openSend();
        Activity main=d.stack.get(0).get();
        String bob="bob@mail.example";
        String inv=server.createInvoice(bob,250,"lunch");
        paste(inv);
        assertTrue(d.untilText("Confirm payment: 250 SATS"));
        // CANCEL leaves a new send screen with the scanner, and nothing is sent.
        d.click("CANCEL");
        assertNotSame(send,d.top());
        assertTrue(d.view("surfaceView").isShown());
        assertEquals(0,payments());
        paste(inv);
        d.click("OK");
        assertPaid(d,250);
        assertEquals(250,server.balance(bob));
        // 10000 less 250.
        assertEquals(9750,server.balance("ann@mail.example"));
        d.click("Done");
        // Done leaves a single, new main screen.
        assertEquals(1,d.stack.size());
        assertTrue(d.top() instanceof MainActivity);
        assertNotSame(main,d.top());
    }

    @Test
    public void scannedCodesPayOrOpenTheirScreens()
    {
        openSend();
        scan("hello");
        assertEquals(d.app().getString(R.string.errorlightning),d.toast());
        int toasts=ShadowToast.shownToastCount();
        scan("hello");
        // The same code scanned again shows no second toast.
        assertEquals(toasts,ShadowToast.shownToastCount());
        scan(server.createInvoice("bob@mail.example",300,""));
        assertTrue(d.untilText("Confirm payment: 300 SATS"));
        d.click("OK");
        assertPaid(d,300);
        assertEquals(300,server.balance("bob@mail.example"));
        d.click("Done");
        openSend();
        scan(WalletServer.encodeLnurl("https://wallet.example/.well-known/lnurlp/bob"));
        assertTrue(d.untilScreen(PayLnurlActivity.class));
        assertTrue(d.untilText("Select an amount  1 - 100000"));
        // Back from the pay screen returns to the send screen.
        d.top().onBackPressed();
        assertTrue(d.untilScreen(SendActivity.class));
        d.click("goback");
        openSend();
        scan(WalletServer.encodeLnurl(server.createWithdrawLink("bob@mail.example",10,200,"refund")));
        assertTrue(d.untilScreen(WithdrawLnurlActivity.class));
        // The max is the link's 200 sats.
        assertEquals(200,d.top().getIntent().getIntExtra("max",0));
    }

    @Test
    public void paymentRepliesPendingRefusedAndFailed()
    {
        openSend();
        String inv=server.createInvoice("bob@mail.example",40,"");
        // Held payments come back pending. CHECK sends the payment request again, hence the count
        // of two.
        server.holdPayments(true);
        paste(inv);
        d.click("OK");
        assertTrue(d.untilText("Payment pending"));
        d.click("CHECK");
        assertTrue(d.until(()->payments()==2 && d.dialog()!=null,8000));
        assertTrue(d.screenText().contains("Payment pending"));
        server.holdPayments(false);
        d.click("CHECK");
        assertPaid(d,40);
        d.click("Done");

        openSend();
        // 500n is 50 sats, padded with q to the length of an invoice the server never issued.
        StringBuilder foreign=new StringBuilder("lnbc500n1");
        while(foreign.length()<60)
        {
            foreign.append('q');
        }
        paste(foreign.toString());
        d.click("OK");
        assertTrue(d.untilText("This invoice is not from this wallet"));
        d.click("OK");
        assertTrue(d.untilScreen(MainActivity.class));

        openSend();
        inv=server.createInvoice("bob@mail.example",60,"");
        paste(inv);
        // no route to the wallet service while the payment is sent
        AppDriver.offline(()->
        {
            d.click("OK");
            assertTrue(d.untilText("No internet connection"));
        });
        // RETRY sends the payment again once the connection is back.
        d.click("RETRY");
        assertPaid(d,60);
        // 40 sats from earlier plus 60 now.
        assertEquals(100,server.balance("bob@mail.example"));
    }

    @Test
    public void typedAddressOpensItsPayScreen()
    {
        openSend();
        d.click("Type address");
        // The typing dialog shows the expected form and hides the scanner.
        assertTrue(d.screenText().contains("(user@service.example)"));
        assertNull(d.find("surfaceView"));
        // A host without a dot is refused.
        d.type("editor","bob@wallet");
        d.click("OK");
        assertEquals(d.app().getString(R.string.erroraddress),d.toast());
        d.click("Type address");
        d.click("CANCEL");
        assertTrue(d.view("surfaceView").isShown());
        d.click("Type address");
        d.type("editor","bob@wallet.example");
        d.click("OK");
        assertTrue(d.untilScreen(PayLnurlActivity.class));
        assertTrue(d.untilText("Select an amount  1 - 100000"));
        assertTrue(d.screenText().contains("Send to  bob@wallet.example"));
        // The address is looked up at /.well-known/lnurlp/ followed by the name.
        assertTrue(server.requests().contains("/.well-known/lnurlp/bob"));
        // a host name may hold capitals, digits and hyphens
        d.top().onBackPressed();
        assertTrue(d.untilScreen(SendActivity.class));
        d.click("goback");
        openSend();
        d.click("Type address");
        d.type("editor","bob@Wallet.example");
        d.click("OK");
        assertTrue(d.untilScreen(PayLnurlActivity.class));
    }

    @Test
    public void scannedAddressIsLookedUpAgainOnRetry()
    {
        openSend();
        AppDriver.offline(()->
        {
            scan("bob@Wallet.example");
            assertTrue(d.untilText("No internet connection"));
        });
        d.click("RETRY");
        assertTrue(d.untilScreen(PayLnurlActivity.class));
        // RETRY looks the address up again, and the host is shown in lower case.
        assertTrue(d.untilText("Send to  bob@wallet.example"));
    }

    @Test
    public void leavingTheScanningScreenEndsTheCameraQuietly()
    {
        SendActivity send=openSend();
        // the person leaves the screen; its surface goes once it is paused and hidden
        d.stack.get(d.stack.size()-1).pause().stop();
        // Destroying the surface after the screen has stopped must not throw; nothing else is
        // asserted.
        for(SurfaceHolder.Callback c : shadowOf(send.surfaceView).getFakeSurfaceHolder().getCallbacks())
        {
            c.surfaceDestroyed(send.surfaceView.getHolder());
        }
    }

    @Test
    public void stalledServerGivesTheConnectionErrorWithinTheTimeouts() throws Exception
    {
        openSend();
        // the system accepts the connection; the server never answers
        try(ServerSocket stalled=new ServerSocket(0,50,InetAddress.getLoopbackAddress()))
        {
            scan(WalletServer.encodeLnurl("http://127.0.0.1:"+stalled.getLocalPort()+"/lnurl"));
            // The wait is up to 20 s, so the connection timeouts must end the request within that.
            assertTrue(d.until(()->d.screenText().contains("No internet connection"),20000));
        }
    }

    @Test
    public void clipboardTakesOnlyLightningText()
    {
        openSend();
        // An empty clipboard has its own message.
        d.click("paste");
        assertEquals(d.app().getString(R.string.errorclip),d.toast());
        // An address is not taken from the clipboard; only invoices and LNURLs are.
        paste("bob@wallet.example");
        assertEquals(d.app().getString(R.string.errorlightning),d.toast());
        paste("lightning bolt");
        assertEquals(d.app().getString(R.string.errorlightning),d.toast());
        // A LIGHTNING: prefix and capital letters are accepted.
        paste("LIGHTNING:"+server.createInvoice("bob@mail.example",70,"").toUpperCase());
        assertTrue(d.untilText("Confirm payment: 70 SATS"));
        d.click("CANCEL");
        // So is a lightning= prefix before an LNURL.
        paste("lightning="+WalletServer.encodeLnurl("https://wallet.example/.well-known/lnurlp/bob"));
        assertTrue(d.untilScreen(PayLnurlActivity.class));
    }

    @Test
    public void invoiceMustStateAnAmountWithinTheSpendableBalance()
    {
        // spendable: the balance less 1%, and at least 10 sats less
        String[][] cases={{"10000","9900"},{"500","490"}};
        // 1% of 10000 is 100, leaving 9900. 1% of 500 is only 5, so 10 comes off instead, leaving
        // 490.
        for(String[] c : cases)
        {
            openSend();
            AppUtils.setPref(d.app(),"satsbalance",c[0]);
            int most=Integer.parseInt(c[1]);
            // Exactly the most is confirmed. One sat more is refused and the screen closes.
            paste(server.createInvoice("bob@mail.example",most,""));
            assertTrue(d.untilText("Confirm payment: "+most+" SATS"));
            d.click("CANCEL");
            paste(server.createInvoice("bob@mail.example",most+1,""));
            assertEquals(d.app().getString(R.string.errorbalance),d.toast());
            assertTrue(d.untilScreen(MainActivity.class));
        }
        openSend();
        // An invoice that states no amount is refused, and nothing is paid.
        paste("lnbc1pvjluezpp5qqqsyqcyq5rqwzqfqqqsyqcyq5rqwzqfqqqsyqcyq5rqwzqfqypq");
        assertEquals("The amount must be more than zero. Please use an invoice that states an amount",d.toast());
        assertTrue(d.untilScreen(MainActivity.class));
        assertEquals(0,payments());
    }

    @Test
    public void paymentReplyForms()
    {
        SendActivity send=openSend();
        // A [0, reason] reply shows the reason with CANCEL and RETRY.
        send.handleServerResponse("[0,\"Try again later\"]",21);
        d.settle(100);
        assertTrue(d.screenText().contains("Try again later\nCANCEL\nRETRY"));
        d.dialog().dismiss();
        // An empty array or empty text gives the server error.
        send.handleServerResponse("[]",21);
        d.settle(100);
        assertTrue(d.screenText().contains(d.app().getString(R.string.servererror)+"\nOK"));
        d.dialog().dismiss();
        send.handleServerResponse("",21);
        d.settle(100);
        assertTrue(d.screenText().contains(d.app().getString(R.string.servererror)));
        d.dialog().dismiss();
        // Text that is not JSON shows no dialog and no success.
        send.handleServerResponse("<html>",21);
        d.settle(100);
        assertNull(d.dialog());
        assertFalse(d.screenText().contains("Payment completed"));
    }
}
