/*
 * Provides a touch-driven saturation and brightness picker for one base color, which is kept in
 * the color field. setColor builds the shaders for a white-to-black vertical shade with the base
 * color fading in from the left, and onDraw paints them under a two-ring position marker. Touches
 * go through a TouchManager to onColorChange, which clamps the point, stores it and reports the
 * color blended at that spot to the registered ColorChangeEvent. setPosition does the reverse: it
 * places the marker from a color without firing the event.
 */
package com.ixnenex.particlesandbox.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.opengl.GLES20;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.engine.input.TouchListener;
import com.ixnenex.particlesandbox.engine.input.TouchManager;
import com.ixnenex.particlesandbox.engine.util.Color;
import com.ixnenex.particlesandbox.engine.util.MathA;

public class ColorSaturationChooser extends View {

    public interface ColorChangeEvent
    {
        void onColorChange(Color color);
    }

    /**
     * Stays null until setOnColorChangeEvent is called; while null, touches still move the marker
     * but report nothing.
     */
    ColorChangeEvent colorChangeEvent = null;

    private float currentPositionX = 0;
    private float currentPositionY = 0;
    private Color color = Color.RED;

    private Paint linePaint = new Paint();
    private Paint shadePaint = new Paint();
    private Paint colorPaint = new Paint();

    public ColorSaturationChooser(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TouchManager touchManager = new TouchManager(context);

        // Presses and drags share this listener, so both move the marker and report a color in the
        // same way.
        TouchListener onTouch = new TouchListener()
        {
            @Override
            public boolean run(int pointerId, int pointerCount, float x, float y)
            {
                onColorChange(x, y);
                return false;
            }
        };

        touchManager.setPressEvent(onTouch);
        touchManager.setMotionEvent(onTouch);
        this.setOnTouchListener(touchManager);

        // Clipping to the outline needs API 21; older versions clip a rounded path in onDraw
        // instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            this.setClipToOutline(true);
        }

        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            // Rounds the corners by clipping the canvas to a rounded rectangle over the clip
            // bounds before anything is drawn.
            int cornerRadius = getResources().getDimensionPixelSize( R.dimen.color_chooser_module_corner_size );

            Path clipPath = new Path();
            RectF rect = new RectF(canvas.getClipBounds());

            clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }

        float cx = currentPositionX;
        float cy = currentPositionY;

        //draw white to black shade box
        canvas.drawRect(0, 0, getWidth(), getHeight(), shadePaint);

        //draw color box on top of it
        canvas.drawRect(0, 0, getWidth(), getHeight(), colorPaint);

        // The white ring is drawn first and the black one after it, with a radius larger by
        // lineWidth plus 2. Strokes are centred on the radius, so with a radius of 10 and
        // lineWidth 3 the white band covers 8.5 to 11.5 and the black band covers 13.5 to 16.5,
        // leaving a 2 pixel gap.
        int lineWidth = getResources().getDimensionPixelSize( R.dimen.selection_line_size );

        linePaint.setStrokeWidth( lineWidth );
        linePaint.setStyle(Paint.Style.STROKE);

        int circleRadius = getResources().getDimensionPixelSize( R.dimen.color_chooser_circle_radius_size );

        linePaint.setColor( Color.WHITE.asInt() );
        canvas.drawCircle(cx, cy, circleRadius, linePaint);

        linePaint.setColor( Color.BLACK.asInt() );
        canvas.drawCircle(cx, cy, circleRadius + 2 + lineWidth, linePaint);
        GLES20.glLineWidth(1);
    }

    /**
     * The x position is taken from the spread of the channels (saturation) and the y position from
     * the largest channel (brightness). For example, (0.5, 0.25, 0.25) gives max 0.5 and min 0.25,
     * which places the marker at half the width and half the height. Black has max 0, so it maps
     * to x 0 and y equal to the full height. The argument hides the color field and does not
     * replace the base color.
     */
    public void setPosition(Color color)
    {
        float r = color.getRed();
        float g = color.getGreen();
        float b = color.getBlue();

        float max = Math.max(Math.max(r, g), b);
        float min = Math.min(Math.min(r, g), b);

        float x = max > 0 ? getWidth() * (1 - min / max) : 0;
        float y = getHeight() * (1 - max);

        currentPositionX = x;
        currentPositionY = y;

        invalidate();
    }

    public Color getColorFromPosition(float x, float y)
    {
        return getMultiLerpColor(x, y);
    }

    /**
     * Reports the color under the stored marker, for example after setColor has changed the base
     * color while the marker stayed in place.
     */
    public void runColorChangeEventFromCurrentPosition()
    {
        onColorChange(currentPositionX, currentPositionY);
    }

    public float getPositionX() { return currentPositionX; }
    public float getPositionY() { return currentPositionY; }

    public void setColor(Color color)
    {
        // The gradient end points come from getWidth and getHeight, so the shaders fit only the
        // size the view has at the time of this call.
        this.color = color;

        //This shader is for shading the color blend.
        LinearGradient gradientShader = new LinearGradient( 0, 0, 0, getHeight(), Color.WHITE.asInt(), Color.BLACK.asInt(), Shader.TileMode.CLAMP );
        shadePaint.setShader( gradientShader );

        // The base color runs from fully opaque at the right edge to alpha 0 at the left edge. It
        // is then multiplied by a second white-to-black vertical gradient, so it darkens towards
        // the bottom as it lies over the shade box.
        LinearGradient gradientShader1 = new LinearGradient( 0, 0, 0, getHeight(), Color.WHITE.asInt(), Color.BLACK.asInt(), Shader.TileMode.CLAMP );
        Color invisible = new Color( color.getRed(), color.getGreen(), color.getBlue(), 0 );
        LinearGradient colorGradientShader = new LinearGradient( getWidth(),0,0, 0, color.asInt(), invisible.asInt(), Shader.TileMode.CLAMP );
        ComposeShader gradientStackShader = new ComposeShader( colorGradientShader, gradientShader1, PorterDuff.Mode.MULTIPLY );
        colorPaint.setShader( gradientStackShader );

        invalidate();
    }

    public Color getColor() { return color; }

    public void setOnColorChangeEvent(ColorChangeEvent colorChangeEvent)
    {
        this.colorChangeEvent = colorChangeEvent;
    }

    private Color lerpColor(Color a, Color b, float alpha)
    {
        float r = MathA.lerp( a.getRed(), b.getRed(), alpha );
        float g = MathA.lerp( a.getGreen(), b.getGreen(), alpha );
        float bF = MathA.lerp( a.getBlue(), b.getBlue(), alpha );
        float aF = MathA.lerp( a.getAlpha(), b.getAlpha(), alpha );

        return new Color(r, g, bF, aF);
    }

    /**
     * Blends bilinearly from white at the top left and the base color at the top right to black
     * along the whole bottom edge. For example, x at 3/4 of the width and y at half the height
     * gives a quarter white and three quarters base color, scaled by half towards black.
     */
    private Color getMultiLerpColor(float x, float y)
    {
        Color a = Color.WHITE;
        Color b = color;
        Color c = Color.BLACK;
        Color d = Color.BLACK;

        float alpha = x / getWidth();
        float beta = y / getHeight();

        Color ab = lerpColor(a, b, alpha);
        Color cd = lerpColor(c, d, alpha);

        return lerpColor(ab, cd, beta);
    }

    private void onColorChange(float x, float y)
    {
        //Clip the position to keep it in-bounds.
        if(x < 0) x = 0;
        if(x > getWidth() - 1) x = getWidth() - 1;
        if(y < 0) y = 0;
        if(y > getHeight() - 1) y = getHeight() - 1;

        currentPositionX = x;
        currentPositionY = y;

        if(colorChangeEvent != null)
        {
            Color color = getMultiLerpColor(x, y);
            colorChangeEvent.onColorChange(color);
        }

        invalidate();
    }

}
