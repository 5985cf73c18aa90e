/*
 * Passes an int position and a string back to the implementer.
 */
package com.lorlania.meifeng.interfaces;

public interface CallBackPositionStr {
	public void backposition(int position, String str);
}
