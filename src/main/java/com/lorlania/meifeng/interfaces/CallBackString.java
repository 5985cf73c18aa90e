/*
 * Passes one string back to the implementer through a single method.
 */
package com.lorlania.meifeng.interfaces;

public interface CallBackString {
	public void callback(String str);
}
