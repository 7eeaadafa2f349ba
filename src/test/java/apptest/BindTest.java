/*
 * Drives the BindDialog that goodmetal.showSetting opens under the tag "gt". Each test starts
 * goodmetal with a server user signed in as guest, and sets the name the WeChat QR scan reports.
 * open() shows the dialog and keeps its Dialog. The helpers then send keys to it, find the phone
 * form under the child tag "sd" and click alert buttons. The tests cover how bound accounts are
 * shown, binding by phone code and by WeChat QR, refusals, sign-out with and without a warning,
 * log-off, and the order in which back closes things.
 */
package apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calvemex.account.R;
import com.calvemex.account.bind.BindDialog;
import com.calvemex.account.ui.LoginActivity;
import com.cybedor.goodmetal.goodmetal;
import com.lanritro.libchannel.InitUtil;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ShadowJniCall;

public class BindTest extends AppTestCase {
    private goodmetal game;
    private InitUtil user;
    private long uid;
    /**
     * Set by open(). text, press and enter all read from it, so each test calls open() before
     * using them.
     */
    private Dialog dialog;

    @Before
    public void startGameAsGuest() {
        game = Robolectric.buildActivity(goodmetal.class).setup().get();
        uid = server.addUser().uid;
        user = InitUtil.getInstance();
        user.initVisitorUserInfo(uid);
        // Login type 3 is the guest case: guestIsWarnedBeforeSigningOut gets the warning with it,
        // while boundUserSignsOutWithoutWarning switches to 2 and gets none.
        user.setLoginType(3);
        // Name the QR scan reports. The WeChat tests expect the openid "openid-wxuser" from it,
        // and a second user already holding that openid to be refused.
        DiffDevOAuthFactory.scanningUser = "wxuser";
    }

    private BindDialog bindDialog() {
        return (BindDialog) game.getFragmentManager().findFragmentByTag("gt");
    }

    private void open() {
        goodmetal.showSetting();
        // Lets the main looper commit the fragment transaction, so bindDialog finds the fragment
        // by its tag.
        idle();
        dialog = bindDialog().getDialog();
    }

    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void press(int key) {
        // Sends only a key-up with no key-down before it, so these tests rely on the dialog acting
        // on key-up.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        idle();
    }

    private void enter(int id) {
        // The key goes to whichever view has focus, so focus must be taken first. A view that
        // cannot take focus fails here instead of pressing something else.
        assertTrue(dialog.findViewById(id).requestFocus());
        press(KeyEvent.KEYCODE_ENTER);
    }

    private DialogFragment phoneDialog() {
        return (DialogFragment) bindDialog().getChildFragmentManager().findFragmentByTag("sd");
    }

    private void click(AlertDialog alert, int button) {
        alert.getButton(button).performClick();
        idle();
    }

    private void assertSignedOut() {
        // Sign-out is checked in four ways: the native loginOut call, uid reset to 0,
        // LoginActivity started, and the bind dialog removed.
        waitFor(() -> ShadowJniCall.calls.contains("loginOut"));
        assertEquals(0, user.getUid());
        assertEquals(LoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertNull(bindDialog());
    }

    @Test
    public void boundAccountsShownMaskedAndNotBoundAgain() {
        user.setAccount("13812345678");
        user.initWxUserInfo("openid-old", uid);
        open();
        // The phone is shown with its middle four digits masked (13812345678 becomes 138****5678).
        // The openid is shown as is.
        assertEquals("138****5678", text(R.id.phone_num));
        assertEquals("openid-old", text(R.id.wechat_num));
        // With both accounts already bound, pressing either icon must open nothing: there is no
        // phone form and the QR panel stays GONE.
        enter(R.id.phone_icon);
        enter(R.id.wechat_icon);
        assertNull(phoneDialog());
        assertEquals(View.GONE, dialog.findViewById(R.id.wxlogin_bg).getVisibility());
    }

    @Test
    public void guestBindsPhoneAndDialogShowsIt() {
        open();
        assertEquals(game.getString(R.string.phone_bind), text(R.id.phone_num));
        enter(R.id.phone_icon);
        View form = phoneDialog().getView();
        ((TextView) form.findViewById(R.id.phone_input)).setText("13812345678");
        form.findViewById(R.id.get_code).performClick();
        // The code can only be typed once the server has recorded it for this number, so the test
        // waits for it.
        waitFor(() -> server.lastCode("13812345678") != null);
        ((TextView) form.findViewById(R.id.code_input)).setText(server.lastCode("13812345678"));
        form.findViewById(R.id.phone_confirm).performClick();
        // Success shows up in three places: the masked number in the dialog, the account in
        // InitUtil and the phone on the server user. The phone form is then removed.
        waitFor(() -> "138****5678".equals(text(R.id.phone_num)));
        assertEquals("13812345678", user.getAccount());
        assertEquals("13812345678", server.user(uid).phone);
        assertNull(phoneDialog());
    }

    @Test
    public void emptyPhoneNumberIsRefused() {
        open();
        enter(R.id.phone_icon);
        phoneDialog().getView().findViewById(R.id.phone_confirm).performClick();
        idle();
        // The form stays visible and no account is stored.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(phoneDialog().isVisible());
        assertNull(user.getAccount());
    }

    @Test
    public void guestBindsWechatThroughQr() {
        open();
        assertEquals(game.getString(R.string.wechat_bind), text(R.id.wechat_num));
        enter(R.id.wechat_icon);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.wxlogin_bg).getVisibility());
        // wxlogin_bg is visible at once, but the QR image only later, hence the wait.
        waitFor(() -> dialog.findViewById(R.id.wxlogin).getVisibility() == View.VISIBLE);
        waitFor(() -> "openid-wxuser".equals(text(R.id.wechat_num)));
        assertEquals("openid-wxuser", user.getWxOpenId());
        assertEquals("openid-wxuser", server.user(uid).openid);
    }

    @Test
    public void wechatOfAnotherUserIsRefused() {
        // A second server user already holds the openid the scan returns. Binding it to uid must
        // fail and leave both InitUtil and the server user without an openid.
        server.addUser().openid = "openid-wxuser";
        open();
        enter(R.id.wechat_icon);
        waitFor(() -> ShadowToast.showedToast("当前微信已注册，无法继续绑定"));
        assertEquals(game.getString(R.string.wechat_bind), text(R.id.wechat_num));
        assertNull(user.getWxOpenId());
        assertNull(server.user(uid).openid);
    }

    @Test
    public void guestIsWarnedBeforeSigningOut() {
        open();
        enter(R.id.sign_out);
        // The first alert's positive button keeps the guest signed in with the dialog still open.
        // The second attempt brings the guest warning, and its negative button is the one that
        // signs out.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(uid, user.getUid());
        assertTrue(dialog.isShowing());
        enter(R.id.sign_out);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(warning).getMessage().toString().startsWith("当前账号仍是游客账号"));
        click(warning, AlertDialog.BUTTON_NEGATIVE);
        assertSignedOut();
    }

    @Test
    public void boundUserSignsOutWithoutWarning() {
        user.setLoginType(2);
        open();
        enter(R.id.sign_out);
        // A bound user (type 2) gets no alert at all, and sign-out follows directly.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertSignedOut();
    }

    @Test
    public void logOffAfterConfirmRemovesUserAndSignsOut() {
        open();
        enter(R.id.log_off);
        // Negative cancels log-off. Positive deletes the server user, signs out and resets the
        // login type to 0.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(dialog.isShowing());
        enter(R.id.log_off);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> server.user(uid) == null);
        assertSignedOut();
        assertEquals(0, user.getLoginType());
    }

    @Test
    public void backClosesQrPanelThenDialog() {
        open();
        enter(R.id.wechat_icon);
        waitFor(() -> dialog.findViewById(R.id.wxlogin).getVisibility() == View.VISIBLE);
        // The first back hides the QR panel and stops the WeChat sign-in while the dialog stays.
        // The second back dismisses the dialog and removes its fragment.
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, dialog.findViewById(R.id.wxlogin_bg).getVisibility());
        assertWechatSignInStopped();
        assertTrue(dialog.isShowing());
        press(KeyEvent.KEYCODE_BACK);
        assertFalse(dialog.isShowing());
        assertNull(bindDialog());
    }
}
