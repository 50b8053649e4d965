// Stand-in for the mod menu launcher (not served): init does nothing.
package com.platinmods.pm;

import android.content.Context;

public class PMLauncher {
    public static void init(Context context) {
    }
}
