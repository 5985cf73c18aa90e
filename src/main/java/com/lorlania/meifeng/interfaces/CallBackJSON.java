/*
 * Delivers a JSON result through separate success and failure callbacks.
 */
package com.lorlania.meifeng.interfaces;

import org.json.JSONObject;

public interface CallBackJSON {
    void onSuccess(JSONObject object);
    void onFailure(JSONObject object);
}
