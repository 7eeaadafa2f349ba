/*
 * Forwards each HiAdView ad event to the wrapped IAdListener, logs it, and uploads a data point
 * with 18 first and a code per event: 1 loaded, 2 started, 3 error, 4 completed.
 */
package com.lanritro.libsfchannel;

import android.util.Log;

import com.hi3w.hisdk.HiAdView;
import com.lanritro.libchannel.DataPoint;
import com.lanritro.libchannel.IAdListener;

public class SFAdListenerAdapter implements HiAdView.Listener {
	private IAdListener listener;

	SFAdListenerAdapter(IAdListener listener) {
		this.listener = listener;
	}

	public void onAdsLoaded(HiAdView adView) {
		listener.onAdLoaded();
		Log.d("SFad", "广告加载");
		DataPoint.uploadAnalysisTwoPara(18, 1);
	}

	public void onAdsStarted(HiAdView adView) {
		listener.onAdStarted();
		Log.d("SFad", "广告开始");
		DataPoint.uploadAnalysisTwoPara(18, 2);
	}

	/**
	 * The view's error message is dropped; the listener learns only that an error happened.
	 */
	public void onAdsError(HiAdView adView, String message) {
		listener.onAdError();
		Log.d("SFad", "广告失败");
		DataPoint.uploadAnalysisTwoPara(18, 3);
	}

	public void onAdsCompleted(HiAdView adView) {
		listener.onAdComplete();
		Log.d("SFad", "广告完成");
		DataPoint.uploadAnalysisTwoPara(18, 4);
	}
}
