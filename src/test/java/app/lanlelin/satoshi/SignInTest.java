package app.lanlelin.satoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.directory.AppUtils;
import app.directory.LoginHelper;
import walletstub.WalletServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest
{
    /**
     * JUnit makes a new instance for each test, so each test gets its own driver and server.
     */
    final AppDriver d=new AppDriver();
    WalletServer server;

    @Before
    public void setUp()
    {
        server=d.server();
    }

    @Test
    public void firstStartOnboardsThenAsksForTheEmail()
    {
        d.start(MainActivity.class);
        assertTrue(d.untilScreen(OnboardActivity.class));
        d.click("next");
        assertTrue(d.untilScreen(LoginActivity.class));
    }

    @Test
    public void emailAsksForACodeAndShowsTheCodeBoxes()
    {
        openLogin();
        // Without an @ the email is refused on the device: a toast appears, and no ac=0 request
        // reaches the server.
        d.type("myemail","alice.example.com");
        d.click("getcode");
        assertEquals(text(R.string.bademail),d.toast());
        assertEquals(0,sent("0"));

        d.type("myemail","alice@example.com");
        d.click("getcode");
        // This is checked straight after the click, before any reply, so the field is locked while
        // the code request is out.
        assertFalse(((LoginActivity) d.top()).emailField.isEnabled());
        assertTrue(d.until(()->d.dialog()!=null,8000));
        assertTrue(d.screenText().contains(text(R.string.emailed)));
        assertEquals(1,sent("0"));
        assertNotNull(server.lastCode("alice@example.com"));
        d.click("alertok");
        assertSame(d.view("code1"),d.focused());
        assertTrue(d.view("checkcode").isShown());
    }

    @Test
    public void codeSignsInToTheAddressOrMainScreenAndAWrongOneIsRefused()
    {
        String code=requestCode("alice@example.com");
        d.keys(wrong(code));
        d.click("checkcode");
        assertTrue(d.until(()->text(R.string.badcode).equals(d.toast()),8000));
        // A refused code empties all six boxes and stores no session.
        for(int i=1;i<=6;i++)
        {
            assertEquals("",((TextView) d.view("code"+i)).getText().toString());
        }
        assertNull(pref("sessionid"));
        d.keys(code);
        d.click("checkcode");
        assertTrue(d.untilScreen(AddressActivity.class));
        assertFalse(AppUtils.isEmpty(pref("sessionid")));
        assertEquals("alice@example.com",pref("myemail"));

        server.createAccount("bob@example.com","bob");
        d.keys(requestCode("bob@example.com"));
        d.click("checkcode");
        assertTrue(d.untilScreen(MainActivity.class));
        assertEquals("bob@wallet.example",pref("mylnaddress"));
    }

    @Test
    public void addressNameIsCheckedThenSaved()
    {
        // The name alice belongs to bob's account, so offering it for alice's email is refused as
        // a duplicate.
        server.createAccount("bob@example.com","alice");
        signIn("alice@example.com");
        assertTrue(d.untilScreen(AddressActivity.class));
        assertEquals("alice",((TextView) d.view("myaddress")).getText().toString());
        // Two letters are refused before any ac=18 request is sent.
        d.type("myaddress","ab");
        d.click("submit");
        assertEquals(text(R.string.errorinvalid),d.toast());
        assertEquals(0,sent("18"));

        d.type("myaddress","alice");
        d.click("submit");
        assertTrue(d.until(()->text(R.string.errordup).equals(d.toast()) && d.view("submit").isEnabled(),8000));
        assertTrue(d.view("myaddress").isEnabled());

        // a busy server's refusal gives the form back too
        server.refuse("18");
        d.type("myaddress","alice_2");
        d.click("submit");
        assertTrue(d.until(()->d.view("submit").isEnabled() && d.view("myaddress").isEnabled(),8000));
        // The refused request saved nothing, and refuse(null) lets later requests through.
        assertNull(server.name("alice@example.com"));
        server.refuse(null);

        d.type("myaddress","alice_2");
        d.click("submit");
        assertTrue(d.untilScreen(MainActivity.class));
        assertEquals("alice_2@wallet.example",pref("mylnaddress"));
        assertEquals("alice_2",server.name("alice@example.com"));
    }

    @Test
    public void mainScreenSignsInAgainWhenTheSessionIsGone()
    {
        server.createAccount("alice@example.com","alice");
        signIn("alice@example.com");
        assertTrue(d.untilScreen(MainActivity.class));
        String old=pref("sessionid");
        server.endSessions("alice@example.com");
        // A dead session shows errorsession and clears the stored id; the start after that signs
        // in again with one ac=2 request and a new id.
        d.start(MainActivity.class);
        assertTrue(d.until(()->text(R.string.errorsession).equals(d.toast()),8000));
        assertNull(pref("sessionid"));

        int before=sent("2");
        d.start(MainActivity.class);
        assertTrue(d.until(()->pref("sessionid")!=null,8000));
        assertNotEquals(old,pref("sessionid"));
        assertEquals(before+1,sent("2"));
    }

    @Test
    public void codeBoxesMoveOnAndATapClearsFromThere()
    {
        String code=requestCode("alice@example.com");
        d.keys(code.substring(0,4));
        assertSame(d.view("code5"),d.focused());
        // Tapping a box clears it and every box after it, so only code1 keeps its digit here.
        tap("code2");
        assertSame(d.view("code2"),d.focused());
        assertEquals(code.substring(0,1),((TextView) d.view("code1")).getText().toString());
        for(int i=2;i<=6;i++)
        {
            assertEquals("",((TextView) d.view("code"+i)).getText().toString());
        }
        d.keys(code.substring(1));
        d.click("checkcode");
        assertTrue(d.untilScreen(AddressActivity.class));
    }

    @Test
    public void sixChecksAreAllowedThenCheckLeavesTheScreen()
    {
        String code=requestCode("alice@example.com");
        for(int i=1;i<=6;i++)
        {
            d.keys(wrong(code));
            d.click("checkcode");
            int shown=i;
            assertTrue(d.until(()->ShadowToast.shownToastCount()==shown,8000));
        }
        // After six refused checks a seventh, even with the right code, sends no ac=1 request and
        // leads back to onboarding.
        d.keys(code);
        d.click("checkcode");
        assertTrue(d.untilScreen(OnboardActivity.class));
        assertEquals(6,sent("1"));
        assertNull(pref("sessionid"));
    }

    @Test
    public void signInRepliesThatFailShowAnAlert()
    {
        AppUtils.setPref(d.app(),"myemail","alice@example.com");
        AppUtils.setPref(d.app(),"mycode","123456");
        AppUtils.setPref(d.app(),"mylnaddress","alice@wallet.example");
        d.start(MainActivity.class);
        assertTrue(d.until(()->d.dialog()!=null,8000));
        assertTrue(d.screenText().contains("Wrong or expired code"));
        assertNull(pref("sessionid"));
        d.click("alertok");

        // A reply of just ["1"] counts as a failed sign-in, returns false and shows loginerror.
        assertFalse(LoginHelper.handleLoginResponse(d.top(),"[\"1\"]"));
        d.settle(200);
        assertTrue(d.screenText().contains(text(R.string.loginerror)));
        assertNull(pref("sessionid"));
    }

    private void openLogin()
    {
        d.start(MainActivity.class);
        d.click("next");
        assertTrue(d.untilScreen(LoginActivity.class));
    }

    /** Asks for a code as a person does and returns it as the email brings it; the code boxes are then ready. */
    private String requestCode(String email)
    {
        d.start(OnboardActivity.class);
        d.click("next");
        assertTrue(d.untilScreen(LoginActivity.class));
        d.type("myemail",email);
        d.click("getcode");
        assertTrue(d.until(()->d.dialog()!=null,8000));
        d.click("alertok");
        return server.lastCode(email);
    }

    private void signIn(String email)
    {
        d.keys(requestCode(email));
        d.click("checkcode");
    }

    private void tap(String key)
    {
        View v=d.view(key);
        long t=SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t,t,MotionEvent.ACTION_DOWN,1,1,0));
        v.dispatchTouchEvent(MotionEvent.obtain(t,t,MotionEvent.ACTION_UP,1,1,0));
        d.settle(100);
    }

    private static String wrong(String code)
    {
        // The result always differs from code: 123456 gives 654321, and anything else gives
        // 123456.
        return code.equals("123456") ? "654321" : "123456";
    }

    private String text(int id)
    {
        return d.app().getString(id);
    }

    private String pref(String key)
    {
        return AppUtils.getPref(d.app(),key);
    }

    /** How many requests with this ac the server got. */
    private int sent(String ac)
    {
        int n=0;
        for(String r : server.requests())
        {
            // The trailing & keeps ac=1 from also counting ac=18 requests; a request whose ac is
            // its last parameter is not counted.
            n+=r.contains("?ac="+ac+"&") ? 1 : 0;
        }
        return n;
    }
}
