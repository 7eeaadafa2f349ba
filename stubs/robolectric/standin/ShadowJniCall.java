// Stand-in for the game's native library behind com.core.JniCall under Robolectric: keeps what it
// was handed, in order, so that a run can read it.
package standin;

import com.core.JniCall;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JniCall.class)
public class ShadowJniCall {
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void loginSuccess(int code, String account) {
        calls.add("loginSuccess(" + code + "," + account + ")");
    }

    @Implementation
    protected static void loginOut() {
        calls.add("loginOut");
    }
}
