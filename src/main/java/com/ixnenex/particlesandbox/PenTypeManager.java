package com.ixnenex.particlesandbox;

import android.opengl.GLES20;

import com.ixnenex.particlesandbox.engine.Graphics;
import com.ixnenex.particlesandbox.engine.resource.Mesh;
import com.ixnenex.particlesandbox.engine.shape.Point;
import com.ixnenex.particlesandbox.engine.util.Color;
import com.ixnenex.particlesandbox.engine.util.MathA;
import com.ixnenex.particlesandbox.game_controllers.Controller;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls the pens, lines, boxes, and other ways of editing the sandbox.
 */
public class PenTypeManager {

    private static final int COLOR_MAX = 1;
    private static final int COLOR_MIN = 0;
    private static final float COLOR_CHANGE_PER_SECONDS = 1f;
    private static final Color COLOR_ERASER_BASE = Color.RED;
    private static final Color COLOR_ERASER_CHANGE = new Color(0.15f,0f,0f, 1f);
    private static final Color COLOR_MOVER_BASE = Color.GREEN;
    private static final Color COLOR_MOVER_CHANGE = new Color(0f,0.15f,0f, 1f);
    private static final int ERASER_SIZE = 256;
    private static final int ORIGIN_CIRCLE_DIAMETER = 256;
    private static final int DISPLAY_LINE_SIZE = 4;
    private static final int ROUNDED_RECT_CORNER_SIZE = 32;
    private static final int ROUNDED_RECT_CORNER_PRECISION = 8;

    /* fields */
    private Controller controller;
    /**
     * Indexed by place index, then by the pen type for that place.
     */
    private PenType[][] penTypeArray;

    /**
     * Constructs a new PenTypeManager that works on the given controller.
     * @param controller the controller holding the sandbox state
     */
    public PenTypeManager(Controller controller){
        this.controller = controller;

        //cache all the penTypes
        PenType[] particlePenTypes = {new PenTypePen(),
                new PenTypeLine(),
                new PenTypeRectangle(),
                new PenTypeFill()};
        PenType[] entityPenTypes = {new PenTypeEntityPlacer(),
                            new PenTypeEntityMover(),
                            new PenTypeEntityEraser()};

        penTypeArray = new PenType[2][];
        penTypeArray[0] = particlePenTypes;
        penTypeArray[1] = entityPenTypes;

    }

    /**
     * Call when a touch selects an area.
     * @param x - x, touch selection area
     * @param y - y, touch selection area
     */
    public void onPressed(float x, float y){

        // The controller must be a MainSandboxController. Any other Controller makes this cast
        // throw ClassCastException, here and in every tool.
        MainSandboxController c = (MainSandboxController) controller;

        int placeIndex = c.getPlaceIndex();
        int penEdit;

        if(placeIndex == MainSandboxController.PLACING_PARTICLES) {
            penEdit = c.getParticlePenType();
        }else{
            penEdit = c.getEntityPenType();
        }

        // The tool is looked up again on each event rather than remembered at press time. If the
        // selection changes mid-touch, the motion and release events go to the newly selected
        // tool, which never saw the press.
        penTypeArray[placeIndex][penEdit].onPressed(x,y);
    }

    /**
     * Call when existing touch selection moves to a new destination.
     * @param x into the selection area on the given axis
     * @param y into the selection area on the given axis
     */
    public void onMotion(float x, float y){
        MainSandboxController c = (MainSandboxController) controller;

        int placeIndex = c.getPlaceIndex();
        int penEdit;

        if(placeIndex == MainSandboxController.PLACING_PARTICLES) {
            penEdit = c.getParticlePenType();
        }else{
            penEdit = c.getEntityPenType();
        }
        penTypeArray[placeIndex][penEdit].onMotion(x,y);
    }

    /**
     * Call when the touch disappears
     * @param x the position of the finger when left the "screen"
     * @param y the position of the finger when it left the "screen"
     */
    public void onReleased(float x, float y){
        MainSandboxController c = (MainSandboxController) controller;

        int placeIndex = c.getPlaceIndex();
        int penEdit;

        if(placeIndex == MainSandboxController.PLACING_PARTICLES) {
            penEdit = c.getParticlePenType();
        }else{
            penEdit = c.getEntityPenType();
        }
        penTypeArray[placeIndex][penEdit].onReleased(x,y);
    }

    /**
     * Call when the pen type changes.
     * void
     */
    public void onPenTypeChange(){
        MainSandboxController c = (MainSandboxController) controller;

        int placeIndex = c.getPlaceIndex();
        int penEdit;

        if(placeIndex == MainSandboxController.PLACING_PARTICLES) {
            penEdit = c.getParticlePenType();
        }else{
            penEdit = c.getEntityPenType();
        }
        // This reaches whichever tool is selected at the moment of the call, so it must run after
        // the controller has switched to the new pen type. The tool being left gets no notice.
        penTypeArray[placeIndex][penEdit].onPenTypeChange();
    }

    /**
     * Forwards the per-frame update to the selected tool only. A mover or eraser that is not
     * selected keeps its pulse frozen until it is selected again.
     */
    public void onUpdate(){
        MainSandboxController c = (MainSandboxController) controller;

        int placeIndex = c.getPlaceIndex();
        int penEdit;

        if(placeIndex == MainSandboxController.PLACING_PARTICLES) {
            penEdit = c.getParticlePenType();
        }else{
            penEdit = c.getEntityPenType();
        }
        penTypeArray[placeIndex][penEdit].onUpdate();
    }
    /**
     * Call when want to display the pen overlay
     * @param g a compatible graphics engine
     */
    public void onDraw(Graphics g){
        MainSandboxController c = (MainSandboxController) controller;

        int placeIndex = c.getPlaceIndex();
        int penEdit;

        if(placeIndex == MainSandboxController.PLACING_PARTICLES) {
            penEdit = c.getParticlePenType();
        }else{
            penEdit = c.getEntityPenType();
        }
        // Only the selected tool draws its overlay.
        penTypeArray[placeIndex][penEdit].onDraw(g);
    }

    /**
     * A base per-pixel pen style tool set for creating, erasing, moving,
     * piper, etc. in the Sandbox
     */
    private interface PenType{

        /**
         * Call when a touch selects an area.
         * @param x - x, touch selection area
         * @param y - y, touch selection area
         */
        void onPressed(float x, float y);

        /**
         * Call when existing touch selection moves to a new destination.
         * @param x into the selection area on the given axis
         * @param y into the selection area on the given axis
         */
        void onMotion(float x, float y);

        /**
         * Call when the touch disappears
         * @param x the position of the finger when left the "screen"
         * @param y the position of the finger when it left the "screen"
         */
        void onReleased(float x, float y);

        /**
         * Call when the pen type changes.
         * void
         */
        void onPenTypeChange();

        /**
         * Called once per frame through the manager's onUpdate. The mover and eraser pulses keep
         * their one-second timing only at 60 calls a second.
         */
        void onUpdate();
        /**
         * Call when want to display the pen overlay
         * @param g a compatible graphcs engine
         */
        void onDraw(Graphics g);
    }
    /**
     * The default, base, copy tool. Fills a circle of pen size at the touch and
     * the segment from the previous touch to it.
     */
    private class PenTypePen implements PenType{

        //determines the center of the previous touch selection
        private int lastTouchX = 0;
        private int lastTouchY = 0;

        /**
         * Call when a touch selects an area.
         * @param x - x, touch selection area
         * @param y - y, touch selection area
         */
        public void onPressed(float x, float y) {
            // Seeding the previous touch with the press point makes the first segment zero length.
            // A press alone fills the circle, and both triangles collapse onto the line A to B.
            // The stored values stay in surface pixels and are scaled on each use.
            lastTouchX = (int)x;
            lastTouchY = (int)y;
            createSand(x,y);
        }

        /**
         * Call when existing touch selection moves to a new destination.
         * @param x into the selection area on the given axis
         * @param y into the selection area on the given axis
         */
        public void onMotion(float x, float y) {
            createSand(x,y);
        }

        /**
         * Call when the touch disappears
         * @param x the position of the finger when left the "screen"
         * @param y the position of the finger when it left the "screen"
         */
        public void onReleased(float x, float y) {
            //do nothing
        }

        /**
         * Call when the pen type changes.
         * void
         */
        public void onPenTypeChange() {
            //do nothing
        }

        /**
         * Places particles directly through the tool controller.
         */
        private void createSand(float x, float y){

            MainSandboxController c = (MainSandboxController)controller;

            //Dimensions of the core vs dimensions of the surface (edit screen)
            int placeLocationX;
            int placeLocationY;
            int lastTouchDirectionX;
            int lastTouchDirectionY;

            float sW = c.getSandboxWidth();
            float sH = c.getSandboxHeight();
            float mW = c.getSurfaceWidth();
            float mH = c.getSurfaceHeight();
            // Surface-to-sandbox scale. Example: sandbox 270 over surface 1080 gives 0.25, so
            // surface x 400 becomes cell 100.
            float scaleX = sW/mW;
            float scaleY = sH/mH;

            //touch to coordinate for use in the core
            placeLocationX = (int) (x * scaleX);
            placeLocationY = (int) (y * scaleY);

            //determine last touch coordinate to draw from
            lastTouchDirectionX = (int)( lastTouchX * scaleX);
            lastTouchDirectionY = (int)( lastTouchY * scaleY);

            // This must come after the previous point is scaled above. Moving it earlier would
            // make every segment zero length.
            lastTouchX = (int)x;
            lastTouchY = (int)y;

            //pen size as reported by the core
            int penSize = (int) c.getNativeMethods().getPenSize();

            // This is the selected particle index, the same value the circle is filled with.
            int selectedParticleIndex = c.getSelectedParticleIndex();

            float angleFromPrevious = (float) MathA.getDirection(placeLocationX, placeLocationY, lastTouchDirectionX, lastTouchDirectionY);

            // Each corner lies penSize cells to one side of the stroke direction. A and C sit on
            // the +90 side, and B and D on the -90 side.
            float angle = angleFromPrevious + 90f; //perpendicular to the direction to the previous touch
            //corners of the segment at the current touch
            int Ax = (int) Math.floor(placeLocationX + MathA.getDirX(angle, penSize));
            int Ay = (int) Math.floor(placeLocationY + MathA.getDirY(angle, penSize));
            angle = angleFromPrevious - 90f; //the opposite perpendicular
            int Bx = (int) Math.floor(placeLocationX + MathA.getDirX(angle, penSize));
            int By = (int) Math.floor(placeLocationY + MathA.getDirY(angle, penSize));

            //corners of the segment at the previous touch
            angle = angleFromPrevious + 90f;
            int Cx = (int) Math.floor(lastTouchDirectionX + MathA.getDirX(angle, penSize));
            int Cy = (int) Math.floor(lastTouchDirectionY + MathA.getDirY(angle, penSize));

            angle = angleFromPrevious - 90f;
            int Dx = (int) Math.floor(lastTouchDirectionX + MathA.getDirX(angle, penSize));
            int Dy = (int) Math.floor(lastTouchDirectionY + MathA.getDirY(angle, penSize));


            //fill the circle at the touch, then the segment as two triangles
            ToolController.fillCircle(placeLocationX, placeLocationY, penSize, c.getSelectedParticleIndex());
            // The circle rounds the joint at the current touch, so segments meeting at an angle
            // leave no gap. Triangles ABC and BCD share the diagonal B to C, and together they
            // cover the quadrilateral A, B, D, C, the band from the previous touch to this one.
            ToolController.fillTriangle(Ax, Ay, Bx, By, Cx, Cy, selectedParticleIndex);
            ToolController.fillTriangle(Bx, By, Cx, Cy, Dx, Dy, selectedParticleIndex);
        }

        /**
         * Call when want to display the pen overlay
         * @param g a compatible graphics engine
         */
        public void onDraw(Graphics g) {
            //do nothing
        }

        @Override
        public void onUpdate() {
            //do nothing
        }
    }//pen type pen

    /**
     * A line based tool which draws a strait line on touch released.
     */
    private class PenTypeLine implements PenType{

        //touch pressed origin details,
        private int originX = 0;
        private int originY = 0;
        private boolean isDown = false;

        //display line details;
        private Mesh meshDashedLine;
        private float lineDirection = 0f;
        private float lineDistance = 0f;


        //build the line meshes
        public PenTypeLine() {
            buildMeshes();
        }

        /**
         * Call when a touch selects an area.
         * @param x - x, touch selection area
         * @param y - y, touch selection area
         */
        public void onPressed(float x, float y) {

            //determine the origin, and draw the everything from that position.
            originX = (int) x;
            // The origin is kept in surface pixels. onDraw uses it directly, and onReleased scales
            // it into the sandbox.
            originY = (int) y;

            isDown = true;

            // At press the end equals the origin, so the overlay starts with zero length.
            lineDistance = MathA.getDistance(originX, originY, x, y);
            lineDirection = (float) MathA.getDirection(originX, originY, x, y);

        }

        private void buildMeshes() {
            // A single unit segment from (0,0) to (1,0), so that drawMesh can stretch it to
            // lineDistance and rotate it by lineDirection about the origin.
            meshDashedLine = new Mesh();
            meshDashedLine.setMeshType(GLES20.GL_LINES);
            meshDashedLine.setMeshSize(2);

            //build the single dashed line.
            meshDashedLine.setData(0, new float[]{
                    0, 0,
                    1, 0});

            meshDashedLine.setData(1, new float[]{
                    0, 0,
                    25, 0
            });

            meshDashedLine.setData(2, new float[]{1,1, 1,1, 1,1, 1,1});
        }

        /**
         * Call when existing touch selection moves to a new destination.
         * @param x into the selection area on the given axis
         * @param y into the selection area on the given axis
         */
        public void onMotion(float x, float y) {
            //set the line details so that we can display a vector
            lineDistance = MathA.getDistance(originX, originY, x, y);
            lineDirection = (float) MathA.getDirection(originX, originY, x, y);
        }

        /**
         * Call when the touch disappears
         * @param x the position of the finger when left the "screen"
         * @param y the position of the finger when it left the "screen"
         */
        public void onReleased(float x, float y) {
            //fill the sand vector formed by the user within the larger view into
            // the shrunked down core

            MainSandboxController c = (MainSandboxController)controller;

            //Dimensions of the core vs dimensions of the surface (edit screen)
            int placeLocationX;
            int placeLocationY;
            int lastTouchDirectionX;
            int lastTouchDirectionY;

            float sW = c.getSandboxWidth();
            float sH = c.getSandboxHeight();
            float mW = c.getSurfaceWidth(); //the view is larger than the core
            float mH = c.getSurfaceHeight();
            float scaleX = sW/mW;
            float scaleY = sH/mH;
            float direction = 0;
            //touch to coordinate for use in the core
            placeLocationX = (int) (originX * scaleX);
            placeLocationY = (int) (originY * scaleY);

            int penSize = (int) c.getNativeMethods().getPenSize();

            int selectedParticleIndex = c.getSelectedParticleIndex();
            lineDistance = MathA.getDistance(originX, originY, x,y);

            // The end point is truncated to a whole cell, like the origin, so both ends sit on the
            // sandbox grid.
            float pX = (int)(x * scaleX);
            float pY = (int)(y * scaleY);

                        //the line origin in the core world.
                        lastTouchDirectionX = placeLocationX;
                        lastTouchDirectionY = placeLocationY;

                        // The direction runs from the release point back to the origin. A and B
                        // sit at the release end and C and D at the origin, and triangles ABC and
                        // BCD cover the band between them. Unlike the pen, no circle is filled at
                        // either end, so the ends are square.
                        direction = (float) MathA.getDirection(pX,pY, lastTouchDirectionX, lastTouchDirectionY);
                        lineDirection = (float) MathA.getDirection(pX, pY, lastTouchDirectionX, lastTouchDirectionY);

                        float angle = direction + 90f; //perpendicular to the line
                        //corners of the line at the release point
                        int Ax = (int) Math.floor(pX + MathA.getDirX(angle, penSize));
                        int Ay = (int) Math.floor(pY + MathA.getDirY(angle, penSize));
                        angle = direction - 90f; //the opposite perpendicular
                        int Bx = (int) Math.floor(pX + MathA.getDirX(angle, penSize));
                        int By = (int) Math.floor(pY + MathA.getDirY(angle, penSize));

                        //corners of the line at the origin
                        angle = direction + 90f;
                        int Cx = (int) Math.floor(lastTouchDirectionX + MathA.getDirX(angle, penSize));
                        int Cy = (int) Math.floor(lastTouchDirectionY + MathA.getDirY(angle, penSize));

                        angle = direction - 90f;
                        int Dx = (int) Math.floor(lastTouchDirectionX + MathA.getDirX(angle, penSize));
                        int Dy = (int) Math.floor(lastTouchDirectionY + MathA.getDirY(angle, penSize));


                        //fill a segment, using tool controller,
                        ToolController.fillTriangle(Ax, Ay, Bx, By, Cx, Cy, selectedParticleIndex);
                        ToolController.fillTriangle(Bx,By,Cx,Cy,Dx,Dy,selectedParticleIndex);

            // Clearing isDown after the fill hides the overlay. The line values changed above are
            // not drawn again until the next press resets them.
            isDown = false;
        }

        /**
         * Call when the pen type changes.
         * void
         */
        public void onPenTypeChange() {
            //do nothing
        }

        public void onUpdate() {
            //do nothing
        }

        /**
         * Call when want to display the pen overlay
         * @param g a compatible graphics engine
         */
        public void onDraw(Graphics g) {

            //only draw the line a user is drawing if they have enabled it.
            //(on touch down)
            if(isDown) {

                //style the draw
                g.bindShader(g.getShaderManager().getShader(Graphics.DEFAULT_TEXTURE_SHADER));
                // The line width set below is global GL state, so it is put back to 1 after the
                // draw. Other line draws would otherwise inherit the selection width.
                g.setColor(Color.WHITE);
                g.bindTexture(g.getSpriteManager().get("dashed_line").getTextureId());

                //set the display line size
                GLES20.glLineWidth(controller.getWindowFragment().getResources().getDimensionPixelSize(R.dimen.selection_line_size));

                //rotate and position the line from the origin
                g.drawMesh(meshDashedLine, originX, originY, 0f,
                        lineDistance, 1f,
                        1f, 0, 0,lineDirection);

                //restore the "Default" line size
                GLES20.glLineWidth(1.0f);
            }
        }
    }//pen type line

    /**
     * A simple rectangle selection type, which fills rectangular areas, starting at the users
     * origin selection on the screen, from touch pressed, to touch released.
     */
    private class PenTypeRectangle implements PenType{

        //touch pressed origin details,
        private int originX = 0;
        private int originY = 0;
        private boolean isDown = false;

        //rectangle width/height;
        private int xTo, yTo;
        private Mesh meshDashedLine;

        public PenTypeRectangle(){
            //cache the positions for the width/height;
            xTo = 0;
            yTo = 0;

            //cache the meshes for drawing this edit tool style.
            buildMeshes();
        }

        /**
         * Call when a touch selects an area.
         *
         * @param x - x, touch selection area
         * @param y - y, touch selection area
         */
        public void onPressed(float x, float y) {
            // Starting the far corner at the origin means a release with no motion fills a
            // zero-sized rectangle.
            originX = xTo = (int)x;
            originY = yTo = (int)y;
            isDown = true;

        }
        private void buildMeshes() {
            // The unit square outline is listed as four edges, each as a pair of points. drawMesh
            // stretches it to the selection's width and height.
            meshDashedLine = new Mesh();
            meshDashedLine.setMeshType(GLES20.GL_LINES);
            meshDashedLine.setMeshSize(2);

            //build the edit square outline.
            meshDashedLine.setData(0, new float[]{
                    0, 0,
                    1, 0,
                    1, 0,
                    1, 1,
                    1, 1,
                    0, 1,
                    0, 1,
                    0, 0});

            meshDashedLine.setData(1, new float[]{
                    0, 0,
                    25, 0,
                    0, 0,
                    25, 0,
                    0, 0,
                    25, 0,
                    0, 0,
                    25, 0});

            meshDashedLine.setData(2, new float[]{
                    1, 1,
                    1, 1,
                    1, 1,
                    1, 1,
                    1, 1,
                    1, 1,
                    1, 1,
                    1, 1});



        }

        /**
         * Call when existing touch selection moves to a new destination.
         *
         * @param x into the selection area on the given axis
         * @param y into the selection area on the given axis
         */
        public void onMotion(float x, float y) {
            xTo = (int)x;
            yTo = (int)y;
        }

        /**
         * Call when the touch disappears
         *
         * @param x the position of the finger when left the "screen"
         * @param y the position of the finger when it left the "screen"
         */
        public void onReleased(float x, float y) {
            // The release coordinates are ignored. The far corner is the last position seen by
            // onPressed or onMotion.
            MainSandboxController c = (MainSandboxController)controller;
            float sW = c.getSandboxWidth();
            float sH = c.getSandboxHeight();
            float mW = c.getSurfaceWidth(); //the view is larger than the core
            float mH = c.getSurfaceHeight();
            float scaleX = sW/mW;
            float scaleY = sH/mH;

            //determine the dimensions of the rectangle to fill
            int x1 = originX;
            int x2 = xTo;
            int y1 = originY;
            int y2 = yTo;

            // Normalising makes (x1, y1) the top-left corner and (x2, y2) the bottom-right,
            // whichever way the finger dragged.
            if(xTo < originX) { //swap the x
                x1 = xTo;
                x2 = originX;
            }
            if(yTo < originY) { //swap the y
                y1 = yTo;
                y2 = originY;
            }

            // Both corners are scaled and truncated before the size is taken, so the size matches
            // the cells the corners land on. Example: x1 10 and x2 30 at scale 0.25 give cells 2
            // and 7, so the width is 5.
            int placeLocationX = (int) (x1 * scaleX);
            int placeLocationY = (int) (y1 * scaleY);
            int touchX = (int)(x2 * scaleX);
            int touchY = (int)(y2 * scaleY);

            int rWidth = Math.abs(touchX - placeLocationX);
            int rHeight = Math.abs(touchY - placeLocationY);

            ToolController.fillRect(placeLocationX, placeLocationY,
                    rWidth, rHeight, c.getSelectedParticleIndex());

            // Clearing isDown hides the dashed outline until the next press.
            isDown = false;
        }

        /**
         * Call when the pen type changes.
         */
        public void onPenTypeChange() {
            //do nothing
        }

        public void onUpdate() {

        }

        /**
         * Call when want to display the pen overlay
         *
         * @param g a compatible graphics engine
         */
        public void onDraw(Graphics g){


            int left, top; //top left corner of the rectangle
            float angle = 0;
            //only draw the line a user is drawing if they have enabled it.
            //(on touch down)
            if(isDown) {

                //style the draw
                g.bindShader(g.getShaderManager().getShader(Graphics.DEFAULT_TEXTURE_SHADER));
                // The line width set below is global GL state and is reset to 1 after the draw, as
                // in the line tool.
                g.setColor(Color.WHITE);
                g.bindTexture(g.getSpriteManager().get("dashed_line").getTextureId());

                //set the display line size
                GLES20.glLineWidth(controller.getWindowFragment().getResources().getDimensionPixelSize(R.dimen.selection_line_size));

                //get the top left x, and y
                left = xTo < originX ? xTo : originX;
                top = yTo < originY ?  yTo : originY;

                //rotate and position the line
                g.drawMesh(meshDashedLine, left, top, 0f,
                        Math.abs(originX - xTo), Math.abs(originY - yTo),
                        1f, 0, 0,angle);

                //restore the "Default" line size
                GLES20.glLineWidth(1.0f);
            }
        }
    }//pen type Rectsangle



    /**
     * A tool which fills the area of the same type, with the selected particle.
     */
    private class PenTypeFill implements PenType{

        /**
         * Call when a touch selects an area.
         *
         * @param x - x, touch selection area
         * @param y - y, touch selection area
         */
        public void onPressed(float x, float y) {
            //do nothing
        }

        /**
         * Call when existing touch selection moves to a new destination.
         *
         * @param x into the selection area on the given axis
         * @param y into the selection area on the given axis
         */
        public void onMotion(float x, float y) {
            //do nothing
        }

        /**
         * Call when the touch disappears
         *
         * @param x the position of the finger when left the "screen"
         * @param y the position of the finger when it left the "screen"
         */
        public void onReleased(float x, float y) {
            //fill
            runFillLogic(x,y);
        }

        /**
         * Call when the pen type changes.
         */
        public void onPenTypeChange() {
            //do nothing
        }

        public void onUpdate() {
            //do nothing
        }

        /**
         * Call when want to display the pen overlay
         *
         * @param g a compatible graphics engine
         */
        public void onDraw(Graphics g) {
            //do nothing
        }

        /**
         * Flood fill in sandbox cells. It is called from onReleased, so it starts where the finger
         * lifts, not where it went down. Every cell connected to the start that holds the start's
         * particle index is replaced.
         */
        private void runFillLogic(float x, float y){
            //flood fill using a queue of points

            MainSandboxController c = (MainSandboxController) controller;

            //Dimensions of the core vs dimensions of the surface (edit screen)
            int placeLocationX;
            int placeLocationY;

            float sW = c.getSandboxWidth();
            float sH = c.getSandboxHeight();
            float mW = c.getSurfaceWidth();
            float mH = c.getSurfaceHeight();
            float scaleX = sW / mW;
            float scaleY = sH / mH;

            //touch to coordinate for use in the core
            placeLocationX = (int) (x * scaleX);
            placeLocationY = (int) (y * scaleY);

            //create the point queue;
            List<Point> points = new ArrayList<Point>();

            //get the desired color of fill Particle;
            int fillColor = c.getSelectedParticleIndex();

            //get the particle index to be replaced.
            int replacedParticleIndex = c.getNativeMethods().getParticleIndex(placeLocationX, placeLocationY);

            //if the fill color selected is equal to the particleIndex
            if (fillColor == replacedParticleIndex) {
                return;
            }

            //if the selected location is locked return
            if (c.getNativeMethods().isLocked(placeLocationX, placeLocationY))
                return;

            //cache the touch coordinate to the point queue.
            points.add(new Point(placeLocationX, placeLocationY));

            //save the spray so we dont wreck the default after fill.
            float sprayMagnitude = c.getNativeMethods().getSprayMagnitude();

            //set the spray to 1 while filling.
            c.getNativeMethods().setSprayMagnitude(1.0f);

            //loop while we have other blobs to scan
            while( !points.isEmpty() ){

                //get the first point
                Point p = points.remove(0);

                //x and y of the point to fill
                int x2 = (int)p.getX();
                int y2 = (int)p.getY();

                //if the current point is the same color, continue;
                if(c.getNativeMethods().getParticleIndex(x2,y2) == fillColor){
                    continue;
                }

                //fill the location
                ToolController.setParticle(x2,y2,fillColor);

                //move north, and cache the next point if its of the same type.
                if( c.getNativeMethods().getParticleIndex(x2, y2 - 1) == replacedParticleIndex){
                    points.add(new Point(x2, y2 - 1));
                }

                //or move south
                if( c.getNativeMethods().getParticleIndex(x2, y2 + 1) == replacedParticleIndex){
                    points.add(new Point(x2, y2 + 1));
                }

                //or move west,
                if( c.getNativeMethods().getParticleIndex(x2 - 1, y2) == replacedParticleIndex){
                    points.add(new Point(x2 - 1, y2));
                }

                //or move east
                if( c.getNativeMethods().getParticleIndex(x2 + 1, y2) == replacedParticleIndex){
                    points.add(new Point(x2 + 1, y2));
                }
            }

            //reset the sprayMagnitude
            c.getNativeMethods().setSprayMagnitude(sprayMagnitude);
        }

    }//pen type fill



    /**
     * A tool for moving entities.
     */
    private class PenTypeEntityMover implements PenType{

        //touch pressed origin details,
        private int originX = 0;
        private int originY = 0;
        int entityOriginX = 0;
        int entityOriginY = 0;
        private boolean isDown = false;
        private String entityId = null;
        /**
         * The pulse starts at full value and falling.
         */
        private float currentColor = COLOR_MAX;
        private boolean colorDecrease = true;
        /**
         * Call when a touch selects an area.
         *
         * @param x - x, touch selection area
         * @param y - y, touch selection area
         */
        public void onPressed(float x, float y) {
            originX = (int) x;
            originY = (int) y;
            isDown = true;

            runSelectLogic();
        }

        /**
         * Call when existing touch selection moves to a new destination.
         *
         * @param x into the selection area on the given axis
         * @param y into the selection area on the given axis
         */
        public void onMotion(float x, float y) {
            runMoveLogic((int)x,(int)y);
        }

        /**
         * Call when the touch disappears
         *
         * @param x the position of the finger when left the "screen"
         * @param y the position of the finger when it left the "screen"
         */
        public void onReleased(float x, float y) {
            //do nothing
        }

        /**
         * Call when the pen type changes.
         */
        public void onPenTypeChange() {
            //do nothing
        }
        /**
         * Steps the pulse by 1/60 per call. At 60 updates a second it goes from 1 to 0 in one
         * second, and a full cycle takes two. The step ignores elapsed time, so a slower frame
         * rate slows the pulse.
         */
        public void onUpdate() {
            if(colorDecrease){
                currentColor -= COLOR_CHANGE_PER_SECONDS / Constants.FRAMES_PER_SECOND;
                // Clamping to the exact bound keeps rounding from building up over cycles. The
                // direction flips at each end.
                if(currentColor <= COLOR_MIN){
                    currentColor = COLOR_MIN;
                    colorDecrease = false;
                }
            } else{
                currentColor += COLOR_CHANGE_PER_SECONDS / Constants.FRAMES_PER_SECOND;
                if(currentColor >= COLOR_MAX){
                    currentColor = COLOR_MAX;
                    colorDecrease = true;
                }
            }
        }

        private void runSelectLogic() {
        }

        private void runMoveLogic(int destinationX, int destinationY) {
        }

        /**
         * Call when want to display the pen overlay
         *
         * @param g a compatible graphics engine
         */
        public void onDraw(Graphics g) {
        }
    }//pen type Entity Mover

    /**
     * Entity eraser tool.
     */
    private class PenTypeEntityEraser implements PenType{

        //touch pressed origin details,
        private int originX = 0;
        private int originY = 0;
        private boolean isDown = false;
        /**
         * The pulse starts at full value and falling.
         */
        private float currentColor = COLOR_MAX;
        private boolean colorDecrease = true;

        /**
         * Call when a touch selects an area.
         *
         * @param x - x, touch selection area
         * @param y - y, touch selection area
         */
        public void onPressed(float x, float y) {
            // The press erases at once, before any motion.
            originX = (int) x;
            originY = (int) y;
            isDown = true;

            runEraseLogic();
        }

        /**
         * Call when existing touch selection moves to a new destination.
         *
         * @param x into the selection area on the given axis
         * @param y into the selection area on the given axis
         */
        public void onMotion(float x, float y) {
            // The erase point follows the finger, so originX and originY always hold the latest
            // touch.
            originX = (int) x;
            originY = (int) y;
            runEraseLogic();
        }

        /**
         * Call when the touch disappears
         *
         * @param x the position of the finger when left the "screen"
         * @param y the position of the finger when it left the "screen"
         */
        public void onReleased(float x, float y) {
            isDown = false;
        }

        /**
         * Call when the pen type changes.
         */
        public void onPenTypeChange() {
            //do nothing
        }
        /**
         * Same pulse as the mover: 1/60 per call, clamped and reversed at 0 and 1.
         */
        public void onUpdate() {
            if(colorDecrease){
                currentColor -= COLOR_CHANGE_PER_SECONDS / Constants.FRAMES_PER_SECOND;
                if(currentColor <= COLOR_MIN){
                    currentColor = COLOR_MIN;
                    colorDecrease = false;
                }
            } else{
                currentColor += COLOR_CHANGE_PER_SECONDS / Constants.FRAMES_PER_SECOND;
                if(currentColor >= COLOR_MAX){
                    currentColor = COLOR_MAX;
                    colorDecrease = true;
                }
            }
        }
        private void runEraseLogic() {
        }

        /**
         * Call when want to display the pen overlay
         *
         * @param g a compatible graphics engine
         */
        public void onDraw(Graphics g) {
        }
    }//pen type Entity Eraser

    /**
     * Entity placer tool.
     */
    private class PenTypeEntityPlacer implements PenType{

        /**
         * Call when a touch selects an area.
         *
         * @param x - x, touch selection area
         * @param y - y, touch selection area
         */
        public void onPressed(float x, float y) {
        }

        /**
         * Call when existing touch selection moves to a new destination.
         *
         * @param x into the selection area on the given axis
         * @param y into the selection area on the given axis
         */
        public void onMotion(float x, float y) {
            //do nothing
        }

        public void onUpdate() {

        }
        /**
         * Call when the touch disappears
         *
         * @param x the position of the finger when left the "screen"
         * @param y the position of the finger when it left the "screen"
         */
        public void onReleased(float x, float y) {
            //do nothing
        }

        /**
         * Call when the pen type changes.
         */
        public void onPenTypeChange() {
            //do nothing
        }

        /**
         * Call when want to display the pen overlay
         *
         * @param g a compatible graphics engine
         */
        public void onDraw(Graphics g) {
        }
    }//pen type Entity Placer
}
