/*
 * Gson target for WeChat login and bind data: uid, openid, newRegister.
 */
package com.calvemex.account.net.wxlogin;

public class WxInfoBackBean {
    public long uid;
    public String openid;
    public boolean newRegister;
}
