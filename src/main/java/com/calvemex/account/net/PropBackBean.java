/*
 * Gson target for prop query data, holding the value read.
 */
package com.calvemex.account.net;

public class PropBackBean {
    public String value;
}
