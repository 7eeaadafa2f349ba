/*
 * Declares the account server's Retrofit endpoints, resolved against the base URL set in
 * GetBindAccountUtil. Each method returns an unexecuted Call whose JSON reply is parsed into a
 * Result envelope. POST methods are form-encoded from their @Field parameters, and GET methods
 * send @Query parameters.
 */
package com.calvemex.account.net;

import com.calvemex.account.Result;
import com.calvemex.account.net.wxlogin.TokenBean;
import com.calvemex.account.net.wxlogin.WxInfoBackBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Function: 账号服务器接口
 */
public interface AccountApi {
    /**
     * Fetches a token, returned as a plain string in data.
     */
    @GET("visitor/token")
    Call<Result<String>> visitorRegisterToken();

    /**
     * Returns the uid of the logged-in visitor in LoginBackBean.
     */
    @FormUrlEncoded
    @POST("visitor/login")
    Call<Result<LoginBackBean>> visitorLogin(@Field("game") String game, @Field("uuid") String uuid, @Field("token") String token);

    @GET("wx/token")
    Call<Result<TokenBean>> getWxToken(@Query("game") String game);

    /**
     * Exchanges a WeChat code for a uid, an openid and a newRegister flag.
     */
    @FormUrlEncoded
    @POST("wx/login")
    Call<Result<WxInfoBackBean>> getWxUserInfo(@Field("game") String game, @Field("code") String code);

    /**
     * Links a WeChat account to an existing uid.
     */
    @FormUrlEncoded
    @POST("wx/bind")
    Call<Result<WxInfoBackBean>> bindWxUser(@Field("game") String game, @Field("code") String code, @Field("uid") long uid);

    @FormUrlEncoded
    @POST("logoff")
    Call<Result<String>> Log_Off(@Field("uid") long uid);

    /**
     * Reads one stored value by key. MyNormalLoginDialog asks for "user_info" and forwards
     * data.value.
     */
    @GET("prop")
    Call<Result<PropBackBean>> queryAllThing(@Query("uid") long uid, @Query("game") String game, @Query("key") String key);

    /* 发送短信验证码 */
    @FormUrlEncoded
    @POST("phone/code")
    Call<Result<String>> sendPhoneCode(@Field("phone") String phone);

    @FormUrlEncoded
    @POST("phone/login")
    Call<Result<LoginBackBean>> phoneLogin(@Field("game") String game, @Field("phone") String phone, @Field("code") String code);

    /**
     * Used by PhoneBindDialog with the uid stored in InitUtil.
     */
    @FormUrlEncoded
    @POST("phone/bind")
    Call<Result<String>> bindPhone(@Field("uid") long uid, @Field("phone") String phone, @Field("code") String code);

    /* 用户绑定的手机号 */
    @GET("phone")
    Call<Result<String>> getBindPhone(@Query("uid") long uid);
}
