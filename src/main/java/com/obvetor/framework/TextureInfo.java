/*
 * Holds a texture's native id, cache key, image and padded sizes.
 */
package com.obvetor.framework;

public final class TextureInfo
{
	int texId;
	String key;
	int width, height;
	int texWidth, texHeight;
}
