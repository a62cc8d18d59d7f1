package com.ixnenex.particlesandbox.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.engine.util.Color;

//This is just a colored square with a round border.

public class ColorViewer extends View {

    private static final int BITMAP_REPEAT_COUNT = 4;

    private Paint paint;
    private Color displayColor;

    public ColorViewer(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        paint = new Paint();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ColorViewer);
        //background
        int backgroundColor = typedArray.getColor(R.styleable.ColorViewer_backgroundColor, Color.BLACK.asInt() );
        displayColor = new Color(backgroundColor);
        typedArray.recycle();

        // A software layer is used only up to API 17.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            this.setLayerType( LAYER_TYPE_SOFTWARE, null );
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            this.setClipToOutline( true );
        }

    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            // Before API 21 the outline clip is not available, so a rounded rectangle path is
            // clipped by hand with the same corner size as the color chooser.
            int cornerRadius = getResources().getDimensionPixelSize( R.dimen.color_chooser_module_corner_size );

            Path clipPath = new Path();
            RectF rect = new RectF(canvas.getClipBounds());

            clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath( clipPath );
        }

        // Fills the whole clipped area with the color, including its alpha.
        canvas.drawARGB( displayColor.getAlphaInt(), displayColor.getRedInt(), displayColor.getGreenInt(), displayColor.getBlueInt() );

        // The outline drawable is painted over the fill only for API 17 to 23.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
        {
            Drawable overlay = ContextCompat.getDrawable( getContext(), R.drawable.color_viewer_outline );
            overlay.setBounds( 0,0, getWidth(), getHeight() );
            overlay.draw( canvas );
        }

        super.onDraw(canvas);
    }

    public void setDisplayColor(Color color)
    {
        this.displayColor = color;
        invalidate();
    }

    public Color getDisplayColor() { return displayColor; }

}
