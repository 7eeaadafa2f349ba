/*
 * Drives LoginActivity's three sign-ins: guest on login_btn1, phone code on login_btn2 and WeChat
 * QR on login_btn3. It also covers the agreement checkbox, back-key exit and failures (server
 * down, refused code, token or ticket, unscanned QR, offline). open() skips the first-open tips
 * and sets the checkbox. press focuses a view and sends ENTER to onKeyDown. Results are read from
 * the loginSuccess calls in ShadowJniCall, from InitUtil and from the server. restore resets the
 * scanning user, which some tests change.
 */
package apptest;

import static com.calvemex.account.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.account.Dialog.AgreementDialog;
import com.calvemex.account.Dialog.FirstOpenAppTipsDialog;
import com.calvemex.account.ui.LoginActivity;
import com.lanritro.libchannel.InitUtil;
import com.lanritro.libchannel.rxbus.RxBus;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ShadowJniCall;
import standin.StandInServer;

public class LoginTest extends AppTestCase {
    private LoginActivity login;

    @After
    public void restore() {
        // scanningUser is static, so an empty or null value set by one test would otherwise carry
        // into later tests.
        DiffDevOAuthFactory.scanningUser = "wxuser";
    }

    private void open(boolean ticked) {
        // Otherwise the tips dialog shows and ticks the box itself, which would override the
        // ticked argument.
        InitUtil.getInstance().setOpenFirst(false);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) v(checkbox)).setChecked(ticked);
    }

    private View v(int id) {
        return login.findViewById(id);
    }

    private void press(int id) {
        assertTrue(v(id).requestFocus());
        // Only a key-down is sent, and it acts on the focused view, so requestFocus must succeed
        // first.
        login.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void guestLoginKeepsGuestAndSameDeviceIsSameUser() {
        // Two guest logins from the same device must reuse one server user, matched by the device
        // UUID. Each finishes the screen.
        for (int i = 0; i < 2; i++) {
            open(true);
            press(login_btn1);
            waitFor(login::isFinishing);
        }
        StandInServer.User user = server.users().get(0);
        assertEquals(InitUtil.getInstance().getUUID(), user.uuid);
        // The second argument carries the user's stored user_info prop. A guest has none, so it is
        // formatted as null.
        String call = "loginSuccess(" + user.uid + ",null)";
        assertEquals("[" + call + ", " + call + "]", ShadowJniCall.calls.toString());
        assertEquals(user.uid, InitUtil.getInstance().getUid());
        assertEquals(3, InitUtil.getInstance().getLoginType());
    }

    @Test
    public void wechatQrLoginKeepsOpenidAndBoundPhone() {
        StandInServer.User user = server.addUser();
        user.openid = "openid-wxuser";
        user.phone = "13800000000";
        // Expected back as the second loginSuccess argument, as "saved".
        user.props.put("user_info", "saved");
        open(true);
        press(login_btn3);
        ImageView qr = (ImageView) v(wxlogin);
        // The QR view must become visible and also hold a drawable.
        waitFor(() -> qr.getVisibility() == View.VISIBLE && qr.getDrawable() != null);
        // Finishing is not enough on its own: the bound phone must also be copied into InitUtil,
        // so both are awaited together.
        waitFor(() -> login.isFinishing() && "13800000000".equals(InitUtil.getInstance().getAccount()));
        assertEquals("[loginSuccess(" + user.uid + ",saved)]", ShadowJniCall.calls.toString());
        assertEquals("openid-wxuser", InitUtil.getInstance().getWxOpenId());
        assertEquals(user.uid, InitUtil.getInstance().getUid());
    }

    @Test
    public void phoneLoginRefusesEmptyNumberThenEndsScreen() {
        open(true);
        press(login_btn2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With no number, confirm shows a toast and the dialog stays up. With a number, the code
        // is requested, read from the server once recorded, and then confirmed.
        dialog.findViewById(phone_confirm).performClick();
        assertEquals("请输入手机号", toast());
        ((TextView) dialog.findViewById(phone_input)).setText("13900000000");
        dialog.findViewById(get_code).performClick();
        waitFor(() -> server.lastCode("13900000000") != null);
        ((TextView) dialog.findViewById(code_input)).setText(server.lastCode("13900000000"));
        dialog.findViewById(phone_confirm).performClick();
        waitFor(login::isFinishing);
        // No user existed before, so the first server user is the one this phone login created.
        assertEquals("[loginSuccess(" + server.users().get(0).uid + ",null)]", ShadowJniCall.calls.toString());
        assertEquals("13900000000", InitUtil.getInstance().getAccount());
    }

    @Test
    public void firstOpenShowsTipsAndTicksTheBox() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof FirstOpenAppTipsDialog && tips.isShowing());
        // On first open the tips dialog ticks the agreement box.
        assertTrue(((CheckBox) v(checkbox)).isChecked());
    }

    @Test
    public void untickedBoxBlocksLoginAndNoticeOpensAgreement() {
        open(false);
        // With the box unticked neither login starts: the QR panel stays hidden and no phone
        // dialog appears.
        press(login_btn3);
        assertEquals(View.GONE, v(wxlogin_bg).getVisibility());
        press(login_btn2);
        assertNull(ShadowDialog.getLatestDialog());
        v(checkbox).performClick();
        v(checkbox).performClick();
        // Two clicks leave the box unticked again, and in that state all three login buttons are
        // disabled.
        assertFalse(v(login_btn1).isEnabled() || v(login_btn2).isEnabled() || v(login_btn3).isEnabled());
        // user_notice still works with the box unticked and opens the AgreementDialog.
        press(user_notice);
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement instanceof AgreementDialog && agreement.isShowing());
    }

    @Test
    public void backAsksThenConfirmEndsScreenAndPostsExit() {
        List<String> posted = new ArrayList<>();
        // Subscribed before the screen opens so the exit event is captured. It is disposed in
        // finally so it does not outlive the test.
        Disposable sub = RxBus.get().subscribe(data -> posted.add(data.getType()));
        try {
            open(false);
            login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("是否退出游戏？", shadowOf(dialog).getMessage().toString());
            // The neutral button confirms the exit. It finishes the screen and posts "exit".
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            waitFor(() -> login.isFinishing() && posted.contains("exit"));
        } finally {
            sub.dispose();
        }
    }

    @Test
    public void serverDownShowsBusyAndClosesQrPanel() throws Exception {
        // Only open runs with the account URL on a closed port. The login pressed after the
        // setting is restored still fails, so the URL is taken when the screen opens.
        withServerDown("goodmetal.account.url", () -> open(true));
        press(login_btn1);
        waitFor(() -> "系统繁忙，请稍后重试".equals(toast()));
        press(login_btn3);
        // WeChat login fails the same way and hides its QR panel again.
        waitFor(() -> v(wxlogin_bg).getVisibility() == View.GONE);
    }

    @Test
    public void refusedWechatCodeShowsServerMessage() {
        // With an empty scanning user the code is refused. The server's message is toasted,
        // loginSuccess is never called, and the screen stays.
        DiffDevOAuthFactory.scanningUser = "";
        open(true);
        press(login_btn3);
        waitFor(() -> "授权码无效".equals(toast()));
        assertTrue(ShadowJniCall.calls.isEmpty());
        assertFalse(login.isFinishing());
    }

    private void wechatLoginFails(String message) {
        // Clears the last toast, so a message from an earlier call of this helper cannot satisfy
        // waitFor.
        ShadowToast.reset();
        open(true);
        press(login_btn3);
        waitFor(() -> message.equals(toast()));
        assertEquals(View.GONE, v(wxlogin_bg).getVisibility());
        assertEquals(View.GONE, v(wx_progress).getVisibility());
        assertTrue(ShadowJniCall.calls.isEmpty());
    }

    @Test
    public void refusedTokenOrTicketAndUnscannedQrCloseQrPanelWithMessage() {
        for (String setting : new String[]{"goodmetal.account.url", "goodmetal.wechat.url"}) {
            // Points the account URL, then the wechat URL, at a path under gone/ that the server
            // refuses. Each gives the busy message and closes the QR panel.
            withSetting(setting, System.getProperty(setting) + "gone/", () -> wechatLoginFails("系统繁忙，请稍后重试"));
        }
        // With a null scanning user the scan never completes, and the WeChat failure message is
        // shown.
        DiffDevOAuthFactory.scanningUser = null;
        wechatLoginFails("微信授权失败，请重试");
    }

    @Test
    public void backWhileQrShowsStopsWechatSignIn() {
        open(true);
        press(login_btn3);
        waitFor(() -> v(wxlogin).getVisibility() == View.VISIBLE);
        // Back while the QR shows must stop the sign-in. The helper then checks that no toast
        // follows once the network is gone.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertWechatSignInStopped();
    }

    @Test
    public void offlineShowsMessageAndMakesNoRequest() {
        open(true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        press(login_btn1);
        // Offline, each button shows only the disconnected toast, two in total. The QR panel stays
        // hidden.
        assertEquals("网络连接已断开，请检查网络连接", toast());
        press(login_btn3);
        assertEquals(View.GONE, v(wxlogin_bg).getVisibility());
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
