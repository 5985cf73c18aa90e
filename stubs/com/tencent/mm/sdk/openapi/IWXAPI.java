/*
 * Plain stand-in for the WeChat Pay SDK (a billing service, not rebuilt): see WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    void registerApp(String appId);

    void sendReq(PayReq req);
}
