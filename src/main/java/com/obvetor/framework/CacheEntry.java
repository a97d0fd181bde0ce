/*
 * Pairs one cached texture with how many loads currently reference it.
 */
package com.obvetor.framework;

final class CacheEntry
{
	TextureInfo texture;
	int refCount;

}
