/*
 * Passes three strings back to the implementer in one call.
 */
package com.lorlania.meifeng.interfaces;

public interface CallBackThreeStr {
	public void backThreeStr(String str1, String str2, String str3);
}
