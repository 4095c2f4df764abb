package app.lanlelin.satoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import app.directory.AppUtils;
import walletstub.WalletServer;

@RunWith(RobolectricTestRunner.class)
public class PassCodeTest
{
    final AppDriver d=new AppDriver();
    WalletServer server;

    @Before
    public void setUp()
    {
        server=d.server();
    }

    PassCodeView keypad()
    {
        return (PassCodeView) d.view("pass_code_view");
    }

    /** Taps a keypad key as a finger does, at the key's centre. */
    void tap(char c)
    {
        d.pressKey(String.valueOf(c));
    }

    void enter(String digits)
    {
        for(char c : digits.toCharArray())
        {
            tap(c);
            // The half second after each key lets its ripple and any step change finish.
            d.settle(500);
        }
    }

    String prompt()
    {
        return ((TextView) d.view("promptview")).getText().toString();
    }

    /** Enters a wrong code and tells whether the keys shook (moved, then back in place) and the entry was cleared. */
    boolean shookAndCleared(String wrong)
    {
        // Only the fourth digit completes the code and triggers the check, so the first three go
        // in normally.
        enter(wrong.substring(0,3));
        PinDotAnimation key=keypad().keys.get(0);
        int left=key.bounds.left;
        // frames come with the app's clock here, as on a device, so the shake is seen while it runs
        ShadowChoreographer.setPaused(true);
        tap(wrong.charAt(3));
        // The shake shows as the first key leaving its resting left edge.
        boolean shook=d.until(()->key.bounds.left!=left,2000);
        ShadowChoreographer.setPaused(false);
        d.settle(500);
        // This is true only if the key moved, came back to the same left edge, and the entry is
        // empty.
        return shook && key.bounds.left==left && keypad().passCode.isEmpty();
    }

    @Test
    public void setupSavesTheSameFourDigitsTwiceAndAsksAgainOnADifferentOne()
    {
        d.start(PassCodeSetupActivity.class);
        assertEquals(d.app().getString(R.string.choosepasscode),prompt());
        enter("1234");
        // the last key's ripple faded out fully
        assertEquals(0,keypad().keys.get(3).rippleAlpha);
        assertEquals(d.app().getString(R.string.passcodeconfirm),prompt());
        // The entry is cleared after the first four digits, ready for confirmation.
        assertEquals("",keypad().passCode);
        assertTrue(shookAndCleared("1243"));
        assertEquals(d.app().getString(R.string.passcodeconfirm),prompt());
        // A mismatch saves nothing and stays on the confirm step.
        assertNull(AppUtils.getPref(d.app(),"passcode"));
        enter("1234");
        assertEquals("1234",AppUtils.getPref(d.app(),"passcode"));
        // Saving closes the setup screen, leaving no screen on top.
        assertTrue(d.until(()->d.top()==null,3000));
    }

    @Test
    public void backOnTheSecondStepStartsOver()
    {
        d.start(PassCodeSetupActivity.class);
        enter("1234");
        // Back on the confirm step returns to the choose step within the same screen instead of
        // closing it.
        d.top().onBackPressed();
        d.settle(800);
        assertTrue(d.top() instanceof PassCodeSetupActivity);
        assertEquals(d.app().getString(R.string.choosepasscode),prompt());
        enter("5678");
        assertEquals(d.app().getString(R.string.passcodeconfirm),prompt());
        enter("5678");
        assertEquals("5678",AppUtils.getPref(d.app(),"passcode"));
    }

    @Test
    public void unlockOpensTheWalletOnTheRightDigitsAndShakesOnWrongOnes()
    {
        d.signIn(server,"dave@example.com","dave");
        server.setBalance("dave@example.com",4321);
        AppUtils.setPref(d.app(),"passcode","2580");
        // the theme as the app's first start in this process sets it (Robolectric would otherwise recreate the
        // finishing MainActivity for that change, which Android skips, and open the passcode screen again)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        d.start(MainActivity.class);
        assertTrue(d.untilScreen(PassCodeActivity.class));
        assertTrue(shookAndCleared("2581"));
        assertTrue(d.top() instanceof PassCodeActivity);
        enter("2580");
        assertTrue(d.untilScreen(MainActivity.class));
        // The unlocked main screen receives the entered code as its passcode extra, and the
        // passcode screen is gone from the stack.
        assertEquals("2580",d.top().getIntent().getStringExtra("passcode"));
        assertTrue(d.untilText("4321"));
        assertEquals(1,d.stack.size());
    }
}
