package com.ixnenex.particlesandbox.views;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.appcompat.widget.AppCompatButton;
import androidx.vectordrawable.graphics.drawable.ArgbEvaluator;

import com.ixnenex.particlesandbox.R;

/**
 * All this button does is fade the background and text to and from
 * a defined fade color while it is pressed. Colors that are not set default to black.
 */

public class FadeButton extends AppCompatButton
{
    /**
     * Opaque black until initAnimation replaces it with the background attribute color during
     * construction.
     */
    private int currentColor = 0xff000000;

    public FadeButton(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);

        //Below API 21 a software layer is used.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            this.setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        initAnimation(attributeSet);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // Clips a rounded rectangle on every API level, then fills it with the current animated
        // background before the superclass draws the text over it.
        int cornerRadius = getResources().getDimensionPixelSize( R.dimen.ui_corner_size_large );

        Path clipPath = new Path();
        RectF rect = new RectF(canvas.getClipBounds());

        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath( clipPath );

        Paint paint = new Paint();
        paint.setColor( currentColor );
        canvas.drawRect( 0, 0, getWidth(), getHeight(), paint );

        super.onDraw( canvas );
    }

    private void initAnimation(AttributeSet attributeSet)
    {
        //This is where the fading of colors is defined.
        int backgroundColor = getAttrsColor( attributeSet, R.attr.backgroundColor );
        int backgroundFadeColor = getAttrsColor( attributeSet, R.attr.backgroundColorFade );
        currentColor = backgroundColor;

        // Any color attribute that is missing comes back as opaque black from getAttrsColor, so an
        // unset fade color fades towards black.
        int textColor = getAttrsColor( attributeSet, android.R.attr.textColor );
        int textFadeColor = getAttrsColor( attributeSet, R.attr.textColorFade );

        ValueAnimator backgroundFadeAnimator;
        ValueAnimator textFadeAnimator;

        // ValueAnimator.ofArgb needs API 21; older versions get the same ARGB interpolation
        // through ofObject with an ArgbEvaluator.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            backgroundFadeAnimator = ValueAnimator.ofArgb(backgroundColor, backgroundFadeColor);
            textFadeAnimator = ValueAnimator.ofArgb(textColor, textFadeColor);
        }
        else
        {
            backgroundFadeAnimator = ValueAnimator.ofObject( new ArgbEvaluator(), backgroundColor, backgroundFadeColor );
            textFadeAnimator = ValueAnimator.ofObject( new ArgbEvaluator(), textColor, textFadeColor );
        }

        // This listener stores the color and redraws the view itself, since setTextColor does not
        // redraw when the text color stays the same.
        backgroundFadeAnimator.addUpdateListener( valueAnimator ->
        {
            int newColor = (int)valueAnimator.getAnimatedValue();
            currentColor = newColor;
            invalidate();
        } );

        textFadeAnimator.addUpdateListener( valueAnimator ->
        {
            int newColor = (int)valueAnimator.getAnimatedValue();
            setTextColor( newColor );
        } );

        //The animator set for the fade animation.
        AnimatorSet animatorSet = new AnimatorSet();
        // Setting the duration on the set applies it to both child animators, so the two fades
        // stay in step.
        animatorSet.setDuration( 300 );
        animatorSet.playTogether( backgroundFadeAnimator, textFadeAnimator );

        setOnTouchListener( new OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // Releasing and cancelling both play the set with the reversed interpolator 1 - v,
                // so the colors move from the fade values back to the normal ones.
                switch (motionEvent.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        setAnimation( animatorSet, new Interpolator()
                        {
                            @Override
                            public float getInterpolation(float v)
                            {
                                return v;
                            }
                        } );

                        break;

                    case MotionEvent.ACTION_UP:
                        setAnimation( animatorSet, new Interpolator()
                        {
                            @Override
                            public float getInterpolation(float v)
                            {
                                return 1 - v;
                            }
                        } );
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        setAnimation( animatorSet, new Interpolator()
                        {
                            @Override
                            public float getInterpolation(float v)
                            {
                                return 1 - v;
                            }
                        } );
                        break;
                }

                // Passes the event on to the button's own touch handling, so presses and clicks
                // keep working and its result is returned.
                return FadeButton.super.onTouchEvent( motionEvent );
            }
        } );
    }

    /**
     * Cancelling first means each start runs a full pass from its own starting end, whatever point
     * the previous pass had reached.
     */
    private void setAnimation(AnimatorSet animatorSet, Interpolator interpolator)
    {
        animatorSet.cancel();
        animatorSet.setInterpolator( interpolator );
        animatorSet.start();
    }

    private int getAttrsColor(AttributeSet attributeSet, int attr)
    {
        // Reads a single attribute from the layout attributes, with no style defaults. Index 0 is
        // that attribute, and opaque black is used when it is absent.
        TypedArray typedArray = getContext().obtainStyledAttributes( attributeSet, new int[]{ attr } );
        int color = typedArray.getColor( 0, 0xFF000000 );
        typedArray.recycle();

        return color;
    }

}
