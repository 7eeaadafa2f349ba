/*
 * Asks the update server about the installed build and downloads an APK by name. checkVersion
 * sends UpdateConstants.UPDATE_CHANNEL and the installed versionCode, then hands the asynchronous
 * reply to the caller's callback. download runs the blocking fetch on a new thread, streams the
 * body into the given path, then posts back to the main looper. There it calls downloaded only
 * when a file was written, and complete in every case.
 */
package com.calvemex.libupdate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.calvemex.libupdate.entity.HttpResult;
import com.calvemex.libupdate.entity.UpdateApp;
import com.calvemex.libupdate.entity.UpdateConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * Function: 检查更新并下载新版本
 */
public class NormalDownload {

    /**
     * Both methods are called on the main thread. downloaded comes first, and only on success.
     */
    public interface DownLoadListener {
        void downloaded(File apkFile);

        void complete();
    }

    interface UpdateApi {
        @GET("check")
        Call<HttpResult<UpdateApp>> checkVersion(@Query("channel") String channel, @Query("version") int version);

        /**
         * Streaming keeps the APK body out of memory, so save reads it from the connection in 8 KB
         * chunks.
         */
        @Streaming
        @GET("download/{name}")
        Call<ResponseBody> download(@Path("name") String apkName);
    }

    private final Context context;
    private final UpdateApi api;
    /**
     * Bound to the main looper, so listener callbacks can touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public NormalDownload(Context context) {
        this.context = context;
        // No client is set, so Retrofit uses a default OkHttpClient with its own timeouts.
        api = new Retrofit.Builder()
                .baseUrl(System.getProperty("goodmetal.update.url", "http://update.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(UpdateApi.class);
    }

    public void checkVersion(Callback<HttpResult<UpdateApp>> callback) {
        // Retrofit leaves out a query parameter whose value is null, so the channel is not sent
        // while UPDATE_CHANNEL is unset.
        api.checkVersion(UpdateConstants.UPDATE_CHANNEL, versionCode()).enqueue(callback);
    }

    /**
     * A package that cannot be found reports version 0 to the server.
     */
    private int versionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /* 下载到 path；成功回调 downloaded 再 complete，失败只回调 complete，都在主线程 */
    public void download(final String apkName, final String path, final DownLoadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // save blocks on network and disk I/O, so it must stay off the main thread. It
                // returns null on any failure.
                final File file = save(apkName, new File(path));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (file != null) {
                            listener.downloaded(file);
                        }
                        listener.complete();
                    }
                });
            }
        }).start();
    }

    private File save(String apkName, File file) {
        try {
            Response<ResponseBody> response = api.download(apkName).execute();
            // A non-2xx status or a missing body returns null before the file is opened, so path
            // is left as it was.
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            // try-with-resources closes both streams, including when read or write throws.
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at end of stream. Otherwise each pass copies 1 to 8192 bytes,
                // and only the count actually read is written.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // Deletes a partially written file so a failed download leaves nothing at path. The
            // delete does nothing if the file was never created.
            file.delete();
            return null;
        }
    }
}
