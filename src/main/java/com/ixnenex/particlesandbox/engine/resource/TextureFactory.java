package com.ixnenex.particlesandbox.engine.resource;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;

/**
 * Each method issues GLES20 calls on the current context and leaves the texture bound to
 * GL_TEXTURE_2D.
 */
public class TextureFactory {
	public static int [][] getTextureArray(Bitmap[] bitmapArray) {
		// Each inner array holds a single texture name, matching glGenTextures with a count of 1.
		int [][] textureArray = new int[bitmapArray.length][1];
		
		for(int i = 0; i < bitmapArray.length; i++)
			textureArray[i] = getTextureId(bitmapArray[i]);
		
		return textureArray;
	}
	
	public static int [][] getTextureArray(Bitmap[] bitmapArray, int minFilter, int magFilter, 
			int wrapS, int wrapT, boolean mipmap) {
		int [][] textureArray = new int[bitmapArray.length][1];
		
		for(int i = 0; i < bitmapArray.length; i++)
			textureArray[i] = getTextureId(bitmapArray[i], minFilter, magFilter, wrapS, wrapT, mipmap);
		
		return textureArray;
	}
	
	public static int[] getTextureId(Bitmap bitmap) {
		int[] textureId = new int[1];
		
        //generate one texture pointer...
        GLES20.glGenTextures(1, textureId, 0);
        //...and bind it to our array
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
        //create nearest filtered texture
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        // A non-mipmap min filter keeps this single-level texture complete.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        //Different possible texture parameters, e.g. GL_CLAMP_TO_EDGE
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        // CLAMP_TO_EDGE on both axes also lets non-power-of-two bitmaps sample correctly in ES
        // 2.0.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        //Use Android GLUtils to specify a two-dimensional texture image from our bitmap
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        
        return textureId;
	}
	
	/*
	 * wrapS / wrapT: 
	 * GLES20.GL_CLAMP_TO_EDGE
	 * GLES20.GL_MIRRORED_REPEAT
	 * GLES20.GL_REPEAT
	 * 
	 * minFilter: 
	 * GLES20.GL_LINEAR
	 * GLES20.GL_NEAREST
	 * GLES20.GL_NEAREST_MIPMAP_LINEAR
	 * GLES20.GL_NEAREST_MIPMAP_NEAREST
	 * GLES20.GL_LINEAR_MIPMAP_LINEAR
	 * GLES20.GL_LINEAR_MIPMAP_NEAREST
	 * 
	 * magFilter: 
	 * GLES20.GL_LINEAR
	 * GLES20.GL_NEAREST
	 */
	public static int[] getTextureId(Bitmap bitmap, int minFilter, int magFilter, 
			int wrapS, int wrapT, boolean mipmap) {
		int[] textureId = new int[1];
		
        // generate one texture pointer
        GLES20.glGenTextures(1, textureId, 0);
        // bind it to our array
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
        // set the requested filters
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        // In ES 2.0, a mipmap min filter with mipmap false leaves the texture incomplete, and it
        // samples as black.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
        // Different possible texture parameters, e.g. GL_CLAMP_TO_EDGE
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrapS);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrapT);

        // Use Android GLUtils to specify a two-dimensional texture image from our bitmap
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        
        // Mip levels are built from level 0, so this must follow the upload. ES 2.0 cannot mipmap
        // non-power-of-two sizes.
        if(mipmap)
        	GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        
        return textureId;
	}
	
	public static int[] getTextureId(ByteBuffer bb, int width, int height) {
		int[] textureId = new int[1];
		
        int format = GLES20.GL_RGBA;
        int internalFormat = GLES20.GL_RGBA;
        int type = GLES20.GL_UNSIGNED_BYTE;

        //generate one texture pointer...
        GLES20.glGenTextures(1, textureId, 0);
        //...and bind it to our array
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
        //create nearest filtered texture
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

        //Different possible texture parameters, e.g. GL_CLAMP_TO_EDGE
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // bb must hold width * height * 4 bytes of RGBA; for example, 64x32 needs 8192 bytes.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, format, type, bb);
        
        return textureId;
	}
	
	/**
	 * textureId must already have storage of at least w x h, for example from the ByteBuffer
	 * getTextureId.
	 */
	public static void updateTexture(ByteBuffer pixels, int w, int h, int textureId) {
        int format = GLES20.GL_RGBA;
        int type = GLES20.GL_UNSIGNED_BYTE;
        
        //bind the existing texture
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        //create nearest filtered texture
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

        //Different possible texture parameters, e.g. GL_CLAMP_TO_EDGE
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // replace the whole texture image, starting at offset (0, 0)
        GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, w, h, format, type, pixels);
    }
}
