/*
 * Keeps a static list of every MapData, each added by its own load; releaseExpired frees and
 * removes those whose reference count is below one.
 */
package com.ly.a12.map;

import java.util.Vector;

public final class MapRegistry
{
	public static Vector<MapData> maps;

	public static void releaseExpired()
	{
		for (int i = maps.size() - 1; i >= 0; i--)
		{
			MapData map = maps.get(i);
			if (map != null)
			{
				int refCount = map.addRef(0);
				if (1 > refCount)
				{
					map.release();
					maps.remove(map);
				}
			}
		}
	}

	public static void register(MapData data)
	{
		maps.add(data);
	}

	static
	{
		maps = new Vector<MapData>();
	}

}
