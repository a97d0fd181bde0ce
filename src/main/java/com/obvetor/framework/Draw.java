/*
 * Static helpers over TextRenderer and Sprite for filling the screen, drawing sprites and text,
 * and cropping a bitmap-backed sprite.
 */
package com.obvetor.framework;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class Draw
{

	public static int unset = -3;

	public static Sprite loadSprite(String src, int filter)
	{
		return Sprite.load(src, filter);
	}

	public static void fillScreen(TextRenderer g, int color)
	{
		g.setColor(color);
		// This fills a fixed 800x480 rectangle (command 8 on the GL path), shifted by the renderer's
		// current offset.
		g.fillRect(0, 0, 800, 480);
	}

	public static void drawSpriteAt(TextRenderer g, Sprite img, int srcX, int srcW,
			int srcH, int x, int y, int a)
	{
		g.drawSpriteRect(img, srcX, 0, srcW, srcH, x, y, a);
	}

	private static final Matrix matrix = new Matrix();

	public final static Sprite cropSprite(Sprite img, int x, int y, int width,
			int height)
	{
		// Every call shares the static matrix, so it is reset to identity first; the crop then
		// copies pixels without scaling or rotating them.
		matrix.reset();

		Bitmap cropedBitmap = Bitmap.createBitmap(img.bitmap, x, y, width,
				height, matrix, true);
		// The result carries only a Bitmap and a TextureInfo holding its size. It gets no texture
		// id or cache key, so the renderer cache never tracks it.
		Sprite out = new Sprite();
		out.bitmap = cropedBitmap;

		out.texture = new TextureInfo();
		out.texture.width = width;
		out.texture.height = height;
		out.released = false;
		return out;
	}

	public static void drawSpriteScaled(TextRenderer g, Sprite img,
			int srcX, int srcY, int width, int height, int flipmode, int x, int y)
	{

		g.drawSpriteTransformed(img, srcX, srcY, width, height, flipmode, x,
				y);

	}

	static public void drawOutlinedText(TextRenderer g, String text, int x,
			int y, int color, int outlinecolor)
	{
		// centered horizontally and vertically
		int anchor = 65552;
		// Anchor 65552 is 0x10010, which sets both the horizontal (0x10) and vertical (0x10000)
		// center bits that drawSprite tests. The outline is the text drawn one pixel up, right,
		// down and left, and the main color is drawn over it last.
		g.setColor(outlinecolor);
		g.drawText(text, x, y - 1, anchor);
		g.drawText(text, x + 1, y, anchor);
		g.drawText(text, x, y + 1, anchor);
		g.drawText(text, x - 1, y, anchor);

		g.setColor(color);
		g.drawText(text, x, y, anchor);
	}

	static public void drawTextLines(TextRenderer g, String lines[], int x,
			int clipY, int clipHeight, int offsetY)
	{
		int numLines = lines.length;
		int lineH = g.getLineHeight();

		for (int k = 0; k < numLines; ++k) {
			int thisY = offsetY + lineH * k;
			// A line is drawn only if its top lies between one line height above clipY and the
			// clip bottom. With lineH 30, clipY 100 and clipHeight 200, tops from 70 to 300 pass.
			if (thisY >= clipY - lineH && thisY <= clipY + clipHeight) {
				// anchored left / top
				g.drawText(lines[k], x, thisY, 4097);
			}
		}
	}

}
