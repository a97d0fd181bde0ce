/*
 * Reads one binary map file into integer tables and loads the images those tables draw from. Each
 * constructor goes through load, which first registers the object in MapRegistry, then reads the
 * stream in a fixed section order, then calls loadImages. In cached mode, which is turned off
 * whenever ScreenConfig.useGL is set, each tile entry is cropped into its own sprite in
 * frameImages; otherwise the full images stay in tileImages and MapWalker draws sub-rectangles of
 * them. MapWalker reads the public tables and holds references through addRef, and release empties
 * everything.
 */
package com.ly.a12.map;

import android.opengl.GLES10;

import com.obvetor.framework.Draw;
import com.obvetor.framework.Sprite;
import com.ly.a12.util.Assets;
import com.ly.a12.util.ScreenConfig;

import java.io.DataInputStream;
import java.util.Vector;

public final class MapData
{
	private String[] imagePaths;
	public String mapName;
	public Sprite[] tileImages;
	/**
	 * One [first, last] pair of frameTable indices per animation sequence, both inclusive as
	 * MapWalker.advance uses them.
	 */
	public int[][] sequenceRanges;
	/**
	 * Per frame: [frameGroups index, duration in advance calls, and two more values].
	 */
	public int[][] frameTable;	
	/**
	 * Per group, drawable entries of [ref, x, y, type]; type picks which table ref indexes, and
	 * type 15 marks a hit region.
	 */
	public int[][][] frameGroups;
	/**
	 * Per tile: [image index, source x, source y, width, height, frameImages slot]; the slot is
	 * set only in cached mode.
	 */
	public int[][] tileEntries;
	/**
	 * Arc records of four shape values and a color, used for types 1 and 3.
	 */
	public int[][] rectSprites;
	/**
	 * Line records of end x, end y and color, used for type 5.
	 */
	public int[][] spriteRefs;
	/**
	 * Rectangle records of width, height and color, used for types 7 and 9.
	 */
	public int[][] dotSprites;
	/**
	 * Rounded-rectangle records of four shape values and a color, used for types 11 and 13.
	 */
	public int[][] rectFrames;
	/**
	 * Width and height pairs, used as the size of type-15 hit regions.
	 */
	public int[][] imageSizes;
	/**
	 * Cropped tile sprites indexed by tileEntries[n][5]; allocated only when cached is true.
	 */
	public Sprite[] frameImages;

	private int refCount;
	private boolean loaded = false;
	public boolean cached = false;
	/**
	 * Tile indices to crop; while it is empty, every tile entry is cropped.
	 */
	private Vector<Integer> usedIndices = new Vector<Integer>();
	/**
	 * Running count of tile entries handled by loadImages in cached mode, used as each entry's
	 * frameImages slot.
	 */
	public int entryCount;

	/**
	 * Loads without cropping, so images stay whole in tileImages.
	 */
	public MapData(String mapPath, String[] imgPaths)
	{
		load(mapPath, imgPaths, false);
	}

	// 带 byte 参数的重载会把图块裁剪后缓存
	public MapData(String mapPath, String[] imgPaths, byte param)
	{
		load(mapPath, imgPaths, true);
	}

	/**
	 * Registration comes first, so a map whose file fails to parse is still in MapRegistry with a
	 * count of zero and is freed by the next releaseExpired.
	 */
	private void load(String mapPath, String[] imgPaths, boolean doCache)
	{
		MapRegistry.register(this);
		mapName = mapPath;
		imagePaths = imgPaths;
		loaded = false;
		cached = doCache;
		// With GL drawing, tile cropping is disabled whichever constructor was used.
		if (ScreenConfig.useGL)
		{
			cached = false;
		}
		tileImages = new Sprite[imgPaths.length];
		try
		{
			DataInputStream dis = Assets.openStream(mapPath);
			// The leading short and string header are read and discarded.
			dis.readShort();
			dis.readUTF();

			// Counts are signed: a sequence count above 127 reads as negative, makes the
			// allocation throw, and leaves this and every later table null.
			byte srLen = dis.readByte();
			sequenceRanges = new int[srLen][];
			for (int i = 0; i < srLen; i++)
			{
				sequenceRanges[i] = new int[2];
				sequenceRanges[i][0] = dis.readShort();
				sequenceRanges[i][1] = dis.readShort();
			}

			short ftLen = dis.readShort();
			frameTable = new int[ftLen][];
			for (int i = 0; i < ftLen; i++)
			{
				frameTable[i] = new int[4];
				frameTable[i][0] = dis.readShort();
				// Frame duration is a single byte.
				frameTable[i][1] = dis.readByte();
				frameTable[i][2] = dis.readShort();
				frameTable[i][3] = dis.readShort();
			}

			// This short is read and discarded.
			dis.readShort();
			short fgLen = dis.readShort();
			frameGroups = new int[fgLen][][];
			for (int i = 0; i < fgLen; i++)
			{
				short groupLen = dis.readShort();
				frameGroups[i] = new int[groupLen][];
				for (int j = 0; j < groupLen; j++)
				{
					frameGroups[i][j] = new int[4];
					frameGroups[i][j][0] = dis.readShort();
					frameGroups[i][j][1] = dis.readShort();
					frameGroups[i][j][2] = dis.readShort();
					frameGroups[i][j][3] = dis.readByte();
				}
			}

			dis.readShort();
			// Tile entries are stored per image, so item[0] records the owning image and the flat
			// tileEntries list ends up ordered by image.
			byte imgLen = dis.readByte();
			Vector<int[]> temp = new Vector<int[]>();
			for (int i = 0; i < imgLen; i++)
			{
				short len = dis.readShort();
				for (int j = 0; j < len; j++)
				{
					// Slot 5 stays 0 until loadImages assigns a frameImages index.
					int[] item = new int[6];
					item[0] = i;
					item[1] = dis.readShort();
					item[2] = dis.readShort();
					item[3] = dis.readShort();
					item[4] = dis.readShort();
					temp.addElement(item);
				}
			}
			tileEntries = new int[temp.size()][];
			for (int i = 0; i < tileEntries.length; i++)
			{
				tileEntries[i] = temp.get(i);
			}

			short rectSpriteCount = dis.readShort();
			rectSprites = new int[rectSpriteCount][];
			for (int i = 0; i < rectSpriteCount; i++)
			{
				rectSprites[i] = new int[5];
				rectSprites[i][0] = dis.readShort();
				rectSprites[i][1] = dis.readShort();
				rectSprites[i][2] = dis.readShort();
				rectSprites[i][3] = dis.readShort();
				// Color is a full int.
				rectSprites[i][4] = dis.readInt();
			}

			short drawImgCount = dis.readShort();
			spriteRefs = new int[drawImgCount][];
			for (int i = 0; i < drawImgCount; i++)
			{
				spriteRefs[i] = new int[3];
				spriteRefs[i][0] = dis.readShort();
				spriteRefs[i][1] = dis.readShort();
				spriteRefs[i][2] = dis.readInt();
			}

			short drawPixelCount = dis.readShort();
			dotSprites = new int[drawPixelCount][];
			for (int i = 0; i < drawPixelCount; i++)
			{
				dotSprites[i] = new int[3];
				dotSprites[i][0] = dis.readShort();
				dotSprites[i][1] = dis.readShort();
				dotSprites[i][2] = dis.readInt();
			}

			short clipCount = dis.readShort();
			rectFrames = new int[clipCount][];
			for (int i = 0; i < clipCount; i++)
			{
				rectFrames[i] = new int[5];
				rectFrames[i][0] = dis.readShort();
				rectFrames[i][1] = dis.readShort();
				rectFrames[i][2] = dis.readShort();
				rectFrames[i][3] = dis.readShort();
				rectFrames[i][4] = dis.readInt();
			}

			short imgCount = dis.readShort();
			imageSizes = new int[imgCount][];
			for (int i = 0; i < imgCount; i++)
			{
				imageSizes[i] = new int[2];
				imageSizes[i][0] = dis.readShort();
				imageSizes[i][1] = dis.readShort();
			}

			dis.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// loaded is reset to false above, so images are loaded on every load.
		if (!loaded)
		{
			loadImages();
		}
	}

	/**
	 * Loads each path in imagePaths with nearest-neighbour filtering. Cropping walks tileEntries
	 * once per image and assigns slots in walk order; with tile entries grouped by image in file
	 * order, image 0 owning entries 0 and 1 and image 1 owning entry 2 yields slots 0, 1 and 2,
	 * when imagePaths matches the file's image order.
	 */
	private void loadImages()
	{
		try
		{
			if (cached)
			{
				frameImages = new Sprite[tileEntries.length];
			}
			for (int i = 0; i < imagePaths.length; i++)
			{
				Sprite src = Draw.loadSprite(imagePaths[i], GLES10.GL_NEAREST);
				if (cached)
				{
					for (int j = 0; j < tileEntries.length; j++)
					{
						if (tileEntries[j][0] != i)
						{
							continue;
						}
						int x = tileEntries[j][1];
						int y = tileEntries[j][2];
						int w = tileEntries[j][3];
						int h = tileEntries[j][4];
						// A missing image still consumes a slot, leaving that frameImages element
						// null.
						if (src != null)
						{
							boolean doSub = true;
							if (usedIndices.size() != 0)
							{
								doSub = false;
								for (int k = 0; k < usedIndices.size(); k++)
								{
									if (j == usedIndices.get(k))
									{
										doSub = true;
										break;
									}
								}
							}
							if (doSub)
							{
								frameImages[entryCount] = Draw.cropSprite(src, x, y, w, h);
							}
						}
						tileEntries[j][5] = entryCount;
						entryCount++;
					}
				}
				else
				{
					tileImages[i] = src;
				}
			}
			// In cached mode nothing was stored in tileImages, so this only drops the array and
			// drawing relies on frameImages alone.
			if (cached && tileImages != null)
			{
				for (int n = 0; n < tileImages.length; n++)
				{
					if (tileImages[n] != null)
					{
						tileImages[n].release();
						tileImages[n] = null;
					}
				}
				tileImages = null;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Adds delta under the object lock and returns the new count; a delta of 0 just reads it, as
	 * MapRegistry does.
	 */
	public final synchronized int addRef(int delta)
	{
		refCount += delta;
		return refCount;
	}

	/**
	 * Decrements the count, then nulls every table and releases every sprite; a MapWalker still
	 * drawing this map would then hit null tables, so call it only once no walker holds a
	 * reference.
	 */
	public final void release()
	{
		addRef(-1);
		if (tileEntries != null)
		{
			for (int i = 0; i < tileEntries.length; i++)
			{
				tileEntries[i] = null;
			}
			tileEntries = null;
		}
		if (rectSprites != null)
		{
			for (int i = 0; i < rectSprites.length; i++)
			{
				rectSprites[i] = null;
			}
			rectSprites = null;
		}
		if (spriteRefs != null)
		{
			for (int i = 0; i < spriteRefs.length; i++)
			{
				spriteRefs[i] = null;
			}
			spriteRefs = null;
		}
		if (dotSprites != null)
		{
			for (int i = 0; i < dotSprites.length; i++)
			{
				dotSprites[i] = null;
			}
			dotSprites = null;
		}
		if (rectFrames != null)
		{
			for (int i = 0; i < rectFrames.length; i++)
			{
				rectFrames[i] = null;
			}
			rectFrames = null;
		}
		if (imageSizes != null)
		{
			for (int i = 0; i < imageSizes.length; i++)
			{
				imageSizes[i] = null;
			}
			imageSizes = null;
		}
		if (sequenceRanges != null)
		{
			for (int i = 0; i < sequenceRanges.length; i++)
			{
				sequenceRanges[i] = null;
			}
			sequenceRanges = null;
		}
		if (frameTable != null)
		{
			for (int i = 0; i < frameTable.length; i++)
			{
				frameTable[i] = null;
			}
			frameTable = null;
		}
		if (frameGroups != null)
		{
			for (int i = 0; i < frameGroups.length; i++)
			{
				// A group can be null when parsing stopped partway through this section.
				if (frameGroups[i] != null)
				{
					for (int j = 0; j < frameGroups[i].length; j++)
					{
						frameGroups[i][j] = null;
					}
					frameGroups[i] = null;
				}
			}
			frameGroups = null;
		}
		mapName = null;
		if (imagePaths != null)
		{
			for (int i = 0; i < imagePaths.length; i++)
			{
				imagePaths[i] = null;
			}
			imagePaths = null;
		}
		if (tileImages != null)
		{
			for (int i = 0; i < tileImages.length; i++)
			{
				if (tileImages[i] != null)
				{
					tileImages[i].release();
					tileImages[i] = null;
				}
			}
			tileImages = null;
		}
		if (usedIndices != null)
		{
			usedIndices.clear();
			usedIndices = null;
		}
		if (frameImages != null)
		{
			for (int i = 0; i < frameImages.length; i++)
			{
				if (frameImages[i] != null)
				{
					frameImages[i].release();
					frameImages[i] = null;
				}
			}
			frameImages = null;
		}
	}
}
