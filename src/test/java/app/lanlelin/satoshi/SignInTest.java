package app.lanlelin.satoshi;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest
{
    final AppDriver d=new AppDriver();

    @Test
    public void firstStartOnboardsThenAsksForTheEmail()
    {
        d.start(MainActivity.class);
        assertTrue(d.untilScreen(OnboardActivity.class));
        d.click("next");
        assertTrue(d.untilScreen(LoginActivity.class));
    }
}
