package com.lorlania.meifeng.interfaces;

/**
 * Passes a single int (a flag or a position) back to the implementer.
 */
public interface CallBackFlag {
	public void flag(int position);
}
