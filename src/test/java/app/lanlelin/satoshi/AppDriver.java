package app.lanlelin.satoshi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.directory.AppUtils;
import barcode.ScannedCode;
import barcode.ScannedCodeDetector;
import scanner.CameraPreview;
import scanner.CodeDetector;
import walletstub.WalletServer;

/**
 * Runs the app's screens under Robolectric as Android would: started activities are created and shown on top,
 * finished ones are taken away, and the main looper runs while the network threads answer.
 */
public class AppDriver
{
    public final List<ActivityController<? extends Activity>> stack=new ArrayList<>();
    /** Intents for other apps (browser, share, mail, store), which are not launched. */
    public final List<Intent> outside=new ArrayList<>();

    public Application app()
    {
        return RuntimeEnvironment.getApplication();
    }

    /** The wallet stand-in, started and emptied. */
    public WalletServer server()
    {
        WalletServer server=WalletServer.start();
        server.reset();
        return server;
    }

    /** Creates the account and stores the prefs as the login screens leave them; returns the session id. */
    public String signIn(WalletServer server,String email,String name)
    {
        String sid=server.createAccount(email,name);
        AppUtils.setPref(app(),"myemail",email);
        AppUtils.setPref(app(),"mycode","123456");
        AppUtils.setPref(app(),"sessionid",sid);
        AppUtils.setPref(app(),"mylnaddress",name+"@wallet.example");
        return sid;
    }

    public Activity start(Class<? extends Activity> screen)
    {
        return start(new Intent(app(),screen));
    }

    public Activity start(Intent intent)
    {
        launch(intent);
        settle(1500);
        return top();
    }

    public Activity top()
    {
        return stack.isEmpty() ? null : stack.get(stack.size()-1).get();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent)
    {
        if((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK)!=0)
        {
            for(int i=stack.size()-1;i>=0;i--)
            {
                finishAndDestroy(stack.get(i));
            }
            stack.clear();
        }
        ActivityController<? extends Activity> previous=stack.isEmpty() ? null : stack.get(stack.size()-1);
        if(previous!=null && !previous.get().isFinishing())
        {
            previous.pause();
        }
        try
        {
            Class<? extends Activity> screen=(Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.add(Robolectric.buildActivity(screen,intent).setup());
        }
        catch(ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
        if(previous!=null && !previous.get().isFinishing())
        {
            previous.stop();
        }
    }

    private void finishAndDestroy(ActivityController<? extends Activity> c)
    {
        try
        {
            c.pause().stop().destroy();
        }
        catch(RuntimeException e)
        {
            // already past that state
            try
            {
                c.destroy();
            }
            catch(RuntimeException ignored)
            {
            }
        }
    }

    /** One step: runs what is due, follows started and finished screens. Returns true if the screens changed. */
    public boolean step(long appMillis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(appMillis));
        boolean changed=false;
        Intent next;
        while((next=shadowOf(app()).getNextStartedActivity())!=null)
        {
            if(next.getComponent()!=null && next.getComponent().getPackageName().equals(app().getPackageName()))
            {
                launch(next);
            }
            else
            {
                outside.add(next);
            }
            changed=true;
        }
        for(int i=stack.size()-1;i>=0;i--)
        {
            ActivityController<? extends Activity> c=stack.get(i);
            if(c.get().isFinishing() || c.get().isDestroyed())
            {
                stack.remove(i);
                finishAndDestroy(c);
                if(i==stack.size() && !stack.isEmpty())
                {
                    stack.get(stack.size()-1).restart().resume();
                }
                changed=true;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return changed;
    }

    /** Lets the app run for about appMillis of its own time, waiting a little real time per step for the network. */
    public void settle(long appMillis)
    {
        for(long t=0;t<appMillis;t+=100)
        {
            step(100);
            pause(25);
        }
    }

    /** Runs the app until the condition holds, for at most maxMillis of real time; returns whether it holds. */
    public boolean until(BooleanSupplier condition,long maxMillis)
    {
        long end=System.currentTimeMillis()+maxMillis;
        while(System.currentTimeMillis()<end)
        {
            step(50);
            if(condition.getAsBoolean())
            {
                return true;
            }
            pause(20);
        }
        return condition.getAsBoolean();
    }

    public boolean untilScreen(Class<? extends Activity> screen)
    {
        return until(()->top()!=null && top().getClass()==screen,8000);
    }

    public boolean untilText(String text)
    {
        return until(()->screenText().contains(text),8000);
    }

    private static void pause(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch(InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    /** The dialog on top of the screen, if one shows. */
    public Dialog dialog()
    {
        Dialog d=ShadowDialog.getLatestDialog();
        return d!=null && d.isShowing() ? d : null;
    }

    public String toast()
    {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Finds a shown view by id name, text or description, in the dialog first, then on the screen. */
    public View find(String key)
    {
        Dialog d=dialog();
        View v=d==null ? null : find(d.getWindow().getDecorView(),key);
        return v!=null ? v : top()==null ? null : find(top().getWindow().getDecorView(),key);
    }

    private View find(View v,String key)
    {
        if(!v.isShown())
        {
            return null;
        }
        String id=v.getId()>0 ? idName(v) : "";
        CharSequence text=v instanceof TextView ? ((TextView) v).getText() : null;
        CharSequence desc=v.getContentDescription();
        if(key.equals(id) || (text!=null && key.equalsIgnoreCase(text.toString().trim())) || (desc!=null && key.equalsIgnoreCase(desc.toString())))
        {
            return v;
        }
        if(v instanceof ViewGroup)
        {
            ViewGroup g=(ViewGroup) v;
            for(int i=0;i<g.getChildCount();i++)
            {
                View found=find(g.getChildAt(i),key);
                if(found!=null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    private String idName(View v)
    {
        try
        {
            return v.getResources().getResourceEntryName(v.getId());
        }
        catch(RuntimeException e)
        {
            return "";
        }
    }

    public View view(String key)
    {
        View v=find(key);
        if(v==null)
        {
            throw new AssertionError("no shown view '"+key+"' on "+screenText());
        }
        return v;
    }

    /** Taps the view; a list row without its own click listener is tapped as the list does it. */
    public void click(String key)
    {
        View v=view(key);
        if(v.getParent() instanceof AdapterView && !v.hasOnClickListeners())
        {
            AdapterView<?> list=(AdapterView<?>) v.getParent();
            int pos=list.getPositionForView(v);
            list.performItemClick(v,pos,list.getItemIdAtPosition(pos));
        }
        else
        {
            v.performClick();
        }
        settle(300);
    }

    public void type(String key,String text)
    {
        ((EditText) view(key)).setText(text);
        settle(100);
    }

    /** The view with the focus on the top screen (Robolectric's Activity.getCurrentFocus gives null). */
    public View focused()
    {
        return top().getWindow().getDecorView().findFocus();
    }

    /** Types characters one by one into whatever has the focus, as a keyboard does. */
    public void keys(String text)
    {
        for(char c : text.toCharArray())
        {
            View f=focused();
            if(!(f instanceof EditText))
            {
                throw new AssertionError("no text field has the focus");
            }
            ((EditText) f).append(String.valueOf(c));
            settle(100);
        }
    }

    /** The texts a person sees: the screen's name, its visible texts and hints, and the dialog on top. */
    public String screenText()
    {
        StringBuilder sb=new StringBuilder();
        if(top()!=null)
        {
            sb.append("[").append(top().getClass().getSimpleName()).append("]\n");
            collect(top().getWindow().getDecorView(),sb);
        }
        Dialog d=dialog();
        if(d!=null)
        {
            sb.append("[dialog]\n");
            collect(d.getWindow().getDecorView(),sb);
        }
        return sb.toString();
    }

    private void collect(View v,StringBuilder sb)
    {
        if(!v.isShown())
        {
            return;
        }
        if(v instanceof TextView)
        {
            TextView t=(TextView) v;
            if(t.getText().length()>0)
            {
                sb.append(t.getText()).append('\n');
            }
            else if(t.getHint()!=null && t instanceof EditText)
            {
                sb.append("(").append(t.getHint()).append(")\n");
            }
        }
        else if(v.getContentDescription()!=null && v.isClickable())
        {
            sb.append("<").append(v.getContentDescription()).append(">\n");
        }
        if(v instanceof ViewGroup)
        {
            ViewGroup g=(ViewGroup) v;
            for(int i=0;i<g.getChildCount();i++)
            {
                collect(g.getChildAt(i),sb);
            }
        }
    }

    /** Hands the camera's detector one frame holding this code, as if it had been scanned. */
    public void scan(CameraPreview camera,String code)
    {
        ScannedCode c=new ScannedCode();
        c.rawValue=code;
        SparseArray<ScannedCode> items=new SparseArray<>();
        items.put(0,c);
        ((ScannedCodeDetector) camera.frameHandler.detector).listener.onResults(new CodeDetector.Results<>(items));
        settle(300);
    }

    /** Watches the screen for the star overlay the sparkle adds (it comes and goes within one frame run here). */
    public static AtomicBoolean watchStars(Activity a)
    {
        AtomicBoolean seen=new AtomicBoolean();
        ((ViewGroup) a.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener()
        {
            @Override
            public void onChildViewAdded(View parent,View child)
            {
                seen.compareAndSet(false,child.getClass().getName().startsWith("com.plattysoft.leonids"));
            }

            @Override
            public void onChildViewRemoved(View parent,View child)
            {
            }
        });
        return seen;
    }

    /** Runs the work with no network: every connection goes to a proxy port where nothing listens. */
    public static void offline(Runnable work)
    {
        ProxySelector was=ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector()
        {
            @Override
            public List<Proxy> select(URI uri)
            {
                return List.of(new Proxy(Proxy.Type.HTTP,InetSocketAddress.createUnresolved("wallet.example",1)));
            }

            @Override
            public void connectFailed(URI uri,SocketAddress sa,IOException e)
            {
            }
        });
        try
        {
            work.run();
        }
        finally
        {
            ProxySelector.setDefault(was);
        }
    }
}
