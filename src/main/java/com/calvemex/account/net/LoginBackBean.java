/*
 * Gson target for login reply data, holding the account uid.
 */
package com.calvemex.account.net;

public class LoginBackBean {
    public long uid;
}
