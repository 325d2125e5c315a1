/*
 * A logging front end that sends every message to logcat under one fixed tag and, when
 * WRITE_LOCAL_FILE is set, also appends it to a file at the external storage root. Each level has
 * two forms. The form with an explicit tag prefixes the message with the thread name. The form
 * without one builds a tag from the calling class, method and line through a stack trace. Every
 * public method routes through write, which opens the file stream lazily through init and reopens
 * it after an error.
 */
package com.ralnevio.everydayessays.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Locale;

public class ELog {


    /**
     * Every logcat entry uses this one tag; the per-call tag appears inside the message text
     * instead.
     */
    private static final String LOG_TAG_STRING = "every";
    /**
     * Define log level, LOG_DISABLE is log disabled.
     */
    static final int LOG_DISABLE = 1 << 5;
    static final int LOG_LEVEL_ERROR = 1 << 4;
    static final int LOG_LEVEL_WARN = 1 << 3;
    static final int LOG_LEVEL_INFO = 1 << 2;
    static final int LOG_LEVEL_DEBUG = 1 << 1;

    static final int LOG_LEVEL = 0;

    static final String LOG_FILE_NAME = "every.log";

    /**
     * The date argument is passed twice: once for %tF as the calendar date and once for %tT as the
     * time of day. Level, tag and message follow.
     */
    static final String LOG_ENTRY_FORMAT = "[%tF %tT][%s][%s]%s";

    private static final String TAG = ELog.class.getName();

    /**
     * Checked on every call; false suppresses both logcat and file output at once.
     */
    public static boolean LOG_ENABLED = true;

    /**
     * Also write log entries to a local file.
     */
    public static boolean WRITE_LOCAL_FILE = false;

    /**
     * Shared by write and init. When it is false, the next write calls init, which closes any open
     * stream and opens a fresh one.
     */
    private static boolean initialized = false;
    private static PrintStream logStream;

    public static void d(String tag, String msg) {
        if (LOG_ENABLED) {
            String finalmsg = genMsg(tag, msg);
            Log.d(LOG_TAG_STRING, finalmsg);
            write("D", tag, finalmsg, null);
        }
    }

    /**
     * The file entry gets the generated tag and the bare message, while logcat gets the two joined
     * by a pipe.
     */
    public static void d(String msg) {
        if (LOG_ENABLED) {
            String tag = genMsgTag();
            String log = tag + " | " + msg;
            Log.d(LOG_TAG_STRING, log);
            write("D", tag, msg, null);
        }
    }

    public static void i(String tag, String msg) {
        if (LOG_ENABLED) {
            String finalmsg = genMsg(tag, msg);
            Log.i(LOG_TAG_STRING, finalmsg);
            write("I", tag, finalmsg, null);
        }
    }

    public static void i(String msg) {
        if (LOG_ENABLED) {
            String tag = genMsgTag();
            String log = tag + " | " + msg;
            Log.i(LOG_TAG_STRING, log);
            write("I", tag, msg, null);
        }
    }

    public static void w(String tag, String msg) {
        if (LOG_ENABLED) {
            String finalmsg = genMsg(tag, msg);
            Log.w(LOG_TAG_STRING, finalmsg);
            write("W", tag, finalmsg, null);
        }
    }

    public static void w(String msg) {
        if (LOG_ENABLED) {
            String tag = genMsgTag();
            String log = tag + " | " + msg;
            Log.w(LOG_TAG_STRING, log);
            write("W", tag, msg, null);
        }
    }

    public static void e(String tag, String msg) {
        if (LOG_ENABLED) {
            String finalmsg = genMsg(tag, msg);
            Log.e(LOG_TAG_STRING, finalmsg);
            write("E", tag, finalmsg, null);
        }
    }

    public static void e(String msg) {
        if (LOG_ENABLED) {
            String tag = genMsgTag();
            String log = tag + " | " + msg;
            Log.e(LOG_TAG_STRING, log);
            write("E", tag, msg, null);
        }
    }

    public static void e(String tag, String msg, Throwable error) {
        if (LOG_ENABLED) {
            String finalmsg = genMsg(tag, msg);
            Log.e(LOG_TAG_STRING, finalmsg, error);
            write("E", tag, finalmsg, error);
        }
    }

    public static void e(String msg, Throwable error) {
        if (LOG_ENABLED) {
            String tag = genMsgTag();
            String log = tag + " | " + msg;
            Log.e(LOG_TAG_STRING, log, error);
            write("E", tag, msg, error);
        }
    }

    /**
     * If the stream is missing or has reported an error, the entry is dropped and initialized is
     * cleared, so the next call retries opening the file.
     */
    private static void write(String level, String tag, String msg, Throwable error) {
        if (WRITE_LOCAL_FILE) {
            if (!initialized) {
                init();
            }
            if (logStream != null && !logStream.checkError()) {
                Date now = new Date();
                // The stream is opened with autoflush, so the println after each entry pushes it
                // out straight away.
                logStream.printf(LOG_ENTRY_FORMAT, now, now, level, tag, msg);
                logStream.println();
                if (error != null) {
                    error.printStackTrace(logStream);
                    logStream.println();
                }
            } else {
                // If anything's wrong, force to reinit next time.
                initialized = false;
            }

        }
    }

    /**
     * Synchronized, and it rechecks the flag, so concurrent first writes open only one stream. The
     * file is opened for appending, so entries from earlier runs are kept. Any failure is logged
     * to logcat and leaves initialized false for a later retry.
     */
    public static synchronized void init() {
        if (!initialized) {
            try {
                File sdRoot = Environment.getExternalStorageDirectory()
                        .getAbsoluteFile();
                if (sdRoot != null) {
                    File logFile = new File(sdRoot, LOG_FILE_NAME);
                    logFile.createNewFile();
                    Log.d(LOG_TAG_STRING, TAG + " : Log to file : " + logFile);
                    // A stream left over from an error state is closed before being replaced, so
                    // its file handle is released.
                    if (logStream != null) {
                        // Force close current log file.
                        logStream.close();
                    }
                    logStream = new PrintStream(
                            new FileOutputStream(logFile, true), true);
                    initialized = true;
                }

            } catch (Exception e) {
                Log.e(LOG_TAG_STRING, "init log stream failed", e);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (logStream != null) {
            logStream.close();
        }
    }

    /**
     * Produces the tag, a colon, the thread in brackets, then " : " and the message; for example,
     * tag "Net" on thread "main" gives "Net: [main]  : hello", with two spaces before the last
     * colon.
     */
    private static String genMsg(String tag, String message) {
        String logTag = tag + ": [" + Thread.currentThread().getName() + "] ";

        return logTag + " : " + message;
    }

    /**
     * A Throwable's trace starts at this method, then the public ELog method, with the real
     * caller next, on every VM. Calling this from any other depth reports the wrong frame.
     */
    private static String genMsgTag() {

        // get current active thread
        String threadName = Thread.currentThread().getName();
        // caller method information
        StackTraceElement thisMethodStack = new Throwable().getStackTrace()[2];
        String className = thisMethodStack.getClassName();
        String methodName = thisMethodStack.getMethodName();
        int lineNumber = thisMethodStack.getLineNumber();
        // get real class name
        int lastIndex = className.lastIndexOf(".");
        // Keeps only the simple class name; a nested class keeps its $ part, so com.x.Outer$Inner
        // becomes Outer$Inner.
        className = className.substring(lastIndex + 1, className.length());
        // build the tag from the caller information
        String logTag = String.format(Locale.getDefault(),
                "%s [%s] [%s %d]", className, threadName,
                methodName, lineNumber);
        return logTag;

    }
}
