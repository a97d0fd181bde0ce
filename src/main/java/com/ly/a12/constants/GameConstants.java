/*
 * Holds static configuration: four category names, an app id, a secret key, four product ids and
 * two stage tags; only the names and tags are final.
 */
package com.ly.a12.constants;

public final class GameConstants {

	public static final String[] categoryNames = {
		"激活游戏",
		"购买关卡",
		"愤怒的番茄",
		"神秘的沙漏"
	};

	public static String appId = "YOUR_APP_ID";
	public static String secretKey = "YOUR_APP_KEY";

	public static String[] productIds = {
		"YOUR_PAYCODE_01",
		"YOUR_PAYCODE_02",
		"YOUR_PAYCODE_03",
		"YOUR_PAYCODE_04"
	};

	// 激活与购买关卡的标识
	public static final String[] stageTags = { "jihuo", "guanka" };
}
