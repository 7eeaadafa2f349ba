/*
 * Exposes the application context statically and enables MultiDex before any other setup. On
 * creation it records a start timestamp, sets the channel name used by the channel and update
 * libraries, initialises the channel library, uploads data point 1 and starts the UploadGamingTime
 * service.
 */
package com.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.calvemex.libupdate.entity.UpdateConstants;
import com.lanritro.libchannel.DataPoint;
import com.lanritro.libchannel.InitUtil;
import com.lanritro.libchannel.UploadGamingTime;

public class BaseApplication extends Application {
    /**
     * Assigned in onCreate, so getInstance returns null until the application has been created.
     */
    private static Context context;

    public static Context getInstance() {
        return context;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so classes in secondary dex files can be loaded before
        // onCreate touches library code.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // 闪屏打点
        DataPoint.startTime = System.currentTimeMillis();
        DataPoint.channelType = "dangbei";
        // Runs after startTime and channelType are assigned, so the library and the upload that
        // follows both see those values.
        InitUtil.getInstance().init(this);
        DataPoint.uploadAnalysisOnePara(1);
        Intent intent = new Intent(context, UploadGamingTime.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startService(intent);
        } else {
            startService(intent);
        }
        UpdateConstants.UPDATE_CHANNEL = "dangbei";


    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d("goodMetalTag", "onTerminate: ");
    }
}
