/*
 * Quit-confirmation dialog strings: title, question, confirm label and back label, in that order.
 */
package com.ly.a12.game;

public final class DialogText {
	public final static String[] labels = new String[]{
			"提示", "确定退出游戏?", "确定", "返回"
	};
}
