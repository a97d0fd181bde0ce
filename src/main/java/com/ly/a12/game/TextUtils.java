/*
 * Helpers that draw a number from a sprite strip of equal-width cells and read an asset text file
 * into lines.
 */
package com.ly.a12.game;

import android.content.res.AssetManager;

import com.obvetor.framework.Draw;
import com.obvetor.framework.Sprite;
import com.obvetor.framework.TextRenderer;
import com.ly.a12.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public final class TextUtils {
	
	/**
	 * The strip is cut into count cells. Normally each decimal digit of indx picks its own cell
	 * and a minus sign picks cell 10; with alone, indx is a 1-based cell number drawn by itself.
	 * Example: a 110-wide sprite with count 11 and indx -25 gives charWidth 10 and width 30, and
	 * draws cells 10, 2 and 5 at x, x+10 and x+20.
	 */
	public static void drawNumber(TextRenderer text, Sprite sprite, boolean alone, int indx, int count, int x, int y, int anchor){
		int charWidth = sprite.getWidth() / count;
		String buf = String.valueOf(indx);
		int length = buf.length();
		int width = length * charWidth;
		int height = sprite.getHeight();
		// One cell wide, and indx becomes a 0-based cell index.
		if (alone){
			width = charWidth;
			indx--;
		}
		// 0x10 horizontal centre, 0x100 right, 0x10000 vertical centre, 0x100000 bottom
		if ((anchor & 0x10) == 0x10){
			x -= width >> 1;
		} else if ((anchor & 0x100) == 0x100){
			x -= width;
		}
		if ((anchor & 0x10000) == 0x10000){
			y -= height >> 1;
		} else if ((anchor & 0x100000) == 0x100000){
			y -= height;
		}
		if (alone){
			Draw.drawSpriteScaled(text, sprite, charWidth * indx, 0, charWidth, height, 0, x, y);
		} else {
			for (int i = 0; i < length; i++){
				String c = buf.substring(i, i+1);
				indx = c.equals("-") ? 10 : Integer.valueOf(c);
				Draw.drawSpriteScaled(text, sprite, charWidth * indx, 0, charWidth, height, 0, x + charWidth * i, y);
			}
		}
	}
	
	/**
	 * Returns the asset's lines decoded as UTF-8, or null if it cannot be opened or read; IO
	 * errors are only printed.
	 */
	public static String[] readLines(String path){
	    Vector<String> vector = new Vector<String>();
	    String str[] = null;
	    InputStream isr;
	    BufferedReader reader;
	    
	    try {
	        AssetManager assetMg = MainActivity.getCurrentView().getAssets();
	        isr = assetMg.open(path);
	        reader = new BufferedReader(new InputStreamReader(isr, "UTF-8"));
	     
	        String line = null;
	        while((line = reader.readLine()) != null){
	            vector.add(line);
	        }
	        str = new String[vector.size()];
	        for(int i = 0; i < str.length; i++){
	           str[i] = vector.get(i);
	        }
	        // strip a leading UTF-8 byte order mark
	        if(str.length > 0 && str[0].length() > 0 && str[0].charAt(0) == '\uFEFF'){
	        	str[0] = str[0].substring(1);
	        }
	        reader.close();
	        isr.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return str;
	}
}
