/*
 * Glyph textures are rasterised lazily: the first getGlyph or getGlyphBounds for a character draws
 * it into a bitmap, uploads it and caches both the texture and its size. delete frees every cached
 * texture and empties the caches, after which the next request rebuilds the glyph.
 */
package com.ixnenex.particlesandbox.engine.resource;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;

import java.util.HashMap;
import java.util.Map;

/**
 * A typeface rendered to one white texture a glyph, so the graphics colour tints the text. Needs a
 * current GL context.
 */
public class Font {
	private final Typeface typeface;
	private final int size;
	private final Paint paint;
	/**
	 * Both maps are filled together in getGlyph and cleared together in delete, so a character is
	 * in both or neither.
	 */
	private final Map<Character, int[]> glyphs = new HashMap<>();
	private final Map<Character, GlyphBounds> bounds = new HashMap<>();

	public Font(Typeface typeface, int size) {
		this.typeface = typeface;
		this.size = size;
		paint = new Paint();
		paint.setTypeface(typeface);
		paint.setTextSize(size);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
	}

	public int[] getGlyph(char c) {
		int[] glyph = glyphs.get(c);
		if (glyph == null) {
			Paint.FontMetrics metrics = paint.getFontMetrics();
			float width = paint.measureText(String.valueOf(c));
			// Ascent is negative, so this is the full line height, the same for every glyph.
			float height = metrics.descent - metrics.ascent;
			// createBitmap rejects a zero dimension, so each side is at least 1; a width of 7.2
			// rounds up to 8 pixels.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(width)), Math.max(1, (int) Math.ceil(height)), Bitmap.Config.ARGB_8888);
			// Drawing the baseline at -ascent puts the top of the tallest ascender at the bitmap's
			// top row.
			new Canvas(bitmap).drawText(String.valueOf(c), 0, -metrics.ascent, paint);
			glyph = TextureFactory.getTextureId(bitmap, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE, false);
			glyphs.put(c, glyph);
			bounds.put(c, new GlyphBounds(width, height));
		}
		return glyph;
	}

	public GlyphBounds getGlyphBounds(char c) {
		// Ensures the bounds exist, which may create and upload a texture as a side effect.
		getGlyph(c);
		return bounds.get(c);
	}

	public Typeface getTypeface() {
		return typeface;
	}

	public int getSize() {
		return size;
	}

	public void delete() {
		for (int[] glyph : glyphs.values()) {
			GLES20.glDeleteTextures(1, glyph, 0);
		}
		glyphs.clear();
		bounds.clear();
	}

	/**
	 * The size of one glyph; its width is also how far the pen advances.
	 */
	public static class GlyphBounds {
		private final float width, height;

		GlyphBounds(float width, float height) {
			this.width = width;
			this.height = height;
		}

		public float getWidth() {
			return width;
		}

		public float getHeight() {
			return height;
		}
	}
}
