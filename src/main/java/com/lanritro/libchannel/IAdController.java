/*
 * Contract for a splash ad: load it into a container, start it with a listener, and receive
 * forwarded activity restarts and key events.
 */
package com.lanritro.libchannel;

import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;

public interface IAdController {
    void loadIntoView(Context context, ViewGroup container);

    void startAd(IAdListener listener);

    void onActivityRestart();

    boolean onKeyDown(int keyCode, KeyEvent event);
}
