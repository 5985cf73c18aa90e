/*
 * Small replacement for the AQuery fork's request status (the library is not to be had). The
 * callers read nothing of it, so it carries nothing.
 */
package com.androidquery.callback;

public class AjaxStatus {
}
