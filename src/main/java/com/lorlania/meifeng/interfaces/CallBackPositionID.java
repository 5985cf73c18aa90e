/*
 * Passes back either a position with a string, or a position alone.
 */
package com.lorlania.meifeng.interfaces;

public interface CallBackPositionID {
	public void backposition(int position, String str);

	public void Call(int position);
}
