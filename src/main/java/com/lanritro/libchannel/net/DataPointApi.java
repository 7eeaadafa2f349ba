/*
 * Retrofit interface with one POST call that sends a prebuilt request body to a logging endpoint
 * and returns a String Call.
 */
package com.lanritro.libchannel.net;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Function:数据埋点API接口
 */
@Deprecated
public interface DataPointApi {
    @POST("ximu/action/api/log/goodmetal")
    Call<String> uploadAnalysisPoint(@Body RequestBody jsonParam);
}
