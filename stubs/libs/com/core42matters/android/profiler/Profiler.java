// Stand-in for the 42matters ad-profiling SDK's Profiler (not served here): init does nothing.
package com.core42matters.android.profiler;

import android.content.Context;

public class Profiler {
    private Profiler() {
    }

    public static void init(Context context) throws AppIdMissingException {
    }
}
