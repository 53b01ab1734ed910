// Stand-in for the 42matters profiler's AppIdMissingException (not served here).
package com.core42matters.android.profiler;

public class AppIdMissingException extends Exception {
    public AppIdMissingException(String message) {
        super(message);
    }
}
