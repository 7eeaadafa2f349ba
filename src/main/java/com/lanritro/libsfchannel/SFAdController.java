/*
 * Shows ads in a HiAdView: loadIntoView creates the view and fills the container with it, then
 * startAd starts it, wrapping the caller's IAdListener in an SFAdListenerAdapter.
 */
package com.lanritro.libsfchannel;

import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.hi3w.hisdk.HiAdView;
import com.lanritro.libchannel.IAdController;
import com.lanritro.libchannel.IAdListener;

public class SFAdController implements IAdController {
	private HiAdView hiAdView;

	public void loadIntoView(Context context, ViewGroup container) {
		hiAdView = new HiAdView(context);
		container.addView(hiAdView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Throws if loadIntoView has not run first, because hiAdView is set only there.
	 */
	public void startAd(IAdListener listener) {
		if (hiAdView == null) {
			throw new NullPointerException("未初始化hiAdView");
		}
		hiAdView.start(1, new SFAdListenerAdapter(listener));
	}

	public void onActivityRestart() {
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
