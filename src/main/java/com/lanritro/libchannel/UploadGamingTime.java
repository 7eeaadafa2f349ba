/*
 * Service that, once started, reports whole minutes since DataPoint.startTime as point type 3
 * every 60 seconds on the main thread, until it is destroyed.
 */
package com.lanritro.libchannel;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Function: 运行期间每分钟上报一次游戏时长（分钟，从 DataPoint.startTime 算起）
 */
public class UploadGamingTime extends Service {
    static final int TYPE_GAMING_TIME = 3;
    static final long PERIOD = 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable upload = new Runnable() {
        @Override
        public void run() {
            // Integer division rounds down. For example, 150000 ms elapsed reports 2. The first
            // report comes one period after the start.
            long minutes = (System.currentTimeMillis() - DataPoint.startTime) / PERIOD;
            DataPoint.uploadAnalysisTwoPara(TYPE_GAMING_TIME, (int) minutes);
            // Reschedules itself, so a single post keeps the reports going.
            handler.postDelayed(this, PERIOD);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Clears the pending run first so repeated startService calls do not stack extra timers.
        handler.removeCallbacks(upload);
        handler.postDelayed(upload, PERIOD);
        // Asks the system to restart the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(upload);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
