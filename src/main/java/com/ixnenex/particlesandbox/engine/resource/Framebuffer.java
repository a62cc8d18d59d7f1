/*
 * Building one needs a current GL context: the constructor creates the texture, allocates its
 * storage without data, attaches it to a new framebuffer as colour attachment 0 and checks
 * completeness. Drawing into the texture means binding getFramebufferId, and sampling the result
 * means binding getTextureId. delete frees both objects; the stored formats are only reported
 * back.
 */
package com.ixnenex.particlesandbox.engine.resource;

import android.opengl.GLES20;
import android.util.Log;

/**
 * A framebuffer object drawing into one texture of the given size. Sandbox sizes need not be
 * powers of two, so the texture is clamped at its edges and has no mipmaps.
 */
public class Framebuffer {
	private final int width, height, internalFormat, dataFormat, dataType;
	private final int[] framebufferId = new int[1];
	private final int[] textureId = new int[1];

	public Framebuffer(int width, int height, int internalFormat, int dataFormat, int dataType) {
		// Nearest filtering by default, so sampled texels are not blended.
		this(width, height, internalFormat, dataFormat, dataType, GLES20.GL_NEAREST, GLES20.GL_NEAREST);
	}

	public Framebuffer(int width, int height, int internalFormat, int dataFormat, int dataType, int minFilter, int magFilter) {
		this.width = width;
		this.height = height;
		this.internalFormat = internalFormat;
		this.dataFormat = dataFormat;
		this.dataType = dataType;

		GLES20.glGenTextures(1, textureId, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		// Null data allocates storage of this size and format with undefined contents.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, dataFormat, dataType, null);

		GLES20.glGenFramebuffers(1, framebufferId, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId[0], 0);
		// An incomplete status is only logged; the constructor still finishes and the ids are
		// kept.
		int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
		if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
			Log.w("Framebuffer", "Framebuffer incomplete: " + status);
		}
		// Framebuffer 0 and texture 0 are bound afterwards, whatever was bound before, so later
		// drawing goes to the default framebuffer.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

	/**
	 * The id arrays keep their old values after deletion.
	 */
	public void delete() {
		GLES20.glDeleteFramebuffers(1, framebufferId, 0);
		GLES20.glDeleteTextures(1, textureId, 0);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getFramebufferId() {
		return framebufferId[0];
	}

	public int getTextureId() {
		return textureId[0];
	}

	public int getInternalFormat() {
		return internalFormat;
	}

	public int getDataFormat() {
		return dataFormat;
	}

	public int getDataType() {
		return dataType;
	}
}
