/*
 * Reads a binary map: five big-endian header ints, then header[3] raw data bytes, then a header[0]
 * by header[1] grid of tile bytes.
 */
package com.ly.a12.game;

import com.ly.a12.util.Assets;

import java.io.DataInputStream;
import java.io.IOException;

public final class MapReader {
	public int[] header;
	public byte[] data;
	public byte[][] tiles;
	
	public final void load(String name){
		DataInputStream input = null;
		try {
			input = Assets.openStream(name);
			//头
			header = new int[5];
			for (int i = 0; i < 5; i++){
				header[i] = input.readInt();
			}
			//数据
			data = new byte[header[3]];
			for (int i = 0; i < header[3]; i++){
				data[i] = input.readByte();
			}
			//关卡
			tiles = new byte[header[0]][header[1]];
			// File order is row by row, and j, the first index, varies fastest.
			for (int i = 0; i < header[1]; i++){
				for (int j = 0; j < header[0]; j++){
					tiles[j][i] = input.readByte();
				}
			}
		} catch (IOException e){
			e.printStackTrace();
		} finally {
			try {
				if (input != null){
					input.close();
				}
			} catch (IOException e){
				e.printStackTrace();
			}
		}
	}
}
