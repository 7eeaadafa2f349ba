// Stand-in for the Dangbei ad SDK: init, then one splash ad played into a container as a solid
// placeholder view, reported fetched, displaying, then finished after AD_MILLIS, on the main thread.
package com.dangbei.euthenia.manager;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class DangbeiAdManager {
    public static final long AD_MILLIS = 3000;

    private static DangbeiAdManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        instance = new DangbeiAdManager();
    }

    public static DangbeiAdManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DangbeiAdManager.init has not run");
        }
        return instance;
    }

    public void showSplashAd(final ViewGroup container, final OnAdDisplayListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFetch();
                View ad = new View(container.getContext());
                ad.setBackgroundColor(Color.rgb(0x0d, 0x47, 0xa1));
                container.addView(ad, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onDisplaying();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onFinished();
            }
        }, AD_MILLIS);
    }
}
