/*
 * Wraps android.util.Log behind the global logLevel and prefixes every tag with "LK-". e logs at
 * ERROR, INFO and DEBUG, i at INFO and DEBUG, and d only at DEBUG, so NONE silences all three. d
 * writes at info priority.
 */
package com.quamerix.lockapp.aos.module.helpers;

import android.util.Log;

public class LogHelper {

    public String prefix, suffix;
    public static LogLevel logLevel = LogLevel.DEBUG;

    public static void e(String prefix, String suffix) {
        switch (logLevel) {
            case DEBUG:
            case INFO:
            case ERROR:
                Log.e("LK-" + prefix, suffix);
                break;
            case NONE:
            default:
                return;
        }
    }

    public static void i(String prefix, String suffix) {
        switch (logLevel) {
            case DEBUG:
            case INFO:
                Log.i("LK-" + prefix, suffix);
                break;
            default:
                return;
        }
    }

    public static void d(String prefix, String suffix) {
        switch (logLevel) {
            case DEBUG:
                Log.i("LK-" + prefix, suffix);
                break;
            default:
                return;
        }
    }

    public enum LogLevel {
        NONE,
        ERROR,
        INFO,
        DEBUG
    }


}
