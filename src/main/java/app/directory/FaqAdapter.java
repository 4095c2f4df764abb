/*
 * Shows a fixed list of six FAQ entries, each a question and its answer read from string
 * resources. The constructor keeps the context as an activity and calls loadItems, which fills two
 * parallel lists by index. getView inflates one faqitem row per position on first request, fills
 * it through bindItem and keeps it in itemViews, so later calls return the same view. Rows are
 * disabled, and failures are swallowed, leaving empty lists or unbound rows rather than an error.
 */
package app.directory;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * FAQ adapter
 */
public class FaqAdapter extends ArrayAdapter<String> implements View.OnClickListener {

    public LayoutInflater inflater = null;
    public ArrayList<String> questions = null;
    public ArrayList<String> answers = null;
    public View[] itemViews = null;
    public Activity activity = null;

    /**
     * constructor
     */
    public FaqAdapter(Context context) {

        // The context must be an Activity, since the row layout id is looked up through it before
        // any field is set.
        super(context, AppUtils.getResourceId((Activity)context, "layout", "faqitem"));

        try {
            // member
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            activity = (Activity) context;

            // load FAQ from resources strings
            loadItems();
        } catch (Exception e) {
        }
    }

    /**
     * reads raw strings
     */
    public void loadItems() {

        try {
            // Keys run FAQ_Q_0 to FAQ_Q_5 and FAQ_A_0 to FAQ_A_5; if one lookup throws, the loop
            // stops and the lists keep only the pairs read so far.
            questions = new ArrayList<>(6);
            answers = new ArrayList<>(6);
            // load questions and answers
            for (int j = 0; j < 6; j++) {
                // Q in uppercase
                String qkey = "FAQ_Q_" + j;
                int qres = AppUtils.getResourceId(activity, "string", qkey);
                questions.add(activity.getResources().getString(qres).toUpperCase());
                // A
                String akey = "FAQ_A_" + j;
                int ares = AppUtils.getResourceId(activity, "string", akey);
                answers.add(activity.getResources().getString(ares));
            }
            // views
            itemViews = new View[answers.size()];
        }
        catch (Exception e) {
        }
    }

    /**
     * binds view
     */
    public boolean bindItem(View itemView, int position) {

        try {
            String question = questions.get(position);
            String answer = answers.get(position);

            // Returns false without touching the row when either text is null; getView still
            // caches that row.
            if ((question==null) || (answer==null)) {
                return false;
            }

            // UI elements
            int q_id = AppUtils.getResourceId(activity, "id", "faq_q");
            TextView qView = (TextView) itemView.findViewById(q_id);

            int a_id = AppUtils.getResourceId(activity, "id", "faq_a");
            TextView aView = (TextView) itemView.findViewById(a_id);

            // apply labels to UI
            qView.setText(question);
            aView.setText(answer);
        }
        catch (Exception e) {
        }

        // An exception while finding or filling the two text views is swallowed, and true is still
        // returned.
        return true;
    }

    /**
     * Check list items count
     */
    @Override
    public int getCount() {
        int count = 0;
        try {
            if (questions != null) {
                // The question list decides the row count, which is 0 when loading never created
                // it.
                count = questions.size();
            }
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * getView
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        try {

            // A new array is sized position plus 10, e.g. 16 for position 6; replacing a full
            // array drops every row cached so far, so those rows are inflated again when next
            // shown.
            if (itemViews == null) {
                itemViews = new View[position+10];
            }
            // position beyond the cache: allocate a larger one
            else if (position >= itemViews.length) {
                itemViews = new View[position+10];
            }

            View itemView = itemViews[position];

            if (itemView == null) {
                // find items container layout
                int lmid = AppUtils.getResourceId(activity, "layout", "faqitem");
                // inflated row view
                itemView = inflater.inflate(lmid, parent, false);
                // modify views
                bindItem(itemView, position);
                // store
                itemViews[position] = itemView;
            }
            vi = itemView;
        }
        catch (Exception e) {
        }

        // If anything throws before vi is reassigned, the recycled convertView, possibly null, is
        // returned instead.
        return vi;
    }

    /**
     * Rows are not enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * onClick
     */
    @Override
    public void onClick(View v) {

        try {
            // get position
            int position = Integer.parseInt(v.getTag().toString());
        }
        catch (Exception ex) {
        }
    }
}
