/*
 * Shows the Dangbei splash ad. loadIntoView only stores the container, and startAd later passes it
 * to DangbeiAdManager with the listener wrapped in DBAdListenerAdapter, so loadIntoView must run
 * first. onKeyDown returns false, so it consumes no key.
 */
package com.lanritro.libhschannel;

import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.dangbei.euthenia.manager.DangbeiAdManager;
import com.lanritro.libchannel.IAdController;
import com.lanritro.libchannel.IAdListener;

/**
 * Function: 当贝渠道开屏广告
 */
public class DBAdController implements IAdController {
    private ViewGroup container;

    public void loadIntoView(Context context, ViewGroup container) {
        this.container = container;
    }

    public void startAd(IAdListener listener) {
        DangbeiAdManager.getInstance().showSplashAd(container, new DBAdListenerAdapter(listener));
    }

    public void onActivityRestart() {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
