// Stand-in for the WeChat SDK's QR sign-in result codes.
package com.tencent.mm.opensdk.diffdev;

public enum OAuthErrCode {
    WechatAuth_Err_OK,
    WechatAuth_Err_Cancel,
    WechatAuth_Err_Timeout
}
