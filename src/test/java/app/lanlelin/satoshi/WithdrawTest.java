package app.lanlelin.satoshi;

import static app.lanlelin.satoshi.ReceiveTest.ME;
import static app.lanlelin.satoshi.ReceiveTest.PAYER;
import static app.lanlelin.satoshi.ReceiveTest.scan;
import static app.lanlelin.satoshi.ReceiveTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.directory.SseClient;
import app.directory.SseManager;

import walletstub.WalletServer;

@RunWith(RobolectricTestRunner.class)
public class WithdrawTest
{
    final AppDriver d=new AppDriver();
    WalletServer server;

    @Before
    public void setUp()
    {
        server=ReceiveTest.signIn(d);
    }

    @Test
    public void aSecondStartStopsTheFirstPaymentStream()
    {
        String bolt11=server.createInvoice(ME,100,"");
        String rha=server.paymentHash(bolt11);
        AtomicInteger paid=new AtomicInteger();
        LocalBroadcastManager.getInstance(d.app()).registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context c,Intent i)
            {
                paid.addAndGet(i.getIntExtra("ssestatus",0));
            }
        },new IntentFilter("ssevent"));
        SseManager sse=new SseManager(d.app());
        sse.start(rha);
        // Waiting for the connected state makes the second start replace a live stream.
        assertTrue(d.until(()->sse.client.state==SseClient.SSE_STATE_CONN,8000));
        SseClient first=sse.client;
        sse.start(rha);
        // the old stream stops; the new one opens and reports the payment
        assertTrue(first.call.isCanceled());
        assertTrue(d.until(()->sse.client.state==SseClient.SSE_STATE_CONN,8000));
        server.payInvoice(PAYER,bolt11);
        // paid sums ssestatus over all broadcasts, so reaching 1 means the new stream reported the
        // payment.
        assertTrue(d.until(()->paid.get()==1,8000));
    }

    @Test
    public void withdrawLinkPaysTheChosenAmountIn()
    {
        String link=server.createWithdrawLink(PAYER,100,1000,"Refund");
        scan(d,ReceiveTest.receiving(d),WalletServer.encodeLnurl(link));
        assertTrue(d.untilScreen(WithdrawLnurlActivity.class));
        assertEquals("Select an amount  100 - 1000",text(d,"instruct").trim());
        assertEquals("Reason:  Refund",text(d,"reason"));
        assertEquals("100",text(d,"inputsats"));
        AtomicBoolean stars=AppDriver.watchStars(d.top());
        // 100 then 0,0 makes 10000, over the 1000 maximum; numc clears it, 5 alone is under 100,
        // and 5,0,0 gives 500.
        d.click("num0");
        d.click("num0");
        d.click("receivebutton");
        assertEquals("Maximum amount: 1000 SATS",d.toast());
        d.click("numc");
        d.click("num5");
        d.click("receivebutton");
        assertEquals("Minimum amount: 100 SATS",d.toast());
        d.click("num0");
        d.click("num0");
        d.click("receivebutton");
        assertTrue(d.until(stars::get,8000));
        assertTrue(d.view("checkmark").isShown());
        // 50500 is 50000 plus the 500 chosen; the retry test below ends at 50100 after paying 100.
        assertEquals(50500,server.balance(ME));
        String inv=server.lastInvoice(ME);
        // The app asks for its invoice with ac=3, then hands that same invoice to the link's
        // callback along with k1.
        assertTrue(server.requests().stream().anyMatch(r->r.startsWith("/satoshi/?ac=3&psats=500&sid=")));
        assertTrue(server.requests().stream().anyMatch(r->r.startsWith(link.substring(23)+"/callback?k1=") && r.endsWith("&pr="+inv)));
    }

    @Test
    public void callbackReasonOffersRetryAndAnotherAmountIsRefused()
    {
        // With PAYER at 0 the callback refuses with a reason, shown in an alert whose button
        // retries; after topping up, the retry pays the default 100.
        server.setBalance(PAYER,0);
        String link=server.createWithdrawLink(PAYER,100,1000,null);
        scan(d,(ReceivingActivity) d.start(ReceivingActivity.class),WalletServer.encodeLnurl(link));
        assertTrue(d.untilScreen(WithdrawLnurlActivity.class));
        AtomicBoolean stars=AppDriver.watchStars(d.top());
        d.click("receivebutton");
        assertTrue(d.untilText("Insufficient balance"));
        assertEquals("RETRY",text(d,"alertok"));
        server.setBalance(PAYER,1000);
        d.click("alertok");
        assertTrue(d.until(stars::get,8000));
        assertEquals(50100,server.balance(ME));

        // the stand-in always makes the amount asked for, so an invoice of another amount goes straight to the check
        ((WithdrawLnurlActivity) d.top()).requestInvoice(server.createInvoice(ME,150,""));
        assertTrue(d.untilText("The invoice amount does not match the chosen amount: 150"));
    }
}
