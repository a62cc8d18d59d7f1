/*
 * Draws the canvas framebuffer's texture with the default texture shader and a white tint. The
 * scale is chosen so that the inner area, without its one-texel border, spans the surface size.
 */
package com.ixnenex.particlesandbox.canvases;

import com.ixnenex.particlesandbox.engine.Graphics;
import com.ixnenex.particlesandbox.engine.util.Color;
import com.ixnenex.particlesandbox.game_controllers.Controller;

public class BasicCanvas extends Canvas
{
	public BasicCanvas(Controller controller, int width, int height)
	{
		super(controller, width, height);
	}

	public BasicCanvas(Controller controller, int width, int height, int minFilter, int magFilter)
	{
		super(controller, width, height, minFilter, magFilter);
	}

	@Override
	public void render(Graphics gfx)
	{
		gfx.setColor(Color.WHITE);
		gfx.bindShader(gfx.getShaderManager().getShader(Graphics.DEFAULT_TEXTURE_SHADER));

		/* Inner size, leaving out one texel on each side */
		int realWidth = this.getWidth() - 2;
		int realHeight = this.getHeight() - 2;

		// Example: a 102-texel-wide canvas on a 1000-pixel surface gives realWidth 100, scaleX 10
		// and positionX -10. A width of exactly 2 makes this float division yield infinity.
		float scaleX = (float) gfx.getSurfaceWidth() / realWidth;
		float scaleY = (float) gfx.getSurfaceHeight() / realHeight;

		float positionX = -1.0f * scaleX;
		float positionY = -1.0f * scaleY;

		gfx.drawTextureScale(this.getTextureId(), this.getWidth(), this.getHeight(),
			positionX, positionY, scaleX, scaleY);
	}
}
