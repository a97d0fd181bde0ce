package com.obvetor.framework;

import android.app.Activity;

public class ICG extends Activity {

	static {
		// The library loads when the class initializes, so every native method below can be called
		// from then on.
		System.loadLibrary("icg");
	}
	private static ICG instance;
	protected ICG() {
		// The most recently constructed instance replaces the earlier one. TextSprite reaches the
		// native loader through it, so getInstance returns null until one exists.
		instance = this;
	}
	static ICG getInstance() {
		return instance;
	}
	/// First deals with OPENGL initialization //
	/**
	* OpenGL init
	* @param  :   width,height - width and height of the glview
	*/
	public native void nativeInitGL(int width, int height);
	/**
	* Resize glview
	* @param  :   w,h - width and height of the glview
	*/
	public native void nativeResize(int w, int h);
	/**
	* Delete texture from OGL
	* @param  :   id -id of the texture
	*/
	public native void deleteTex(int id);
	/**
	* Add a new texture form ARGB to OGL
	* @param  : 
	*          pix    - array with pixels
	*          w      - width of the texture
	*          h      - height of the texture
	*          filter - texture filter
	*          
	* @return : texture id ( index )
	*/
	public native int loadTexARGB(int[] pix, int w, int h, int filter);
	/**
	* Receive an array of commands from java and carry this commands
	*
	*          
	* @note: the array is the concatenation of all packets;
	*        each packet is : [packetsize][commandID] [args .......]
	*/
	public native void nativeDraw(int[] pix);
	
}
