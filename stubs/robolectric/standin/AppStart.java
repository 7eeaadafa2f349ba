// The start: runs the app in Robolectric as Android starts it (the manifest, BaseApplication, then
// the launcher activity), with the stand-in server running, and prints what shows: each screen,
// dialog and toast, following the activities that the app starts. Run it with the README's start
// command; it is not one of the tests.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final int SECONDS = 15;

    @Test
    public void start() throws Exception {
        StandInServer.get();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== application " + app.getClass().getSuperclass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Object> shown = new ArrayList<>();
        int toasts = 0;
        for (int second = 0; second <= SECONDS && intent != null; ) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            intent = null;
            for (; second <= SECONDS && intent == null; second++) {
                if (!shown.contains(activity) && !activity.isFinishing()) {
                    shown.add(activity);
                    print("screen " + activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
                }
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (!shown.contains(dialog) && dialog.isShowing()) {
                        shown.add(dialog);
                        print("dialog", dialog.getWindow().getDecorView());
                    }
                }
                if (ShadowToast.shownToastCount() > toasts) {
                    toasts = ShadowToast.shownToastCount();
                    System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
                }
                intent = shadowOf(app).getNextStartedActivity();
                if (intent == null) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    Thread.sleep(100);
                }
            }
        }
        System.out.println("== the app waits here");
    }

    private static void print(String what, View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + what + ": " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
