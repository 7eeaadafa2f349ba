/*
 * Checks the channel layer: data points sent to the server, the play-time service
 * UploadGamingTime, which splash ad shows for each channel type, and InitUtil state kept across
 * init. points() reduces each received point to "type/from/action", so tests compare short
 * strings. DataPoint.startTime and DataPoint.channelType are static and changed by some tests, so
 * channelType is put back in finally.
 */
package apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.core.ui.SplashActivity;
import com.cybedor.goodmetal.goodmetal;
import com.hi3w.hisdk.HiAdView;
import com.lanritro.libchannel.DataPoint;
import com.lanritro.libchannel.InitUtil;
import com.lanritro.libchannel.UploadGamingTime;
import com.tm.goodmetal.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

public class ChannelTest extends AppTestCase {

    /** The data points received, each as "type/from/action" ("-" where not sent). */
    private List<String> points() {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> p : server.dataPoints()) {
            out.add(n(p.get("type")) + "/" + n(p.get("from")) + "/" + n(p.get("action")));
        }
        return out;
    }

    /**
     * Renders a numeric field as its int value, or "-" when the field is absent. A point with type
     * 18, no from and action 9 becomes "18/-/9". The fields are read as Number.
     */
    private static String n(Object o) {
        return o == null ? "-" : String.valueOf(((Number) o).intValue());
    }

    @Test
    public void appStartSendsStartPointAndStartsPlayTimeService() {
        // Calls onCreate directly so the start point (type 1, no from or action) reaches the
        // server, where its channel and uuid are checked.
        app.onCreate();
        waitFor(() -> points().contains("1/-/-"));
        // indexOf on points() matches dataPoints() because both lists hold the points in the same
        // order.
        Map<String, Object> start = server.dataPoints().get(points().indexOf("1/-/-"));
        assertEquals("dangbei", start.get("channel"));
        assertEquals(InitUtil.getInstance().getUUID(), start.get("uuid"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UploadGamingTime.class.getName(), started.getComponent().getClassName());
    }

    /** Play time is wall-clock minutes since start; looper time only paces the reports. */
    @Test
    public void playTimeIsReportedEveryMinuteUntilTheServiceStops() {
        // Backdating by 5 * 60_000 ms makes every report read 5 minutes. Two 60-second idles give
        // exactly two "3/-/5" points.
        DataPoint.startTime = System.currentTimeMillis() - 5 * 60_000;
        ServiceController<UploadGamingTime> service = Robolectric.buildService(UploadGamingTime.class).create().startCommand(0, 1);
        idleFor(60);
        idleFor(60);
        waitFor(() -> Collections.frequency(points(), "3/-/5") == 2);
        service.destroy();
        // After destroy, three more looper minutes must add no type-3 point. The type-99 point is
        // the marker the test waits for before counting them.
        idleFor(180);
        DataPoint.uploadAnalysisOnePara(99);
        waitFor(() -> points().contains("99/-/-"));
        assertEquals(2, points().stream().filter(p -> p.startsWith("3/")).count());
    }

    @Test
    public void dataPointsCarryTheirParameters() {
        DataPoint.uploadAnalysisOnePara(5);
        DataPoint.uploadAnalysisTwoPara(6, 7);
        DataPoint.uploadAnalysisThreePara(8, 9, 10);
        // One parameter fills only type, two fill type and action, and three fill type, from and
        // action.
        waitFor(() -> points().containsAll(List.of("5/-/-", "6/-/7", "8/9/10")));
    }

    @Test
    public void gameTypeTwoPointSendsStoredLoginActionOthersAsGiven() {
        InitUtil.getInstance().setLoginType(3);
        Robolectric.buildActivity(goodmetal.class).setup();
        // For type 2, the from and action passed in are replaced: from by -1 and action by the
        // stored login type 3, giving "2/-1/3". Type 4 keeps 5 and 7.
        goodmetal.uploadDataPointThree(2, 5, 7);
        goodmetal.uploadDataPointThree(4, 5, 7);
        idle();
        waitFor(() -> points().containsAll(List.of("2/-1/3", "4/5/7")));
        assertFalse(points().contains("2/5/7"));
    }

    private SplashActivity laterStart() {
        // Marks the app as opened before, so SplashActivity skips the tips dialog and goes
        // straight to the ad.
        InitUtil.getInstance().setOpenFirst(false);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void dangbeiSplashAdPlaysIntoAdRootThenOpensGame() {
        SplashActivity splash = laterStart();
        idle();
        ViewGroup adRoot = splash.findViewById(R.id.adRoot);
        // After one idle the ad view sits in adRoot but the game has not started yet. It starts
        // later, and the splash finishes.
        assertEquals(1, adRoot.getChildCount());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(goodmetal.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Ad events arrive as type-18 points: actions 9, 10 and 12 must appear, and 11 must not.
        waitFor(() -> points().containsAll(List.of("18/-/9", "18/-/10", "18/-/12")));
        assertFalse(points().contains("18/-/11"));
    }

    @Test
    public void otherChannelGetsSfAdInContainer() {
        DataPoint.channelType = "other";
        try {
            SplashActivity splash = laterStart();
            idle();
            ViewGroup adRoot = splash.findViewById(R.id.adRoot);
            assertTrue(adRoot.getChildAt(0) instanceof HiAdView);
            waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        } finally {
            // channelType is static, so it is reset here even when an assertion above fails.
            DataPoint.channelType = "dangbei";
        }
    }

    @Test
    public void firstOpenPlaysAdOnlyAfterTipsAreAgreed() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        ViewGroup adRoot = splash.findViewById(R.id.adRoot);
        // On first open adRoot stays empty until tips_agree is clicked.
        assertEquals(0, adRoot.getChildCount());
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_agree).performClick();
        idle();
        assertEquals(1, adRoot.getChildCount());
    }

    @Test
    public void userStateSurvivesRestart() {
        InitUtil state = InitUtil.getInstance();
        String uuid = state.getUUID();
        state.setOpenFirst(false);
        state.initWxUserInfo("openid-a", 10001);
        state.setAccount("13800000000");
        // init reloads the stored state. Every value set above must come back, and with a WeChat
        // openid stored the login type reads 1.
        state.init(app);
        assertFalse(state.isOpenFirst());
        assertEquals(uuid, state.getUUID());
        assertEquals(10001, state.getUid());
        assertEquals("13800000000", state.getAccount());
        assertEquals("openid-a", state.getWxOpenId());
        assertEquals(1, state.getLoginType());
    }
}
