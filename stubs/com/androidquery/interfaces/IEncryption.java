/*
 * Small replacement for the AQuery fork's encryption hook (the library is not to be had): when one
 * is set on AQuery and isEncry() is true, form bodies go through encryParams and answers through
 * parseEncryStr.
 */
package com.androidquery.interfaces;

public interface IEncryption {

    boolean isEncry();

    String encryParams(String params);

    String parseEncryStr(String res);
}
