package app.lanlelin.satoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.directory.AppUtils;
import walletstub.WalletServer;

/**
 * Each test starts signed in, and the itrack pref is set before any screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainDrawerTest
{
    static final String EMAIL="carol@example.com";
    final AppDriver d=new AppDriver();
    WalletServer server;

    @Before
    public void setUp()
    {
        server=d.server();
        d.signIn(server,EMAIL,"carol");
        AppUtils.setPref(d.app(),"itrack","carol7");
    }

    int count(String part)
    {
        // Call sites match "ac=N&" with the trailing "&", so "ac=8&" does not also count ac=80 to
        // ac=89.
        return (int) server.requests().stream().filter(r->r.contains(part)).count();
    }

    /** Starts the main screen and waits for its refresh (ac=8). */
    MainActivity startMain()
    {
        // The count is taken before the start, so only a refresh from this start ends the wait.
        // CLEAR_TASK drops any earlier main screen, so d.top() is the new one.
        int before=count("ac=8&");
        d.start(new Intent(d.app(),MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(d.until(()->count("ac=8&")>before,8000));
        d.settle(500);
        return (MainActivity) d.top();
    }

    String text(String name)
    {
        return d.app().getString(d.app().getResources().getIdentifier(name,"string",d.app().getPackageName()));
    }

    NavigationView nav()
    {
        return (NavigationView) d.top().findViewById(R.id.nav_view);
    }

    /** Taps the options button and lets the drawer slide open (its slide runs as the screen is drawn). */
    void openDrawer()
    {
        d.click("myoptions");
        // The drawer only slides while frames are drawn: 20 frames 20 ms apart give it about 400
        // ms.
        for(int i=0;i<20;i++)
        {
            d.draw();
            d.step(20);
        }
    }

    /** Opens the drawer and taps a menu item. */
    void menu(int id)
    {
        openDrawer();
        nav().getMenu().performIdentifierAction(id,0);
        d.settle(500);
    }

    @Test
    public void optionsOpenTheDrawerWithTheEmailAndCurrencyRefetchesInTheNewOne()
    {
        server.setBalance(EMAIL,100000);
        MainActivity main=startMain();
        openDrawer();
        assertTrue(main.drawerLayout.isDrawerOpen(Gravity.START));
        assertEquals(EMAIL,((TextView) nav().getHeaderView(0).findViewById(R.id.profile_name)).getText().toString());

        nav().getMenu().performIdentifierAction(R.id.nav_gallery,0);
        assertTrue(d.untilScreen(CurrencyActivity.class));
        ListView list=(ListView) d.view("thelist");
        // ListView keeps child views only for visible rows. The row is scrolled into view first,
        // then its child is found at pos minus the first visible position.
        int pos=((CurrencyActivity) d.top()).entries.indexOf("EUR Germany");
        list.setSelection(pos);
        d.settle(200);
        list.performItemClick(list.getChildAt(pos-list.getFirstVisiblePosition()),pos,pos);
        // The count is taken before saving, so only the refetch with the newly chosen fiat code
        // satisfies the wait.
        int before=count("fia=EUR");
        d.click("save");
        assertTrue(d.untilScreen(MainActivity.class));
        assertTrue(d.until(()->count("fia=EUR")>before,8000));
        assertEquals("EUR Germany",AppUtils.getPref(d.app(),"currency"));
        // 100000 sats is 0.001 BTC, so 55.00 means the server's EUR price is 55000.
        assertTrue(d.untilText("Balance EUR:    55.00"));
    }

    @Test
    public void passcodeAsksFirstThenOpensSetupAndFaqAndInviteOpenTheirScreens()
    {
        AppUtils.setPref(d.app(),"passcode","1111");
        // The stored passcode and the matching extra open the main screen without the passcode
        // prompt.
        d.start(new Intent(d.app(),MainActivity.class).putExtra("passcode","1111"));
        menu(R.id.nav_passcode);
        assertTrue(d.screenText().contains(d.app().getString(R.string.passcodereset)));
        d.click("alertok");
        assertTrue(d.untilScreen(PassCodeSetupActivity.class));
        // Confirming the reset clears the stored passcode before setup opens.
        assertNull(AppUtils.getPref(d.app(),"passcode"));
        d.top().onBackPressed();
        assertTrue(d.untilScreen(MainActivity.class));

        // FAQ: the six questions (upper-cased) with their answers
        menu(R.id.nav_tools);
        assertTrue(d.untilScreen(FaqActivity.class));
        ListView faq=(ListView) d.view("faqlist");
        assertEquals(6,faq.getCount());
        for(int i=0;i<6;i++)
        {
            // Each row is scrolled into view first, because only rows on screen show up in the
            // screen text.
            faq.setSelection(i);
            d.settle(100);
            String q=text("FAQ_Q_"+i).toUpperCase();
            String a=text("FAQ_A_"+i);
            assertTrue(q,d.screenText().contains(q+"\n"+a+"\n"));
        }
        d.click("goback");
        assertTrue(d.untilScreen(MainActivity.class));

        menu(R.id.nav_invite);
        assertTrue(d.untilScreen(EarnActivity.class));
        assertTrue(d.find("inviterbody")!=null);
    }

    @Test
    public void buyShowsOnlyWhenOnAndOpensTheBuyPageInTheBrowser()
    {
        startMain();
        openDrawer();
        // Buying is visible without any setting, and a fresh refresh after setBuyEnabled(false)
        // hides it.
        assertTrue(nav().getMenu().findItem(R.id.nav_buy).isVisible());
        menu(R.id.nav_buy);
        Intent browser=d.outside.get(0);
        assertEquals(Intent.ACTION_VIEW,browser.getAction());
        // The buy page carries the stored session id right after ac=7.
        assertTrue(browser.getDataString().startsWith("https://wallet.example/api/?ac=7&sid="+AppUtils.getPref(d.app(),"sessionid")+"&"));

        server.setBuyEnabled(false);
        startMain();
        openDrawer();
        assertFalse(nav().getMenu().findItem(R.id.nav_buy).isVisible());
    }

    @Test
    public void aboutShowsTheVersionAndContactOpensAnEmail()
    {
        startMain();
        menu(R.id.nav_about);
        assertEquals("Satoshi "+AppUtils.getAppVersionName(d.app()),((TextView) d.view("headertext")).getText().toString());
        assertEquals("support@wallet.example",((TextView) d.view("contact")).getText().toString());
        d.click("contact");
        // The contact tap starts a chooser, and the mail intent is carried inside it as
        // EXTRA_INTENT.
        Intent mail=d.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO,mail.getAction());
        assertEquals("mailto:help@support.example",mail.getDataString());
    }

    @Test
    public void privacyOpensInWebActivityWhichGoesBackInItsHistoryBeforeClosing()
    {
        startMain();
        menu(R.id.nav_about);
        d.click("privacy");
        assertTrue(d.untilScreen(WebActivity.class));
        WebView web=((WebActivity) d.top()).webView;
        assertEquals("https://wallet.example/privacy/",web.getUrl());
        // the page loads, then a link in it is followed inside the WebView
        shadowOf(web).pushEntryToHistory(web.getUrl());
        // A false result means the link loads inside the WebView rather than leaving the app.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,"https://wallet.example/privacy/cookies"));
        shadowOf(web).pushEntryToHistory("https://wallet.example/privacy/cookies");
        // The first back steps back in history and keeps WebActivity open. The second, with no
        // history left, closes it.
        d.top().onBackPressed();
        d.settle(200);
        assertEquals("https://wallet.example/privacy/",web.getUrl());
        assertTrue(d.top() instanceof WebActivity);
        d.top().onBackPressed();
        assertTrue(d.untilScreen(MainActivity.class));
    }

    @Test
    public void fiveStarsOpenTheStoreAndFewerAskForFeedbackByEmail()
    {
        startMain();
        menu(R.id.nav_rate);
        d.click("5 stars");
        assertEquals("https://play.google.com/store/apps/details?id=app.lanlelin.satoshi",d.outside.get(0).getDataString());
        assertEquals("1",AppUtils.getPref(d.app(),"pref_rating"));

        menu(R.id.nav_rate);
        d.click("1-4 stars");
        assertEquals(d.app().getString(R.string.sendfeedback),d.toast());
        // Entry 0 is the store intent from the first rating, so the feedback mail is entry 1.
        Intent mail=d.outside.get(1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:help@support.example",mail.getDataString());
        assertEquals("2",AppUtils.getPref(d.app(),"pref_rating"));
    }

    @Test
    public void deleteAccountAsksThenDeletesOnTheServer()
    {
        startMain();
        menu(R.id.nav_delete);
        d.click("yes");
        assertTrue(d.untilText(d.app().getString(R.string.deleted)));
        assertFalse(server.hasAccount(EMAIL));
        d.click("OK");
        assertNull(d.dialog());
    }

    /** The ac=30 reply forms: 2 session error, any other integer bad request, a non-integer nothing. */
    @Test
    public void deleteRepliesShowSessionErrorBadRequestOrNothing()
    {
        startMain();
        server.endSessions(EMAIL);
        // With the sessions ended, the server's own ac=30 reply is the session error.
        assertEquals(d.app().getString(R.string.errorsession),deleteWithReply(null));
        assertEquals(d.app().getString(R.string.badrequest),deleteWithReply("0"));
        // A non-integer reply shows no dialog at all.
        assertNull(deleteWithReply("deleted"));
    }

    /** Deletes through the drawer while /api/ answers with the given body (null: the stand-in answers); returns the notice. */
    String deleteWithReply(String body)
    {
        // The test HTTP server is shared through a system property. A context on /api/ sends this
        // delete's API calls to the handler below.
        HttpServer http=(HttpServer) System.getProperties().get("walletstub.http");
        AtomicBoolean answered=new AtomicBoolean();
        if(body!=null)
        {
            http.createContext("/api/",ex->
            {
                // The content length must be the UTF-8 byte count, which is what gets written.
                byte[] b=body.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200,b.length);
                ex.getResponseBody().write(b);
                ex.close();
                // The flag is set only after the body is written and the exchange closed, so it
                // means the reply went out.
                answered.set(true);
            });
        }
        try
        {
            int before=count("ac=30&");
            menu(R.id.nav_delete);
            d.click("yes");
            // Either sign ends the wait: the flag when a custom body is served, the logged request
            // otherwise.
            assertTrue(d.until(()->answered.get() || count("ac=30&")>before,8000));
            // The result is not asserted, because no dialog is a valid outcome for a non-integer
            // reply.
            d.until(()->d.dialog()!=null,2000);
            if(d.dialog()==null)
            {
                return null;
            }
            String notice=((TextView) d.view("confirm")).getText().toString();
            d.click("OK");
            return notice;
        }
        finally
        {
            if(body!=null)
            {
                // Removing the context gives the following calls the server's own answers again.
                http.removeContext("/api/");
            }
        }
    }
}
