package app.lanlelin.satoshi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.CycleInterpolator;

import app.directory.RectAnimatorListener;

import java.util.ArrayList;

/**
 * Four pin dots above a 3x4 keypad. Each key is a PinDotAnimation; the listener gets the entered
 * text when a pressed key's ripple ends.
 */
public class PassCodeView extends View
{
    public interface PinEntryListener
    {
        void onTextChanged(String text);
    }

    /**
     * The entry stops growing at DIGITS, and the dot row draws exactly this many.
     */
    public static final int DIGITS = 4;
    public static final String DELETE = "\u232B";
    /**
     * Three keys per row: index 9 is a blank key that touches ignore, and index 11 deletes.
     */
    public static final String[] LABELS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};

    public PinEntryListener listener;
    public String passCode = "";
    public final ArrayList<PinDotAnimation> keys = new ArrayList<>();
    /**
     * This is the key under the last ACTION_DOWN, or null when it landed outside every key.
     */
    public PinDotAnimation touchedKey = null;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int rowHeight = 0;

    public PassCodeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        dotPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setKeyTextColor(Color.BLACK);
    }

    public void setKeyTextColor(int color)
    {
        textPaint.setColor(color);
        dotPaint.setColor(color);
        invalidate();
    }

    public void setOnTextChangeListener(PinEntryListener listener)
    {
        this.listener = listener;
    }

    // Clears the entry when reset is set, then shakes every key.
    public void setError(boolean reset)
    {
        if (reset)
        {
            reset();
        }
        for (PinDotAnimation key : keys)
        {
            // Each key gets its own animator, 0 to 5 over two cycles, with each value handed to
            // its listener.
            ValueAnimator shake = ValueAnimator.ofInt(0, 5);
            shake.setInterpolator(new CycleInterpolator(2));
            shake.addUpdateListener(new RectAnimatorListener(key));
            shake.start();
        }
    }

    // Reset: clears the entry and tells the listener.
    public void reset()
    {
        passCode = "";
        invalidate();
        if (listener != null)
        {
            listener.onTextChanged(passCode);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keys are rebuilt on every size change, so old keys are no longer drawn or touched.
        keys.clear();
        // Below 12 px a key would be narrower than 4 px, too narrow to use, so no keys are laid out.
        if (w < 12)
        {
            return;
        }
        // One row for the dots, four for the keys.
        rowHeight = h / 5;
        // E.g. 300x500 gives keyWidth 100 and rowHeight 100; key 10 ("0") sits at left 100, top
        // 400, and the text size is 40.
        int keyWidth = w / 3;
        for (int i = 0; i < LABELS.length; i++)
        {
            int left = (i % 3) * keyWidth;
            int top = (i / 3 + 1) * rowHeight;
            keys.add(new PinDotAnimation(this, new Rect(left, top, left + keyWidth, top + rowHeight), LABELS[i]));
        }
        textPaint.setTextSize(Math.min(keyWidth, rowHeight) * 0.4f);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The width/24 bound keeps the outer dot edge, 7 radii from the centre, inside the view.
        // E.g. rowHeight 100 and width 300 give radius 12.5 and centres 75, 125, 175, 225.
        float radius = Math.min(rowHeight / 6f, getWidth() / 24f);
        // Alpha is reset each frame because the ripple lowers it on this same Paint.
        dotPaint.setAlpha(255);
        for (int i = 0; i < DIGITS; i++)
        {
            // Entered digits are filled dots, the rest are outlines.
            dotPaint.setStyle(i < passCode.length() ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            canvas.drawCircle(getWidth() / 2f + (i - 1.5f) * radius * 4, rowHeight / 2f, radius, dotPaint);
        }
        for (PinDotAnimation key : keys)
        {
            if (key.animating)
            {
                // The ripple grows to its full radius while its alpha falls from 180 to 0.
                dotPaint.setStyle(Paint.Style.FILL);
                dotPaint.setAlpha(Math.max(0, key.rippleAlpha));
                canvas.drawCircle(key.bounds.exactCenterX(), key.bounds.exactCenterY(), key.progress, dotPaint);
            }
            // Offsetting by half of ascent plus descent centres the glyphs vertically on the key.
            float baseline = key.bounds.exactCenterY() - (textPaint.ascent() + textPaint.descent()) / 2;
            canvas.drawText(key.label, key.bounds.exactCenterX(), baseline, textPaint);
        }
    }

    // A key counts only when the finger goes down and up on it.
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        PinDotAnimation key = null;
        for (PinDotAnimation k : keys)
        {
            // Keys do not overlap, so at most one matches.
            if (k.bounds.contains((int) event.getX(), (int) event.getY()))
            {
                key = k;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            touchedKey = key;
        }
        else if (event.getAction() == MotionEvent.ACTION_UP && key != null && key == touchedKey && !key.label.isEmpty())
        {
            if (key.label.equals(DELETE))
            {
                if (passCode.length() > 0)
                {
                    passCode = passCode.substring(0, passCode.length() - 1);
                }
            }
            else if (passCode.length() < DIGITS)
            {
                // A full entry ignores further digits, but the ripple below still plays.
                passCode = passCode + key.label;
            }
            // The ripple's listeners need both set before it starts.
            key.owner = new PassCodeViewBridge(this);
            key.host = new PinDotHostAdapter(key);
            key.animator.start();
            invalidate();
        }
        // This is always true, so the view keeps receiving the later events of the gesture,
        // including UP.
        return true;
    }
}
