/*
 * Canvas that owns a second framebuffer with the same size and formats as the inherited one, and
 * alternates between the two on each render call. Every render first hands the native side the
 * texture id of the buffer chosen for this turn, then draws that same texture scaled to the
 * controller's surface size. The controller must be a MainSandboxController, or the casts throw
 * ClassCastException.
 */
package com.ixnenex.particlesandbox.canvases;

import com.ixnenex.particlesandbox.engine.Graphics;
import com.ixnenex.particlesandbox.engine.resource.Framebuffer;
import com.ixnenex.particlesandbox.engine.util.Color;
import com.ixnenex.particlesandbox.game_controllers.Controller;
import com.ixnenex.particlesandbox.game_controllers.MainSandboxController;

public class DoubleBufferCanvas extends Canvas
{
	private static final int MAX_BUFFERS = 2;

	private Framebuffer backingFramebuffer;
	private int currentBufferIndex;

	public DoubleBufferCanvas(Controller controller, int width, int height)
	{
		super(controller, width, height);
		
		// The formats are read from the primary framebuffer, so both buffers match.
		this.backingFramebuffer = new Framebuffer(width, height,
				this.getInternalFormat(), this.getDataFormat(),
				this.getDataType());

		currentBufferIndex = 0;
	}

	@Override
	public void delete()
	{
		super.delete();
		backingFramebuffer.delete();
	}

	@Override
	public void render(Graphics gfx)
	{
		this.setNextBuffer();

		gfx.setColor(Color.WHITE);
		gfx.bindShader(gfx.getShaderManager().getShader(Graphics.DEFAULT_TEXTURE_SHADER));

		/* Inner size, leaving out one texel on each side */
		int realWidth = this.getWidth() - 2;
		int realHeight = this.getHeight() - 2;

		MainSandboxController mainSandboxController = (MainSandboxController) this.getController();
		
		float scaleX = (float) mainSandboxController.getSurfaceWidth() / realWidth;
		float scaleY = (float) mainSandboxController.getSurfaceHeight() / realHeight;

		float positionX = -1.0f * scaleX;
		float positionY = -1.0f * scaleY;

		gfx.drawTextureScale(this.getCurrentTextureId(), this.getWidth(), this.getHeight(),
			positionX, positionY, scaleX, scaleY);
	}

	/**
	 * Toggles currentBufferIndex. From 0 it becomes 1 and the primary texture goes to native code;
	 * from 1 it becomes 0 and the backing texture goes. So the first call uses the primary
	 * texture, the second the backing one, and so on.
	 */
	private void setNextBuffer()
	{
		MainSandboxController mainSandboxController = (MainSandboxController) this.getController();
		
		if (currentBufferIndex == 0)
		{
			this.currentBufferIndex++;
			mainSandboxController.getNativeMethods().nativeSetFramebufferTextureId(this.getTextureId());
		}
		else if (currentBufferIndex == 1)
		{
			this.currentBufferIndex = 0;
			mainSandboxController.getNativeMethods().nativeSetFramebufferTextureId(
				this.backingFramebuffer.getTextureId());
		}
	}

	private int getCurrentTextureId()
	{
		return (this.currentBufferIndex == 0) ? this.backingFramebuffer.getTextureId() : this.getTextureId();
	}
}
