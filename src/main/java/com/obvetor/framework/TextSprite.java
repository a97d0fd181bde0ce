/*
 * Draws a string into a power-of-two ARGB texture and shares it through the Renderer cache, under
 * a key built from the text, size, color and filter. Text with the same look is therefore uploaded
 * once. Renderer.rebuildCache calls renderTextFull with justReload to upload an existing entry
 * again.
 */
package com.obvetor.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.opengl.GLES10;

public final class TextSprite extends Sprite
{
	private static final Paint paint = new Paint();
	static
	{
		paint.setTypeface(Typeface.create("Courier", Typeface.NORMAL));
		paint.setFakeBoldText(true);
	}

	public static Sprite renderText(String text, int size, int color)
	{
		return renderTextFull(text, size, color, GLES10.GL_NEAREST, false);
	}

	static Sprite renderTextFull(String text, int size, int color, int filter,
			boolean justReload)
	{
		// Null or empty text gives null rather than a sprite.
		if (text == null || text.length() == 0)
			return null;
		String cacheKey = String.format(
				"<String>%s<size>%x<color>%x<filter>%x",
				text, size, color, filter);
		TextureInfo ti = Renderer.instance.getTexture(cacheKey);
		Sprite textSprite = new Sprite();
		// A cache hit returns a new Sprite that shares the cached texture without adding a
		// reference. A reload goes on below and overwrites that same TextureInfo.
		if (ti != null) {
			textSprite.texture = ti;
		
			if (!justReload)
				return textSprite;
		}

		textSprite.released = false;
		if (!justReload)
			textSprite.texture = new TextureInfo();

		paint.setColor(color);
		paint.setTextSize(size);
		int w = (int) paint.measureText(text);
		int realw = nextPowerOfTwo(w );
		// The height is 1.5 times the size, so size 20 gives height 30 in a 32-high texture.
		int realh = nextPowerOfTwo(3 * size / 2);
		Bitmap b = Bitmap.createBitmap(realw, realh,
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(0, PorterDuff.Mode.CLEAR);
		textSprite.texture.width = w;
		textSprite.texture.height = 3 * size / 2;
		textSprite.texture.texWidth = realw;
		textSprite.texture.texHeight = realh;
		
		// The baseline sits at y = size, leaving the rest of the 1.5 x size height below it.
		c.drawText(text, 0, size, paint);
		int pix[] = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pix, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		textSprite.texture.texId = ICG.getInstance().loadTexARGB(pix, realw,
				realh, filter);

		textSprite.texture.key = cacheKey;
		// A reload keeps the cached entry and its count.
		if (!justReload)
			Renderer.instance.cacheTexture(textSprite.texture, cacheKey);
		
		b.recycle();
		return textSprite;
	}

}
