/*
 * Previews a sandbox of a chosen width and height as an area scaled to fit this view and centred
 * in it, with three sets of points that keep falling. A Timer thread moves every point down by
 * POINT_FALL_SPEED every 20 ms, wraps points that pass the bottom back to the top at a random x,
 * and requests a redraw. onDraw then paints the background, the three point sets and an outline,
 * so the point arrays are written by the timer thread and read by onDraw. invalidatePoints stops
 * the timer, then on the UI thread fills new random points inside the current bounds and starts
 * the timer again.
 */
package com.ixnenex.particlesandbox.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.engine.EngineSurfaceView;
import com.ixnenex.particlesandbox.util.ViewUtil;

import java.util.Timer;
import java.util.TimerTask;

public class SandboxViewerBasic extends View {

    private static final float POINT_FALL_SPEED = 3.0f;

    private Timer animationTimer;

    /**
     * Colours of sand, water and oil in that order, the same order onDraw reads them in; setColors
     * fills it but does not redraw, so changes show on the next draw.
     */
    private int[] colorArray = new int[3];
    private int sandboxBackgroundColor;

    /**
     * Sandbox size in sandbox units, not pixels; calculateBounds and calculatePointSize scale it
     * to screen pixels.
     */
    private int sandboxWidth = 0;
    private int sandboxHeight = 0;

    /**
     * Each array holds x,y pairs, the layout Canvas.drawPoints expects. They start empty, so no
     * points are drawn before invalidatePoints has run.
     */
    private float[] pointArraySand = new float[0];
    private float[] pointArrayWater = new float[0];
    private float[] pointArrayOil = new float[0];

    public SandboxViewerBasic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {

        Paint paintBackground = new Paint();
        paintBackground.setColor(sandboxBackgroundColor);

        Rect bounds = calculateBounds();

        canvas.drawRect(bounds,paintBackground);
        // Clipping to the sandbox area hides any part of a point or of the outline stroke that
        // would reach past it.
        canvas.clipRect(bounds);

        int pointSize = calculatePointSize();

        Paint paintSand = new Paint();
        // The stroke width sets how large each point is drawn: the whole number of screen pixels
        // per sandbox unit.
        paintSand.setStrokeWidth(pointSize);
        paintSand.setColor(colorArray[0]);
        canvas.drawPoints(pointArraySand,paintSand);

        Paint paintWater = new Paint();
        paintWater.setStrokeWidth(pointSize);
        paintWater.setColor(colorArray[1]);
        canvas.drawPoints(pointArrayWater,paintWater);

        Paint paintOil = new Paint();
        paintOil.setStrokeWidth(pointSize);
        paintOil.setColor(colorArray[2]);
        canvas.drawPoints(pointArrayOil,paintOil);

        //Draw border line
        int size = getResources().getDimensionPixelSize(R.dimen.particle_view_outline_size);

        Paint paintOutline = new Paint();
        paintOutline.setColor(Color.WHITE);
        paintOutline.setStyle(Paint.Style.STROKE);
        paintOutline.setStrokeWidth(size);
        // The outline rectangle is inset by one pixel, and because the clip is still in place,
        // only the part of the stroke inside the bounds is visible.
        canvas.drawRect(bounds.left + 1, bounds.top + 1, bounds.right - 1, bounds.bottom - 1, paintOutline);

        super.onDraw(canvas);
    }

    public void startTimer(){

        // A timer still running, such as one started by an earlier invalidatePoints, is stopped
        // first, so no timer is left running without a reference.
        if(isTimerRunning()){
            stopTimer();
        }

        TimerTask animationTimerTask = new TimerTask() {
            @Override
            public void run() {
                runParticleLogic(pointArraySand);
                runParticleLogic(pointArrayWater);
                runParticleLogic(pointArrayOil);

                // run executes on the timer's thread, so it asks for a redraw with postInvalidate
                // rather than invalidate.
                postInvalidate();
            }
        };


        // A fresh Timer runs the task at once and then every 20 ms, about 50 steps a second.
        animationTimer = new Timer();
        animationTimer.scheduleAtFixedRate(animationTimerTask,0,20);
    }

    /**
     * A non-null timer counts as running, and only stopTimer sets the field back to null.
     */
    public boolean isTimerRunning(){
        if(animationTimer != null)
            return true;
        else
            return false;
    }

    public void invalidatePoints(){

        if(isTimerRunning()){
            stopTimer();
        }

        // post runs initPoints and startTimer later on the UI thread, so the new points are placed
        // using the view size at that time.
        post(new Runnable() {
            @Override
            public void run() {
                initPoints();
                startTimer();
            }
        });

    }

    /**
     * Callers check isTimerRunning first; with no timer, the cancel call throws
     * NullPointerException.
     */
    public void stopTimer(){
        animationTimer.cancel();
        animationTimer = null;
    }

    public void setSandboxSize(int sandboxWidth, int sandboxHeight){
        this.sandboxWidth = sandboxWidth;
        this.sandboxHeight = sandboxHeight;
        invalidate();
    }

    public int getSandboxWidth() {
        return sandboxWidth;
    }

    public int getSandboxHeight() {
        return sandboxHeight;
    }

    public int getSandboxBackgroundColor() {
        return sandboxBackgroundColor;
    }

    public void setSandboxBackgroundColor(int sandboxBackgroundColor) {
        this.sandboxBackgroundColor = sandboxBackgroundColor;
        invalidate();
    }

    private void initPoints(){

        int numParticles = getResources().getInteger(R.integer.sandbox_size_example_points_per_particle);

        // Each point takes two floats, so for example 500 points per material need arrays of 1000.
        int arrayLength = numParticles * 2;

        pointArraySand  = new float[arrayLength];
        pointArrayWater = new float[arrayLength];
        pointArrayOil   = new float[arrayLength];

        randomizeArray(pointArraySand);
        randomizeArray(pointArrayWater);
        randomizeArray(pointArrayOil);

    }

    private void randomizeArray(float[] pointArray){
        int numParticles = pointArray.length / 2;

        Rect bounds = calculateBounds();

        for(int i = 0;i < numParticles;i++){
            // Each point gets a uniform random position inside the current bounds; for example,
            // bounds (60,0,1020,1920) give x in [60,1020) and y in [0,1920).
            pointArray[(i * 2) + 0] = bounds.left + (float)(Math.random() * bounds.width());
            pointArray[(i * 2) + 1] = bounds.top  + (float)(Math.random() * bounds.height());
        }


    }

    private void runParticleLogic(float[] pointArray){
        int numParticles = pointArray.length / 2;

        Rect bounds = calculateBounds();

        for(int i = 0;i < numParticles;i++){
            int indexX = (i * 2) + 0;
            int indexY = (i * 2) + 1;

            pointArray[indexY] += POINT_FALL_SPEED;

            // Example with bounds bottom 1920: a point at y 1918 moves to 1921, which is past
            // 1919, so it restarts at the top with a new random x.
            if(pointArray[indexY] > bounds.bottom - 1){
                pointArray[indexY] = bounds.top;
                pointArray[indexX] = bounds.left + (float)(Math.random() * bounds.width());
            }

        }
    }

    private Rect calculateBounds(){

        float widthOrHeightFull;
        float widthOrHeightSandbox;

        // When the sandbox is taller than wide, its height is fitted to the view height; otherwise
        // its width is fitted to the view width. The other side uses the same ratio, so the aspect
        // ratio is kept. Example: a view of 1080x1920 and a sandbox of 100x200 give a ratio of
        // 1920/200 = 9.6, an area of 960x1920, left 540-480 = 60 and top 0, so
        // Rect(60,0,1020,1920).
        boolean isSandboxMatchWidth = sandboxWidth < sandboxHeight;
        if(isSandboxMatchWidth){
            widthOrHeightFull    = getHeight();
            widthOrHeightSandbox = sandboxHeight;
        }
        else{
            widthOrHeightFull    = getWidth();
            widthOrHeightSandbox = sandboxWidth;
        }

        float ratio = widthOrHeightFull / widthOrHeightSandbox;

        float sandboxBoundWidth  = sandboxWidth  * ratio;
        float sandboxBoundHeight = sandboxHeight * ratio;

        // getWidth()/2 and getHeight()/2 are integer divisions, so an odd view size rounds the
        // centre down before the float half size is subtracted.
        float left = (getWidth()  / 2) - (sandboxBoundWidth  / 2);
        float top  = (getHeight() / 2) - (sandboxBoundHeight / 2);

        return new Rect((int)left,
                        (int)top,
                        (int)(sandboxBoundWidth  + left),
                        (int)(sandboxBoundHeight + top));
    }

    /**
     * Takes the engine surface's shorter side, divides it by the sandbox's shorter side and floors
     * the result. Example: a surface of 1080x1920 and a sandbox of 100x200 give 1080/100 = 10.8,
     * so points 10 pixels wide.
     */
    public int calculatePointSize(){

        // Needs this view to sit in an activity whose layout contains engineSurfaceView.
        EngineSurfaceView esv = ViewUtil.getActivity(this).findViewById(R.id.engineSurfaceView);

        int widthOrHeightFull;
        int widthOrHeightSandbox;

        boolean isSandboxMatchWidth = sandboxWidth < sandboxHeight;

        if(esv.getWidth() < esv.getHeight()) // Phone orientation
            widthOrHeightFull = esv.getWidth(); // Width
        else
            widthOrHeightFull = esv.getHeight(); // Height

        // If sandbox width is lower than sandbox height use sandbox width
        if(isSandboxMatchWidth)
            widthOrHeightSandbox = sandboxWidth;
        else
            widthOrHeightSandbox = sandboxHeight;

        float ratio = (float)widthOrHeightFull / widthOrHeightSandbox;
        return (int)Math.floor(ratio);
    }

    /**
     * The longer sandbox side over the shorter one, so 100x200 and 200x100 both give 2.0.
     */
    private float getSandboxDisplayRatio(){
        if(sandboxWidth < sandboxHeight)
            return (float)sandboxHeight / sandboxWidth;
        else
            return (float)sandboxWidth / sandboxHeight;
    }

    public void setColors(int colorSand,int colorWater,int colorOil){
        colorArray[0] = colorSand;
        colorArray[1] = colorWater;
        colorArray[2] = colorOil;
    }
}
