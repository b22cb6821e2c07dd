// Stands in for the particle-system library behind confetti.ConfettiEmitter (not served): emits images of
// one drawable from an anchor view into a container; each flies at a random speed and angle under one
// acceleration, spins and has a random scale, for timeToLive ms. Speeds are in px per ms, angles in degrees.
package confetti;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ConfettiEmitter {
    private final Activity activity;
    private final int max;
    private final int drawableId;
    private final long timeToLive;
    private final ViewGroup container;
    private final Random random = new Random();
    private final List<ImageView> particles = new ArrayList<>();
    private float speedMin, speedMax, rotationSpeed, scaleMin = 1f, scaleMax = 1f, acceleration;
    private int angleMin, angleMax, accelerationAngle;
    private ValueAnimator animator;

    public ConfettiEmitter(Activity activity, int max, int drawableId, long timeToLive, ViewGroup container) {
        this.activity = activity;
        this.max = max;
        this.drawableId = drawableId;
        this.timeToLive = timeToLive;
        this.container = container;
    }

    public ConfettiEmitter setSpeedRange(float min, float max, int minAngle, int maxAngle) {
        speedMin = min;
        speedMax = max;
        angleMin = minAngle;
        angleMax = maxAngle;
        return this;
    }

    /** Degrees per second. */
    public ConfettiEmitter setRotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
        return this;
    }

    public ConfettiEmitter setScaleRange(float min, float max) {
        scaleMin = min;
        scaleMax = max;
        return this;
    }

    public ConfettiEmitter setAcceleration(float acceleration, int angle) {
        this.acceleration = acceleration;
        accelerationAngle = angle;
        return this;
    }

    /** Emits count particles (at most max) from the anchor's centre. */
    public void emit(View anchor, int count, Interpolator interpolator) {
        stop();
        int[] anchorLocation = new int[2], containerLocation = new int[2];
        anchor.getLocationInWindow(anchorLocation);
        container.getLocationInWindow(containerLocation);
        float x0 = anchorLocation[0] - containerLocation[0] + anchor.getWidth() / 2f;
        float y0 = anchorLocation[1] - containerLocation[1] + anchor.getHeight() / 2f;
        int emitted = Math.min(count, max);
        // Each particle's speed along x and y, and its rotation at the start.
        float[][] launches = new float[emitted][3];
        for (int i = 0; i < emitted; i++) {
            ImageView view = new ImageView(activity);
            view.setImageResource(drawableId);
            float scale = scaleMin + random.nextFloat() * (scaleMax - scaleMin);
            view.setScaleX(scale);
            view.setScaleY(scale);
            container.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            particles.add(view);
            double angle = Math.toRadians(angleMin + random.nextInt(angleMax - angleMin + 1));
            float speed = speedMin + random.nextFloat() * (speedMax - speedMin);
            launches[i] = new float[] {(float) (speed * Math.cos(angle)), (float) (speed * Math.sin(angle)), random.nextFloat() * 360f};
        }
        double accAngle = Math.toRadians(accelerationAngle);
        float ax = (float) (acceleration * Math.cos(accAngle)), ay = (float) (acceleration * Math.sin(accAngle));
        animator = ValueAnimator.ofFloat(0f, timeToLive).setDuration(timeToLive);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(anim -> {
            float t = (float) anim.getAnimatedValue();
            for (int i = 0; i < particles.size(); i++) {
                ImageView view = particles.get(i);
                view.setTranslationX(x0 + launches[i][0] * t + ax * t * t / 2 - view.getWidth() / 2f);
                view.setTranslationY(y0 + launches[i][1] * t + ay * t * t / 2 - view.getHeight() / 2f);
                view.setRotation(launches[i][2] + rotationSpeed * t / 1000f);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                stop();
            }
        });
        animator.start();
    }

    /** Ends the animation and removes the particles. */
    public void stop() {
        ValueAnimator running = animator;
        animator = null;
        if (running != null) running.cancel();
        for (ImageView view : particles) container.removeView(view);
        particles.clear();
    }
}
