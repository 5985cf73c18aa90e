/*
 * Plain stand-in for the WeChat Pay SDK (a billing service, not rebuilt): the API it makes keeps
 * the last pay request and pays nothing, so every order stays unpaid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    /** The last request sent; it was never paid. */
    public static PayReq lastReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public void registerApp(String id) {
                // no WeChat client to register with
            }

            @Override
            public void sendReq(PayReq req) {
                lastReq = req;
            }
        };
    }
}
