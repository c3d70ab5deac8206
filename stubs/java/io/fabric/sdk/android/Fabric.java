package io.fabric.sdk.android;

import android.content.Context;

/** Stand-in for the Fabric SDK (crash reporting is an outside service): does nothing. */
public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
