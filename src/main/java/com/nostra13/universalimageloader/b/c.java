package com.nostra13.universalimageloader.b;

import android.util.Log;

import com.nostra13.universalimageloader.core.d_2;

/**
 * Logger with two switches: debug lines need both a and b, while error lines need only b.
 */
public final class c {

    // debug output switch
    private static volatile boolean a = false;
    // master switch for all output
    private static volatile boolean b = true;

    public static void a(String message, Object... args) {
        if (a) {
            a(Log.DEBUG, null, message, args);
        }
    }

    public static void a(Throwable ex) {
        a(Log.ERROR, ex, null, new Object[0]);
    }

    public static void b(String message, Object... args) {
        a(Log.ERROR, null, message, args);
    }

    private static void a(int priority, Throwable ex, String message, Object... args) {
        if (!b) {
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

        Log.println(priority, d_2.a_4, log);
    }
}
