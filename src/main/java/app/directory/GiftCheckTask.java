/*
 * Makes MainActivity's gift button visible and gives it a bouncy entrance with two spring
 * animations, one on X and one on Y, that share a single spring. As a Runnable it can be posted to
 * the main thread, which is the only thread where spring animations may start.
 */
package app.directory;

import android.view.View;
import android.widget.ImageView;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import app.lanlelin.satoshi.MainActivity;

public class GiftCheckTask implements Runnable {
    
    public final MainActivity activity;
    
    public GiftCheckTask(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
     public void run() {
                        activity.gifterButton.setVisibility(View.VISIBLE);
                        ImageView button = activity.gifterButton;
                        try {
                            // X and Y are the view's pixel position in its parent, so the button
                            // starts at the corner (0, 0) and settles at (1, 1).
                            DynamicAnimation.ViewProperty propertyX = DynamicAnimation.X;
                            DynamicAnimation.ViewProperty propertyY = DynamicAnimation.Y;
                            SpringAnimation xAnim = new SpringAnimation(button, propertyX);
                            SpringAnimation yAnim = new SpringAnimation(button, propertyY);
                            SpringForce spring = new SpringForce();
                            spring.setStiffness(200);
                            // A damping ratio of 0.2, well below 1, makes the spring overshoot and
                            // swing around its target before it settles.
                            spring.setDampingRatio(.2f);
                            spring.setFinalPosition(1);
                            xAnim.setSpring(spring);
                            yAnim.setSpring(spring);
                            xAnim.setStartValue(0);
                            yAnim.setStartValue(0);
                            xAnim.setStartVelocity(8); 
                            yAnim.setStartVelocity(8);
                            xAnim.start();
                            yAnim.start();
                        } catch(Exception e) { 
                            }
     }
}
