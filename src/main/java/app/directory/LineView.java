/*
 * Draws one horizontal line one pixel below the top of the view, running from x 0 to x 2000. The
 * paint's colour is fixed once, at construction, from the SiteDirectory dark-theme flag.
 */
package app.directory;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class LineView extends View {

    public Paint paint;

    public LineView(Context context) {
        super(context);
        try {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // The stroke colour depends on the dark-theme flag: white when it is set, black otherwise.
            paint.setColor(SiteDirectory.darkMode ? Color.WHITE : Color.BLACK);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            // The end x of 2000 is fixed and does not follow the view's width; the canvas clips
            // anything that falls past the view's bounds.
            canvas.drawLine(0, 1, 2000, 1, paint);
        } catch (Exception ignored) {
        }
    }
}
