/*
 * Logs at five levels, verbose to error, each with a tag, a message and an optional Throwable,
 * returning an int.
 */
package com.lorlania.meifeng.photoview.log;

public interface Logger {
	int v(String tag, String msg);

	int v(String tag, String msg, Throwable t);

	int d(String tag, String msg);

	int d(String tag, String msg, Throwable t);

	int i(String tag, String msg);

	int i(String tag, String msg, Throwable t);

	int w(String tag, String msg);

	int w(String tag, String msg, Throwable t);

	int e(String tag, String msg);

	int e(String tag, String msg, Throwable t);
}
