/*
 * Draws a ring-shaped progress indicator that starts at the top and sweeps clockwise, with an
 * optional percentage label in the middle. Progress is held internally as a sweep angle in degrees
 * rather than as a progress value. setProgress animates that angle from its current value to the
 * new one, and each animation frame triggers a redraw. onDraw reads the view size, draws the arc
 * and then the text with one shared Paint, so each draw step sets the paint fields it relies on.
 */
package com.rennenor.securepdf.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class CircularProgressBar extends View {
    /**
     * -90 degrees points to 12 o'clock, because Canvas angles start at 3 o'clock and grow
     * clockwise.
     */
    private final float startAngle = -90.0f;
    private final Paint paint;
    private float maxAngle = 360.0f;
    /**
     * Sweep angle in degrees, not a progress value: inputs from 0 to maxProgress map to 0 to
     * maxAngle.
     */
    private float progress = 0.0f;
    private int progressColor = Color.BLACK;
    private int textColor = Color.BLACK;
    private int maxProgress = 100;
    private int animationDuration = 400;
    private boolean roundCap = true;
    private int strokeWidth = 20;
    private boolean showText = true;
    private int viewWidth;
    private int viewHeight;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private float progressToAngle(int progress) {
        // The division is in float, so there is no integer truncation: 360 / 100 * 25 gives 90
        // degrees.
        return maxAngle / maxProgress * progress;
    }

    private int angleToProgress(float angle) {
        // Inverse of progressToAngle, truncated toward zero: 89.9 degrees gives (int) 24.97, which
        // is 24, so during animation the label can lag the arc by one.
        return (int) (maxProgress * angle / maxAngle);
    }

    private void updateSize() {
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    private void drawProgress(Canvas canvas) {
        // The bounds are inset by half the stroke so the stroke stays inside the view: size 200,
        // stroke 20 gives 10..190. The arc is anchored top-left in a non-square view, while the
        // text uses the view centre.
        int size = Math.min(viewWidth, viewHeight);
        float offset = strokeWidth / 2.0f;
        float end = size - offset;

        RectF progressBounds = new RectF(offset, offset, end, end);
        paint.setColor(progressColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setStrokeCap(roundCap ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(progressBounds, startAngle, progress, false, paint);
    }

    private void drawText(Canvas canvas) {
        // The text size is one fifth of the smaller side, for example 40 px for a 200 px view.
        paint.setTextSize(Math.min(viewWidth, viewHeight) / 5.0f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Resets the stroke width that drawProgress set for the arc.
        paint.setStrokeWidth(0.0f);
        paint.setColor(textColor);
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // and centres the glyphs vertically on the view's middle.
        canvas.drawText(angleToProgress(progress) + "%", viewWidth / 2, (int) (viewHeight / 2 - (paint.descent() + paint.ascent()) / 2.0f), paint);
    }

    public void setShowText(boolean show) {
        showText = show;
        invalidate();
    }

    public void setRoundCap(boolean setRoundCap) {
        roundCap = setRoundCap;
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The size is read on every draw, so the geometry follows layout changes.
        updateSize();
        drawProgress(canvas);
        if (showText) {
            drawText(canvas);
        }
    }

    public void setProgress(int progress) {
        // The animation starts from the current angle, so a call made mid-animation continues from
        // wherever the arc is drawn.
        ValueAnimator progressAnimator = ValueAnimator.ofFloat(this.progress, progressToAngle(progress));
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.setDuration(animationDuration);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // ofFloat animators yield a boxed Float here.
                CircularProgressBar.this.progress = (Float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        progressAnimator.start();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setProgressWidth(int width) {
        // Width in pixels; it also sets the half-stroke inset for the arc bounds.
        strokeWidth = width;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }
}
