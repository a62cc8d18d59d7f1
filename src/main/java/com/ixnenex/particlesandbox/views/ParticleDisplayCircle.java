package com.ixnenex.particlesandbox.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.engine.util.Color;

public class ParticleDisplayCircle extends View {

    private Paint particleStrokePaint;
    private Paint particleCirclePaint;

    public ParticleDisplayCircle(Context context)
    {
        super(context);
        init();
    }

    public ParticleDisplayCircle(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ParticleDisplayCircle(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        int strokeSize = getResources().getDimensionPixelSize( R.dimen.particle_tile_stroke_size );

        // The radius is half the circle size minus twice the stroke width. For example, a size of
        // 40 and a stroke of 2 give 20 - 4 = 16. The fill is drawn first and the gray stroke is
        // drawn over its edge at the same radius.
        float radius = getResources().getDimensionPixelSize( R.dimen.particle_display_circle_size ) / 2f - strokeSize * 2;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;

        canvas.drawCircle( centerX, centerY, radius, particleCirclePaint );
        canvas.drawCircle( centerX, centerY, radius , particleStrokePaint );
    }

    /**
     * Only the paint changes, and the new color appears the next time the view draws.
     */
    public void setParticleColor(Color color)
    {
        particleCirclePaint.setColor( color.asARGB() );
    }

    private void init()
    {
        int strokeSize = getResources().getDimensionPixelSize( R.dimen.particle_tile_stroke_size );

        particleStrokePaint = new Paint();
        particleStrokePaint.setStyle( Paint.Style.STROKE );
        particleStrokePaint.setStrokeWidth( strokeSize );
        particleStrokePaint.setColor( ContextCompat.getColor( getContext(), R.color.gray ) );

        particleCirclePaint = new Paint();
        particleCirclePaint.setStyle( Paint.Style.FILL );

        System.currentTimeMillis();

    }

}
