package app.directory;

import android.view.View;
import android.widget.ImageView;

import animation.SpringAnimator;
import animation.SpringSettings;
import animation.ViewAnimation;
import app.lanlelin.satoshi.MainActivity;

/**
 * Shows the gifter button and bounces it with springs on both X and Y.
 */
public class GiftCheckTask implements Runnable {
    
    public final MainActivity activity;
    
    public GiftCheckTask(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
     public void run() {
                        final MainActivity activity = this.activity;
                        // The button is made visible before the try, so it stays shown even if the
                        // animation fails.
                        activity.gifterButton.setVisibility(View.VISIBLE);
                        ImageView button = activity.gifterButton;
                        try {
                            ViewAnimation.ViewProperty propertyX = ViewAnimation.X;
                            ViewAnimation.ViewProperty propertyY = ViewAnimation.Y;
                            SpringAnimator xAnim = new SpringAnimator(button, propertyX);
                            SpringAnimator yAnim = new SpringAnimator(button, propertyY);
                            // One shared setting drives both axes. A damping ratio of 0.2, below
                            // 1, overshoots and oscillates on its way from 0 to 1 at start
                            // velocity 8.
                            SpringSettings spring = new SpringSettings();
                            spring.setStiffness(200);
                            spring.setDampingRatio(.2f);
                            spring.finalPosition = 1;
                            xAnim.spring = spring;
                            yAnim.spring = spring;
                            xAnim.setStartValue(0);
                            yAnim.setStartValue(0);
                            xAnim.velocity = 8; 
                            yAnim.velocity = 8;
                            xAnim.start();
                            yAnim.start();
                        } catch(Exception e) { 
                            }
     }
}
