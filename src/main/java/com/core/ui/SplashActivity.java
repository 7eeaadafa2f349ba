/*
 * Splash screen that waits on two independent flows before leaving: a splash ad and a remote
 * version check. onCreate starts the ad, preceded on first run by a privacy tips dialog, and
 * always calls fetchUpdate alongside it. Each flow sets its own flag and calls checkUpdate, which
 * acts only once both flags are true. If the server returned an apk file name, the user is offered
 * a download and install from the cache directory. Otherwise, or when the user skips, startGame
 * opens the goodmetal activity and finishes this one.
 */
package com.core.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.cybedor.goodmetal.goodmetal;
import com.calvemex.account.Dialog.AgreementDialog;
import com.calvemex.account.Dialog.FirstOpenAppTipsDialog;
import com.calvemex.account.util.DeviceInfo;
import com.calvemex.libupdate.NormalDownload;
import com.calvemex.libupdate.entity.HttpResult;
import com.calvemex.libupdate.entity.UpdateApp;
import com.calvemex.libupdate.utils.FileUtils;
import com.calvemex.libupdate.utils.SystemUtils;
import com.lanritro.libchannel.ChannelAdManager;
import com.lanritro.libchannel.IAdController;
import com.lanritro.libchannel.IAdListener;
import com.lanritro.libchannel.InitUtil;
import com.tm.goodmetal.R;

import java.io.File;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends Activity implements IAdListener, NormalDownload.DownLoadListener {
    /**
     * Stays null on the no-network path and while the first-run dialog is open, which is why
     * onRestart and onKeyDown test it before use.
     */
    private IAdController splashAdController;
    private long startTime;
    /**
     * Set once an apk is handed to the system installer. After that, onResume starts the game and
     * complete() does not.
     */
    private boolean isInstalling =false;
    /**
     * Set only by onAdComplete; checkUpdate needs both this and isUpdateEnd to be true.
     */
    private boolean isAdEnd;
    /**
     * Set by both the success and the failure callback of the version check, so a network error
     * cannot block progress.
     */
    private boolean isUpdateEnd;

    private NormalDownload normalDownload;
    private String downPath;
    /**
     * Download target; it is renamed to downPath only after the download finishes, so a partial
     * file never sits at the final path.
     */
    private String downPathTemp;
    /**
     * Stays null unless the version check succeeds with code 200 and a non-empty file name; a
     * non-empty value means an update is offered.
     */
    private String apkName=null;


    private FirstOpenAppTipsDialog firstOpenAppTipsDialog = null;
    private AgreementDialog agreementDialog = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("goodMetalTag", "onCreate:SplashActivity ");
        setContentView(R.layout.activity_splash);
        final ViewGroup adRoot = findViewById(R.id.adRoot);
        // Used only to log how long the splash ran until the ad completed.
        startTime = System.currentTimeMillis();

        // 无网络不展示广告
        if (!DeviceInfo.isNetworkAvailable(this)) {
            showNoNetDialog();
        } else {
            final SplashActivity activity = this;
            agreementDialog = new AgreementDialog.Builder(this).create();
            firstOpenAppTipsDialog = new FirstOpenAppTipsDialog.Builder(this).create();

            // On first run the ad is set up only after the tips dialog closes. If the first-run
            // state still holds at that point, the process exits instead.
            if (InitUtil.getInstance().isOpenFirst()) {
                if (!firstOpenAppTipsDialog.isShowing() && firstOpenAppTipsDialog != null) {
                    firstOpenAppTipsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (InitUtil.getInstance().isOpenFirst()) {
                                System.exit(0);
                            } else {
                                ChannelAdManager.getInstance().init(activity);
                                splashAdController = ChannelAdManager.getInstance().createSplashAdController();
                                // Same order as the normal path: init the manager, create the
                                // controller, attach it to adRoot, then start the ad.
                                splashAdController.loadIntoView(activity, adRoot);
                                splashAdController.startAd(activity);
                            }

                        }
                    });
                    firstOpenAppTipsDialog.show();
                    Toast.makeText(this, "首次进入请先阅读隐私指引", Toast.LENGTH_LONG).show();
                }
            } else {
                ChannelAdManager.getInstance().init(this);
                splashAdController = ChannelAdManager.getInstance().createSplashAdController();
                splashAdController.loadIntoView(this, adRoot);
                splashAdController.startAd(this);
            }
        }
        // Called on every path, including no network, so the version check runs alongside the ad.
        fetchUpdate();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the installer lands here and moves on to the game.
        if (isInstalling){
            startGame();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (splashAdController != null) {
            splashAdController.onActivityRestart();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (splashAdController != null) {
            // Once a controller exists, it decides whether each key is consumed.
            return splashAdController.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showNoNetDialog() {
        new AlertDialog.Builder(this)
                .setMessage("网络连接已断开，请检查网络连接")
                .setCancelable(false)
                .setNegativeButton("退出游戏",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                // The dialog cannot be cancelled, so this button is the only way
                                // out; the process is terminated after finishing.
                                System.exit(0);
                            }
                        }).show();
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdError() {

    }

    @Override
    public void onAdStarted() {

    }

    @Override
    public void onAdComplete() {
        isAdEnd =true;
        // Tries to proceed. If the version check has not finished yet, its callback will retry.
        checkUpdate();
        Log.d("goodMetalTag", "onAdComplete: "+(System.currentTimeMillis() - startTime));
    }


    private void startGame() {
        startActivity(new Intent(this, goodmetal.class));
        finish();
    }

    private void checkUpdate() {
        Log.d("goodMetalTag", "checkUpdate: isAdEnd="+isAdEnd+",isUpdateEnd="+isUpdateEnd);
        // Whichever flow finishes second triggers the next step. Example: the check returns at 1 s
        // with no apkName and the ad completes at 5 s; at 5 s both flags are true and the game
        // starts.
        if(isAdEnd&&isUpdateEnd){
            if (!TextUtils.isEmpty(apkName)) {
                showNewVersion(apkName);
            }else {
                startGame();
            }
        }
    }

    private void fetchUpdate() {
        normalDownload = new NormalDownload(this);
        normalDownload
                .checkVersion(new Callback<HttpResult<UpdateApp>>() {
                    @Override
                    public void onResponse(Call<HttpResult<UpdateApp>> call, Response<HttpResult<UpdateApp>> response) {
                        if (response.isSuccessful()) {
                            HttpResult<UpdateApp> body = response.body();
                            if (body != null && body.getCode() == 200) {
                                if (!TextUtils.isEmpty(body.getData().getFileName())) {
                                    apkName = body.getData().getFileName();
                                }
                            }
                        }
                        Log.d("goodMetalTag", "fetchUpdate: success");
                        //结束检查下一步提示更新
                        isUpdateEnd =true;
                        checkUpdate();
                    }

                    @Override
                    public void onFailure(Call<HttpResult<UpdateApp>> call, Throwable t) {
                        t.printStackTrace();
                        Log.d("goodMetalTag", "fetchUpdate: onFailure");
                        //结束检查下一步提示更新
                        isUpdateEnd =true;
                        checkUpdate();
                    }
                });
    }

    private void showNewVersion(final String apkName) {

        // Not cancellable, so the user must choose download or skip.
        new AlertDialog.Builder(this)
                .setMessage("发现新版本，是否下载安装")
                .setPositiveButton("下载",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startDownload(apkName);
                            }
                        })
                .setNegativeButton("跳过",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startGame();
                            }
                        })
                .setCancelable(false).show();
    }

    private void startDownload(String apkName) {
        downPath = getCacheDir() + File.separator + apkName;
        downPathTemp = getCacheDir() + File.separator + apkName + ".temp";
        // Rejects any apkName that resolves outside the cache directory, for example one
        // containing "../". In that case nothing is downloaded and the game starts.
        if (!isInsideDir(getCacheDir(), new File(downPath))
                || !isInsideDir(getCacheDir(), new File(downPathTemp))) {
            startGame();
            return;
        }
        File file = new File(downPath);
        // A file already present at the final path is installed directly, with no new download.
        if (file.exists()) {
            isInstalling =true;
            SystemUtils.installApk(SplashActivity.this, file);
        } else {
            // Completion is reported to downloaded() and complete() on this activity.
            normalDownload.download(apkName, downPathTemp, this);
        }
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator stops a sibling such as "/data/cache2/x" from matching the
            // base "/data/cache"; with the separator the base becomes "/data/cache/" and the
            // prefix test fails.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the directory.
            return false;
        }
    }

    @Override
    public void downloaded(File apkFile) {
        // Set before the rename so that a later complete() does not start the game while the
        // installer is opening. If the rename fails, the game is started here instead.
        isInstalling =true;
        if (FileUtils.rename(downPathTemp, downPath)) {
            SystemUtils.installApk(SplashActivity.this, new File(downPath));
        }else {
            startGame();
        }
    }

    @Override
    public void complete() {
        // Starts the game only when no install was handed off; otherwise onResume starts it after
        // the installer returns.
        if (!isInstalling) {
            startGame();
        }
    }
}
