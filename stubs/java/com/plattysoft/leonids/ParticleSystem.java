// Stand-in for the Leonids particle library (not served by any registry here): a small particle burst drawn on an
// overlay view over the activity's content, with only the members AppUtils.showStarAnimation calls.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleSystem
{
    private final Activity activity;
    private final int maxParticles;
    private final long timeToLive;
    private final Bitmap bitmap;
    private final float dpToPx;
    private final Random random = new Random();
    private final List<Particle> particles = new ArrayList<>();
    private float minScale = 1f, maxScale = 1f;
    private float minSpeed, maxSpeed;
    private int minAngle, maxAngle;
    private float minRotationSpeed, maxRotationSpeed;
    private long fadeOutMs;
    private Interpolator fadeInterpolator;
    private long emittingTime;
    private long currentTime;
    private int spawned;
    private int particlesPerSecond;
    private float originX, originY;

    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive)
    {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.timeToLive = timeToLive;
        this.dpToPx = activity.getResources().getDisplayMetrics().density;
        Drawable drawable = activity.getResources().getDrawable(drawableResId, activity.getTheme());
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w = Math.max(1, drawable.getIntrinsicWidth()), h = Math.max(1, drawable.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(new Canvas(bitmap));
        }
    }

    public void setScaleRange(float min, float max)
    {
        minScale = min;
        maxScale = max;
    }

    // speeds in dp per ms, angles in degrees (0 = right, 90 = down)
    public void setSpeedModuleAndAngleRange(float minSpeed, float maxSpeed, int minAngle, int maxAngle)
    {
        this.minSpeed = minSpeed * dpToPx;
        this.maxSpeed = maxSpeed * dpToPx;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
    }

    // degrees per second
    public void setRotationSpeedRange(float min, float max)
    {
        minRotationSpeed = min;
        maxRotationSpeed = max;
    }

    // alpha goes from 255 to 0 over the last msBeforeEnd ms of each particle's life
    public void setFadeOut(long msBeforeEnd, Interpolator interpolator)
    {
        fadeOutMs = msBeforeEnd;
        fadeInterpolator = interpolator;
    }

    public void emit(View emitter, int particlesPerSecond, int emittingTimeMs)
    {
        this.particlesPerSecond = particlesPerSecond;
        this.emittingTime = emittingTimeMs;
        final ViewGroup content = activity.findViewById(android.R.id.content);
        int[] at = new int[2], base = new int[2];
        emitter.getLocationInWindow(at);
        content.getLocationInWindow(base);
        originX = at[0] - base[0] + emitter.getWidth() / 2f;
        originY = at[1] - base[1] + emitter.getHeight() / 2f;
        final Overlay overlay = new Overlay(activity);
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ValueAnimator animator = ValueAnimator.ofFloat(0f, emittingTimeMs + timeToLive);
        animator.setDuration(emittingTimeMs + timeToLive);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                update(((Float) animation.getAnimatedValue()).longValue());
                overlay.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                content.removeView(overlay);
                particles.clear();
            }
        });
        animator.start();
    }

    public void stopEmitting()
    {
        emittingTime = currentTime;
    }

    private void update(long time)
    {
        currentTime = time;
        // one particle at time 0, then one every 1000/rate ms while emitting
        long due = Math.min(time * particlesPerSecond / 1000 + 1, (emittingTime * particlesPerSecond + 999) / 1000);
        while (spawned < due && particles.size() < maxParticles) {
            spawned++;
            Particle p = new Particle();
            p.born = time;
            p.scale = between(minScale, maxScale);
            double angle = Math.toRadians(between(minAngle, maxAngle));
            float speed = between(minSpeed, maxSpeed);
            p.vx = (float) (speed * Math.cos(angle));
            p.vy = (float) (speed * Math.sin(angle));
            p.rotationSpeed = between(minRotationSpeed, maxRotationSpeed) / 1000f;
            particles.add(p);
        }
        for (int i = particles.size() - 1; i >= 0; i--) {
            if (time - particles.get(i).born > timeToLive)
                particles.remove(i);
        }
    }

    private float between(float min, float max)
    {
        return min + random.nextFloat() * (max - min);
    }

    private static class Particle
    {
        long born;
        float scale, vx, vy, rotationSpeed;
    }

    private class Overlay extends View
    {
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        Overlay(Context context)
        {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            for (Particle p : particles) {
                long age = currentTime - p.born;
                int alpha = 255;
                long fadeStart = timeToLive - fadeOutMs;
                if (fadeOutMs > 0 && age > fadeStart) {
                    float f = Math.min(1f, (age - fadeStart) / (float) fadeOutMs);
                    alpha = (int) (255 * (1f - fadeInterpolator.getInterpolation(f)));
                }
                paint.setAlpha(Math.max(0, Math.min(255, alpha)));
                canvas.save();
                canvas.translate(originX + p.vx * age, originY + p.vy * age);
                canvas.rotate(p.rotationSpeed * age);
                canvas.scale(p.scale, p.scale);
                canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
                canvas.restore();
            }
        }
    }
}
