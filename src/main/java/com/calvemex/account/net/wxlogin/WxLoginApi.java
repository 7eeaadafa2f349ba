/*
 * Retrofit interface with a single GET ticket/getticket call that sends the access token and type
 * as query parameters. Its reply is parsed directly, not inside a Result.
 */
package com.calvemex.account.net.wxlogin;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WxLoginApi {
    @GET("ticket/getticket")
    Call<TicketBean> getWxCodeTicket(@Query("access_token") String accessToken, @Query("type") String type);
}
