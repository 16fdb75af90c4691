/*
 * Stand-in for Fabric's kit loader (not served here): it logs the kits it is given and starts
 * nothing, so no report is ever sent.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public final class Fabric {

    public static void with(Context context, Object... kits) {
        Log.d("Fabric", "kits: " + Arrays.toString(kits));
    }
}
