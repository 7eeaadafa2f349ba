/*
 * Sends analytics points as JSON to a log server. Each public entry point differs only in whether
 * from and action are filled. Each one builds a map of type, from, action, channel, UUID, uid and
 * time, posts it, and ignores both the reply and any failure. channelType and startTime are static
 * fields set from outside; ChannelAdManager reads channelType and UploadGamingTime reads
 * startTime.
 */
package com.lanritro.libchannel;

import com.google.gson.Gson;
import com.lanritro.libchannel.net.DataPointApi;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Function: 数据埋点
 */
public class DataPoint {
    /**
     * Epoch milliseconds that UploadGamingTime counts whole minutes from.
     */
    public static long startTime;
    public static String channelType;

    private static DataPointApi api;

    public static void uploadAnalysisOnePara(int type) {
        upload(type, null, null);
    }

    public static void uploadAnalysisTwoPara(int type, int action) {
        upload(type, null, action);
    }

    public static void uploadAnalysisThreePara(int type, int from, int action) {
        upload(type, from, action);
    }

    /**
     * Built lazily on the first upload. It is synchronized so only one instance is ever created.
     */
    private static synchronized DataPointApi api() {
        if (api == null) {
            api = new Retrofit.Builder()
                    .baseUrl(System.getProperty("goodmetal.datapoint.url", "http://log.example/"))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build()
                    .create(DataPointApi.class);
        }
        return api;
    }

    private static void upload(int type, Integer from, Integer action) {
        // A LinkedHashMap keeps the keys in the order they are put into the JSON.
        Map<String, Object> point = new LinkedHashMap<>();
        point.put("type", type);
        point.put("from", from);
        point.put("action", action);
        point.put("channel", channelType);
        // InitUtil.init must have run before any upload, because both calls read its preferences.
        // getUUID also creates and stores the UUID on first use.
        point.put("uuid", InitUtil.getInstance().getUUID());
        point.put("uid", InitUtil.getInstance().getUid());
        // The time is taken when the point is built, not when it reaches the server.
        point.put("time", System.currentTimeMillis());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(point));
        // Fire and forget: a failed upload is dropped and never retried.
        api().uploadAnalysisPoint(body).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }
}
