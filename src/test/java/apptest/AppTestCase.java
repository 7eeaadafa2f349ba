package apptest;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.IOException;
import java.net.ServerSocket;
import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ShadowBill;
import standin.ShadowJniCall;
import standin.StandInServer;

/** The app as Robolectric starts it from the manifest, with the stand-in server running. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected final StandInServer server = StandInServer.get();
    protected Application app;

    /** What System.exit throws while a test watches for it. */
    protected static class ExitCalled extends SecurityException {
    }

    @Before
    public void startApp() {
        server.reset();
        ShadowBill.calls.clear();
        ShadowJniCall.calls.clear();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopWatchingExit() {
        System.setSecurityManager(null);
    }

    /** Lets main-looper time pass until the condition holds: server replies arrive from other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs the step with the server behind the setting down (a closed loopback port). */
    protected static void withServerDown(String setting, Runnable step) throws IOException {
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        withSetting(setting, "http://127.0.0.1:" + port + "/", step);
    }

    /** Runs the step with the setting at url, then restores the setting. */
    protected static void withSetting(String setting, String url, Runnable step) {
        String old = System.getProperty(setting);
        System.setProperty(setting, url);
        try {
            step.run();
        } finally {
            System.setProperty(setting, old);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Takes the network away and lets the QR scan time pass: a WeChat sign-in still running would toast. */
    protected void assertWechatSignInStopped() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        idleFor(3);
        assertNull("sign-in still running", ShadowToast.getLatestToast());
    }

    /** From here on System.exit throws ExitCalled instead of ending the test run. */
    @SuppressWarnings("removal")
    protected static void watchExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ExitCalled();
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
    }
}
