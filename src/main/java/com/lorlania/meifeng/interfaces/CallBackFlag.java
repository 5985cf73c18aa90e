package com.lorlania.meifeng.interfaces;

/**
 * Passes a single position index back to the implementer.
 */
public interface CallBackFlag {
	public void flag(int position);
}
