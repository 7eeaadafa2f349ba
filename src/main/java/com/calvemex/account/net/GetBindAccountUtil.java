/*
 * Keeps one lazily built AccountApi that the dialogs and getBindAccount all share. The base URL
 * comes from a system property, with a default, and the client uses 2000 ms connect and read
 * timeouts. getBindAccount asks for the phone bound to the stored uid and saves it as the account.
 */
package com.calvemex.account.net;

import com.calvemex.account.Result;
import com.lanritro.libchannel.InitUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Function: 微信登录后取回该用户绑定的手机号
 */
public class GetBindAccountUtil {
    private static AccountApi accountApi;

    /**
     * Synchronized, so two threads calling for the first time still build only one instance.
     */
    public static synchronized AccountApi accountApi() {
        if (accountApi == null) {
            accountApi = new Retrofit.Builder()
                    .baseUrl(System.getProperty("goodmetal.account.url", "http://api.example/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new OkHttpClient.Builder()
                            .connectTimeout(2000, TimeUnit.MILLISECONDS)
                            .readTimeout(2000, TimeUnit.MILLISECONDS)
                            .build())
                    .build()
                    .create(AccountApi.class);
        }
        return accountApi;
    }

    public static void getBindAccount() {
        // Asynchronous, with no callback to the caller. The account changes some time after this
        // returns.
        accountApi().getBindPhone(InitUtil.getInstance().getUid()).enqueue(new Callback<Result<String>>() {
            @Override
            public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                Result<String> body = response.body();
                // Only code 200 writes the account. A null body, any other code or a network
                // failure leaves the stored account unchanged.
                if (body != null && body.code == 200) {
                    InitUtil.getInstance().setAccount(body.data);
                }
            }

            @Override
            public void onFailure(Call<Result<String>> call, Throwable t) {
            }
        });
    }
}
