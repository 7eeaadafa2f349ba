/*
 * Chooses the splash ad implementation from DataPoint.channelType. "dangbei" gets the Dangbei SDK
 * initialized in init and a DBAdController. Any other value, null included, gets an SFAdController
 * and no SDK init.
 */
package com.lanritro.libchannel;

import android.app.Activity;

import com.dangbei.euthenia.manager.DangbeiAdManager;
import com.lanritro.libhschannel.DBAdController;
import com.lanritro.libsfchannel.SFAdController;

/**
 * Function: 按渠道（DataPoint.channelType）创建开屏广告
 */
public class ChannelAdManager {
    private static final ChannelAdManager instance = new ChannelAdManager();

    public static ChannelAdManager getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        if (isDangbei()) {
            DangbeiAdManager.init(activity.getApplicationContext());
        }
    }

    private boolean isDangbei() {
        // Putting the literal first means a null channelType gives false instead of throwing.
        return "dangbei".equals(DataPoint.channelType);
    }

    public IAdController createSplashAdController() {
        if (isDangbei()) {
            return new DBAdController();
        }
        return new SFAdController();
    }
}
