/*
 * Queues drawing as int packets of the form length, command id, arguments, color and flags, with
 * every position shifted by the current offset. flush joins the queued packets into one array for
 * the native draw call. The class also owns a map from string keys to reference-counted textures:
 * loadImage and cacheTexture add references, releaseSprite drops one, clearCache deletes them all,
 * and rebuildCache uploads every entry again by parsing its key. Sprite and TextSprite reach it
 * through the static instance, which the constructor sets, so a Renderer must exist before they
 * load anything.
 */
package com.obvetor.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Renderer
{
	static Renderer instance;

	private int offsetX = 0, offsetY = 0;

	private double scale = 1.0f;

	/**
	 * Sent as the last int of every packet; drawSpriteAlpha scales it by a percentage instead of
	 * using it as is.
	 */
	private int flags = 65535;

	protected int color = 0xffffffff;

	protected int red = 255, green = 255, blue = 255, alpha = 255;

	private ICG icg;

	private Paint paint = new Paint();

	private ArrayList<int[]> commands = new ArrayList<int[]>();

	/**
	 * Keys are the formatted strings built in loadImage and TextSprite, and rebuildCache parses
	 * them back.
	 */
	private HashMap<String, CacheEntry> cache = new HashMap<String, CacheEntry>();

	final TextureInfo getTexture(String key)
	{
		if (cache.containsKey(key)) {
			return cache.get(key).texture;
		}
		else
			return null;
	}

	final TextureInfo loadImage(String src, int filter, boolean justReload)
	{
		// Example: src "a.png" with filter 1 gives the key <Image>a.png<filter>1.
		String cacheKey = String.format("<Image>%s<filter>%x", src, filter);
		CacheEntry incache = null;

		if (cache.containsKey(cacheKey)) {
			incache = cache.get(cacheKey);
			// Every load of a cached key adds a reference; a reload uploads it again and adds
			// none. releaseSprite removes them one at a time.
			if (!justReload) {
				++incache.refCount;
				return incache.texture;
			}
		}

		TextureInfo out;
		// A reload writes into the cached TextureInfo, so sprites already holding it pick up the
		// new texture id.
		if (incache == null)
			out = new TextureInfo();
		else
			out = incache.texture;

		try {
			InputStream path = icg.getAssets().open(src);
			Bitmap bitmap = BitmapFactory.decodeStream(path);
			path.close();
			out.width = bitmap.getWidth();
			out.height = bitmap.getHeight();

			// Both sides are rounded up to powers of two, so a 100x60 image gets a 128x64 texture.
			out.texWidth = Sprite.nextPowerOfTwo(out.width);
			out.texHeight = Sprite.nextPowerOfTwo(out.height);

			out.key = cacheKey;
			// copy into a power-of-two ARGB_8888 bitmap for the texture.

			Bitmap b = Bitmap.createBitmap(out.texWidth, out.texHeight,
					Bitmap.Config.ARGB_8888);

			Canvas c = new Canvas(b);
			// Clearing first leaves the padding outside the image transparent, with the image at
			// the top-left corner.
			c.drawColor(0, PorterDuff.Mode.CLEAR);
			c.drawBitmap(bitmap, 0, 0, paint);

			int[] argbpix = new int[out.texWidth * out.texHeight];
			b.getPixels(argbpix, 0, out.texWidth, 0, 0, out.texWidth,
					out.texHeight);

			out.texId = icg.loadTexARGB(argbpix, out.texWidth, out.texHeight,
					filter);
			// An IOException skips this step, so a new key is then not cached and the returned
			// TextureInfo keeps its default fields.
			if (!justReload) {
				incache = new CacheEntry();
				incache.refCount = 1;
				incache.texture = out;
				cache.put(cacheKey, incache);
			}

			bitmap.recycle();
			b.recycle();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Sizes one array from the lengths of all queued packets and copies them back to back. The
	 * queue is cleared before the native call, so packets queued later go to the next flush; an
	 * empty queue sends an empty array.
	 */
	public final void flush()
	{

		int totalsize = 0;
		for (int k = 0; k < commands.size(); ++k)
			totalsize += commands.get(k).length;
		int[] result = new int[totalsize];
		int pos = 0;

		for (int k = 0; k < commands.size(); ++k) {
			int packet[] = commands.get(k);
			System.arraycopy(packet, 0, result, pos, packet[0]);
			pos = pos + packet.length;
		}
		commands.clear();

		icg.nativeDraw(result);

	}

	public void setColor(int argb)
	{
		color = argb;
		// Example: 0x80FF8000 gives alpha 128, red 255, green 128 and blue 0; the masks strip the
		// sign bits that the shift copies in.
		alpha = (color >> 24) & 0xFF;
		red = (color >> 16) & 0xFF;
		green = (color >> 8) & 0xFF;
		blue = (color >> 0) & 0xFF;

	}

	public final void setOffset(int x, int y)
	{
		offsetX = x;
		offsetY = y;
	}

	public void drawLine(int x1, int y1, int x2, int y2)
	{
		// Line packet: command 4 with both end points offset, 8 ints in all.
		int packet[] = {
			// length ( in array )
			8,
			// command id
			4,
			// args .... x1,y1,x2,y2
			offsetX + x1, offsetY + y1, offsetX + x2, offsetY + y2,
			// color
			color,
			// flags
			flags };
		commands.add(packet);
	}

	public void drawArc(int x, int y, int width, int height, int start, int end)
	{
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
	}

	/**
	 * Drops one reference, and at the last one deletes the native texture and removes the entry.
	 * Keys not in the map, such as the null key of a cropSprite texture, change nothing.
	 */
	final void releaseSprite(Sprite img)
	{
		if (cache.containsKey(img.texture.key)) {
			CacheEntry c = cache.get(img.texture.key);
			if (c.refCount > 1) {
				--c.refCount;
			}

			else {
				icg.deleteTex(c.texture.texId);
				cache.remove(img.texture.key);
			}
		}
	}
 
	public void drawSprite(Sprite img, int x, int y, int anchor)
	{
		int w = img.getWidth();
		int h = img.getHeight();
		x += this.offsetX;
		y += this.offsetY;

		// horizontal center
		if ((anchor & 0x10) > 0) {
			x -= ((w >> 1));
		}
		// right
		else if ((anchor & 0x100) > 0) {
			x -= w;
		}

		// vertical center
		if ((anchor & 0x10000) > 0) {
			y -= (h >> 1);
		}
		// bottom
		else if ((anchor & 0x100000) > 0) {
			y -= (h);
		}

		// Sprite packet of 15 ints: texture id, position, padded texture size, source rectangle
		// (here the whole image), mode, rotation, color and flags.
		int packet[] =
		{ 15, 1, img.texture.texId, x, y,
		  img.texture.texWidth, img.texture.texHeight, 0, 0, w, h,
		  0, 0, this.color, this.flags };
		commands.add(packet);
	}

	public void drawSpriteTransformed(Sprite img, int srcx, int srcy, int srcw,
			int srch, int fmod, int x, int y)
	{

		int newx, newy;
		int mode = fmod;
		float rotAngle = 0.0f;

		// Nothing in this class changes scale from 1.0, so realw and realh equal the source size.
		int realw = (int) (srcw * this.scale);
		int realh = (int) (srch * this.scale);

		newx = x + this.offsetX;
		newy = y + this.offsetY;

		// Modes 1 and 2 pass through unrotated. Modes 3 to 7 become mode 0 or 2 plus a rotation,
		// and the origin moves by the width or height the rotation swaps in; any other value draws
		// plain with mode 0. Example: mode 5 with srch 40 rotates by 90 degrees and adds 40 to x.
		switch (fmod) {
			case 1:
			case 2:
				break;
			case 3:
				mode = 0;
				rotAngle = 180.0f;
				newy += realh;
				newx += realw;
				break;
			case 4:
				mode = 2;
				rotAngle = 270.0f;
				newy += realw;
				break;
			case 5:
				mode = 0;
				rotAngle = 90.0f;
				newx += realh;
				break;
			case 6:
				mode = 0;
				rotAngle = 270.0f;
				newy += realw;
				break;
			case 7:
				mode = 2;
				rotAngle = 90.0f;
				newx += realh;
				break;
			default:
				mode = 0;
				break;
		}
		// Angles are sent as fixed-point ints scaled by 10000, so 90 degrees becomes 900000.
		int newRot = (int) (rotAngle * 10000.0f);
		int packet[] = { 15, 1, img.texture.texId, newx, newy,
		                 img.texture.texWidth, img.texture.texHeight,
		                 srcx, srcy, srcw, srch,
		                 mode, newRot, this.color, this.flags };
		commands.add(packet);
	}

	public void drawSpriteAlpha(Sprite img, int srcx, int srcy, int srcw,
			int srch, int x, int y, int mode, float rotAngle, int alpha,
			int coloroffset)
	{
		// alpha is a percentage of the current flags: with flags 65535, alpha 50 gives 32767.
		int newFlags = this.flags * alpha / 100;

		int newx = x + this.offsetX;
		int newy = y + this.offsetY;

		int newrot = (int) (rotAngle * 10000.0f);
		// Command 2 puts coloroffset in the slot where the other sprite packets carry the current
		// color.
		int packet[] = { 15, 2, img.texture.texId, newx, newy,
		                 img.texture.texWidth, img.texture.texHeight,
		                 srcx, srcy, srcw, srch,
		                 mode, newrot, coloroffset, newFlags };
		commands.add(packet);
	}

	/**
	 * An existing key only gains a reference, and the TextureInfo passed in is then ignored.
	 */
	final void cacheTexture(TextureInfo image, String key)
	{
		if (cache.containsKey(key)) {
			CacheEntry c = cache.get(key);
			++c.refCount;
		}
		else {
			CacheEntry ce = new CacheEntry();
			ce.texture = image;
			ce.refCount = 1;
			cache.put(key, ce);
		}
	}

	public final void rebuildCache() {
		// Both reloads run with justReload set, so neither call adds to the map while it is being
		// iterated and the reference counts stay as they are.
		Iterator<Map.Entry<String, CacheEntry>> it = cache.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, CacheEntry> pairs = it.next();
			System.out.println("entry.getKey() = " + pairs.getKey());
			CacheEntry entry = pairs.getValue();
			String fullKey = entry.texture.key;
			if (fullKey.indexOf("<Image>") == 0)
			{
				// image
				String src = fullKey.substring(fullKey.indexOf("<Image>") + 7,
						fullKey.indexOf("<filter>"));
				loadImage(src,
						Integer.parseInt(
								fullKey.substring(fullKey.indexOf("<filter>") + 8), 16),
						true);
			}
			else if (fullKey.indexOf("<String>") == 0)
			{
				// String
				String src = fullKey.substring(fullKey.indexOf("<String>") + 8,
						fullKey.indexOf("<size>"));
				int size = Integer.parseInt(
						fullKey.substring(fullKey.indexOf("<size>") + 6,
								fullKey.indexOf("<color>")),
						16);
				// The color is parsed as a long because %x writes a negative int as eight hex
				// digits, which Integer.parseInt rejects; ffffffff casts back to -1.
				int color = (int) Long.parseLong(
						fullKey.substring(fullKey.indexOf("<color>") + 7,
								fullKey.indexOf("<filter>")),
						16);

				int filter = Integer.parseInt(
						fullKey.substring(fullKey.indexOf("<filter>") + 8), 16);
				TextSprite.renderTextFull(src, size, color, filter, true);
			}
		}
	}

	public void setAlpha(int a)
	{
		// Only the top byte of color changes; the red, green and blue fields keep the values
		// setColor gave them.
		alpha = a & 0xff;
		color = (color & 0x00ffffff) | (alpha << 24);

	}

	public void strokeRect(int x, int y, int width, int height)
	{
		int newX = x + this.offsetX;
		int newY = y + this.offsetY;
		// Corners, not sizes, go into the packet: x=10 with width 20 and offsetX 5 gives 15 and
		// 35. This packet uses command 7, and fillRect's uses 8.
		int packet[] = { 8, 7, newX, newY, newX + width, newY + height,
		                 this.color, this.flags };
		commands.add(packet);
	}

	public void fillArc(int x, int y, int width, int height, int start,
			int end)
	{
	}

	public final void clearCache()
	{
		// Deletes each native texture whatever its reference count, then empties the map.
		Iterator<Map.Entry<String, CacheEntry>> it = cache.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, CacheEntry> pairs = it.next();
			String key = pairs.getKey();
			CacheEntry entry = pairs.getValue();
			System.out.println("gcImages " + key);
			icg.deleteTex(entry.texture.texId);
		}
		cache.clear();
	}

	public void fillRect(int x, int y, int width, int height)
	{
		int newX = x + this.offsetX;
		int newY = y + this.offsetY;
		int packet[] = { 8, 8, newX, newY, newX + width, newY + height,
		                 this.color, this.flags };
		commands.add(packet);
	}

	public Renderer(ICG m)
	{
		instance = this;
		this.icg = m;
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
	}

	public final int getColor()
	{
		return color;
	}
}
