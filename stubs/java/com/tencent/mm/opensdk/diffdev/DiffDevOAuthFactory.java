// Stand-in for the WeChat SDK's QR sign-in, which can't be had here. auth hands the listener a QR
// image (a plain PNG made here), then, once SCAN_MILLIS have passed as if scanningUser had scanned
// it on a phone, an auth code made from that user and the request: "<scanningUser>.<hash>". With
// no scanningUser the code times out instead, with no auth code. All callbacks run on the main
// thread; stopAuth and removeAllListeners stop them.
package com.tencent.mm.opensdk.diffdev;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

public class DiffDevOAuthFactory {
    public static final long SCAN_MILLIS = 2000;

    /* The WeChat user who scans the QR code; a run may set another, or null for nobody. */
    public static String scanningUser = "wxuser";

    public static IDiffDevOAuth getDiffDevOAuth() {
        return new StandInOAuth();
    }

    private static class StandInOAuth implements IDiffDevOAuth {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private OAuthListener listener;

        @Override
        public boolean auth(String appId, String scope, String noncestr, String timestamp, String signature,
                            OAuthListener oAuthListener) {
            listener = oAuthListener;
            final String code = scanningUser == null ? null
                    : scanningUser + "." + Integer.toHexString((appId + scope + noncestr + timestamp + signature).hashCode());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAuthGotQrcode(null, qrPng());
                    }
                }
            });
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && code == null) {
                        listener.onAuthFinish(OAuthErrCode.WechatAuth_Err_Timeout, null);
                    } else if (listener != null) {
                        listener.onQrcodeScanned();
                        listener.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, code);
                    }
                }
            }, SCAN_MILLIS);
            return true;
        }

        private byte[] qrPng() {
            Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLACK);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            return png.toByteArray();
        }

        @Override
        public boolean stopAuth() {
            handler.removeCallbacksAndMessages(null);
            return true;
        }

        @Override
        public void removeAllListeners() {
            listener = null;
        }
    }
}
