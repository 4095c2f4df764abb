package app.directory;

import android.app.Activity;
import android.net.Uri;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import app.lanlelin.satoshi.R;
import app.lanlelin.satoshi.ReceivingActivity;

/**
 * Runnable that compares the grid's available height with the space four number rows need, and
 * reports a shortfall to the server.
 */
public class GridSizeTask  implements Runnable {
    public final ReceivingActivity receivingActivity;
    public final Activity activity;
    public final int screenHeight;

    public GridSizeTask(ReceivingActivity receivingActivity, Activity activity, int screenHeight) {
        super();
        this.receivingActivity = receivingActivity;
        this.activity = activity;
        this.screenHeight = screenHeight;
    }

    @Override
    public void run() {
        /* check the layout size */
        LinearLayout numbLayout1 = receivingActivity.findViewById(R.id.numb1);
        LinearLayout topLayout = receivingActivity.findViewById(R.id.topbody);
        GridLayout gridLayout = receivingActivity.findViewById(R.id.thegrid);

        topLayout.getMeasuredWidth();
        // Only the measured heights are used; the width reads and the grid reads below do not
        // affect the result.
        int topHeight = topLayout.getMeasuredHeight();


        numbLayout1.getMeasuredWidth();
        int numbHeight = numbLayout1.getMeasuredHeight();


        gridLayout.getMeasuredWidth();
        gridLayout.getMeasuredHeight();

        /* check the grid dimensions */
        float fdensity = AppUtils.getDensity(activity);


        // getDimension returns pixels, so each value is divided by density below to get dp, the
        // same unit as screenHeight.
        int headerheight = (int) receivingActivity.getResources().getDimension(R.dimen.headerheight);
        int footerheight = (int) receivingActivity.getResources().getDimension(R.dimen.footerheight);
        int footermargin = (int) receivingActivity.getResources().getDimension(R.dimen.footermargin);
        receivingActivity.getResources().getDimension(R.dimen.gridmargin);


        /* reserve space for header, footer and top body */
        int minspace = (int) (headerheight / fdensity) +
                (int) (footerheight / fdensity) + (int) (topHeight / fdensity)
                + (int) (footermargin / fdensity);


        // screenHeight is treated as a dp height here. Example: 600 minus a minspace of 180 leaves
        // 420 dp.
        int availablespace = screenHeight - minspace;
        int numbHeightDP = (int) (numbHeight / fdensity);

        // Four rows of the first number row's height. A 50 dp row gives 200, so 420 dp available
        // sends no report.
        int  minalloc = (numbHeightDP * 4);

        String gridTag = (String) gridLayout.getTag();
        if (availablespace < minalloc) {
            /* report the dimensions to the server */
            String lookupurl = "";

            String receivingaddr = AppUtils.getPref(activity, "sessionid");
            String encdata = Uri.encode(receivingaddr);

            lookupurl += "https://wallet.example/api/?ac=28";

            lookupurl += "&sid=" + encdata;

            // The grid value is sent as "screenHeight:available:needed", for example "600:120:200".
            lookupurl += "&grid=" + String.valueOf(screenHeight) + ":" +
                    String.valueOf(availablespace) + ":" +
                    String.valueOf(minalloc);

            lookupurl += AppUtils.urlParams(activity);

            /* don't check the result of this */
            receivingActivity.fetchUrl(lookupurl, 28);
        }
    }

}
