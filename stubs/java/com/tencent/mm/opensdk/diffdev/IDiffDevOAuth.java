// Stand-in for the WeChat SDK's QR sign-in on another device.
package com.tencent.mm.opensdk.diffdev;

public interface IDiffDevOAuth {
    boolean auth(String appId, String scope, String noncestr, String timestamp, String signature, OAuthListener listener);

    boolean stopAuth();

    void removeAllListeners();
}
