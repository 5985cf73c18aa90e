/*
 * Holds one custom permission name as a string constant.
 */
package com.lorlania.meifeng;

public final class Manifest
{
	public static final class permission
	{
		public static final String JPUSH_MESSAGE = "com.lorlania.meifeng.permission.JPUSH_MESSAGE";
	}
}
