/*
 * Draws and builds rounded rectangles for the engine's Graphics out of triangle meshes. Each
 * rounded rectangle is split into a centre rectangle, four edge strips one radius thick, and
 * quarter-circle fans centred on the centre rectangle's corners. drawRoundedRectangle fills the
 * rectangles through Graphics and draws each fan immediately, while getRoundedRectangle collects
 * the same pieces as meshes and merges them into one. Fan vertices take the Graphics colour
 * current at the call.
 */
package com.ixnenex.particlesandbox.util;

import android.opengl.GLES20;

import com.ixnenex.particlesandbox.engine.Graphics;
import com.ixnenex.particlesandbox.engine.HiveCore;
import com.ixnenex.particlesandbox.engine.resource.Mesh;
import com.ixnenex.particlesandbox.engine.util.MathA;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * This class provides extra features for the engine's Graphics class.
 * It includes rounded rectangles.
 */

public class GraphicsHelper {

    /**
     * Values of cornerRender: FULL draws all four corner fans, TOP only the two at pointY; any
     * other value draws the body with no corners.
     */
    public static final int CORNER_RENDER_FULL = 0;
    public static final int CORNER_RENDER_TOP = 1;

    /**
     * A fan of quality triangles uses quality * 3 vertices, each with 2 position floats and 4
     * colour floats.
     */
    private static final int POINTS_PER_TRIANGLE = 3;
    private static final int VALUES_PER_VERTEX = 2;
    private static final int VALUES_PER_COLOR = 4;

    /**
     * Draws a rounded rectangle
     */

    public static void drawRoundedRectangle(float x, float y, float width, float height,
                                            float radius, int quality, int cornerRender) {
        Graphics graphics = HiveCore.getCore().getGraphics();

        // The inner rectangle is inset by radius on every side: x 0, width 100 and radius 10 give
        // pointX 10 and pointWidth 80.
        float pointX = x + radius;
        float pointY = y + radius;
        float pointWidth = width - radius * 2;
        float pointHeight = height - radius * 2;

        // Centre, then left, right, top and bottom strips; together they cover everything except
        // the four corner squares, which the fans fill.
        graphics.fillRect(pointX, pointY, pointWidth, pointHeight);
        graphics.fillRect(x, pointY, radius, pointHeight);
        graphics.fillRect(pointX + pointWidth, pointY, radius, pointHeight);
        graphics.fillRect(pointX, y, pointWidth, radius);
        graphics.fillRect(pointX, pointY + pointHeight, pointWidth, radius);

        switch (cornerRender) {
            case CORNER_RENDER_FULL:
                drawRoundedEdge(pointX, pointY, 180f, 270f, radius, quality);
                drawRoundedEdge(pointX + pointWidth, pointY, 270f, 360f, radius, quality);
                drawRoundedEdge(pointX + pointWidth, pointY + pointHeight, 0, 90f, radius, quality);
                drawRoundedEdge(pointX, pointY + pointHeight, 90f, 180f, radius, quality);
                break;

            case CORNER_RENDER_TOP:
                drawRoundedEdge(pointX, pointY, 180f, 270f, radius, quality);
                drawRoundedEdge(pointX + pointWidth, pointY, 270f, 360f, radius, quality);
                break;
        }
    }

    public static void drawRoundedRectangle(float x, float y, float width, float height,
                                            float radius, int quality) {
        drawRoundedRectangle(x, y, width, height, radius, quality, CORNER_RENDER_FULL);
    }

    /**
     * Builds the same nine pieces as the FULL case and concatenates their position and colour
     * data, in list order, into one GL_TRIANGLES mesh.
     */
    public static Mesh getRoundedRectangle(float x, float y, float width, float height,
                                           float radius, int quality) {
        List<Mesh> shapes = new ArrayList<>();

        float pointX = x + radius;
        float pointY = y + radius;
        float pointWidth = width - radius * 2;
        float pointHeight = height - radius * 2;

        shapes.add(getRectangle(pointX, pointY, pointWidth, pointHeight));
        shapes.add(getRectangle(x, pointY, radius, pointHeight));
        shapes.add(getRectangle(pointX + pointWidth, pointY, radius, pointHeight));
        shapes.add(getRectangle(pointX, y, pointWidth, radius));
        shapes.add(getRectangle(pointX, pointY + pointHeight, pointWidth, radius));

        shapes.add(getRoundedEdge(pointX, pointY, 180f, 270f, radius, quality));
        shapes.add(getRoundedEdge(pointX + pointWidth, pointY, 270f, 360f, radius, quality));
        shapes.add(getRoundedEdge(pointX + pointWidth, pointY + pointHeight, 0, 90f, radius, quality));
        shapes.add(getRoundedEdge(pointX, pointY + pointHeight, 90f, 180f, radius, quality));

        List<Float> vListFull = new ArrayList<>();
        List<Float> cListFull = new ArrayList<>();

        for (Mesh mesh : shapes) {
            // Slot 0 holds positions and slot 2 colours, the slots every mesh here is built with;
            // absolute get(i) reads do not depend on the buffer's position.
            FloatBuffer vertices = mesh.getData(0);
            FloatBuffer colors = mesh.getData(2);

            for (int i = 0; i < vertices.capacity(); i++) {
                vListFull.add(vertices.get(i));
            }

            for (int i = 0; i < colors.capacity(); i++) {
                cListFull.add(colors.get(i));
            }
        }

        // The boxed lists are copied into primitive arrays because setData takes float arrays.
        float[] vertices = new float[vListFull.size()];
        float[] colors = new float[cListFull.size()];

        for (int i = 0; i < vListFull.size(); i++) {
            vertices[i] = vListFull.get(i);
        }

        for (int i = 0; i < cListFull.size(); i++) {
            colors[i] = cListFull.get(i);
        }

        Mesh shape = new Mesh();
        shape.setMeshType(GLES20.GL_TRIANGLES);
        shape.setMeshSize(VALUES_PER_VERTEX);
        shape.setData(0, vertices);
        shape.setData(2, colors);

        return shape;
    }

    //<editor-fold desc="Circle">

    private static void drawRoundedEdge(float startX, float startY, float startAngle, float endAngle, float radius, int quality) {
        // For quality 4 this gives 24 position floats and 48 colour floats; a quality of 0 leaves
        // both arrays empty and the loop below never runs.
        float[] vertices = new float[quality * VALUES_PER_VERTEX * POINTS_PER_TRIANGLE];
        float[] colors = new float[quality * VALUES_PER_COLOR * POINTS_PER_TRIANGLE];

        // Each triangle spans an equal slice of the arc: 90 degrees over quality 4 is 22.5
        // degrees.
        float angleStep = Math.abs(endAngle - startAngle) / quality;

        for (int i = 0; i < quality; i++) {
            //vertex data

            vertices[i * VALUES_PER_VERTEX + 0 + (i * VALUES_PER_VERTEX * 2)] = startX;
            // The index works out to 6 * i + k, so triangle i fills floats 6i to 6i+5: the centre,
            // the arc point at the current angle, then the arc point one step on. For i = 1 that
            // is floats 6 to 11.
            vertices[i * VALUES_PER_VERTEX + 1 + (i * VALUES_PER_VERTEX * 2)] = startY;
            vertices[i * VALUES_PER_VERTEX + 2 + (i * VALUES_PER_VERTEX * 2)] = MathA.getDirX(startAngle, radius) + startX;
            vertices[i * VALUES_PER_VERTEX + 3 + (i * VALUES_PER_VERTEX * 2)] = MathA.getDirY(startAngle, radius) + startY;

            // Advancing startAngle between the two arc points makes neighbouring triangles share
            // an edge, so the fan has no gaps.
            startAngle += angleStep;

            vertices[i * VALUES_PER_VERTEX + 4 + (i * VALUES_PER_VERTEX * 2)] = MathA.getDirX(startAngle, radius) + startX;
            vertices[i * VALUES_PER_VERTEX + 5 + (i * VALUES_PER_VERTEX * 2)] = MathA.getDirY(startAngle, radius) + startY;
        }

        float[] color = HiveCore.getCore().getGraphics().getColor();

        // colors.length / 4 is the vertex count, quality * 3, and each vertex gets the RGBA values
        // read from Graphics.
        for (int i = 0; i < colors.length / VALUES_PER_COLOR; i++) {

            colors[i * VALUES_PER_COLOR + 0] = color[0];
            colors[i * VALUES_PER_COLOR + 1] = color[1];
            colors[i * VALUES_PER_COLOR + 2] = color[2];
            colors[i * VALUES_PER_COLOR + 3] = color[3];

        }

        Mesh shape = new Mesh();
        shape.setMeshType(GLES20.GL_TRIANGLES);
        shape.setMeshSize(VALUES_PER_VERTEX);
        shape.setData(0, vertices);
        shape.setData(2, colors);

        // The mesh is drawn at once and not kept.
        HiveCore.getCore().getGraphics().drawMesh(shape, 0, 0);
    }

    //</editor-fold>

    //<editor-fold desc="Rectangle">

    private static Mesh getRectangle(float x, float y, float width, float height) {
        // Two triangles over six vertices: (x+w, y), (x, y), (x, y+h), then (x, y+h), (x+w, y+h),
        // (x+w, y).
        float[] vertices = new float[6 * VALUES_PER_VERTEX];

        vertices[0] = x + width;
        vertices[1] = y;
        vertices[2] = x;
        vertices[3] = y;
        vertices[4] = x;
        vertices[5] = y + height;
        vertices[6] = x;
        vertices[7] = y + height;
        vertices[8] = x + width;
        vertices[9] = y + height;
        vertices[10] = x + width;
        vertices[11] = y;

        Mesh shape = new Mesh();
        shape.setMeshType(GLES20.GL_TRIANGLES);
        shape.setMeshSize(VALUES_PER_VERTEX);
        shape.setData(0, vertices);

        // Six vertices of opaque white RGBA, so in the merged mesh these pieces are white while
        // the corner fans carry the Graphics colour.
        float[] colors = {
                1f, 1f, 1f, 1f, 1f, 1f,
                1f, 1f, 1f, 1f, 1f, 1f,
                1f, 1f, 1f, 1f, 1f, 1f,
                1f, 1f, 1f, 1f, 1f, 1f
        };

        shape.setData(2, colors);

        return shape;
    }

    //</editor-fold>

    /**
     * Returns a mesh containing information for drawing a quadrant of a circle
     */

    private static Mesh getRoundedEdge(float startX, float startY, float startAngle, float endAngle, float radius, int quality) {
        // Same fan layout and colouring as drawRoundedEdge, but the mesh is returned for merging
        // instead of drawn.
        float[] vertices = new float[quality * VALUES_PER_VERTEX * POINTS_PER_TRIANGLE];
        float[] colors = new float[quality * VALUES_PER_COLOR * POINTS_PER_TRIANGLE];

        float angleStep = Math.abs(endAngle - startAngle) / quality;

        for (int i = 0; i < quality; i++) {
            //vertex data

            vertices[i * VALUES_PER_VERTEX + 0 + (i * VALUES_PER_VERTEX * 2)] = startX;
            vertices[i * VALUES_PER_VERTEX + 1 + (i * VALUES_PER_VERTEX * 2)] = startY;
            vertices[i * VALUES_PER_VERTEX + 2 + (i * VALUES_PER_VERTEX * 2)] = MathA.getDirX(startAngle, radius) + startX;
            vertices[i * VALUES_PER_VERTEX + 3 + (i * VALUES_PER_VERTEX * 2)] = MathA.getDirY(startAngle, radius) + startY;

            startAngle += angleStep;

            vertices[i * VALUES_PER_VERTEX + 4 + (i * VALUES_PER_VERTEX * 2)] = MathA.getDirX(startAngle, radius) + startX;
            vertices[i * VALUES_PER_VERTEX + 5 + (i * VALUES_PER_VERTEX * 2)] = MathA.getDirY(startAngle, radius) + startY;
        }

        float[] color = HiveCore.getCore().getGraphics().getColor();

        for (int i = 0; i < colors.length / VALUES_PER_COLOR; i++) {

            colors[i * VALUES_PER_COLOR + 0] = color[0];
            colors[i * VALUES_PER_COLOR + 1] = color[1];
            colors[i * VALUES_PER_COLOR + 2] = color[2];
            colors[i * VALUES_PER_COLOR + 3] = color[3];

        }

        Mesh shape = new Mesh();
        shape.setMeshType(GLES20.GL_TRIANGLES);
        shape.setMeshSize(VALUES_PER_VERTEX);
        shape.setData(0, vertices);
        shape.setData(2, colors);

        return shape;
    }

}
