package app.lanlelin.satoshi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.directory.AppUtils;
import scanner.CameraPreview;
import walletstub.WalletServer;

/**
 * The start: runs the wallet stand-in, launches the manifest's launcher screen under Robolectric (the app's host
 * here) and prints what the screen shows; then takes a person's commands from standard input, one a line.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
    /**
     * Running this class through JUnit lets Robolectric's runner host the app. Each failure's
     * trace is printed, and the exit code is 0 only when the whole run succeeded.
     */
    public static void main(String[] args)
    {
        Result result=JUnitCore.runClasses(AppStart.class);
        for(Failure f : result.getFailures())
        {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The stand-in's second account, standing for the payers and payees outside the wallet. */
    static final String FRIEND="friend@wallet.example";

    @Test
    public void run() throws Exception
    {
        WalletServer server=WalletServer.start();
        server.createAccount(FRIEND,"friend");
        server.setBalance(FRIEND,1000000);
        System.out.println("[wallet stand-in] "+FRIEND+" holds "+server.balance(FRIEND)+" sats");
        AppDriver d=new AppDriver();
        // the screens are drawn as they run, and the camera is allowed, as by a person on a device
        d.drawing=true;
        shadowOf(d.app()).grantPermissions(Manifest.permission.CAMERA);
        Intent launcher=d.app().getPackageManager().getLaunchIntentForPackage(d.app().getPackageName());
        d.start(launcher);
        show(d);
        System.out.println("Commands: tap <id, text, a line of it, or description> | type <id> <text> | keys <text> | back | wait | quit\n"
            +"  copy <text> (on the clipboard, as from another app) | scan <text> (the open camera sees it)\n"
            +"  pay (friend pays your newest invoice) | invoice <sats> (friend's invoice)"
            +" | voucher <sats> (friend's LNURL-withdraw code)");
        BufferedReader in=new BufferedReader(new InputStreamReader(System.in));
        String line;
        while((line=in.readLine())!=null)
        {
            // At most three words, so the text after "type <id>" keeps its spaces. An empty line
            // gives an empty first word, which falls through to "?".
            String[] w=line.trim().split(" ",3);
            // Everything after the command word, spaces kept, for tap, keys, scan and copy.
            String rest=line.trim().substring(w[0].length()).trim();
            try
            {
                // Leaves before the settle below, so nothing more runs after quit.
                if(w[0].equals("quit"))
                {
                    break;
                }
                else if(w[0].equals("tap") && w.length>1)
                {
                    d.click(rest);
                }
                else if(w[0].equals("type") && w.length>2)
                {
                    d.type(w[1],w[2]);
                }
                else if(w[0].equals("keys") && w.length>1)
                {
                    d.keys(rest);
                }
                else if(w[0].equals("back"))
                {
                    // An open dialog is closed first, and only without one does the top screen get
                    // the back press.
                    if(d.dialog()!=null)
                    {
                        d.dialog().dismiss();
                    }
                    else
                    {
                        d.top().onBackPressed();
                    }
                }
                else if(w[0].equals("scan") && w.length>1)
                {
                    // Only the send and receiving screens hold a camera. Any other top screen
                    // skips the settle and the screen print.
                    CameraPreview camera=d.top() instanceof SendActivity ? ((SendActivity) d.top()).cameraSource
                        : d.top() instanceof ReceivingActivity ? ((ReceivingActivity) d.top()).cameraSource : null;
                    if(camera==null)
                    {
                        System.out.println("no camera is on");
                        continue;
                    }
                    d.scan(camera,rest);
                }
                else if(w[0].equals("copy") && w.length>1)
                {
                    // another app copies the text
                    ((ClipboardManager) d.app().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text",rest));
                }
                else if(w[0].equals("pay"))
                {
                    // The signed-in account is read from the "myemail" preference. payInvoice
                    // returns null when it paid, else the refusal text.
                    String invoice=server.lastInvoice(AppUtils.getPref(d.app(),"myemail"));
                    String refused=invoice==null ? "you have no invoice" : server.payInvoice(FRIEND,invoice);
                    System.out.println(refused==null ? "friend paid "+invoice : refused);
                }
                else if(w[0].equals("invoice") && w.length>1)
                {
                    System.out.println(server.createInvoice(FRIEND,Long.parseLong(w[1]),"from friend"));
                }
                else if(w[0].equals("voucher") && w.length>1)
                {
                    System.out.println(WalletServer.encodeLnurl(server.createWithdrawLink(FRIEND,1,Integer.parseInt(w[1]),"Voucher from friend")));
                }
                else if(!w[0].equals("wait"))
                {
                    // An unknown command skips the settle. "wait" reaches the settle without doing
                    // anything else.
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
            // Each round waits one second and is repeated only while the text changed, for at most
            // eight rounds, about eight seconds.
            do
            {
                before=d.screenText();
                d.until(()->false,1000);
            }
            while(!before.equals(d.screenText()) && ++rounds<8);
            show(d);
        }
    }

    /**
     * Compared by identity with the latest toast, so the same toast is never printed twice.
     */
    private static Toast lastToast;

    private static void show(AppDriver d)
    {
        System.out.println("----");
        System.out.print(d.screenText());
        // each toast once
        if(ShadowToast.getLatestToast()!=lastToast)
        {
            lastToast=ShadowToast.getLatestToast();
            System.out.println("(toast) "+d.toast());
        }
        // Intents that left the app are printed and then cleared, so each is shown once.
        for(Intent i : d.outside)
        {
            System.out.println("(opened outside the app) "+i);
        }
        d.outside.clear();
        System.out.println("----");
    }
}
