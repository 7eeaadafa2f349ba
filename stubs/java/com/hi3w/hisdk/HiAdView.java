// Stand-in for the HiAd splash ad SDK: a solid placeholder view that plays one splash ad through
// its listener (loaded, started, then completed after AD_MILLIS), on the main thread.
package com.hi3w.hisdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class HiAdView extends View {
    public static final long AD_MILLIS = 3000;

    public interface Listener {
        void onAdsLoaded(HiAdView adView);

        void onAdsStarted(HiAdView adView);

        void onAdsError(HiAdView adView, String message);

        void onAdsCompleted(HiAdView adView);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public HiAdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x1b, 0x5e, 0x20));
    }

    public void start(int adType, final Listener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdsLoaded(HiAdView.this);
                listener.onAdsStarted(HiAdView.this);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onAdsCompleted(HiAdView.this);
            }
        }, AD_MILLIS);
    }
}
