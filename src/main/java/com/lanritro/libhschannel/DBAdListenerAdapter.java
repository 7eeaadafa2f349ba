/*
 * Adapts the ad SDK's display callbacks to the app's IAdListener, logging each event and
 * forwarding it to the wrapped listener. Fetch, display, failure and finish also record a data
 * point with first argument 18 and second argument 9, 10, 11 or 12 in that order. The close,
 * terminate, skip and trigger callbacks only signal completion.
 */
package com.lanritro.libhschannel;

import android.util.Log;

import com.dangbei.euthenia.manager.OnAdDisplayListener;
import com.lanritro.libchannel.DataPoint;
import com.lanritro.libchannel.IAdListener;

public class DBAdListenerAdapter implements OnAdDisplayListener {
    private IAdListener listener;

    /**
     * The listener is not null-checked, yet every callback dereferences it, so it must be
     * non-null.
     */
    DBAdListenerAdapter(IAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFetch() {
        Log.d("dangbei-Ad", "onFetch: ");
        listener.onAdLoaded();
        DataPoint.uploadAnalysisTwoPara(18,9);
    }

    @Override
    public void onDisplaying() {

        Log.d("dangbei Ad", "onDisplaying: ");
        listener.onAdStarted();
        DataPoint.uploadAnalysisTwoPara(18,10);
    }

    @Override
    public void onFailed(Throwable e) {

        Log.d("dangbei Ad", "onFailed: " + e.getMessage());
        // A failure is reported as an error followed by completion, so a listener waiting on
        // onAdComplete still learns that the ad ended.
        listener.onAdError();
        listener.onAdComplete();
        DataPoint.uploadAnalysisTwoPara(18,11);
    }

    @Override
    public void onFinished() {

        Log.d("dangbei Ad", "onFinished: ");
        listener.onAdComplete();
        DataPoint.uploadAnalysisTwoPara(18,12);
    }

    @Override
    public void onClosed() {
        Log.d("dangbei Ad", "onClosed: ");
        listener.onAdComplete();
    }

    @Override
    public void onTerminated() {

        Log.d("dangbei Ad", "onTerminated: ");
        listener.onAdComplete();
    }

    @Override
    public void onSkipped() {
        Log.d("dangbei Ad", "onSkipped: ");
        listener.onAdComplete();
    }

    @Override
    public void onTriggered() {
        Log.d("dangbei Ad", "onTriggered: ");
        listener.onAdComplete();
    }
}
