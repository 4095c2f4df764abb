/*
 * Checks, once run after layout, whether four keypad rows fit in the screen height left after the
 * header, footer, footer margin and top section. A misfit is reported to the server as a request
 * with action 28 through the pay activity. Measured sizes are 0 before layout, which makes the
 * needed height 0 and skips the report.
 */
package app.directory;

import android.app.Activity;
import android.net.Uri;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import app.lanlelin.satoshi.PayLnurlActivity;
import app.lanlelin.satoshi.R;

/**
 * check if grid height is correct
 */
public class GridHeightChecker implements Runnable {

    public final PayLnurlActivity activity;
    public final Activity context;
    public final int screenHeight;

    /**
     * constructor
     */
    public GridHeightChecker(PayLnurlActivity activity, Activity context, int screenHeight) {
        this.activity = activity;
        this.context = context;
        this.screenHeight = screenHeight;
    }

    /**
     * exec
     */
    @Override
    public void run() {

        final LinearLayout row1 = activity.findViewById(R.id.numb1);
        final LinearLayout top = activity.findViewById(R.id.topbody);
        final GridLayout grid = activity.findViewById(R.id.thegrid);

        final int top_width = top.getMeasuredWidth();
        final int top_height = top.getMeasuredHeight();

        final int row1_width = row1.getMeasuredWidth();
        final int row1_height = row1.getMeasuredHeight();

        final int grid_width = grid.getMeasuredWidth();
        final int grid_height = grid.getMeasuredHeight();

        final float den = AppUtils.getDensity(context);

        final int header = (int) (activity.getResources().getDimension(R.dimen.headerheight));
        final int footer = (int) (activity.getResources().getDimension(R.dimen.footerheight));
        final int fmargin = (int) (activity.getResources().getDimension(R.dimen.footermargin));
        final int gridmargin = (int) (activity.getResources().getDimension(R.dimen.gridmargin));
        // Pixel sizes are divided by density before subtraction: e.g. screenHeight 700, den 3,
        // header 168, footer 150, top 600 and margin 30 give 700-(56+50+200+10)=384.
        final int screen_height_calc = (this.screenHeight - ((int) (header/den) + (int) (footer/den) + (int) (top_height/den) + (int) (fmargin/den)));
        // The needed height assumes four rows as tall as row numb1, e.g. 150 px at den 3 gives
        // 4*50=200, so 384 is enough and nothing is sent.
        final int grid_height_calc = 4*((int) (row1_height/den));

        final String gridhint = (String) grid.getTag();

        if (screen_height_calc < grid_height_calc) {
            final String session_id = AppUtils.getPref(context, "sessionid");

            // url
            String furl = "https://wallet.example/app/";

            // action
            furl += "?ac=28";

            // arguments
            furl += "&sid=" + Uri.encode(session_id);
            // Sends the three compared numbers, e.g. grid=700:384:200.
            furl += "&grid=" + String.valueOf(this.screenHeight) + ":" + String.valueOf(screen_height_calc) + ":" + String.valueOf(grid_height_calc);

            furl += AppUtils.urlParams(context);

            // request invoice
            activity.requestInvoice(furl, 28);
        }
    }
}
