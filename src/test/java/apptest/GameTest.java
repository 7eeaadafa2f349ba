/*
 * Tests goodmetal, the game activity, which is freshly set up before each test. Native calls are
 * read from ShadowBill.calls, which starts each test with only the startup setUsePayUI(1). The
 * tests cover payment through BillingActivity results, dummy results queued behind the GL thread,
 * static calls coming from the game, the dialog on network loss, and the bus exit event. Destroy
 * is checked to undo the receivers and the bus subscription.
 */
package apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Vibrator;

import com.calvemex.account.bind.BindDialog;
import com.calvemex.account.ui.LoginActivity;
import com.channel.billing.BillingActivity;
import com.cybedor.bill.Bill;
import com.cybedor.goodmetal.goodmetal;
import com.lanritro.libchannel.rxbus.RxBus;
import com.lanritro.libchannel.rxbus.event.BusData;

import java.util.concurrent.Semaphore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ShadowBill;

public class GameTest extends AppTestCase {
    private ActivityController<goodmetal> controller;
    private goodmetal game;

    @Before
    public void startGame() {
        controller = Robolectric.buildActivity(goodmetal.class).setup();
        game = controller.get();
    }

    @Test
    public void startFlagsNativeSideAndDestroyUndoesWatchers() {
        assertTrue(ShadowBill.calls.contains("setUsePayUI(1)"));
        // After destroy no receiver may remain, and an exit event on the bus must no longer finish
        // the game.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        RxBus.get().post(new BusData("exit"));
        assertFalse(game.isFinishing());
    }

    /** Asks for pay item index and returns the billing request that goodmetal opened. */
    private Intent pay(int index) {
        Bill.pay(index);
        idle();
        Intent pay = shadowOf(game).getNextStartedActivityForResult().intent;
        // Items 1 and 2 are both expected at price 600.
        assertEquals(600, pay.getIntExtra("price", 0));
        return pay;
    }

    @Test
    public void paymentReportsTheBillingAnswerToTheNativeSide() {
        Intent unpaid = pay(1);
        // BillingActivity is created with the pay intent and no choice is made. The result it
        // holds is handed back to goodmetal, which must report setPayFail. RESULT_OK for item 2
        // then reports setPayOK.
        Activity billing = Robolectric.buildActivity(BillingActivity.class, unpaid).create().get();
        shadowOf(game).receiveResult(unpaid, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
        waitFor(() -> ShadowBill.calls.contains("setPayFail"));
        shadowOf(game).receiveResult(pay(2), Activity.RESULT_OK, null);
        waitFor(() -> ShadowBill.calls.contains("setPayOK"));
    }

    @Test
    public void unknownPayItemAndForeignResultReachNoPayment() {
        // Index 7 opens no billing screen, and a result for request code 42, which goodmetal never
        // started, reaches no native call.
        Bill.pay(7);
        idle();
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        game.onActivityResult(42, Activity.RESULT_OK, null);
        assertEquals("[setUsePayUI(1)]", ShadowBill.calls.toString());
    }

    @Test
    public void dummyResultsReachNativeSideOnTheGlThreadWithToast() {
        Semaphore engineBusy = new Semaphore(0);
        // A task waiting on a semaphore with no permits keeps the GL thread busy, so native
        // results queued after it cannot run until release.
        game.runOnGLThread(engineBusy::acquireUninterruptibly);
        Bill.dummySuccess();
        waitFor(() -> ShadowToast.showedToast("show ad success"));
        Bill.dummyFail();
        waitFor(() -> ShadowToast.showedToast("show ad fail"));
        Bill.payMax();
        waitFor(() -> ShadowToast.showedToast("already pay 3 times today,try tomorrow"));
        // The toasts appear at once, but no native result has run while the GL thread is blocked.
        assertEquals("[setUsePayUI(1)]", ShadowBill.calls.toString());
        engineBusy.release();
        waitFor(() -> ShadowBill.calls.size() == 4);
        // After release the three queued results run in posting order: success gives setPayOK,
        // while fail and payMax each give setPayFail.
        assertEquals("[setUsePayUI(1), setPayOK, setPayFail, setPayFail]", ShadowBill.calls.toString());
    }

    @Test
    public void callsFromTheGame() {
        goodmetal.startLogin();
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        goodmetal.androidToast("hello");
        goodmetal.showAgreement();
        idle();
        assertTrue(ShadowToast.showedToast("hello"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        goodmetal.showSetting();
        idle();
        assertTrue(game.getFragmentManager().findFragmentByTag("gt") instanceof BindDialog);
        Bill.vibrate(100);
        // The duration goes to the Vibrator unchanged: 100 ms in, 100 ms recorded.
        assertEquals(100, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        goodmetal.exitApp();
        idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void staticUiCallsBeforeCreateDoNothing() {
        // With no goodmetal instance, static UI calls must start nothing and throw nothing.
        goodmetal.mInstance = null;
        goodmetal.startLogin();
        goodmetal.showSetting();
        idle();
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void networkLossShowsDialogWhoseButtonEndsTheApp() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The broadcast reaches the receiver goodmetal registered. The dialog it shows has a
        // negative button that finishes the activity.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络连接已断开，请检查网络连接", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void exitOnTheBusEndsTheApp() {
        RxBus.get().post(new BusData("exit"));
        // Asserted without idling, so the exit event is expected to be handled within post.
        assertTrue(game.isFinishing());
    }
}
