/*
 * Static logger: every level method funnels into one synchronized write that prints to logcat and,
 * while fileLogging is set, appends a timestamped line to logFile. init chooses where that file
 * lives, and setFileLogging calls it and then logs the change.
 */
package app.geo;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: every line goes to logcat, and also to logFile while file logging is on (test
 * mode).
 */
public final class AppLog {
    /**
     * Bare relative name until init replaces it with a file under the app's storage.
     */
    public static File logFile = new File("app.log");
    public static boolean fileLogging = false;

    private AppLog() {
    }

    public static void init(Context context, boolean toFile) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir can return null when external storage is unavailable, so the
        // internal files directory is used instead.
        logFile = new File(dir != null ? dir : context.getFilesDir(), "app.log");
        fileLogging = toFile;
    }

    public static void setFileLogging(Context context, boolean toFile) {
        init(context, toFile);
        // Runs after init has set the flag, so when logging is switched on this line is already
        // written to the new file.
        info("AppLog", "file logging " + toFile + " " + logFile.getAbsolutePath());
    }

    public static void log(String tag, String message) {
        write(Log.VERBOSE, tag, message);
    }

    public static void debug(String tag, String message) {
        write(Log.DEBUG, tag, message);
    }

    public static void info(String tag, String message) {
        write(Log.INFO, tag, message);
    }

    public static void warn(String tag, String message) {
        write(Log.WARN, tag, message);
    }

    public static void error(String tag, String message) {
        write(Log.ERROR, tag, message);
    }

    public static void logError(String tag, String message) {
        error(tag, message);
    }

    /**
     * Synchronized so lines from several threads do not interleave; the file is reopened in append
     * mode for each line, so nothing stays open between calls.
     */
    private static synchronized void write(int priority, String tag, String message) {
        // String.valueOf prints a null message as the text null.
        Log.println(priority, tag, String.valueOf(message));
        if (!fileLogging) {
            return;
        }
        try (FileWriter writer = new FileWriter(logFile, true)) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
            writer.write(time + " " + tag + ": " + message + "\n");
        } catch (IOException e) {
            // A failed write is reported straight to logcat, not through write, so it cannot loop
            // back into itself.
            Log.e("AppLog", "cannot write " + logFile + ": " + e);
        }
    }
}
