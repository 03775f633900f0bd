/*
 * Gates Android log output behind a debug switch read once from the system property
 * "magnes.debug.mode", and returns without logging while that switch is off. a() writes a text
 * message, and b() writes a throwable's message plus its stack trace. Both add a fixed banner, tag
 * the line with the caller's simple class name and pick the level from an int between 0 and 3.
 */
package lib.android.paypal.com.magnessdk.log;

import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class a_2 {
    /**
     * Read once at class load. Boolean.valueOf gives true only for "true" in any case, so a
     * missing or misspelled property leaves logging off. The field is public and not final, so
     * other code can change it at run time.
     */
    public static boolean a = Boolean.valueOf(System.getProperty("magnes.debug.mode", Boolean.FALSE.toString())).booleanValue();

    public static void a(Class<?> magnesObject, @a_3 int level, String logMessage) {
        if (a) {
            // 0 maps to debug, 1 to info, 2 to warning and 3 to error. Any other level writes
            // nothing.
            switch (level) {
                case 0:
                    Log.d(magnesObject.getSimpleName(), "****MAGNES DEBUGGING MESSAGE**** : " + logMessage);
                    return;
                case 1:
                    Log.i(magnesObject.getSimpleName(), "****MAGNES DEBUGGING MESSAGE**** : " + logMessage);
                    return;
                case 2:
                    Log.w(magnesObject.getSimpleName(), "****MAGNES DEBUGGING MESSAGE**** : " + logMessage);
                    return;
                case 3:
                    if (a) {
                        Log.e(magnesObject.getSimpleName(), "****MAGNES DEBUGGING MESSAGE**** : " + logMessage);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    public static void b(Class<?> magnesObject, @a_3 int level, Throwable throwable) {
        if (a) {
            switch (level) {
                case 0:
                    // getMessage() can be null, and then the banner is followed by the text
                    // "null". The throwable itself is still passed, so its stack trace is logged.
                    Log.d(magnesObject.getSimpleName(), "****MAGNES DEBUGGING MESSAGE**** : " + throwable.getMessage(), throwable);
                    return;
                case 1:
                    Log.i(magnesObject.getSimpleName(), "****MAGNES DEBUGGING MESSAGE**** : " + throwable.getMessage(), throwable);
                    return;
                case 2:
                    Log.w(magnesObject.getSimpleName(), "****MAGNES DEBUGGING MESSAGE**** : " + throwable.getMessage(), throwable);
                    return;
                case 3:
                    if (a) {
                        Log.e(magnesObject.getSimpleName(), "****MAGNES DEBUGGING MESSAGE**** : " + throwable.getMessage(), throwable);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Has source retention, so the marker on the level parameters is gone after compiling and
     * checks nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface a_3 {
    }
}
