/*
 * Passes an int position and an accompanying string back to the implementer.
 */
package com.lorlania.meifeng.interfaces;

public interface CallBackPoiStr {
	public void backposition(int position, String str);
}
