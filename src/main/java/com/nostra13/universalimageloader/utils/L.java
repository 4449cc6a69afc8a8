package com.nostra13.universalimageloader.utils;

import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Logger with two switches: debug lines need both writeDebugLogs and writeLogs, while error lines
 * need only writeLogs.
 */
public final class L {

    // debug output switch
    private static volatile boolean writeDebugLogs = false;
    // master switch for all output
    private static volatile boolean writeLogs = true;

    public static void d(String message, Object... args) {
        if (writeDebugLogs) {
            log(Log.DEBUG, null, message, args);
        }
    }

    public static void e(Throwable ex) {
        log(Log.ERROR, ex, null, new Object[0]);
    }

    public static void e(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }

    private static void log(int priority, Throwable ex, String message, Object... args) {
        if (!writeLogs) {
            return;
        }
        // Formatting happens only when arguments are given, so a message holding '%' with no
        // arguments is printed as is.
        if (args.length > 0) {
            message = String.format(message, args);
        }

        String log = message;
        if (ex != null) {
            // With only a throwable, its message leads and the stack trace follows on the next
            // line.
            if (log == null) {
                log = ex.getMessage();
            }
            log = String.format("%1$s\n%2$s", log, Log.getStackTraceString(ex));
        }

        Log.println(priority, ImageLoader.TAG, log);
    }
}
