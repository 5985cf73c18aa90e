/*
 * Small replacement for the AQuery fork's request callback (the library is not to be had).
 */
package com.androidquery.callback;

public abstract class AjaxCallback<T> {

    /** Runs on the main thread; object is null when the request brought no parsable answer. */
    public abstract void callback(String url, T object, AjaxStatus status);
}
