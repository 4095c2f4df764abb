/*
 * Lists text rows, each with an icon and a text colour showing whether that row's flag is on. The
 * constructor resolves two background colours, two text colours and two icons, choosing the set by
 * SiteDirectory.darkMode. getView reuses or inflates a txitem row, and bindView fills it from the
 * items and flags lists, which callers assign and which must match by position. Rows are disabled
 * and item ids are plain positions.
 */
package app.directory;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import app.lanlelin.satoshi.R;

import java.util.List;

/**
 * Adapter for a list with icon showing the selection status of the row.
 */
public class IconListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Row texts; null means an empty list.
     */
    public List<String> items;
    /**
     * On or off state per row, read at the same index as items, so it must be at least as long as
     * items.
     */
    public List<Boolean> flags;
    public LayoutInflater inflater = null;
    public int evenColor;
    public int oddColor;
    public int textOn;
    public int textOff;
    public Drawable onSrc;
    public Drawable offSrc;
    public int itemLayout = R.layout.txitem;

    /**
     * constructor
     */
    public IconListAdapter(Context c) {

        // cast
        Activity activity = null;

        try {
            // The context must be an Activity; otherwise the cast throws and every colour, icon
            // and the inflater stay unset.
            activity = (Activity) c;
            inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // SiteDirectory.darkMode picks the colour set for the alternative theme.
            final int whiteish = SiteDirectory.darkMode ? R.color.blackish : R.color.white;
            // Even rows use the whiterish colour and odd rows the whiteish one; the on and off
            // text colours are resolved the same way.
            final int whiterish = SiteDirectory.darkMode ? R.color.darkgray : R.color.whiteish;
            final int greenish_on = SiteDirectory.darkMode ? R.color.lightgreen : R.color.green;
            final int greenish_off = SiteDirectory.darkMode ? R.color.white : R.color.darkgray;

            // background colors
            evenColor = AppUtils.resolveColor(activity, whiterish);
            oddColor = AppUtils.resolveColor(activity, whiteish);

            // text colors
            textOn = AppUtils.resolveColor(activity, greenish_on);
            textOff = AppUtils.resolveColor(activity, greenish_off);

            // check icons
            final int unchecked_bw = SiteDirectory.darkMode ? R.drawable.negative_white : R.drawable.negative_black;
            // The plus icon marks an on flag and the negative icon an off flag.
            final int checked_bw = SiteDirectory.darkMode ? R.drawable.plus_lightgreen : R.drawable.plus_darkgreen;
            onSrc = AppCompatResources.getDrawable(activity, checked_bw);
            offSrc = AppCompatResources.getDrawable(activity, unchecked_bw);
        }
        catch (Exception ex) {
        }
    }

    /**
     * Check list items count
     */
    @Override
    public int getCount() {
        int count = 0;
        try {
            if ((items != null)) {
                count = items.size();
            }
        }
        catch (Exception ex) {
        }
        return count;
    }

    /**
     * Not used
     */
    @Override
    public Object getItem(int position) {
        // Returns null, so callers cannot fetch row data through the adapter.
        return null;
    }

    /**
     * getItemId
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * getView
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        try {

            // A recycled row is reused as is and fully rebound below, so bindView has to set every
            // value for each position.
            if (vi == null) {
                vi = inflater.inflate(itemLayout, parent, false);
            }

            bindView(vi, position);
        }
        catch (Exception ex) {
        }

        return vi;
    }

    /**
     * Item ids are stable (the id is the position).
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Rows are not enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * bindView
     */
    public void bindView(View itemView, int position) {

        // If flags or items has no entry at position, the exception stops binding and a recycled
        // row keeps its old content.
        try {
            // get values
            final boolean state = flags.get(position);

            // set
            final ImageView onoff = (ImageView) itemView.findViewById(R.id.icon1);
            final TextView text = (TextView) itemView.findViewById(R.id.text1);

            final String thisItem = items.get(position);
            text.setText(thisItem);
            // For example, position 3 with its flag true gets the textOn colour, the oddColor
            // background and the onSrc icon.
            text.setTextColor(state ? textOn : textOff);

            // tag view
            itemView.setTag(position);

            // set click listener
            itemView.setOnClickListener(this);

            // alternate background
            itemView.setBackgroundColor(position%2 == 0 ? evenColor : oddColor);

            // text alignment
            text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            // dot
            onoff.setImageDrawable(state ? onSrc : offSrc);
        }

        catch (Exception ex) {
        }
    }

    /**
     * onClick
     */
    @Override
    public void onClick(View v) {

        try {
            // get position
            int position = Integer.parseInt(v.getTag().toString());
        } catch (Exception ex) {
        }
    }
}
