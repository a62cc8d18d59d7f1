/*
 * Mutable 2D float point with vector addition and subtraction.
 */
package com.ixnenex.particlesandbox.engine.shape;

/**
 * Simple Point class that represents a point (x,y) pair
 */
public class Point {

    private float posX,posY;

    public Point(float x, float y) {
        posX = x;
        posY = y;
    }

    /**
     * Allocates a new Point on each call; for example (5,3).sub((2,1)) gives (3,2).
     */
    public Point sub(Point point) {
        float tx = getX() - point.getX();
        float ty = getY() - point.getY();
        return new Point(tx,ty);
    }

    /**
     * Writes this minus point into backRef instead of allocating; backRef may be this or point,
     * since both components are read before set is called.
     */
    public void sub(Point point, Point backRef) {
        float tx = getX() - point.getX();
        float ty = getY() - point.getY();
        backRef.set(tx,ty);
    }

    public Point add(Point point) {
        float tx = getX() + point.getX();
        float ty = getY() + point.getY();
        return new Point(tx,ty);
    }

    /**
     * Follows the same aliasing rule as the subtracting overload.
     */
    public void add(Point point, Point backRef) {
        float tx = getX() + point.getX();
        float ty = getY() + point.getY();
        backRef.set(tx,ty);
    }

    public void set(float x, float y) {
        posX = x;
        posY = y;
    }

    public void setX(float x) {
        posX = x;
    }

    public float getX() {
        return posX;
    }

    public void setY(float y) {
        posY = y;
    }

    public float getY() {
        return posY;
    }

}
