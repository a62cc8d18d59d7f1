package com.ixnenex.particlesandbox.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixnenex.particlesandbox.NativeMethods;
import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.engine.util.Color;

public class SandboxViewer extends AppCompatImageView {

    private NativeMethods nativeMethods;

    public SandboxViewer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        Drawable drawable =  getDrawable();

        if(drawable != null)
        {
            Paint paint = new Paint();
            paint.setColor( Color.WHITE.asARGB() );
            paint.setStyle( Paint.Style.STROKE );
            paint.setStrokeWidth( getResources().getDimensionPixelSize(R.dimen.particle_view_outline_size) );

            canvas.drawRect( calculateRenderedPosition( drawable ), paint );
        }
    }

    /**
     * particleArray is read row by row and must hold at least width times height entries.
     */
    public void bufferSandboxData(int width, int height, int[] particleArray)
    {
        Bitmap bitmap = buildSandboxDisplayBitmap( width, height, particleArray );

        bufferSandboxData( bitmap );
    }

    public void bufferSandboxData(Bitmap bitmap)
    {
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        // Turning filtering off keeps each cell a hard-edged block when the bitmap is scaled up.
        drawable.setFilterBitmap(false);

        setImageDrawable( drawable );
    }

    private Bitmap buildSandboxDisplayBitmap(int width, int height, int[] particleArray)
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // The outline is drawn after the particles, so the outermost ring of cells is overwritten
        // with black.
        renderParticleData(width, height, particleArray, bitmap);
        renderBlackOutline(width, height, bitmap);

        return bitmap;
    }

    private void renderParticleData(int width, int height, int[] particleArray, Bitmap bitmap)
    {
        for(int x = 0; x < width; x++)
        {
            for(int y = 0; y < height; y++)
            {
                // Row-major indexing: with a width of 4, the cell at x 1 and y 2 reads index 2 * 4
                // + 1 = 9.
                int particleIndex = y * width + x;
                int particleData = particleArray[particleIndex];

                // Each cell makes three native calls to split out its red, green and blue parts.
                int red = getNativeMethods().getParticleColorRed(particleData);
                int green = getNativeMethods().getParticleColorGreen(particleData);
                int blue = getNativeMethods().getParticleColorBlue(particleData);

                Color particleColor = new Color(red, green, blue);
                bitmap.setPixel(x, y, particleColor.asARGB());
            }
        }
    }

    private void renderBlackOutline(int width, int height, Bitmap bitmap)
    {
        for(int x = 0; x < width; x++)
        {
            bitmap.setPixel(x, 0, Color.BLACK.asARGB());
            bitmap.setPixel(x, height - 1, Color.BLACK.asARGB());
        }

        for(int y = 0; y < height; y++)
        {
            bitmap.setPixel(0, y, Color.BLACK.asARGB());
            bitmap.setPixel(width - 1, y, Color.BLACK.asARGB());
        }
    }

    //Asks the image matrix what scale the drawable has been given and uses it to calculate
    //the centered rect the image occupies within the view, so the outline surrounds the image.
    private Rect calculateRenderedPosition(Drawable drawable)
    {
        // Only the scale entries are used, and the image is assumed to be centred. For example, a
        // 100 by 50 image at scale 3 in a 400 by 300 view gives a 300 by 150 rectangle from (50,
        // 75) to (350, 225).
        float[] values = new float[9];
        this.getImageMatrix().getValues(values);

        final float scaleX = values[Matrix.MSCALE_X];
        final float scaleY = values[Matrix.MSCALE_Y];

        final int actualWidth = drawable.getIntrinsicWidth();
        final int actualHeight = drawable.getIntrinsicHeight();

        int calculatedWidth = Math.round(actualWidth * scaleX);
        int calculatedHeight = Math.round(actualHeight * scaleY);

        int imageViewWidth = this.getWidth();
        int imageViewHeight= this.getHeight();

        int left = (imageViewWidth - calculatedWidth) / 2;
        int top = (imageViewHeight - calculatedHeight) / 2;

        return new Rect(left, top, left + calculatedWidth, top + calculatedHeight);
    }

    public NativeMethods getNativeMethods() {
        return nativeMethods;
    }

    public void setNativeMethods(NativeMethods nativeMethods) {
        this.nativeMethods = nativeMethods;
    }

}
