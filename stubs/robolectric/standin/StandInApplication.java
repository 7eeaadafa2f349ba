// The app's BaseApplication as Robolectric starts it here: the stand-in server comes up first, as
// the real servers are up before the app starts, so that the start's own calls reach it.
package standin;

import com.core.BaseApplication;

public class StandInApplication extends BaseApplication {

    @Override
    public void onCreate() {
        StandInServer.get();
        super.onCreate();
    }
}
