package app.lanlelin.satoshi;

import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import walletstub.WalletServer;

/**
 * The start: runs the wallet stand-in, launches the manifest's launcher screen under Robolectric (the app's host
 * here) and prints what the screen shows; then takes a person's commands from standard input, one a line.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
    public static void main(String[] args)
    {
        Result result=JUnitCore.runClasses(AppStart.class);
        for(Failure f : result.getFailures())
        {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception
    {
        WalletServer.start();
        AppDriver d=new AppDriver();
        Intent launcher=d.app().getPackageManager().getLaunchIntentForPackage(d.app().getPackageName());
        d.start(launcher);
        show(d);
        System.out.println("Commands: tap <id, text or description> | type <id> <text> | keys <text> | back | wait | quit");
        BufferedReader in=new BufferedReader(new InputStreamReader(System.in));
        String line;
        while((line=in.readLine())!=null)
        {
            String[] w=line.trim().split(" ",3);
            try
            {
                if(w[0].equals("quit"))
                {
                    break;
                }
                else if(w[0].equals("tap") && w.length>1)
                {
                    d.click(line.trim().substring(4).trim());
                }
                else if(w[0].equals("type") && w.length>2)
                {
                    d.type(w[1],w[2]);
                }
                else if(w[0].equals("keys") && w.length>1)
                {
                    d.keys(line.trim().substring(5).trim());
                }
                else if(w[0].equals("back"))
                {
                    if(d.dialog()!=null)
                    {
                        d.dialog().dismiss();
                    }
                    else
                    {
                        d.top().onBackPressed();
                    }
                }
                else if(!w[0].equals("wait"))
                {
                    System.out.println("?");
                    continue;
                }
            }
            catch(AssertionError | RuntimeException e)
            {
                System.out.println(e.getMessage());
            }
            // runs the app for three seconds of its own time, then until its screen has stayed the same for a second of
            // real time (answers come over the network)
            d.settle(3000);
            String before;
            int rounds=0;
            do
            {
                before=d.screenText();
                d.until(()->false,1000);
            }
            while(!before.equals(d.screenText()) && ++rounds<8);
            show(d);
        }
    }

    private static void show(AppDriver d)
    {
        System.out.println("----");
        System.out.print(d.screenText());
        if(d.toast()!=null)
        {
            System.out.println("(toast) "+d.toast());
        }
        for(Intent i : d.outside)
        {
            System.out.println("(opened outside the app) "+i);
        }
        d.outside.clear();
        System.out.println("----");
    }
}
