/*
 * Bridges the game's billing between Java and native methods implemented elsewhere. pay posts an
 * item index to msgDlgHandler, which hands the matching PayItem to goodmetal.startPay. Results
 * come back through goodmetal's onPaySuccess or onPayFailed, which call setPayOK or setPayFail on
 * the GL thread. The dummy methods reach that same path from a new thread and add a toast. The
 * price getters combine MCCMNC with the two maps, which must be filled before any getter is
 * called.
 */
package com.cybedor.bill;

import android.app.Service;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.widget.Toast;

import com.cybedor.goodmetal.goodmetal;
import com.lanritro.libchannel.pay.PayItem;

import java.util.HashMap;

/*
 * 计费点
 * 
 * */
public class Bill {

	public static int totalMiao = 0;
	public static int lastMiao = 0;

	public static int type = 2;

	/**
	 * Native entry points: goodmetal's pay callbacks call setPayOK and setPayFail on the GL
	 * thread, and onCreate calls setVersionLow and setUsePayUI.
	 */
	public static native void setPayOK();

	public static native void setPayFail();
	
	public static native void setUsePayUI(int usePayUI);
	
	public static native void setGuoJia(int guoJia);
	public static native void setYunYingShang(int yunYingShang);
	
	public static native void setJiFeiSDK(int sdk);
	
	public static native void setVersionLow();

	public static int realSDK;
	
	/**
	 * Sends the index to msgDlgHandler instead of paying directly, so payment starts on the
	 * handler's looper thread whatever thread calls pay.
	 */
	public static void pay(int payItemIndex) {
		Message msg = Message.obtain();
		msg.what = 1;
		msg.arg1 = payItemIndex;
		msgDlgHandler.sendMessage(msg);
	}

	public static double price = 0d;
	
	public static int goodsId = 0;

	/* 监听器 */
	static Handler msgDlgHandler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that initialises Bill. Only
		// what=1 is handled, with arg1 as the index into PayItem.payItems; other codes are
		// ignored, and a null item makes startPay return without paying.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				goodmetal.startPay(PayItem.payItems.get(msg.arg1));
				break;
			}
		};
	};

	public static String shortCode = "";
	private static String pidc = "";

	public static HashMap<String, String> mapMnoToPriceStr;
	public static HashMap<String, String> mapMccMncToMno;
	public static String mifeiKey = "";
	public static String keyWord = "GMG onetime_fingertip";

	/**
	 * Default country-plus-network code, used by the price getters as the key into mapMccMncToMno.
	 */
	public static String MCCMNC = "46001";
	private static PackageManager packageManager = null;
	private static PackageInfo packInfo = null;

	// 虚假计费成功
	public static void dummySuccess() {
		try {
			// A new thread lets the caller return at once; onPaySuccess forwards to the GL thread
			// itself, and the toast is posted to the UI thread because Toast needs a looper
			// thread.
			Thread thread = new Thread() {
				public void run() {
					System.out.println("show ad success");
					// Reported on the GL thread, as goodmetal reports real pay results.
					goodmetal.mInstance.onPaySuccess();
					goodmetal.mInstance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(goodmetal.mInstance, "show ad success", Toast.LENGTH_SHORT).show();
						}
					});

				}
			};
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 虚假计费失败
	public static void dummyFail() {
		try {
			// Same flow as dummySuccess, but reports failure through onPayFailed.
			Thread thread = new Thread() {
				public void run() {
					System.out.println("show ad fail");
					goodmetal.mInstance.onPayFailed();
					goodmetal.mInstance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(goodmetal.mInstance, "show ad fail", Toast.LENGTH_SHORT).show();
						}
					});
				}
			};
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 虚假计费失败
	public static void dummyMax() {
		try {
			// Reports a failure like dummyFail and differs only in the message shown; payMax
			// routes here.
			Thread thread = new Thread() {
				public void run() {
					System.out.println("already pay 3 times today,try tomorrow");
					goodmetal.mInstance.onPayFailed();
					goodmetal.mInstance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(goodmetal.mInstance, "already pay 3 times today,try tomorrow", Toast.LENGTH_SHORT).show();
						}
					});
				}
			};
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动时调用
	 */
	public static void onCreate() {
		// Below API 11 the native side is told the platform is old; setUsePayUI(1) runs on every
		// version.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			setVersionLow();
		}
		
			setUsePayUI(1);
			System.out.println("init XingYi");
	}

	public static void vibrate(long millis) {
		// Needs goodmetal.mInstance, which is set only in the activity's onCreate.
		Vibrator vibrator = (Vibrator) goodmetal.mInstance.getSystemService(Service.VIBRATOR_SERVICE);
		vibrator.vibrate(millis);
	}

	public static String getPriceLow() {
		// For example, if mapMccMncToMno maps "46001" to X, the key is "X_LOW"; a code with no
		// mapping concatenates to "null_LOW", and a missing key returns null.
		String mnoMccKey = mapMccMncToMno.get(MCCMNC) + "_LOW";
		String strPriceLow = mapMnoToPriceStr.get(mnoMccKey);
		System.out.println("checkPrice, strPriceLow:" + strPriceLow);
		return strPriceLow;
	}

	public static String getPriceMiddle() {
		String mnoMccKey = mapMccMncToMno.get(MCCMNC) + "_MIDDLE";
		String strPriceMiddle = mapMnoToPriceStr.get(mnoMccKey);
		System.out.println("checkPrice, strPriceMiddle:" + strPriceMiddle);
		return strPriceMiddle;
	}

	public static String getPriceHigh() {
		String mnoMccKey = mapMccMncToMno.get(MCCMNC) + "_HIGH";
		String strPriceHigh = mapMnoToPriceStr.get(mnoMccKey);
		System.out.println("checkPrice, strPriceHigh:" + strPriceHigh);
		return strPriceHigh;
	}

	/**
	 * Only forwards to dummyMax, so a limit hit looks to the game like a failed payment.
	 */
	public static void payMax() {
		dummyMax();
	}

}
