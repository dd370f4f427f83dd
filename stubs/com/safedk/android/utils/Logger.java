// Stand-in for the ad SDK's runtime logger: logs each line under the tag "SafeDK".
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String line) {
        Log.d("SafeDK", line);
    }
}
