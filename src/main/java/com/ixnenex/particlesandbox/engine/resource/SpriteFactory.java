/*
 * Builds Sprite objects from Android resources, asset files, files on disk, a tiled sprite sheet
 * or rendered text. Most loaders decode a bitmap, wrap it in an array with one element per frame,
 * optionally install a RenderCache with the requested filter, wrap and mipmap settings, and then
 * call refresh so TextureFactory uploads the textures. The cache must be set before refresh for
 * its settings to reach the upload. Asset loaders open the path through HiveCore's engine activity
 * and return null on IOException. Every path ends in GLES20 calls, so these methods need a current
 * GL context.
 */
package com.ixnenex.particlesandbox.engine.resource;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.ixnenex.particlesandbox.engine.HiveCore;

import java.io.IOException;
import java.io.InputStream;

public class SpriteFactory {
	/**
	 * options.inScaled is false so the decoded bitmap keeps the image's own pixel size instead of
	 * being scaled for screen density; the sprite keeps its default RenderCache.
	 */
	public static Sprite loadSprite(Activity activity, int fileId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), fileId, options);
		
		Sprite sprite = new Sprite();
		sprite.setBitmaps(new Bitmap[] {bitmap});
		sprite.refresh();
		return sprite;
	}
	
	public static Sprite loadSprite(Activity activity, int fileId, int minFilter, int magFilter, int wrapS, int wrapT) {
		// This overload passes no options, so decodeResource may scale the image by screen
		// density, unlike the overload above.
		Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), fileId);
		
		Sprite sprite = new Sprite();
		// The cache is installed before setBitmaps and refresh, so the first upload already uses
		// these filters and wraps, with mipmapping off.
		sprite.setRenderCache(new RenderCache(minFilter, magFilter, wrapS, wrapT, false));
		sprite.setBitmaps(new Bitmap[] {bitmap});
		sprite.refresh();
		
		return sprite;
	}
	
	public static Sprite loadSprite(String texturePath) {
		Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
		
		try {
			// The asset is opened through HiveCore's engine activity, so that activity must be
			// available when this runs.
			InputStream assets = HiveCore.getCore().getEngineActivity().getAssets().open(texturePath);
			bitmap = BitmapFactory.decodeStream(assets);
			assets.close();
		} catch(IOException e) {
			Log.e("ERROR", Log.getStackTraceString(e));
			// The error is logged and null returned, so callers must check the result before using
			// it.
			return null;
		}
		
		Sprite sprite = new Sprite();
		sprite.setBitmaps(new Bitmap[] {bitmap});
		sprite.refresh();
		
		return sprite;
	}
	
	/**
	 * Only the min filter and the mipmap flag are set; every other setting keeps the RenderCache
	 * default. With mipmap true, TextureFactory runs glGenerateMipmap after the upload, so a
	 * mipmap min filter such as GL_LINEAR_MIPMAP_LINEAR can be passed.
	 */
	public static Sprite loadSpriteMipmap(String texturePath, int minFilter) {
		Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
		
		try {
			InputStream assets = HiveCore.getCore().getEngineActivity().getAssets().open(texturePath);
			bitmap = BitmapFactory.decodeStream(assets);
			assets.close();
		} catch(IOException e) {
			Log.e("ERROR", Log.getStackTraceString(e));
			return null;
		}
		
		Sprite sprite = new Sprite();
		sprite.setBitmaps(new Bitmap[] {bitmap});
		
		RenderCache rc = new RenderCache();
		rc.setMinFilter(minFilter);
		rc.setMipmap(true);
		sprite.setRenderCache(rc);
		
		sprite.refresh();
		
		return sprite;
	}
	
	public static Sprite loadSpriteExt(String texturePath, int minFilter, int magFilter, int wrap, boolean mipmap) {
		Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
		
		try {
			InputStream assets = HiveCore.getCore().getEngineActivity().getAssets().open(texturePath);
			bitmap = BitmapFactory.decodeStream(assets);
			assets.close();
		} catch(IOException e) {
			Log.e("ERROR", Log.getStackTraceString(e));
			return null;
		}
		
		Sprite sprite = new Sprite();
		sprite.setBitmaps(new Bitmap[] {bitmap});
		
		RenderCache rc = new RenderCache();
		rc.setMinFilter(minFilter);
		rc.setMagFilter(magFilter);
		// The single wrap argument is applied to both the S and the T axis.
		rc.setWrapS(wrap);
		rc.setWrapT(wrap);
		rc.setMipmap(mipmap);
		
		sprite.setRenderCache(rc);
		
		sprite.refresh();
		
		return sprite;
	}
	
	public static Sprite loadSpriteFromFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		// The path is a file system path, not an asset name; decodeFile returns null when the file
		// cannot be decoded, and setBitmaps then throws on getWidth.
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		
        Sprite sprite = new Sprite();
		sprite.setBitmaps(new Bitmap[] {bitmap});
		sprite.refresh();

		return sprite;
	}
	
	public static Sprite loadSprite(String texturePath, int minFilter, int magFilter, int wrapS, int wrapT) {
		try {
			Bitmap bitmap = null;
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inScaled = false;
			
			// Here the whole body sits inside the try, and an IOException is printed with
			// printStackTrace instead of being sent to the log.
			InputStream assets = HiveCore.getCore().getEngineActivity().getAssets().open(texturePath);
			bitmap = BitmapFactory.decodeStream(assets);
			assets.close();
	
			Sprite sprite = new Sprite();
			sprite.setRenderCache(new RenderCache(minFilter, magFilter, wrapS, wrapT, false));
			sprite.setBitmaps(new Bitmap[] {bitmap});
			sprite.refresh();
			
			return sprite;
		}
		catch (IOException e) {
			e.printStackTrace();
			return null;
		}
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
	public static Sprite loadSprite(String texturePath, int minFilter, int magFilter, int wrapS, int wrapT, boolean mipmap) {
		try {
			Bitmap bitmap = null;
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inScaled = false;
			
			InputStream assets = HiveCore.getCore().getEngineActivity().getAssets().open(texturePath);
			bitmap = BitmapFactory.decodeStream(assets);
			assets.close();
	
			Sprite sprite = new Sprite();
			// Same as the five-setting loader except that the caller chooses whether mipmaps are
			// generated; the valid constants are listed above.
			sprite.setRenderCache(new RenderCache(minFilter, magFilter, wrapS, wrapT, mipmap));
			sprite.setBitmaps(new Bitmap[] {bitmap});
			sprite.refresh();
			
			return sprite;
		}
		catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Cuts a resource sprite sheet into tilesX * tilesY frames in row order, each uploaded as its
	 * own texture. Integer division drops leftover pixels at the right and bottom: a
	 * 100-pixel-wide sheet with tilesX 3 gives 33-pixel tiles and leaves column 99 unused. A
	 * tilesX or tilesY of zero throws ArithmeticException.
	 */
	public static Sprite loadSpriteBitmap(int resId, int tilesX, int tilesY) {
		Resources resources = HiveCore.getCore().getEngineActivity().getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
		
		int originalWidth = bitmap.getWidth();
		int originalHeight = bitmap.getHeight();
		
		int tileWidth = originalWidth / tilesX;
		int tileHeight = originalHeight / tilesY;
		
		int bitmapCount = tilesX * tilesY;
		Bitmap [] bitmapArray = new Bitmap [bitmapCount];
		
		for(int i = 0; i < bitmapCount; i++) {
			// tileX is the horizontal tile index and tileY the vertical one. For example, a 256x128
			// sheet with tilesX 4 and tilesY 2 gives 64x64 tiles, and i = 5 is cut at (64, 64).
			int tileX = i % tilesX;
			int tileY = i / tilesX;
						
			bitmapArray[i] = Bitmap.createBitmap(bitmap, tileX * tileWidth, tileY * tileHeight, tileWidth, tileHeight);
		}
		
		Sprite sprite = new Sprite();
		sprite.setBitmaps(bitmapArray);
		// refresh uses the default RenderCache, so every tile gets the same settings.
		sprite.refresh();
		
		return sprite;
	}
	
	// creates a bitmap of the supplied string and returns the 0 indexed texture
	// Texture textureId and width/height are stored in sprite
	public static Sprite stringToTexture(String message, Font font) {
		// The text is drawn opaque black and anti-aliased at the font's size.
		Paint paint = new Paint();
		paint.setTypeface(font.getTypeface());
		paint.setTextSize(font.getSize());
		paint.setAntiAlias(true);
		paint.setARGB(0xff, 0x00, 0x00, 0x00);

		Rect bounds = new Rect();
		paint.getTextBounds(message, 0, message.length(), bounds);
		
		System.out.println(bounds.left + " " + bounds.top + " " + bounds.right + " " + bounds.bottom);

		// Text bounds are relative to the baseline, so top is negative. For example, left 1, right
		// 50, top -20 and bottom 5 give a 51x25 bitmap, with the baseline 20 pixels down. An empty
		// message gives a zero size, which createBitmap rejects.
		Bitmap bitmap = Bitmap.createBitmap(Math.abs(bounds.left + bounds.right),
				Math.abs(bounds.bottom - bounds.top),
				Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(bitmap);
		// Every pixel the glyphs do not cover stays fully transparent.
		bitmap.eraseColor(0x00000000);
		canvas.drawText(message, 0, -bounds.top, paint);

		// The upload bypasses refresh and uses TextureFactory's fixed nearest filtering and
		// clamp-to-edge, so the RenderCache settings apply only if refresh is called later.
		int[] textureId = TextureFactory.getTextureId(bitmap);
		
		// The id goes in through the constructor, while setBitmaps records the size and keeps the
		// bitmap so a later refresh can rebuild the texture from it.
		Sprite sprite = new Sprite(new int[][] {textureId});
		sprite.setBitmaps(new Bitmap[] {bitmap});
		
        return sprite;
	}
}
