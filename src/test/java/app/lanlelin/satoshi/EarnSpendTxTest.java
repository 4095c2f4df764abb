package app.lanlelin.satoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.directory.AppUtils;
import app.directory.QrImageCallback;
import app.directory.SiteDirectory;
import app.directory.TxResponseHandler;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import walletstub.WalletServer;

@RunWith(RobolectricTestRunner.class)
public class EarnSpendTxTest
{
    final AppDriver d=new AppDriver();
    WalletServer server;
    String sid;

    @Before
    public void setUp()
    {
        server=d.server();
        // The returned session id is what the app's requests carry as "sid=".
        sid=d.signIn(server,"alice@mail.example","alice");
    }

    /** Starts the main screen signed in and waits for its balance refresh (ac=8). */
    private void startMain()
    {
        d.start(MainActivity.class);
        assertTrue(d.until(()->AppUtils.getPref(d.app(),"balancets")!=null,8000));
    }

    /**
     * The German locale makes the earn list come from earnSitesGerman. A row shows fields 1 and 2
     * joined by a newline, and field 0 is the server handed to WebActivity.
     */
    @Test
    @Config(qualifiers="de")
    public void earnListsTheSitesBuysInvitesAndOpensTransfer() throws Exception
    {
        AppUtils.setPref(d.app(),"itrack","trk42");
        startMain();
        d.click("getmore");
        assertTrue(d.untilScreen(EarnActivity.class));
        String[] site=SiteDirectory.earnSitesGerman[1];
        assertTrue(d.screenText().contains(site[1]+"\n"+site[2]));

        d.click("buy");
        // The newest intent that left the app is the buy link, carrying ac=7 and this session.
        String buy=d.outside.get(d.outside.size()-1).getDataString();
        assertTrue(buy,buy.startsWith("https://wallet.example/satoshi/?ac=7&sid="+sid+"&"));

        // The invite link is built from the "itrack" code set at the start.
        String link="https://wallet.example/ref/trk42";
        assertEquals(link,qr((ImageView) d.view("sharebitmap")));
        d.click("sharebitmap");
        // The intent opened outside wraps the shared one under EXTRA_INTENT, as a chooser does.
        Intent share=d.outside.get(d.outside.size()-1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(d.app().getString(R.string.earn4)+"\n"+link,share.getStringExtra(Intent.EXTRA_TEXT));
        d.click("copylink");
        assertEquals(link,clip());
        assertEquals(d.app().getString(R.string.linkcopied),d.toast());

        d.click(site[1]+"\n"+site[2]);
        assertTrue(d.untilScreen(WebActivity.class));
        assertEquals(site[0],d.top().getIntent().getStringExtra("server"));
        d.top().onBackPressed();
        assertTrue(d.untilScreen(EarnActivity.class));
        d.click("transfer");
        assertTrue(d.untilScreen(TransferActivity.class));
    }

    @Test
    public void spendOpensTheTappedSite()
    {
        startMain();
        d.click("spendsats");
        assertTrue(d.untilScreen(SpendActivity.class));
        String[] site=SiteDirectory.spendSitesEnglish[3];
        d.click(site[1]+"\n"+site[2]);
        assertTrue(d.untilScreen(WebActivity.class));
        assertEquals(site[0],d.top().getIntent().getStringExtra("server"));
    }

    @Test
    public void transferShowsTheDepositAddressAndCopiesIt() throws Exception
    {
        startMain();
        d.click("getmore");
        d.click("transfer");
        assertTrue(d.untilScreen(TransferActivity.class));
        assertTrue(d.until(()->d.find("addr")!=null,8000));
        String addr=((TextView) d.view("addr")).getText().toString();
        // Bech32 segwit form: "bc1q" then 38 characters from the bech32 set, which leaves out 1,
        // b, i and o.
        assertTrue(addr,addr.matches("bc1q[02-9ac-hj-np-z]{38}"));
        assertTrue(server.requests().stream().anyMatch(r->r.contains("ac=29&sid="+sid)));
        assertEquals(addr,qr((ImageView) d.view("barcode")));
        // The button, the QR and the address text each copy. Clipboard and toasts are cleared
        // before each tap, so every tap must produce its own copy and toast.
        for(String key : new String[]{"copy","barcode","addr"})
        {
            ((ClipboardManager) d.app().getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
            ShadowToast.reset();
            d.click(key);
            assertEquals(addr,clip());
            assertEquals(d.app().getString(R.string.acopied),d.toast());
        }

        // With the session ended on the server, reopening transfer must show the session error
        // rather than an address.
        server.endSessions("alice@mail.example");
        d.top().onBackPressed();
        assertTrue(d.untilScreen(EarnActivity.class));
        d.click("transfer");
        assertTrue(d.untilText(d.app().getString(R.string.errorsession)));
    }

    @Test
    public void transactionsListThePaymentsThenReadTheCache()
    {
        server.createAccount("bob@mail.example","bob");
        server.setBalance("bob@mail.example",10000);
        // payInvoice returns null on success. Alice receives 2500 for Coffee, then pays 1000 for
        // Book.
        assertEquals(null,server.payInvoice("bob@mail.example",server.createInvoice("alice@mail.example",2500,"Coffee")));
        assertEquals(null,server.payInvoice("alice@mail.example",server.createInvoice("bob@mail.example",1000,"Book")));
        startMain();
        d.click("mytx");
        assertTrue(d.untilScreen(TxActivity.class));
        assertPayments();
        ListView list=d.top().findViewById(R.id.thelist);
        // The newest payment comes first. Outgoing row 0 must not be green, incoming row 1 must
        // be, in whichever color the mode picks.
        int green=ContextCompat.getColor(d.app(),SiteDirectory.darkMode ? R.color.lightgreen : R.color.green);
        assertFalse(green==((TextView) list.getChildAt(0).findViewById(R.id.text1)).getCurrentTextColor());
        assertEquals(green,((TextView) list.getChildAt(1).findViewById(R.id.text1)).getCurrentTextColor());
        assertEquals(SiteDirectory.darkMode ? R.drawable.negative_white : R.drawable.negative_black,icon(list.getChildAt(0)));
        assertEquals(SiteDirectory.darkMode ? R.drawable.plus_lightgreen : R.drawable.plus_darkgreen,icon(list.getChildAt(1)));

        // The second opening must read the cache, so the count of ac=4 requests stays the same.
        long asked=txRequests();
        d.top().onBackPressed();
        assertTrue(d.untilScreen(MainActivity.class));
        d.click("tvtx");
        assertTrue(d.untilScreen(TxActivity.class));
        assertPayments();
        assertEquals(asked,txRequests());
    }

    private void assertPayments()
    {
        assertTrue(d.until(()->rows().size()==2,8000));
        List<String> rows=rows();
        // Fiat is sats times price over 10^8: -1000 × 60000 / 10^8 = -0.60, and 2500 gives 1.50.
        assertTrue(rows.get(0),rows.get(0).matches("\\d+ (sec|min)\\. ago\nUSD -0\\.60 \t SATS: -1000\nBook"));
        assertTrue(rows.get(1),rows.get(1).matches("\\d+ (sec|min)\\. ago\nUSD 1\\.50 \t SATS: 2500\nCoffee"));
    }

    @Test
    public void earnShowsBuyAndInviteOnlyWhenSwitchedOn()
    {
        // The invite body stays hidden both when switched on without an itrack code and when
        // switched off with one.
        AppUtils.setPref(d.app(),"buy_enabled","0");
        AppUtils.setPref(d.app(),"invite_enabled","1");
        d.start(EarnActivity.class);
        assertEquals(null,d.find("buy"));
        assertEquals(null,d.find("inviterbody"));
        AppUtils.setPref(d.app(),"buy_enabled","1");
        AppUtils.setPref(d.app(),"invite_enabled","0");
        AppUtils.setPref(d.app(),"itrack","trk42");
        d.start(EarnActivity.class);
        assertNotNull(d.find("buy"));
        assertEquals(null,d.find("inviterbody"));
    }

    @Test
    public void transferRepliesAreReadByTheirForm() throws Exception
    {
        TransferActivity t=(TransferActivity) d.start(TransferActivity.class);
        // A 200 reply with an empty body or "0" opens the bad-request dialog, closed each time
        // with alertok.
        for(String body : new String[]{"","0"})
        {
            // The callback is fed a reply directly, with no call and no network.
            new QrImageCallback(t,t).onResponse(null,reply(200,body));
            assertTrue(d.untilText(d.app().getString(R.string.badrequest)));
            d.click("alertok");
        }
        // A non-200 reply gives only the no-connection toast and no dialog.
        new QrImageCallback(t,t).onResponse(null,reply(503,"busy"));
        d.settle(300);
        assertEquals(d.app().getString(R.string.no_connection),d.toast());
        assertEquals(null,d.dialog());
    }

    @Test
    public void transactionRepliesAreReadByTheirForm()
    {
        AppUtils.setPref(d.app(),"btcprice","60000");
        TxActivity t=(TxActivity) d.start(TxActivity.class);
        assertTrue(d.until(()->rows().size()==1,8000));
        // A blank body is a bad request. A one-string array is shown as the server's message.
        new TxResponseHandler(t,t).onResponse(null,reply(200," "));
        d.settle(300);
        assertEquals(d.app().getString(R.string.badrequest),d.toast());
        new TxResponseHandler(t,t).onResponse(null,reply(200,"[\"Please update the app\"]"));
        d.settle(300);
        assertEquals("Please update the app",d.toast());
        // One malformed row, here with two fields, rejects the whole list: error toast and the
        // empty-list row.
        new TxResponseHandler(t,t).onResponse(null,reply(200,"[1,[[2500,\"Coffee\",\"1700000000\",\"\",\"1\"],[100,\"short\"]],1700000100]"));
        d.settle(300);
        assertEquals(d.app().getString(R.string.errorinvoices),d.toast());
        assertEquals(List.of(d.app().getString(R.string.notx)),rows());

        int before=AppUtils.nowSeconds();
        // The row's date comes from the fourth field, not the third.
        new TxResponseHandler(t,t).onResponse(null,reply(200,"[1,[[-500,\"Tip\",\"1000000000\",\"1700000100\",\"1\"]]]"));
        d.settle(300);
        assertTrue(rows().get(0),rows().get(0).matches(".*2023\n.*SATS: -500\nTip"));
        // txts is stamped with local time when the reply is handled, between the two readings.
        int txts=Integer.parseInt(AppUtils.getPref(d.app(),"txts"));
        assertTrue(txts>=before && txts<=AppUtils.nowSeconds());
    }

    @Test
    public void transactionsCacheIsReadWhileNoOlderThanTheBalance()
    {
        AppUtils.setPref(d.app(),"btcprice","60000");
        // A balance stamp older than the cache would be forces the first fetch, which stamps txts
        // later than 100.
        AppUtils.setPref(d.app(),"balancets","100");
        d.start(TxActivity.class);
        assertTrue(d.until(()->rows().equals(List.of(d.app().getString(R.string.notx))),8000));
        assertEquals(1,txRequests());
        String txts=AppUtils.getPref(d.app(),"txts");
        assertTrue(txts,Long.parseLong(txts)>100);

        // A cache as new as the balance is read without asking. So is one where neither stamp is
        // set, and the count stays 1.
        AppUtils.setPref(d.app(),"balancets",txts);
        d.start(TxActivity.class);
        assertEquals(List.of(d.app().getString(R.string.notx)),rows());
        AppUtils.removePref(d.app(),"balancets");
        AppUtils.removePref(d.app(),"txts");
        d.start(TxActivity.class);
        assertEquals(List.of(d.app().getString(R.string.notx)),rows());
        assertEquals(1,txRequests());

        server.createAccount("bob@mail.example","bob");
        server.setBalance("bob@mail.example",1000);
        assertEquals(null,server.payInvoice("bob@mail.example",server.createInvoice("alice@mail.example",700,"Lunch")));
        AppUtils.setPref(d.app(),"txts",txts);
        // A balance one second newer than the cache forces a second fetch, which brings the new
        // Lunch payment.
        AppUtils.setPref(d.app(),"balancets",String.valueOf(Long.parseLong(txts)+1));
        d.start(TxActivity.class);
        assertTrue(d.until(()->rows().size()==1 && rows().get(0).endsWith("SATS: 700\nLunch"),8000));
        assertEquals(2,txRequests());
    }

    @Test
    public void fiatValueIsSatsTimesThePrice()
    {
        // Sats × price / 10^8 to two places. 123456789 × 47000 / 10^8 = 58024.69083, shown as
        // 58024.69, and 1 × 55000 / 10^8 rounds to 0.00.
        assertEquals("USD 0.95",AppUtils.formatCurrencyValue(95000,"USD",1000));
        assertEquals("USD -0.60",AppUtils.formatCurrencyValue(-1000,"USD",60000));
        assertEquals("EUR 0.00",AppUtils.formatCurrencyValue(1,"EUR",55000));
        assertEquals("GBP 58024.69",AppUtils.formatCurrencyValue(123456789,"GBP",47000));
        // A zero price or an empty currency gives an empty string.
        assertEquals("",AppUtils.formatCurrencyValue(1000,"USD",0));
        assertEquals("",AppUtils.formatCurrencyValue(1000,"",60000));

        // With a price that is not a whole number, the screen still asks once but lists no rows.
        AppUtils.setPref(d.app(),"btcprice","60000.5");
        d.start(TxActivity.class);
        d.settle(2000);
        assertEquals(1,txRequests());
        assertEquals(List.of(),rows());
    }

    private long txRequests()
    {
        // The "&" keeps longer codes such as ac=40 out of the count.
        return server.requests().stream().filter(r->r.contains("ac=4&")).count();
    }

    private static Response reply(int code,String body)
    {
        // OkHttp's builder refuses to build without a request, protocol, code and message, so the
        // URL is there only to satisfy it.
        return new Response.Builder().request(new Request.Builder().url("https://wallet.example/satoshi/").build())
            .protocol(Protocol.HTTP_1_1).code(code).message("reply").body(ResponseBody.create(body,MediaType.get("text/plain"))).build();
    }

    private List<String> rows()
    {
        List<String> rows=new ArrayList<>();
        ListView list=d.top().findViewById(R.id.thelist);
        // No list on the top screen gives no rows.
        for(int i=0;list!=null && i<list.getChildCount();i++)
        {
            View row=list.getChildAt(i);
            // A row is either a bare TextView or a layout holding text1.
            TextView t=row instanceof TextView ? (TextView) row : row.findViewById(R.id.text1);
            rows.add(t.getText().toString());
        }
        return rows;
    }

    private static int icon(View row)
    {
        // The resource the icon drawable was created from, as recorded by Robolectric's shadow.
        return shadowOf(((ImageView) row.findViewById(R.id.icon1)).getDrawable()).getCreatedFromResId();
    }

    private String clip()
    {
        ClipboardManager cm=(ClipboardManager) d.app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Null when nothing has been copied.
        return cm.hasPrimaryClip() ? cm.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    private static String qr(ImageView v) throws Exception
    {
        Bitmap b=((BitmapDrawable) v.getDrawable()).getBitmap();
        int w=b.getWidth(), h=b.getHeight();
        int[] px=new int[w*h];
        b.getPixels(px,0,w,0,0,w,h);
        // ZXing throws when the bitmap holds no readable QR code, failing the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w,h,px)))).getText();
    }
}
