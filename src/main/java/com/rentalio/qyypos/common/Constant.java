/*
 * Holds shared string constants: a preference key name, the server base URL, and app and merchant
 * identifiers.
 */
package com.rentalio.qyypos.common;

public class Constant {

	public final static String COOKID="COOKID";
	public final static String URL = "http://wx.pos-server.example";// 正式
	// 公众号
	public final static String WX_APP_ID = "YOUR_WX_APP_ID";// 正式
	public final static String APP_ID = "YOUR_WX_APP_ID";// 正式
	public final static String MCH_ID = "YOUR_MCH_ID";

}
