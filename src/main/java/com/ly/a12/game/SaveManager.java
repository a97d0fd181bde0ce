/*
 * Stores level and honor data as strings in the "Save" preferences, plus a separate boolean flag
 * that says a save exists.
 */
package com.ly.a12.game;

import android.content.SharedPreferences;

import com.ly.a12.MainActivity;

public final class SaveManager {
	public SaveManager(){
	}
	
	/**
	 * Mark "LEVEL" or "HONER" picks the serializer; any other mark passes null to putString.
	 * commit writes synchronously.
	 */
	public static void save(String mark){
		SharedPreferences prefs = MainActivity.getSharedPrefs("Save");
		SharedPreferences.Editor editor = prefs.edit();
		String savedData = null;
		if ("LEVEL".equals(mark)){
			savedData = LevelData.serialize();
		} else if ("HONER".equals(mark)){
			savedData = HonorScores.serialize();
		}
		editor.putString(mark, savedData);
		editor.commit();
	}
	
	/**
	 * Reads only the flag set by markSaved, not whether any data keys exist.
	 */
	public static final boolean hasSave(){
		SharedPreferences prefs = MainActivity.getSharedPrefs("Save");
		return prefs.getBoolean("Save", false);
	}
	
	public static final void markSaved(){
		SharedPreferences prefs = MainActivity.getSharedPrefs("Save");
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("Save", true);
		editor.commit();
	}
	
	/**
	 * A missing key leaves the current data untouched.
	 */
	public static void load(String mark){
		SharedPreferences prefs = MainActivity.getSharedPrefs("Save");
		String str = prefs.getString(mark, null);
		if (str != null){
			if ("LEVEL".equals(mark)){
				LevelData.load(str);
			} else if ("HONER".equals(mark)){
				HonorScores.deserialize(str);
			}
		}
	}
}
