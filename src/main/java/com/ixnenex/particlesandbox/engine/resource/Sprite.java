/*
 * Holds a sprite's frames as GL texture ids, together with the source bitmaps, a draw offset and
 * the RenderCache whose filter, wrap and mipmap settings refresh passes to TextureFactory.
 * setBitmaps must come before refresh: it records width and height and stores the bitmaps that
 * refresh uploads into textureArray.
 */
package com.ixnenex.particlesandbox.engine.resource;

import android.graphics.Bitmap;
import android.opengl.GLES20;

public class Sprite {
	/**
	 * One inner array per frame; getTextureId reads only element 0, and delete passes each inner
	 * array to glDeleteTextures with a count of 1.
	 */
	private int[][] textureArray;
	private int width;
	private int height;
	private Bitmap[] bitmapArray;
	
	private float offsetX;
	private float offsetY;
	
	private RenderCache render;
	
	protected Sprite() {
		render = new RenderCache();
	}
	
	protected Sprite(int[][] _textureArray) {
		textureArray = _textureArray;
		
		render = new RenderCache();
	}
	
	public int getTextureId() {
		return textureArray[0][0];
	}
	
	/**
	 * frame indexes the outer array, so it must lie in 0 to getTextureCount() - 1.
	 */
	public int getTextureId(int frame) {
		return textureArray[frame][0];
	}
	
	public int getTextureCount() {
		return textureArray.length;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
	
	public void setOffset(float offset_x, float offset_y) {
		this.offsetX = offset_x;
		this.offsetY = offset_y;
	}
	
	public void setOffsetX(float x) {
		offsetX = x;
	}
	
	public float getOffsetX() {
		return offsetX;
	}
	
	public void setOffsetY(float y) {
		offsetY = y;
	}
	
	public float getOffsetY() {
		return offsetY;
	}
	
	protected void setRenderCache(RenderCache _render) {
		render = _render;
	}
	
	public RenderCache getRenderCache() {
		return render;
	}
	
	public void setBitmaps(Bitmap[] _bitmapArray) {
		bitmapArray = _bitmapArray;
		// Width and height come from element 0 only; an empty array throws
		// ArrayIndexOutOfBoundsException.
		width = bitmapArray[0].getWidth();
		height = bitmapArray[0].getHeight();
	}
	
	public Bitmap[] getBitmaps() {
		return bitmapArray;
	}
	
	/*
	 * Regenerates the textures from the cached bitmaps using the render cache settings
	 */
	public void refresh() {
		// empty sprite
		if(bitmapArray == null) 
			return;
		
		// The settings are read on each call, so changes made to the render cache take effect at
		// the next refresh.
		int minFilter = render.getMinFilter();
		int magFilter = render.getMagFilter();
		int wrapS = render.getWrapS();
		int wrapT = render.getWrapT();
		boolean mipmap = render.getMipmap();
		
		textureArray = TextureFactory.getTextureArray(bitmapArray, minFilter, magFilter, wrapS, wrapT, mipmap);
	}
	
	/*
	 * Clears the bitmap cache.
	 */
	public void clearBitmaps() {
		// After this, refresh returns without rebuilding, while the textures already in
		// textureArray stay valid.
		bitmapArray = null;
	}

	public void delete() {
		// Each frame's id is deleted on its own; afterwards getTextureId throws because
		// textureArray is null.
		for(int[] id : textureArray) {
			GLES20.glDeleteTextures(1, id, 0);
		}
		textureArray = null; // clean up the 2d array
	}
}
