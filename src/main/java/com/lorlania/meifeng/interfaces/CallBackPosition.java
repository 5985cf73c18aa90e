/*
 * Passes a single int position back to the implementer.
 */
package com.lorlania.meifeng.interfaces;

public interface CallBackPosition {
	public void b_position(int position);
}
