// Stand-in for androidx.multidex, which Maven Central does not serve. On Android 5.0 and later the
// runtime loads every dex file itself, so install has nothing to do there.
package androidx.multidex;

import android.content.Context;

public final class MultiDex {

    public static void install(Context context) {
    }
}
