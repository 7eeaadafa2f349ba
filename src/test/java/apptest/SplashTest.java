/*
 * Tests SplashActivity's start sequence: the offline dialog, first-open tips, the update check
 * with APK download and install, and the ad before goodmetal opens. open() records uptime, so
 * assertGameOpens can require that at least DangbeiAdManager.AD_MILLIS passed before the game
 * started. start() marks the app as opened before, skipping the tips. The server offers an update
 * per channel with a version and a file name, serving APK as the file. watchExit makes System.exit
 * throw ExitCalled.
 */
package apptest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;

import com.calvemex.account.Dialog.FirstOpenAppTipsDialog;
import com.calvemex.account.R;
import com.calvemex.libupdate.entity.UpdateConstants;
import com.core.ui.SplashActivity;
import com.cybedor.goodmetal.goodmetal;
import com.dangbei.euthenia.manager.DangbeiAdManager;
import com.lanritro.libchannel.InitUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SplashTest extends AppTestCase {
    /**
     * Bytes the server serves as the update file. The download test compares the saved file with
     * them byte for byte.
     */
    private static final byte[] APK = {'P', 'K', 3, 4, 42};
    private ActivityController<SplashActivity> controller;
    private SplashActivity splash;
    private long started;

    private void open() {
        started = SystemClock.uptimeMillis();
        controller = Robolectric.buildActivity(SplashActivity.class).setup();
        splash = controller.get();
    }

    private void start() {
        InitUtil.getInstance().setOpenFirst(false);
        open();
    }

    /** The game screen opens, and not before the ad is over. */
    private void assertGameOpens() {
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The uptime since open() must reach AD_MILLIS, so the game cannot open before the ad has
        // run its full length.
        assertTrue(SystemClock.uptimeMillis() - started >= DangbeiAdManager.AD_MILLIS);
        assertEquals(goodmetal.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private AlertDialog newVersionDialog(String fileName) {
        // The test expects version 2 on the dangbei channel to count as newer and version 1 not
        // (see noNewerVersionOpensGameAfterAd).
        server.offerUpdate("dangbei", 2, fileName, APK);
        start();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，是否下载安装", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private void assertInstallScreen(File apk) {
        Intent install = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // Install is an ACTION_VIEW of the file's URI. The splash stays open so it can continue
        // once the installer returns.
        assertEquals(Uri.fromFile(apk), install.getData());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void offlineStartShowsDialogWhoseButtonEndsTheApp() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络连接已断开，请检查网络连接", shadowOf(dialog).getMessage().toString());
        // Placed after the dialog is shown and before the click, so the button's System.exit
        // throws ExitCalled. The activity is also finishing.
        watchExit();
        assertThrows(ExitCalled.class, () -> click(dialog, AlertDialog.BUTTON_NEGATIVE));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstStartTipsAgreedEndFirstOpenAndGoOnToAdAndGame() {
        open();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof FirstOpenAppTipsDialog && tips.isShowing());
        assertTrue(ShadowToast.showedToast("首次进入请先阅读隐私指引"));
        tips.findViewById(R.id.tips_agree).performClick();
        idle();
        // Agreeing clears the first-open flag, and the ad and game follow.
        assertFalse(InitUtil.getInstance().isOpenFirst());
        assertGameOpens();
    }

    @Test
    public void firstStartTipsDeclinedExit() {
        open();
        watchExit();
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_disagree).performClick();
        // Declining exits on the next idle and leaves the first-open flag set.
        assertThrows(ExitCalled.class, AppTestCase::idle);
        assertTrue(InitUtil.getInstance().isOpenFirst());
    }

    @Test
    public void noNewerVersionOpensGameAfterAd() {
        server.offerUpdate("dangbei", 1, "gm.apk", APK);
        start();
        assertGameOpens();
    }

    @Test
    public void newVersionSkippedOpensGame() {
        click(newVersionDialog("gm.apk"), AlertDialog.BUTTON_NEGATIVE);
        assertGameOpens();
    }

    @Test
    public void newVersionDownloadedIntoCacheAndInstalled() throws Exception {
        click(newVersionDialog("gm.apk"), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        File apk = new File(splash.getCacheDir(), "gm.apk");
        assertInstallScreen(apk);
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        // The cache file holds exactly the served bytes, and no .temp file is left beside it.
        assertFalse(new File(apk.getPath() + ".temp").exists());
    }

    @Test
    public void fileAlreadyThereInstalledAtOnceThenGameOnReturn() throws Exception {
        File apk = new File(app.getCacheDir(), "old.apk");
        Files.write(apk.toPath(), new byte[]{7});
        click(newVersionDialog("old.apk"), AlertDialog.BUTTON_POSITIVE);
        // A file with the offered name already in the cache is installed without downloading; its
        // single byte 7 is unchanged.
        assertInstallScreen(apk);
        assertArrayEquals(new byte[]{7}, Files.readAllBytes(apk.toPath()));
        // Coming back to the splash (pause, then resume) opens the game.
        controller.pause().resume();
        assertGameOpens();
    }

    @Test
    public void failedDownloadGoesOnToGame() {
        AlertDialog dialog = newVersionDialog("gm.apk");
        // Changing the offer once the dialog is up makes the gm.apk download fail. The game opens
        // anyway and no gm.apk is left in the cache.
        server.offerUpdate("dangbei", 2, "other.apk", APK);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertGameOpens();
        assertFalse(new File(splash.getCacheDir(), "gm.apk").exists());
    }

    @Test
    public void failedOrRefusedCheckOpensGameAfterAd() throws Exception {
        // With the update server down, the game still opens after the ad.
        withServerDown("goodmetal.update.url", () -> {
            start();
            assertGameOpens();
        });
        // With the channel set empty, the game still opens after the ad even though an offer
        // exists for that channel. The static field is restored in finally so later tests use
        // dangbei.
        UpdateConstants.UPDATE_CHANNEL = "";
        try {
            server.offerUpdate("", 2, "gm.apk", APK);
            open();
            assertGameOpens();
        } finally {
            UpdateConstants.UPDATE_CHANNEL = "dangbei";
        }
    }
}
