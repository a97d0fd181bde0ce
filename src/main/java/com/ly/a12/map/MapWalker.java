/*
 * Plays one animation sequence from a shared MapData. start picks a sequence and loop setting,
 * advance moves the cursor through frameTable using each frame's duration, and draw renders the
 * cursor frame's group at the given position. Entries of type 15 are not drawn; they are hit
 * regions that getSpriteRect reports in screen coordinates using the position from the last draw.
 * The constructor taking a map adds one reference and dispose removes it, which is what lets
 * MapRegistry free the map.
 */
package com.ly.a12.map;

import com.obvetor.framework.Draw;
import com.obvetor.framework.Sprite;
import com.obvetor.framework.TextRenderer;

public final class MapWalker
{
	/**
	 * Up to 100 hit regions as [x, y, width, height]; a frame with more type-15 entries would
	 * overflow it in loadSprites.
	 */
	private int[][] spriteTable;
	private MapData map;
	private boolean active;
	private int spriteCount;
	/**
	 * Absolute frameTable index of the current frame.
	 */
	private int cursor;
	private int offsetX;
	/**
	 * Loop setting from start; -1 repeats forever.
	 */
	private int stepLimit;
	/**
	 * Count of advance calls spent at the sequence's last frame.
	 */
	private int stepCount;
	private int offsetY;
	/**
	 * Index into sequenceRanges of the sequence being played.
	 */
	private int mapIndex;
	/**
	 * Calls spent on the current frame so far.
	 */
	private int frameTick;

	/**
	 * Leaves map null, so start, draw, advance and getSpriteRect would throw a
	 * NullPointerException.
	 */
	public MapWalker()
	{
		spriteTable = new int[100][4];
		active = false;
		frameTick = 0;
	}

	public MapWalker(MapData map)
	{
		spriteTable = new int[100][4];
		active = false;
		frameTick = 0;
		this.map = map;
		// Default draw position until draw supplies one.
		offsetX = 400;
		offsetY = 240;
		this.map.addRef(1);
		// loadSprites reads the frame that start selects, so start must come first.
		start(0, 0);
		loadSprites();
	}

	/**
	 * Maps an offset within the current sequence to an absolute frame; for a sequence [10, 14],
	 * offset 2 gives frame 12.
	 */
	private void setFrame(int offset)
	{
		cursor = map.sequenceRanges[mapIndex][0] + offset;
	}

	// 收集当前帧中类型为 15 的区域
	private void loadSprites()
	{
		// Positions are stored relative to the frame, without offsetX or offsetY; only the
		// constructor calls this, so the table reflects the first frame of sequence 0.
		int i = 0;
		int groupIndex = map.frameTable[cursor][0];
		int[][] group = map.frameGroups[groupIndex];
		spriteCount = 0;
		for (i = 0;i < group.length; i++)
		{
			if (group[i][3] == 15)
			{
				int sizeIndex = group[i][0];
				spriteTable[spriteCount][0] = group[i][1];
				spriteTable[spriteCount][1] = group[i][2];
				spriteTable[spriteCount][2] = map.imageSizes[sizeIndex][0];
				spriteTable[spriteCount][3] = map.imageSizes[sizeIndex][1];
				spriteCount++;
			}
		}
	}

	/**
	 * Drops this walker's reference so MapRegistry.releaseExpired can free the map once no other
	 * holder remains.
	 */
	public final void dispose()
	{
		if (map != null)
		{
			map.addRef(-1);
		}
		map = null;
		for (int n = 0; n < spriteTable.length; n++)
		{
			spriteTable[n] = null;
		}
		spriteTable = null;
	}

	/**
	 * Restarts at the first frame of the sequence. Except for -1, loops sets how long advance
	 * stays on the last frame: with loops 3 stepCount goes 0 to 1, then 1 to 2, and the next call
	 * stops playback; 0 or 1 stops on the first call there.
	 */
	public final void start(int sequence, int loops)
	{
		stepCount = 0;
		frameTick = 0;
		mapIndex = sequence;
		setFrame(0);
		active = true;
		stepLimit = loops;
	}

	/**
	 * The position is kept in offsetX and offsetY, so getSpriteRect reports regions where the last
	 * draw put them.
	 */
	public final void draw(TextRenderer renderer, int x, int y)
	{
		offsetX = x;
		offsetY = y;
		int frame = cursor;
		int groupIndex = map.frameTable[frame][0];
		// frameTable is read before this check, so it must not be null either.
		if (map.frameGroups != null)
		{
			int[][] group = map.frameGroups[groupIndex];
			for (int i = 0;i < group.length; i++)
			{
				// Hit regions are never drawn.
				if (group[i][3] == 15)
				{
					continue;
				}
				int drawX = offsetX + group[i][1];
				int drawY = offsetY + group[i][2];
				int ref = group[i][0];
				int type = group[i][3];
				if (type == 15)
				{
					continue;
				}
				// Low three bits of 0, 2 or 4 draw a tile; type & 2 passes 2, else type & 4 passes
				// 1, else 0 as the seventh argument of Draw.drawSpriteScaled, so type 10 passes 2,
				// type 12 passes 1 and type 8 passes 0.
				if ((type & 7) == 0 || (type & 7) == 2 || (type & 7) == 4)
				{
					int[] entry = map.tileEntries[ref];
					int imageIndex = entry[0];
					int srcX = entry[1];
					int srcY = entry[2];
					int srcW = entry[3];
					int srcH = entry[4];
					int cacheIndex = entry[5];
					Sprite src = null;
					int width = 0;
					int height = 0;
					// Cached maps draw the whole pre-cropped sprite; uncached maps draw the source
					// rectangle out of the full image.
					if (map.cached)
					{
						src = map.frameImages[cacheIndex];
						width = src.getWidth();
						height = src.getHeight();
					}
					if ((type & 2) == 2)
					{
						if (! map.cached)
						{
							Draw.drawSpriteScaled(renderer, map.tileImages[imageIndex], srcX, srcY, srcW, srcH, 2, drawX, drawY);
						}
						else
						{
							Draw.drawSpriteScaled(renderer, src, 0, 0, width, height, 2, drawX, drawY);
						}
					}
					else if ((type & 4) == 4)
					{
						if (! map.cached)
						{
							Draw.drawSpriteScaled(renderer, map.tileImages[imageIndex], srcX, srcY, srcW, srcH, 1, drawX, drawY);
						}
						else
						{
							Draw.drawSpriteScaled(renderer, src, 0, 0, width, height, 1, drawX, drawY);
						}
					}
					else if (! map.cached)
					{
						Draw.drawSpriteScaled(renderer, map.tileImages[imageIndex], srcX, srcY, srcW, srcH, 0, drawX, drawY);
					}
					else
					{
						Draw.drawSpriteScaled(renderer, src, 0, 0, width, height, 0, drawX, drawY);
					}
				}
				else if (type == 7)
				{
					int[] dot = map.dotSprites[ref];
					// Each shape saves and restores the renderer color so later drawing is
					// unaffected.
					int oldColor = renderer.getColor();
					renderer.setColor(dot[2]);
					renderer.strokeRect(drawX, drawY, dot[0], dot[1]);
					renderer.setColor(oldColor);
				}
				else if (type == 5)
				{
					int[] line = map.spriteRefs[ref];
					int oldColor = renderer.getColor();
					renderer.setColor(line[2]);
					// The line ends at the draw position plus the record's point, not relative to
					// the entry's own x and y.
					renderer.drawLine(drawX, drawY, offsetX + line[0], offsetY + line[1]);
					renderer.setColor(oldColor);
				}
				else if (type == 9)
				{
					int[] dot = map.dotSprites[ref];
					int oldColor = renderer.getColor();
					renderer.setColor(dot[2]);
					renderer.fillRect(drawX, drawY, dot[0], dot[1]);
					renderer.setColor(oldColor);
				}
				else if (type == 1)
				{
					int[] rect = map.rectSprites[ref];
					int oldColor = renderer.getColor();
					renderer.setColor(rect[4]);
					renderer.drawArc(drawX, drawY, rect[0], rect[1], rect[2], rect[3]);
					renderer.setColor(oldColor);
				}
				else if (type == 3)
				{
					int[] rect = map.rectSprites[ref];
					int oldColor = renderer.getColor();
					renderer.setColor(rect[4]);
					renderer.fillArc(drawX, drawY, rect[0], rect[1], rect[2], rect[3]);
					renderer.setColor(oldColor);
				}
				else if (type == 11)
				{
					int[] rect = map.rectFrames[ref];
					int oldColor = renderer.getColor();
					renderer.setColor(rect[4]);
					renderer.drawRoundRect(drawX, drawY, rect[0], rect[1], rect[2], rect[3]);
					renderer.setColor(oldColor);
				}
				else if (type == 13)
				{
					int[] rect = map.rectFrames[ref];
					int oldColor = renderer.getColor();
					renderer.setColor(rect[4]);
					renderer.fillRoundRect(drawX, drawY, rect[0], rect[1], rect[2], rect[3]);
					renderer.setColor(oldColor);
				}
			}
		}
	}

	/**
	 * Finds the index-th type-15 entry of the current frame, counting from 0, and returns its
	 * rectangle offset by the last draw position; an index with no match returns a rectangle of
	 * zeros.
	 */
	public final int[] getSpriteRect(int index)
	{
		int i = 0;
		int baseX = offsetX;
		int baseY = offsetY;
		int[] rect = new int[4];
		int groupIndex = map.frameTable[cursor][0];
		int[][] group = map.frameGroups[groupIndex];
		int found = 0;
		for (i = 0;i < group.length; i++)
		{
			if (group[i][3] == 15)
			{
				if (index == found)
				{
					int sizeIndex = group[i][0];
					rect[0] = baseX + group[i][1];
					rect[1] = baseY + group[i][2];
					rect[2] = map.imageSizes[sizeIndex][0];
					rect[3] = map.imageSizes[sizeIndex][1];
					break;
				}
				found++;
			}
		}
		return rect;
	}

	/**
	 * Steps playback by one call and returns false once the sequence has finished, true otherwise,
	 * including when sequenceRanges is null. A frame of duration d holds for d calls: with d = 3
	 * frameTick goes 0, 1, 2 and the third call moves on; a duration of 0 or 1 moves every call.
	 */
	public final boolean advance()
	{
		int result = 0;
		int offset = 0;
		result = 1;
		if (map.sequenceRanges != null)
		{
			// A cursor outside the sequence range is put back on its first frame.
			if (cursor < map.sequenceRanges[mapIndex][0] || cursor > map.sequenceRanges[mapIndex][1])
			{
				setFrame(0);
			}
			else if (cursor < map.sequenceRanges[mapIndex][1])
			{
				if (frameTick >=(map.frameTable[cursor][1] - 1))
				{
					offset = cursor - map.sequenceRanges[mapIndex][0];
					setFrame(offset + 1);
					frameTick = 0;
				}
				else
				{
					frameTick++;
				}
			}
			else if (stepLimit == -1)
			{
				setFrame(0);
			}
			else if (stepCount + 1 < stepLimit)
			{
				stepCount++;
			}
			else
			{
				active = false;
				result = 0;
			}
		}
		return result != 0;
	}

	/**
	 * False after advance finishes a sequence; start sets it true again.
	 */
	public final boolean isActive()
	{
		return active;
	}
}
