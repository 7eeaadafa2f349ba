/*
 * Main game activity on the cocos2d-x base. It stores itself in static fields so that static entry
 * points can reach it, sends pay requests to a PayManager, and reports pay results to native code
 * through Bill on the GL thread. onCreate must run before any static entry point: some return
 * early while mInstance is null, and the rest need it set. It also listens for an RxBus "exit"
 * event and connectivity changes, both torn down in onDestroy. Activity results go to the pay
 * manager before super.
 */
package com.cybedor.goodmetal;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.core.JniCall;
import com.cybedor.bill.Bill;
import com.calvemex.account.Dialog.AgreementDialog;
import com.calvemex.account.bind.BindDialog;
import com.calvemex.account.bind.DialogShow;
import com.calvemex.account.ui.LoginActivity;
import com.calvemex.account.util.DeviceInfo;
import com.lanritro.libchannel.DataPoint;
import com.lanritro.libchannel.InitUtil;
import com.lanritro.libchannel.PayManager;
import com.lanritro.libchannel.pay.IPayManager;
import com.lanritro.libchannel.pay.IPayResult;
import com.lanritro.libchannel.pay.PayItem;
import com.lanritro.libchannel.rxbus.RxBus;
import com.lanritro.libchannel.rxbus.event.BusData;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class goodmetal extends Cocos2dxActivity implements BindDialog.BindCallBack, IPayResult {
    /**
     * Set in onCreate; the static methods below reach the activity through it.
     */
    public static goodmetal mInstance;
    public static Context mContext;
    /**
     * Created in onCreate; startPay and onActivityResult use it.
     */
    private IPayManager payManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, so later calls from Bill or native code find the activity.
        mInstance = this;
        mContext = getApplicationContext();
        Bill.onCreate();
        System.out.println("goodmetal onCreate");

        // 收到退出事件时结束应用
        subscribe = RxBus.get().subscribe(
                new Consumer<BusData>() {
                    @Override
                    public void accept(BusData busData) throws Exception {
                        // Only the "exit" type acts; other bus events are ignored.
                        if ("exit".equals(busData.getType())) {
                            finishApp();
                        }
                    }
                }
        );

        payManager = new PayManager(this);

        registerNetworkState();
    }

    private void finishApp() {
        // After finish, killProcess ends the process itself instead of leaving it alive.
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void registerNetworkState() {
        // Listens for the platform connectivity-change broadcast by its action string.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void unRegisterNetworkState() {
        unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("bmltTag", "connectChange");
            // Only a lost connection reacts; each such broadcast opens a new dialog, and
            // reconnecting closes none.
            if (!DeviceInfo.isNetworkAvailable(context)) {
                showNoNetDialog();
            }
        }
    };

    private Disposable subscribe;

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Arguments are red 5, green 6, blue 5, alpha 0, depth 16, stencil 8 bits.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    private void showNoNetDialog() {
        // Cannot be dismissed by back or outside taps; the only button exits the game.
        new AlertDialog.Builder(this).setMessage("网络连接已断开，请检查网络连接").setCancelable(false)
                .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finishApp();
                    }
                }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // subscribe is assigned in onCreate, so it is non-null here; the receiver registered there
        // is removed next.
        if (!subscribe.isDisposed()) {
            subscribe.dispose();
        }
        unRegisterNetworkState();
        super.onDestroy();
    }

    /**
     * Level and event hooks only print to stdout; umeng_pay does nothing.
     */
    public static void umeng_pay(int level) {
    }

    public static void umeng_startLevel(String level) {
        System.out.println("umeng startLevel=" + level);
    }

    public static void umeng_finishLevel(String level) {
        System.out.println("umeng finishLevel=" + level);
    }

    public static void umeng_failLevel(String level) {
        System.out.println("umeng failLevel=" + level);
    }

    public static void umeng_event(String event) {
        System.out.println("umeng event=" + event);
    }

    public static void umeng_onkill() {
        System.out.println("umeng_onkill");
    }

    public static void startLogin() {
        if (mInstance == null) {
            return;
        }
        // Posted to the UI thread because starting an activity must happen there, whatever thread
        // called.
        mInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInstance.startActivity(new Intent(mInstance, LoginActivity.class));
            }
        });
    }

    public static void androidToast(final String msg) {
        if (mInstance == null) return;
        mInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mInstance, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showSetting() {
        if (mInstance == null) {
            return;
        }
        mInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("blmtTag", "showSetting");
                DialogShow.showBindDialog(mInstance.getFragmentManager(), mInstance);
            }
        });
    }

    public static void showAgreement() {
        if (mInstance == null) {
            return;
        }
        mInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("blmtTag", "showAgreement");

                new AgreementDialog.Builder(mInstance).create().show();
            }
        });
    }

    /**
     * Runs on the UI thread and needs mInstance set, with no null check. For type 2, from and
     * action are ignored: the upload uses -1 and InitUtil's login action type.
     */
    public static void uploadDataPointThree(final int type,final int from, final int action) {
        mInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("datapoint cocos", "type: "+type+",action"+action);
                if (type == 2) {
                    DataPoint.uploadAnalysisThreePara(type, -1, InitUtil.getInstance().getLoginActionType());
                } else {
                    DataPoint.uploadAnalysisThreePara(type, from, action);
                }
            }
        });
    }

    public static void exitApp() {
        // Same steps as finishApp, posted to the UI thread so any thread may call it.
        mInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInstance.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    @Override
    public void logout() {
        // Clears the stored user first; native logout is queued on the GL thread, and the login
        // screen launches without waiting for it.
        InitUtil.getInstance().clearUserInfo();
        mInstance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JniCall.loginOut();
            }
        });
        mInstance.startActivity(new Intent(mInstance, LoginActivity.class));
    }

    public static void startPay(PayItem current) {
        if (current == null) {
            return;
        }
        // Hands the item to the PayManager with the activity as context.
        mInstance.payManager.startPay(mInstance, current);
    }

    @Override
    public void onPaySuccess() {
        // Queued on the GL thread, so the native setter runs on the thread that drives the game.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Bill.setPayOK();
            }
        });
    }

    @Override
    public void onPayFailed() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Bill.setPayFail();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The pay manager consumes results it recognises; only the rest reach super.
        if (payManager.dispatchActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fixed service base address, with the same value on every call.
     */
    public static String getBaseUrl() {
        return "http://service.example/";
    }

    /**
     * No-op hook kept for callers.
     */
    public static void hideLogo() {
    }
}
