/*
 * Splash ad events reported by controllers: loaded, error, started, complete.
 */
package com.lanritro.libchannel;

public interface IAdListener {
    void onAdLoaded();

    void onAdError();

    void onAdStarted();

    void onAdComplete();
}
