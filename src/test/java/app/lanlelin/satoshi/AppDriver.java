package app.lanlelin.satoshi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.webkit.WebView;
import android.widget.VideoView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import androidx.recyclerview.widget.RecyclerView;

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
    /**
     * Screens in start order, with the last one on top; only launch adds, and only step or a
     * cleared task removes.
     */
    public final List<ActivityController<? extends Activity>> stack=new ArrayList<>();
    /** Intents for other apps (browser, share, mail, store), which are not launched. */
    public final List<Intent> outside=new ArrayList<>();
    /** When set, each step draws the top screen, as a device does, so slides that run as it is drawn (the drawer) move. */
    public boolean drawing;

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
        // 1.5 s of app time lets work started in onCreate, network replies included, come back
        // before the test looks.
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
        // As on a device, a cleared task destroys every screen, top first, before the new one is
        // made.
        if((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK)!=0)
        {
            for(int i=stack.size()-1;i>=0;i--)
            {
                finishAndDestroy(stack.get(i));
            }
            stack.clear();
        }
        ActivityController<? extends Activity> previous=stack.isEmpty() ? null : stack.get(stack.size()-1);
        // Android's order: the old screen pauses, the new one is set up, then the old one stops. A
        // finishing screen is left for step to destroy.
        if(previous!=null && !previous.get().isFinishing())
        {
            previous.pause();
        }
        try
        {
            // The intent must name its component; step only passes intents of this app's package.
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
            // A screen already past pause or stop throws here, so the catch goes straight to
            // destroy.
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
        // This advances the looper clock, so delayed posts and animations due within appMillis
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(appMillis));
        boolean changed=false;
        Intent next;
        // Intents without a component, or for another package, are only recorded.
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
        // Walking top down keeps the removals from shifting indexes still to be visited.
        for(int i=stack.size()-1;i>=0;i--)
        {
            ActivityController<? extends Activity> c=stack.get(i);
            if(c.get().isFinishing() || c.get().isDestroyed())
            {
                stack.remove(i);
                finishAndDestroy(c);
                // i equal to the new size means the removed screen was the top. E.g. with [A, B]
                // and B finishing, B goes at i=1 and the size becomes 1, so A is restarted and
                // resumed; a finishing A under B resumes nothing.
                if(i==stack.size() && !stack.isEmpty())
                {
                    stack.get(stack.size()-1).restart().resume();
                }
                changed=true;
            }
        }
        // This runs what the lifecycle calls above posted.
        shadowOf(Looper.getMainLooper()).idle();
        if(drawing)
        {
            draw();
        }
        return changed;
    }

    /** Draws the top screen once (DrawerLayout's slide runs as it is drawn). */
    public void draw()
    {
        View decor=top()==null ? null : top().getWindow().getDecorView();
        // Before layout the decor has no size, and a zero-sized bitmap cannot be created.
        if(decor!=null && decor.getWidth()>0 && decor.getHeight()>0)
        {
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(),decor.getHeight(),Bitmap.Config.ARGB_8888)));
        }
    }

    /** Lets the app run for about appMillis of its own time, waiting a little real time per step for the network. */
    public void settle(long appMillis)
    {
        // This rounds up to whole 100 ms steps, so 250 gives 3 steps. Each step waits 25 ms of
        // real time, so 1500 costs about 375 ms.
        for(long t=0;t<appMillis;t+=100)
        {
            step(100);
            pause(25);
        }
    }

    /** Runs the app until the condition holds, for at most maxMillis of real time; returns whether it holds. */
    public boolean until(BooleanSupplier condition,long maxMillis)
    {
        // The bound is real time, not app time, and each round advances the app 50 ms.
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
        // One last check after the time runs out.
        return condition.getAsBoolean();
    }

    public boolean untilScreen(Class<? extends Activity> screen)
    {
        // The class must match exactly; a subclass screen does not count.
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
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /** The dialog on top of the screen, if one shows: the newest shown one whose screen is the top one. */
    public Dialog dialog()
    {
        List<Dialog> shown=ShadowDialog.getShownDialogs();
        for(int i=shown.size()-1;i>=0;i--)
        {
            Dialog d=shown.get(i);
            Context c=d.getContext();
            // Dialog contexts may be wrappers, so they are unwrapped to the activity beneath.
            while(!(c instanceof Activity) && c instanceof ContextWrapper)
            {
                c=((ContextWrapper) c).getBaseContext();
            }
            // Dialogs over screens below the top are skipped; one whose context is no activity
            // always counts.
            if(d.isShowing() && (!(c instanceof Activity) || c==top()))
            {
                return d;
            }
        }
        return null;
    }

    public String toast()
    {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Finds a shown view by id name, text or description, in the dialog first, then on the screen. */
    public View find(String key)
    {
        Dialog d=dialog();
        View v=d==null ? null : find(d.getWindow().getDecorView(),key,true);
        return v!=null ? v : top()==null ? null : find(top().getWindow().getDecorView(),key,true);
    }

    /**
     * The view matching the key in this tree, by id name, description, or its text or one line of it as the screen
     * prints it: among the shown views, or among the visible ones of a row not on screen.
     */
    private View find(View v,String key,boolean onScreen)
    {
        // Off-screen rows are not attached, so isShown would be false; they are tested by
        // visibility alone.
        if(onScreen ? !v.isShown() : v.getVisibility()!=View.VISIBLE)
        {
            return null;
        }
        String id=v.getId()>0 ? idName(v) : "";
        CharSequence text=v instanceof TextView ? ((TextView) v).getText() : null;
        CharSequence desc=v.getContentDescription();
        // Text matches whole or by one line, trimmed and ignoring case; the id name must match
        // exactly; the description ignores case but is not trimmed.
        boolean line=text!=null && (key.equalsIgnoreCase(text.toString().trim())
            || Arrays.stream(text.toString().split("\n")).anyMatch(l->key.equalsIgnoreCase(l.trim())));
        if(key.equals(id) || line || (desc!=null && key.equalsIgnoreCase(desc.toString())))
        {
            return v;
        }
        // The search is depth first, and a match on a parent wins over its children.
        if(v instanceof ViewGroup)
        {
            ViewGroup g=(ViewGroup) v;
            for(int i=0;i<g.getChildCount();i++)
            {
                View found=find(g.getChildAt(i),key,onScreen);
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
            // Ids without an entry name throw, giving the empty name.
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

    /**
     * Taps as a finger does: the nearest clickable view around the matching one; a list row without its own click
     * listener is tapped as the list does it. A key of a shown passcode keypad is touched at its centre, and a list
     * row off the screen is scrolled to first.
     */
    public void click(String key)
    {
        View v=find(key);
        // Order: a shown view, then a keypad key, then a list row scrolled into view; last, view()
        // fails with the screen text.
        if(v==null && pressKey(key))
        {
            settle(300);
            return;
        }
        v=v!=null ? v : scrollTo(key);
        if(v==null)
        {
            v=view(key);
        }
        View around=v;
        // Walks up to the nearest clickable ancestor, stopping at a list row so the row itself is
        // tapped; with none, the matched view is used.
        while(!around.isClickable() && !(around.getParent() instanceof AdapterView) && around.getParent() instanceof View)
        {
            around=(View) around.getParent();
        }
        v=around.isClickable() || around.getParent() instanceof AdapterView ? around : v;
        // A row without its own listener goes to the list, so the item listener fires.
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

    /** Touches the key with this label on the shown passcode keypad of the top screen, at its centre, as a finger does. */
    public boolean pressKey(String label)
    {
        PassCodeView pad=top()==null ? null : (PassCodeView) shown(top().getWindow().getDecorView(),PassCodeView.class::isInstance,new ArrayList<>())
            .stream().findFirst().orElse(null);
        PinDotAnimation key=pad==null ? null : pad.keys.stream().filter(k->k.label.equals(label)).findFirst().orElse(null);
        // The blank key is never pressed, as the view ignores it.
        if(key==null || label.isEmpty())
        {
            return false;
        }
        long t=SystemClock.uptimeMillis();
        float x=key.bounds.exactCenterX(), y=key.bounds.exactCenterY();
        // DOWN and UP at the same point, 80 ms apart, so the view sees one key pressed and
        // released.
        pad.dispatchTouchEvent(MotionEvent.obtain(t,t,MotionEvent.ACTION_DOWN,x,y,0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t,t+80,MotionEvent.ACTION_UP,x,y,0));
        return true;
    }

    /** Scrolls a shown list to its first row that holds the key, off the screen before, and returns that row's view. */
    @SuppressWarnings("unchecked")
    private View scrollTo(String key)
    {
        Dialog d=dialog();
        View root=d!=null ? d.getWindow().getDecorView() : top()==null ? null : top().getWindow().getDecorView();
        for(View list : shown(root,v->v instanceof AdapterView || v instanceof RecyclerView,new ArrayList<>()))
        {
            AdapterView<?> rows=list instanceof AdapterView ? (AdapterView<?>) list : null;
            RecyclerView.Adapter<RecyclerView.ViewHolder> items=rows==null ? ((RecyclerView) list).getAdapter() : null;
            int count=rows!=null ? rows.getCount() : items==null ? 0 : items.getItemCount();
            for(int pos=0;pos<count;pos++)
            {
                View row;
                if(rows!=null)
                {
                    // Each row is built fresh, with no recycled view, only to test its text.
                    row=rows.getAdapter().getView(pos,null,rows);
                }
                else
                {
                    try
                    {
                        RecyclerView.ViewHolder holder=items.createViewHolder((RecyclerView) list,items.getItemViewType(pos));
                        items.bindViewHolder(holder,pos);
                        row=holder.itemView;
                    }
                    catch(IllegalStateException e)
                    {
                        // a row made of a view that is on the screen already (the drawer's header)
                        continue;
                    }
                }
                if(find(row,key,false)!=null)
                {
                    if(rows!=null)
                    {
                        rows.setSelection(pos);
                    }
                    else
                    {
                        ((RecyclerView) list).scrollToPosition(pos);
                    }
                    // Gives the list time to show the row before it is searched on screen; the
                    // result is null if it still is not shown.
                    settle(200);
                    return find(key);
                }
            }
        }
        return null;
    }

    /** The shown views of this tree that pass the test, outer ones first. */
    private static List<View> shown(View v,Predicate<View> test,List<View> found)
    {
        // Children are visited even under a view that fails the test.
        if(v.isShown() && test.test(v))
        {
            found.add(v);
        }
        for(int i=0;v instanceof ViewGroup && i<((ViewGroup) v).getChildCount();i++)
        {
            shown(((ViewGroup) v).getChildAt(i),test,found);
        }
        return found;
    }

    /**
     * This replaces the whole text at once, so watchers fire once, unlike keys.
     */
    public void type(String key,String text)
    {
        ((EditText) view(key)).setText(text);
        settle(100);
    }

    /** The view with the focus in the dialog on top, else on the top screen (Robolectric's Activity.getCurrentFocus gives null). */
    public View focused()
    {
        Dialog d=dialog();
        View f=d==null ? null : d.getWindow().getDecorView().findFocus();
        return f!=null ? f : top().getWindow().getDecorView().findFocus();
    }

    /** Types characters one by one into whatever has the focus, as a keyboard does. */
    public void keys(String text)
    {
        for(char c : text.toCharArray())
        {
            // Focus is looked up again for each character, since typing may move it.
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
            // Format: the screen class in brackets, one line per text, empty-field hints in
            // parentheses, clickable descriptions in angle brackets.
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
        else if(v instanceof VideoView)
        {
            sb.append("(video ").append(idName(v)).append(")\n");
        }
        else if(v instanceof WebView)
        {
            sb.append("(page ").append(((WebView) v).getUrl()).append(")\n");
        }
        else if(v instanceof PassCodeView)
        {
            // the keypad draws its dots and keys itself
            PassCodeView pad=(PassCodeView) v;
            // This relies on passCode staying within 4 characters, as the keypad caps it. E.g. 1
            // digit gives "●○○○".
            sb.append("●●●●".substring(0,pad.passCode.length())).append("○○○○".substring(pad.passCode.length())).append(" keys:");
            pad.keys.forEach(k->sb.append(' ').append(k.label));
            sb.append('\n');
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
        // One code under key 0; the detector must be a ScannedCodeDetector or the cast fails.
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
                // compareAndSet from false means one sighting keeps it true; only direct children
                // of the content view are seen.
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
                // Port 1 on an unresolved host cannot be reached, so connections that consult the
                // default ProxySelector fail.
                return List.of(new Proxy(Proxy.Type.HTTP,InetSocketAddress.createUnresolved("wallet.example",1)));
            }

            @Override
            public void connectFailed(URI uri,SocketAddress sa,IOException e)
            {
            }
        });
        try
        {
            // The selector is process-wide, so anything running alongside is cut off too until it
            // is restored.
            work.run();
        }
        finally
        {
            ProxySelector.setDefault(was);
        }
    }
}
