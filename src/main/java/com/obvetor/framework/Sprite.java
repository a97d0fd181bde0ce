/*
 * Holds one image, either as a texture from the Renderer cache or as an Android Bitmap.
 * ScreenConfig.useGL picks the path at load, at size queries and at release, and each path reads
 * only its own field, so the flag must not change between those calls.
 */
package com.obvetor.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ly.a12.MainActivity;
import com.ly.a12.util.ScreenConfig;

import java.io.IOException;
import java.io.InputStream;

public class Sprite
{
	boolean released = true;
	TextureInfo texture = null;
	static public int nextPowerOfTwo(int x)
	{
		// Starts at 2, so 0 and 1 round up to 2; 100 gives 128, and 128 stays 128.
		int xTex = 2;
		while (xTex < x)
			xTex *= 2;
		return xTex;
	}

	Sprite()
	{
	}

	public Bitmap bitmap = null;

	public static Sprite load(String src, int filter)
	{

		Sprite image = new Sprite();
		if(ScreenConfig.useGL){
		image.texture = Renderer.instance.loadImage(src, filter, false);}
		else{
			InputStream in = null;
			try {
				in = MainActivity.getCurrentView().getAssets().open(src);
				image.bitmap = BitmapFactory.decodeStream(in);
				in.close();
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		image.released = false;
		return image;
	}

	public final int getWidth()
	{
		if (ScreenConfig.useGL) {
			// A missing texture reports a size of 0 instead of failing.
			return texture != null ? texture.width : 0;
		}
		return bitmap.getWidth();
	}

	public final int getHeight()
	{
		if (ScreenConfig.useGL) {
			return texture != null ? texture.height : 0;
		}
		return bitmap.getHeight();
	}

	public final void release()
	{
		if (!released) {
			if (ScreenConfig.useGL) {
				Renderer.instance.releaseSprite(this);
				released = true;
			}
			else {
				// Textures without a cache key, such as those from cropSprite, are simply dropped
				// here.
				if (texture != null && texture.key == null) {
					texture = null;
				}
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
			}
		}
	}
}
