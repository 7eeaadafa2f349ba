/*
 * Gson target for the getticket reply, holding its ticket string.
 */
package com.calvemex.account.net.wxlogin;

public class TicketBean {
    public String ticket;
}
