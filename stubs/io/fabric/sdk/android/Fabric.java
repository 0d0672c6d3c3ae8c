// Stand-in for Fabric's entry point (not the real SDK): with() only logs the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;
import java.util.Arrays;

public class Fabric {
    private Fabric() {}

    public static Fabric with(Context context, Kit... kits) {
        Log.i("Fabric", "stand-in started with " + Arrays.toString(kits));
        return new Fabric();
    }
}
