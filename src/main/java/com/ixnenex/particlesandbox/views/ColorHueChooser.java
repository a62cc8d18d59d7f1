/*
 * Custom view that paints a hue strip along its height or width and marks the selected spot with a
 * white and a black line. The strip is a gradient through six colors and back to the first.
 * Touches arrive through TouchManager; each one is clamped, moves the marker and sends the color
 * at that spot to the ColorChangeEvent callback. setPosition works the other way, turning an RGB
 * color into a marker position. onLayout rebuilds the gradient to fit the current size.
 */
package com.ixnenex.particlesandbox.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.ixnenex.particlesandbox.R;
import com.ixnenex.particlesandbox.engine.input.TouchListener;
import com.ixnenex.particlesandbox.engine.input.TouchManager;
import com.ixnenex.particlesandbox.engine.util.Color;
import com.ixnenex.particlesandbox.engine.util.MathA;

import java.util.ArrayList;
import java.util.List;

public class ColorHueChooser extends View
{

	/**
	 * Values of the isHorizontal attribute as read by getAttrsOrientation; 0, the default, means
	 * vertical.
	 */
	private static final int ORIENTATION_VERTICAL = 0;
	private static final int ORIENTATION_HORIZONTAL = 1;

	/**
	 * Gradient stops in order. Each spans one sixth of the strip, and the first is repeated at the
	 * far end so the hue wraps around.
	 */
	private static final Color[] COLOR_VALUE_LIST = new Color[]{Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.PURPLE};

	private int currentPosition;
	private int orientation;
	ColorChangeEvent colorChangeEvent = null;

	private Paint linePaint;
	private Paint gradientPaint;

	public ColorHueChooser(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		currentPosition = 0;
		linePaint = new Paint();
		gradientPaint = new Paint();
		orientation = getAttrsOrientation(attrs);

		TouchManager touchManager = new TouchManager(getContext());
		TouchListener listener = new TouchListener()
		{
			@Override
			public boolean run(int touchId, int touchCount, float x, float y)
			{
				onColorChange(x, y);
				return false;
			}
		};
		touchManager.setPressEvent(listener);
		touchManager.setMotionEvent(listener);
		this.setOnTouchListener(touchManager);

		// Up to API 17, hardware acceleration does not support canvas.clipPath, which onDraw uses
		// before Lollipop, so the view draws in software.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// From Lollipop on, the view clips to its outline; on older versions onDraw clips to a
		// rounded rectangle itself.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) setClipToOutline(true);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		List<Integer> colors = new ArrayList<>();
		List<Float> gradientPositions = new ArrayList<>();
		// Runs length + 1 times, so with six colors the stops fall at 0, 1/6, ..., 6/6, and index
		// 6 wraps to the first color.
		for(int i = 0;i <= COLOR_VALUE_LIST.length;i++)
		{
			colors.add(COLOR_VALUE_LIST[i % COLOR_VALUE_LIST.length].asInt());
			gradientPositions.add((float) i / COLOR_VALUE_LIST.length);
		}

		Shader gradient = orientation == ORIENTATION_VERTICAL ?
			new LinearGradient(0, 0, 0, getHeight(), listToPrimitiveIntArray(colors), listToPrimitiveFloatArray(gradientPositions), Shader.TileMode.CLAMP) :
			new LinearGradient(0, 0, getWidth(), 0, listToPrimitiveIntArray(colors), listToPrimitiveFloatArray(gradientPositions), Shader.TileMode.CLAMP);

		gradientPaint.setShader(gradient);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			int cornerSize = getResources().getDimensionPixelSize(R.dimen.color_chooser_module_corner_size);
			Path path = new Path();
			RectF rect = new RectF(canvas.getClipBounds());
			path.addRoundRect(rect, cornerSize, cornerSize, Path.Direction.CW);
			canvas.clipPath(path);
		}
		canvas.drawRect(0, 0, getWidth(), getHeight(), gradientPaint);

		float selectLineSize = getResources().getDimensionPixelSize(R.dimen.selection_line_size);
		linePaint.setStrokeWidth(selectLineSize);

		// The two lines sit side by side at the marker: with a 4 px line at position 100, white
		// covers 96 to 100 and black covers 100 to 104.
		int halfLineSize = Math.round(selectLineSize / 2);
		int whiteLinePosition = Math.round(currentPosition - halfLineSize);
		int blackLinePosition = Math.round(currentPosition + halfLineSize);

		// Draw horizontal selection bars
		if(orientation == ORIENTATION_VERTICAL)
		{
			linePaint.setColor(Color.WHITE.asInt());
			canvas.drawLine(0, whiteLinePosition, getWidth(), whiteLinePosition, linePaint);

			linePaint.setColor(Color.BLACK.asInt());
			canvas.drawLine(0, blackLinePosition, getWidth(), blackLinePosition, linePaint);
		}
		else
		{
			linePaint.setColor(Color.WHITE.asInt());
			canvas.drawLine(whiteLinePosition, 0, whiteLinePosition, getHeight(), linePaint);

			linePaint.setColor(Color.BLACK.asInt());
			canvas.drawLine(blackLinePosition, 0, blackLinePosition, getHeight(), linePaint);
		}
	}

	/**
	 * Sets the marker to the appropriate position for the specified color.
	 */
	public void setPosition(Color color)
	{
		float r = color.getRed();
		float g = color.getGreen();
		float b = color.getBlue();

		float min = Math.min(Math.min(r, g), b);
		float max = Math.max(Math.max(r, g), b);
		// For a gray color max equals min, so margin is 0 and the red branch computes 0 / 0, which
		// gives NaN; the NaN check below turns that into 0.
		float margin = max - min;

		float totalHue;
		if(max == r)
		{
			// Red is tested first, so ties land here; equal full red and blue with no green gives
			// (0 - 1) / 1 = -1.
			totalHue = (g - b) / margin;
		}
		else if(max == g)
		{
			totalHue = 2 + (b - r) / margin;
		}
		else
		{
			totalHue = 4 + (r - g) / margin;
		}

		float fractionOfHue = totalHue / 6f;
		if(Float.isNaN(fractionOfHue)) fractionOfHue = 0f;
		// This wraps negative hues into the 0 to 1 range, so -1/6 becomes 5/6, the stop of the
		// last color. The marker then lands proportionally: a 300 px wide horizontal strip puts
		// 1/3 at 100, and before layout the size is 0, so the marker lands at 0.
		if(fractionOfHue < 0f) fractionOfHue += 1f;

		// Set the marker position along the chooser
		currentPosition = Math.round((orientation == ORIENTATION_VERTICAL ? getHeight() : getWidth()) * fractionOfHue);

		invalidate();
	}

	/**
	 * Sets the on color change listener.
	 */
	public void setOnColorChangeEvent(ColorChangeEvent colorChangeEvent)
	{
		this.colorChangeEvent = colorChangeEvent;
	}

	/**
	 * Gets the color at the given position of the chooser.
	 */
	public Color getColorFromPosition(int position)
	{
		// The position becomes a fractional stop index: at width 300, position 175 gives 175 / 300
		// * 6 = 3.5, so colorIndex is 3 and ratio is 0.5.
		float lengthRatio = (float) position / (orientation == ORIENTATION_VERTICAL ? getHeight() : getWidth());
		float realColorPosition = lengthRatio * COLOR_VALUE_LIST.length;
		int colorIndex = (int) Math.floor(realColorPosition);
		float ratio = realColorPosition - colorIndex;

		// The modulo wraps the last color's neighbor, and index 6 at the strip's end, back to the
		// first color.
		Color firstColor = COLOR_VALUE_LIST[colorIndex % COLOR_VALUE_LIST.length];
		Color secondColor = COLOR_VALUE_LIST[(colorIndex + 1) % COLOR_VALUE_LIST.length];

		float finalRed = MathA.lerp(firstColor.getRed(), secondColor.getRed(), ratio);
		float finalGreen = MathA.lerp(firstColor.getGreen(), secondColor.getGreen(), ratio);
		float finalBlue = MathA.lerp(firstColor.getBlue(), secondColor.getBlue(), ratio);

		return new Color(finalRed, finalGreen, finalBlue);
	}

	/**
	 * Handler for the color change.
	 */
	private void onColorChange(float x, float y)
	{
		// Clamps the point to 0 through size - 1, so a drag outside the view picks an edge color:
		// at width 300, x = -20 becomes 0 and x = 350 becomes 299.
		if(x < 0) x = 0;
		if(x > this.getWidth() - 1) x = this.getWidth() - 1;
		if(y < 0) y = 0;
		if(y > this.getHeight() - 1) y = this.getHeight() - 1;

		currentPosition = (orientation == ORIENTATION_VERTICAL ? (int) y : (int) x);
		if(colorChangeEvent != null) colorChangeEvent.onColorChange(getColorFromPosition(currentPosition));

		invalidate();
	}

	public int getCurrentPosition()
	{
		return currentPosition;
	}

	private int[] listToPrimitiveIntArray(List<Integer> integerList)
	{
		int[] primitiveVals = new int[integerList.size()];
		for(int i = 0;i < integerList.size();i++) primitiveVals[i] = integerList.get(i);
		return primitiveVals;
	}

	private float[] listToPrimitiveFloatArray(List<Float> floatList)
	{
		float[] primitiveVals = new float[floatList.size()];
		for(int i = 0;i < floatList.size();i++) primitiveVals[i] = floatList.get(i);
		return primitiveVals;
	}

	private int getAttrsOrientation(AttributeSet attrs)
	{
		TypedArray array = getContext().obtainStyledAttributes(attrs, new int[]{R.attr.isHorizontal});
		// The int at index 0 becomes the orientation directly, falling back to 0 (vertical) when
		// the attribute is absent; recycle hands the TypedArray back for reuse.
		int orient = array.getColor(0, 0);
		array.recycle();
		return orient;
	}

	/**
	 * Callback for color change.
	 */
	public interface ColorChangeEvent
	{

		/**
		 * Triggered when the color changes.
		 */
		void onColorChange(Color color);

	}

}
