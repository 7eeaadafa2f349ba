/*
 * Gson target for wx/token reply data, holding the accessToken field.
 */
package com.calvemex.account.net.wxlogin;

public class TokenBean {
    public String accessToken;
}
