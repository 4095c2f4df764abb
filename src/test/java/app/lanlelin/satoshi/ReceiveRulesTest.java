package app.lanlelin.satoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.directory.AppUtils;
import app.directory.LnurlResponseHandler;
import walletstub.WalletServer;

@RunWith(RobolectricTestRunner.class)
public class ReceiveRulesTest
{
    @Test
    public void fiatKeypadAndConversion()
    {
        // Each digit enters at the right and shifts the rest left, keeping two decimals: 0.05
        // followed by 0 gives 0.50.
        assertEquals("0.05",AppUtils.appendDigit("0.00","5"));
        assertEquals("0.50",AppUtils.appendDigit("0.05","0"));
        assertEquals("5.01",AppUtils.appendDigit("0.50","1"));
        assertEquals("1234.56",AppUtils.appendDigit("123.45","6"));
        // Text that is not a number comes back unchanged.
        assertEquals("abc",AppUtils.appendDigit("abc","1"));
        // 10 at 40000 is 25000 sats. 0.05 at 60000 is 83.33 sats, rounded down to 83.
        assertEquals(25000,AppUtils.fiatToSats("10",40000));
        assertEquals(83,AppUtils.fiatToSats("0.05",60000));
        // A zero price or an amount that cannot be parsed gives 0.
        assertEquals(0,AppUtils.fiatToSats("10",0));
        assertEquals(0,AppUtils.fiatToSats("ten",40000));
    }

    @Test
    public void invoiceAmountComesFromTheBolt11Prefix()
    {
        String tail="pjqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqq";
        // BOLT11 multipliers: 2500n is 250 sats, 2500u is 250000, 1m is 100000 and 10000p is 1
        // sat.
        assertEquals(250,AppUtils.parseInvoiceAmount("lnbc2500n1"+tail));
        assertEquals(250000,AppUtils.parseInvoiceAmount("lnbc2500u1"+tail));
        assertEquals(100000,AppUtils.parseInvoiceAmount("lnbc1m1"+tail));
        assertEquals(1,AppUtils.parseInvoiceAmount("lnbc10000p1"+tail));
        assertEquals(250,AppUtils.parseInvoiceAmount("LNBC2500N1"+tail.toUpperCase()));
        // An unknown multiplier gives 0. No amount, another prefix, a lightning: scheme, a missing
        // separator or null all give -1.
        assertEquals(0,AppUtils.parseInvoiceAmount("lnbc2500x1"+tail));
        assertEquals(-1,AppUtils.parseInvoiceAmount("lnbc1"+tail));
        assertEquals(-1,AppUtils.parseInvoiceAmount("lnbcrt2500n1"+tail));
        assertEquals(-1,AppUtils.parseInvoiceAmount("lightning:lnbc2500n1"+tail));
        assertEquals(-1,AppUtils.parseInvoiceAmount("lnbc2500n"));
        assertEquals(-1,AppUtils.parseInvoiceAmount(null));
    }

    @Test
    public void bech32DecodesValidAndLongCodesAndRejectsInvalidOnes()
    {
        assertEquals(Bech32Data.Encoding.BECH32,Bech32.decode("A12UEL5L").encoding);
        assertEquals("a",Bech32.decode("A12UEL5L").hrp);
        // The two checksum variants are told apart.
        assertEquals(Bech32Data.Encoding.BECH32M,Bech32.decode("a1lqfn3a").encoding);
        String url="https://service.example/lnurlw/"+"0123456789abcdef".repeat(6);
        String lnurl=WalletServer.encodeLnurl(url);
        // This is longer than the 90 characters plain bech32 allows, yet it must still decode.
        assertTrue(lnurl.length()>90);
        Bech32Data b=Bech32.decode(lnurl);
        assertEquals("lnurl",b.hrp);
        assertEquals(url,b.decodeFiveBit(b.data));
        // Mixed case, a wrong checksum, a character outside the set, a code too short, no
        // separator, empty and null are all invalid and carry no data.
        for(String bad : new String[]{"a12UEL5L","a12uel5m","a1b2uel5l","a1qqqq","pzry9x0s0muk","",null})
        {
            assertEquals(Bech32Data.Encoding.INVALID,Bech32.decode(bad).encoding);
            assertNull(Bech32.decode(bad).data);
        }
    }

    /** What the user gets from an LNURL reply: the screen it opens with its amounts, or the alert text. */
    static String reply(AppDriver d,Activity a,String json,boolean address)
    {
        LnurlResponseHandler.handleLnurlResponse(json,address,a);
        shadowOf(Looper.getMainLooper()).idle();
        Intent i=shadowOf(d.app()).getNextStartedActivity();
        Dialog dialog=d.dialog();
        // getShortClassName keeps a leading dot, and absent extras read as 0.
        String got=i!=null ? i.getComponent().getShortClassName()+" "+i.getIntExtra("min",0)+"-"+i.getIntExtra("max",0)
                : dialog!=null ? ((TextView) dialog.findViewById(R.id.alerttext)).getText().toString() : "nothing";
        if(dialog!=null)
        {
            dialog.dismiss();
        }
        return got;
    }

    static String lnurl(String tag,String callback,long min,long max,String more)
    {
        // Pay tags use minSendable and maxSendable, other tags the Withdrawable pair. more is raw
        // JSON, so it must start with a comma or be empty.
        String unit=tag.startsWith("pay") ? "Sendable" : "Withdrawable";
        return "{\"tag\":\""+tag+"\",\"callback\":\""+callback+"\",\"min"+unit+"\":"+min+",\"max"+unit+"\":"+max+more+"}";
    }

    @Test
    public void lnurlRepliesAreCheckedBeforeAScreenOpens()
    {
        AppDriver d=new AppDriver();
        AppUtils.setPref(d.app(),"satsbalance","50000");
        Activity a=d.start(ReceivingActivity.class);
        String cb="https://service.example/cb", k1=",\"k1\":\"k\"";
        String meta=",\"metadata\":\"[[\\\"text/plain\\\",\\\"Pay bob\\\"],[\\\"text/identifier\\\",\\\"bob@service.example\\\"]]\"";
        String plainOnly=",\"metadata\":\"[[\\\"text/plain\\\",\\\"Pay bob\\\"]]\"";
        // 1000 and 5000 millisats open the screen as 1-5 sats.
        assertEquals(".WithdrawLnurlActivity 1-5",reply(d,a,lnurl("withdrawRequest",cb,1000,5000,k1),false));
        assertEquals("Link used",reply(d,a,"{\"status\":\"ERROR\",\"reason\":\"Link used\",\"tag\":\"withdrawRequest\"}",false));
        // A withdraw reply needs k1, an https callback, at least 1 sat, a min not above max and a
        // max within the int range. A login tag gets the same message.
        assertEquals("Invalid withdraw request",reply(d,a,lnurl("withdrawRequest",cb,1000,5000,""),false));
        assertEquals("Invalid withdraw request",reply(d,a,lnurl("withdrawRequest","http://service.example/cb",1000,5000,k1),false));
        assertEquals("Invalid withdraw request",reply(d,a,lnurl("withdrawRequest",cb,999,5000,k1),false));
        assertEquals("Invalid withdraw request",reply(d,a,lnurl("withdrawRequest",cb,5000,4000,k1),false));
        assertEquals("Invalid withdraw request",reply(d,a,lnurl("withdrawRequest",cb,1000,3000000000L,k1),false));
        assertEquals("Invalid withdraw request",reply(d,a,"{\"tag\":\"login\",\"callback\":\""+cb+"\",\"k1\":\"k\"}",false));
        assertEquals(".PayLnurlActivity 1-100000",reply(d,a,lnurl("payRequest",cb,1000,100000000,meta),true));
        // text/identifier is needed only when paying an address.
        assertEquals("Invalid pay request",reply(d,a,lnurl("payRequest",cb,1000,100000000,plainOnly),true));
        assertEquals(".PayLnurlActivity 1-100000",reply(d,a,lnurl("payRequest",cb,1000,100000000,plainOnly),false));
        assertEquals("Invalid pay request",reply(d,a,lnurl("payRequest",cb,1000,100000000,""),false));
        assertEquals("Invalid pay request",reply(d,a,lnurl("payRequest","http://service.example/cb",1000,100000000,meta),false));
        // 50000 less 1% leaves 49500, and the 60000-sat minimum is above it.
        assertEquals("Payment not possible.\nInsufficient balance. Available: 49500 SATS",
                reply(d,a,lnurl("payRequest",cb,60000000,100000000,meta),false));
        assertEquals("Invalid pay request",reply(d,a,"",false));
        // Text that is not JSON shows nothing, while an empty reply gives the pay error.
        assertEquals("nothing",reply(d,a,"not json",false));
    }
}
