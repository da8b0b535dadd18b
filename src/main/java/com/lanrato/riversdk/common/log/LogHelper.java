package com.lanrato.riversdk.common.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK log: every line goes to logcat (d and i only when debugging is on) and, once init has named
 * the log file, is appended to that file, which the log upload sends and deletes.
 */
public class LogHelper {

    private static volatile boolean debugable = false;
    private static volatile File logFile;
    private static final Object FILE_LOCK = new Object();

    /**
     * Names the log file: files/riversdk_logs/{name}.log under the app's private storage.
     */
    public static void init(Context context, String name) {
        File dir = new File(context.getApplicationContext().getFilesDir(), "riversdk_logs");
        // The result is not checked; if the folder cannot be made, each file write fails and its
        // line is dropped.
        dir.mkdirs();
        logFile = new File(dir, name + ".log");
    }

    /** The log file that init named, or null before init. */
    public static File getLogFile() {
        return logFile;
    }

    public static void setDebugable(boolean debug) {
        debugable = debug;
    }

    public static void d(String tag, Object... msgs) {
        log(Log.DEBUG, tag, msgs);
    }

    public static void i(String tag, Object... msgs) {
        log(Log.INFO, tag, msgs);
    }

    public static void w(String tag, Object... msgs) {
        log(Log.WARN, tag, msgs);
    }

    public static void e(String tag, Object... msgs) {
        log(Log.ERROR, tag, msgs);
    }

    public static void exception(String tag, Throwable t) {
        // Wrapped in an array so log prints the full stack trace.
        log(Log.ERROR, tag, new Object[]{t});
    }

    private static void log(int priority, String tag, Object[] msgs) {
        StringBuilder sb = new StringBuilder();
        // A null varargs array logs an empty message; null elements print as "null".
        if (msgs != null) {
            for (Object msg : msgs) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                if (msg instanceof Throwable) {
                    StringWriter sw = new StringWriter();
                    ((Throwable) msg).printStackTrace(new PrintWriter(sw));
                    sb.append(sw);
                } else {
                    sb.append(msg);
                }
            }
        }
        String text = sb.toString();
        // WARN and ERROR always reach logcat; the file below receives every level whether or not
        // debugging is on.
        if (debugable || priority >= Log.WARN) {
            Log.println(priority, tag, text);
        }
        writeFile(priority, tag, text);
    }

    private static void writeFile(int priority, String tag, String text) {
        // Read the volatile once so the null check and the write use the same file.
        File file = logFile;
        if (file == null) {
            return;
        }
        // A new formatter per line, since SimpleDateFormat is not safe to share between threads.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // Log priorities run from VERBOSE=2 to ASSERT=7, so Log.WARN (5) picks "W".
        String level = "--VDIWEA".substring(priority, priority + 1);
        // One lock for all threads keeps appended lines from interleaving.
        synchronized (FILE_LOCK) {
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(time + " " + level + "/" + tag + ": " + text + "\n");
            } catch (IOException ignored) {
                // a log line that cannot be written is dropped
            }
        }
    }
}
