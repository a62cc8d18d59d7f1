/*
 * Base for drawable canvases. Each one owns a single Framebuffer created in the constructor and
 * exposes its size, ids and formats, plus a replaceable Controller reference that subclasses read
 * while rendering. The constructors chain down to the eight-argument one, filling in RGBA
 * unsigned-byte storage and nearest filtering where these are not given. delete releases the
 * framebuffer.
 */
package com.ixnenex.particlesandbox.canvases;

import android.opengl.GLES30;

import com.ixnenex.particlesandbox.engine.Graphics;
import com.ixnenex.particlesandbox.engine.resource.Framebuffer;
import com.ixnenex.particlesandbox.game_controllers.Controller;

public abstract class Canvas
{
	private Controller controller;
	
	private Framebuffer framebuffer;

	public Canvas(Controller controller, int width, int height)
	{
		// Goes through the six-argument constructor, so filtering also defaults to GL_NEAREST.
		this(controller, width, height, GLES30.GL_RGBA, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE);
	}

	public Canvas(Controller controller, int width, int height, int minFilter, int magFilter)
	{
		// Keeps the RGBA unsigned-byte defaults but takes the caller's filters.
		this(controller, width, height, GLES30.GL_RGBA, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE,
			minFilter, magFilter);
	}

	/* A framebuffer used to store graphics data */
	public Canvas(Controller controller, int width, int height,
		int internalFormat, int dataFormat, int dataType)
	{
		this(controller, width, height, internalFormat, dataFormat, dataType,
			GLES30.GL_NEAREST, GLES30.GL_NEAREST);
	}

	public Canvas(Controller controller, int width, int height, int internalFormat,
		int dataFormat, int dataType, int minFilter, int magFilter)
	{
		// The controller can be replaced later through setController, and subclasses cast it when
		// rendering.
		this.controller = controller;
		
		framebuffer = new Framebuffer(width, height, internalFormat,
				dataFormat, dataType, minFilter, magFilter);
	}

	public void delete()
	{
		framebuffer.delete();
	}

	public int getWidth()
	{
		return this.framebuffer.getWidth();
	}

	public int getHeight()
	{
		return this.framebuffer.getHeight();
	}

	public int getFramebufferId()
	{
		return this.framebuffer.getFramebufferId();
	}

	public int getTextureId()
	{
		return this.framebuffer.getTextureId();
	}

	public int getInternalFormat()
	{
		return this.framebuffer.getInternalFormat();
	}

	public int getDataFormat()
	{
		return this.framebuffer.getDataFormat();
	}

	public int getDataType()
	{
		return this.framebuffer.getDataType();
	}
	
	public Controller getController()
	{
		return controller;
	}
	
	public void setController(Controller controller)
	{
		this.controller = controller;
	}

	public abstract void render(Graphics gfx);
}
