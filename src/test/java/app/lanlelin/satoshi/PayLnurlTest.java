package app.lanlelin.satoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import app.directory.AppUtils;
import app.directory.LnurlResponseHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import walletstub.WalletServer;

@RunWith(RobolectricTestRunner.class)
public class PayLnurlTest
{
    /**
     * The callback the wallet server answers for bob. Later calls add a query string or use other
     * paths to get its error replies.
     */
    static final String BOB="https://wallet.example/lnurlp/bob/callback";
    /**
     * Holds both entries an address payment needs. A reply without text/plain is refused, and when
     * paying an address so is one without text/identifier.
     */
    static final String META="[[\"text/plain\",\"Pay bob\"],[\"text/identifier\",\"bob@wallet.example\"]]";
    final AppDriver d=new AppDriver();
    WalletServer server;

    @Before
    public void setUp()
    {
        server=SendTest.signIn(d);
    }

    void keys(String keys)
    {
        for(char k : keys.toCharArray())
        {
            d.click("num"+k);
        }
    }

    String text(String id)
    {
        return ((TextView) d.view(id)).getText().toString();
    }

    /**
     * This is a prefix match, so a path with any query string after it still counts.
     */
    int asked(String path)
    {
        return (int) server.requests().stream().filter(r->r.startsWith(path)).count();
    }

    /** The pay screen as LnurlResponseHandler opens it. */
    void openPay(String callback,int min,int max)
    {
        Intent in=new Intent(d.app(),PayLnurlActivity.class);
        // min and max are whole sats. The screen asks the callback in millisats, so 10 sats goes
        // out as amount=10000.
        in.putExtra("min",min);
        in.putExtra("max",max);
        in.putExtra("plain","Pay bob");
        in.putExtra("callback",callback);
        in.putExtra("ident","bob@wallet.example");
        d.start(in);
    }

    @Test
    public void addressPaymentPaysTheInvoiceWithTheMemo()
    {
        SendTest.openSend(d,true);
        d.click("Type address");
        d.type("editor","bob@wallet.example");
        d.click("OK");
        assertTrue(d.untilScreen(PayLnurlActivity.class));
        // The amount starts at the minimum the address allows, which is 1 sat here.
        assertEquals("1",text("inputsats"));
        keys("c");
        assertEquals("0",text("inputsats"));
        assertNull(d.find("invoice"));
        keys("9901");
        d.click("invoice");
        // Spendable is 10000 less 1%, which is 9900, so 9901 is one sat over.
        assertEquals("Insufficient balance. Available: 9900",d.toast());
        keys("c250");
        assertEquals("250",text("inputsats"));
        assertEquals("USD 0.15",text("calculatedprice"));
        d.click("invoice");
        assertTrue(d.untilScreen(SendActivity.class));
        SendTest.assertPaid(d,250);
        assertEquals(250,server.balance("bob@mail.example"));
        String memo="&memo="+Uri.encode("ann@wallet.example to bob@wallet.example");
        // 250 sats goes out as 250000 millisats, and it is asked for exactly once.
        assertEquals(1,asked("/lnurlp/bob/callback?amount=250000"+memo));
        // The wallet payment, the ac=21 request, carries the same memo.
        assertTrue(server.requests().stream().anyMatch(r->r.contains("ac=21") && r.contains(memo)));
    }

    @Test
    public void payScreenChecksTheAmountThenTheCallbackReply()
    {
        // Spendable is 990 here, since 1% of 1000 is 10.
        AppUtils.setPref(d.app(),"satsbalance","1000");
        openPay(BOB,10,500);
        assertTrue(d.screenText().contains("Select an amount  10 - 500"));
        assertEquals("10",text("inputsats"));
        keys("c");
        // the pay button hides at zero; only a stray click reaches the zero check
        assertNull(d.find("invoice"));
        ((PayLnurlActivity) d.top()).invoiceButton.performClick();
        d.settle(100);
        assertEquals(d.app().getString(R.string.zeroamount),d.toast());
        // 995 is also above the 500 maximum, yet the balance message comes first. The checks run
        // in the order zero, balance, minimum, maximum.
        keys("995");
        d.click("invoice");
        assertEquals("Insufficient balance. Available: 990",d.toast());
        keys("c5");
        d.click("invoice");
        assertEquals("Minimum amount: 10 SATS",d.toast());
        keys("c600");
        d.click("invoice");
        assertEquals("Maximum amount: 500 SATS",d.toast());
        // None of the refused amounts reached the service.
        assertEquals(0,asked("/lnurlp/"));
        d.click("goback");
        assertNull(d.top());

        openPay("https://wallet.example/lnurlp/nobody/callback",10,500);
        d.click("invoice");
        assertTrue(d.untilText("Unknown user\nCANCEL\nRETRY"));
        d.click("RETRY");
        // RETRY sends the same callback request again and shows the alert anew.
        assertTrue(d.until(()->asked("/lnurlp/nobody/callback?amount=10000")==2 && d.dialog()!=null,8000));
        d.click("CANCEL");
        assertNull(d.top());

        // a service answering with an invoice for another amount: the app's amount lands after '#', which is not sent
        openPay(BOB+"?amount=5000000#",10,500);
        d.click("invoice");
        // 5000000 millisats is 5000 sats, not the 10 chosen.
        assertTrue(d.untilText("The invoice amount does not match the chosen amount: 5000"));
        d.click("CANCEL");
        // A callback the server does not serve ends in the connection error.
        openPay("https://wallet.example/nothing/here",10,500);
        d.click("invoice");
        assertTrue(d.untilText("No internet connection\nCANCEL\nRETRY"));
    }

    /**
     * min and max are Objects so that a string or a long can be put in. A null metadata leaves the
     * key out.
     */
    String pay(String callback,Object min,Object max,String metadata) throws Exception
    {
        JSONObject o=new JSONObject().put("tag","payRequest").put("callback",callback).put("minSendable",min).put("maxSendable",max);
        return (metadata==null ? o : o.put("metadata",metadata)).toString();
    }

    /** What the send screen does with this LNURL reply: the screen it opens (with min, max and ident) or the alert. */
    String answer(String reply,boolean address)
    {
        LnurlResponseHandler.handleLnurlResponse(reply,address,d.top());
        shadowOf(Looper.getMainLooper()).idle();
        Intent next=shadowOf(d.app()).getNextStartedActivity();
        if(next!=null)
        {
            // Gives the short class name and the extras, with -1 where an extra is absent.
            return next.getComponent().getClassName().replaceAll(".*\\.","")+" "+next.getIntExtra("min",-1)+"-"+next.getIntExtra("max",-1)+" "+next.getStringExtra("ident");
        }
        Dialog dialog=d.dialog();
        if(dialog==null)
        {
            return null;
        }
        dialog.dismiss();
        return ((TextView) dialog.findViewById(R.id.alerttext)).getText().toString();
    }

    @Test
    public void lnurlPayRepliesAreChecked() throws Exception
    {
        shadowOf(d.app()).grantPermissions(Manifest.permission.CAMERA);
        AppUtils.setPref(d.app(),"satsbalance","10000");
        d.start(SendActivity.class);
        String bad=d.app().getString(R.string.errorpayrequest);
        String plainOnly="[[\"text/plain\",\"Pay bob\"]]";
        // millisats, whole sats rounded down
        assertEquals("PayLnurlActivity 1-5 bob@wallet.example",answer(pay(BOB,1999,5999,META),true));
        // The key and the tag are matched without regard to case.
        assertEquals("PayLnurlActivity 1-5 bob@wallet.example",answer(pay(BOB,1999,5999,META).replace("\"tag\":\"payRequest\"","\"TAG\":\"PAYREQUEST\""),true));
        assertEquals(bad,answer(pay("http://wallet.example/lnurlp/bob/callback",1000,5000,META),true));
        assertEquals(bad,answer(pay(BOB,999,5000,META),true));
        assertEquals(bad,answer(pay(BOB,5000,4000,META),true));
        assertEquals(bad,answer(pay(BOB,"1000.0",5000,META),true));
        // 3000000000 millisats is beyond the int range and is refused.
        assertEquals(bad,answer(pay(BOB,1000,3000000000L,META),true));
        // Metadata is required, and it must hold a text/plain entry.
        assertEquals(bad,answer(pay(BOB,1000,5000,null),true));
        assertEquals(bad,answer(pay(BOB,1000,5000,"[[\"text/identifier\",\"bob@wallet.example\"]]"),true));
        // a lightning address must name its receiver; an LNURL need not
        assertEquals(bad,answer(pay(BOB,1000,5000,plainOnly),true));
        assertEquals("PayLnurlActivity 1-5 null",answer(pay(BOB,1000,5000,plainOnly),false));
        // The lowest amount, 9901 sats, is above the 9900 spendable, so no screen opens.
        assertEquals("Payment not possible.\nInsufficient balance. Available: 9900 SATS",answer(pay(BOB,9901000,20000000,META),true));
        assertEquals("Unknown user",answer("{\"status\":\"ERROR\",\"reason\":\"Unknown user\"}",true));
        assertEquals(d.app().getString(R.string.errorwithdrawrequest),answer(pay(BOB,1000,5000,META).replace("payRequest","channelRequest"),true));
        // An empty reply counts as a bad pay request.
        assertEquals(bad,answer("",true));
        // Text that is not JSON shows neither a screen nor an alert.
        assertNull(answer("<html>",true));
    }
}
