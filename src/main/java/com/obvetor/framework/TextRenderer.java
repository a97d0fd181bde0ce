package com.obvetor.framework;

import android.graphics.Paint;

public class TextRenderer extends Renderer
{
	private int textSize;

	private int lineHeight; // Line spacing
	private int baseline; // Baseline drawing offset from rendered top

	private Paint textPaint = new Paint(); // Paint holding the current text size

	public TextRenderer(ICG c)
	{
		super(c);
	}

	public void drawText(String str, int x, int y, int anchor)
	{
		// Each call fetches or renders a texture keyed by the string, the text size and the
		// current color.
		Sprite img = TextSprite.renderText(str, textSize, color);
		drawSprite(img, x, y, anchor);
	}

	public void drawSpriteRect(Sprite img, int srcX, int srcY, int srcW, int srcH,
			int x, int y, int alpha)
	{
		// Arguments pass through in drawSpriteAlpha's order; alpha is the percentage, and mode
		// and rotation are 0.
		drawSpriteAlpha(img, srcX, srcY, srcW, srcH, x, y, 0, 0.0f, alpha,
				this.color);
	}

	public int setTextSize(int i)
	{
		textSize = i; // Font size in pixels
		textPaint.setTextSize(textSize);
		// For example, size 20 gives lineHeight 30 and baseline 15.
		lineHeight = (3 * textSize) >> 1; // Estimate - 1.5 * font size
		baseline = lineHeight >> 1; // Estimate - 0.5 * line height
		return lineHeight;
	}

	public Paint getPaint()
	{
		return textPaint;
	}

	public int getLineHeight()
	{
		return lineHeight;
	}
}
