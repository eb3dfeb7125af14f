/*
 * Routes SDK log messages through a java.util.logging logger named "com.appharbr.sdk" to Android
 * logcat. The static block cuts off parent handlers, lets the logger accept every level, and
 * attaches LogcatHandler once. The handler itself drops anything below FINE. The named helpers map
 * onto four levels, SEVERE, WARNING, INFO and CONFIG, and the ignore methods discard their input.
 * LogcatHandler turns each record's level into a logcat priority and appends any stack trace to
 * the message.
 */
package p.haeg.ads;

import android.util.Log;

import androidx.annotation.Nullable;

import java.util.WeakHashMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

public final class Logger {

    public final static java.util.logging.Logger LOGGER =
            java.util.logging.Logger.getLogger("com.appharbr.sdk");

    public final static LogcatHandler HANDLER = new LogcatHandler();

    static {
        // Without this, records would also reach the parent loggers' handlers and could be printed
        // a second time.
        LOGGER.setUseParentHandlers(false);
        LOGGER.setLevel(Level.ALL);

        // The logger passes ALL, but this handler level still filters out FINER and FINEST
        // records.
        HANDLER.setLevel(Level.FINE);

        LogManager.getLogManager().addLogger(LOGGER);

        // Attaching only when absent means repeated calls never duplicate output.
        addHandlerIfAbsent(LOGGER, HANDLER);
    }

    public static void logSevere(String message) {
        logSevere(message, null);
    }

    public static void logWarning(String message) {
        logWarning(message, null);
    }

    public static void logSevere(String message, @Nullable Throwable thrown) {
        LOGGER.log(Level.SEVERE, message, thrown);
    }

    public static void logWarning(String message, @Nullable Throwable thrown) {
        LOGGER.log(Level.WARNING, message, thrown);
    }

    public static void logConfig(String message) {
        logConfig(message, null);
    }

    public static void logConfig(String message, @Nullable Throwable thrown) {
        LOGGER.log(Level.CONFIG, message, thrown);
    }

    // Named helpers the SDK's files call. The boolean they pass is not read: every message reaches
    // the logger, at the level the name gives.
    public static void log(String message) {
        logConfig(message);
    }

    public static void log(String message, boolean flag) {
        logConfig(message);
    }

    public static void log(Throwable thrown) {
        logException(thrown);
    }

    public static void logMessage(String message, boolean flag) {
        logConfig(message);
    }

    public static void debug(String message) {
        logConfig(message);
    }

    public static void debug(String message, boolean flag) {
        logConfig(message);
    }

    public static void logDebug(String message, boolean flag) {
        logConfig(message);
    }

    public static void info(String message, boolean flag) {
        LOGGER.log(Level.INFO, message);
    }

    public static void logInfo(String message, boolean flag) {
        LOGGER.log(Level.INFO, message);
    }

    public static void warn(String message) {
        logWarning(message);
    }

    public static void warn(String message, boolean flag) {
        logWarning(message);
    }

    public static void warning(String message, boolean flag) {
        logWarning(message);
    }

    public static void logWarning(String message, boolean flag) {
        logWarning(message);
    }

    public static void error(String message) {
        logSevere(message);
    }

    public static void error(String message, boolean flag) {
        logSevere(message);
    }

    public static void logError(String message) {
        logSevere(message);
    }

    public static void logError(String message, boolean flag) {
        logSevere(message);
    }

    public static void exception(Throwable thrown) {
        logException(thrown);
    }

    public static void logException(Throwable thrown) {
        // The message is the throwable's toString, and the throwable itself is passed along so the
        // handler appends its stack trace. A null argument logs the text "null" with no trace.
        logSevere(String.valueOf(thrown), thrown);
    }

    // The following overloads intentionally do nothing
    public static void ignoreException(Exception ignored) {
    }

    public static void ignoreFlagged(String ignored, boolean flag) {
    }

    public static void ignoreThrowable(Throwable ignored) {
    }

    public static void ignoreFlaggedSevere(String ignored, boolean flag) {
    }

    public static void ignoreFlaggedWarning(String ignored, boolean flag) {
    }

    public static void addHandlerIfAbsent(java.util.logging.Logger logger, Handler handler) {
        final Handler[] handlers = logger.getHandlers();
        for (Handler h : handlers) {
            // LogcatHandler does not override equals, so this is an identity check against the
            // attached handlers.
            if (h.equals(handler)) {
                return;
            }
        }
        logger.addHandler(handler);
    }

    public static final class LogcatHandler extends Handler {

        /**
         * Maps the seven standard levels to logcat priorities. FINEST, FINER and FINE all become
         * VERBOSE, and CONFIG becomes DEBUG. The keys are static Level constants, so the weak map
         * keeps its entries.
         */
        public static final WeakHashMap<Level, Integer> LEVEL_MAP = new WeakHashMap<>(7);

        static {
            LEVEL_MAP.put(Level.FINEST, Log.VERBOSE);
            LEVEL_MAP.put(Level.FINER, Log.VERBOSE);
            LEVEL_MAP.put(Level.FINE, Log.VERBOSE);
            LEVEL_MAP.put(Level.CONFIG, Log.DEBUG);
            LEVEL_MAP.put(Level.INFO, Log.INFO);
            LEVEL_MAP.put(Level.WARNING, Log.WARN);
            LEVEL_MAP.put(Level.SEVERE, Log.ERROR);
        }

        @Override
        public void publish(LogRecord record) {
            // isLoggable applies the handler's level and filter, so a FINER record stops here.
            if (isLoggable(record)) {
                // A level missing from the map, such as ALL or a custom level, falls back to
                // VERBOSE.
                final int logPriority =
                        LEVEL_MAP.containsKey(record.getLevel()) ? LEVEL_MAP.get(record.getLevel()) : Log.VERBOSE;

                // The raw message is used, so record parameters are not substituted into it.
                String msg = record.getMessage() + "\n";

                final Throwable thrown = record.getThrown();
                if (thrown != null) {
                    msg += Log.getStackTraceString(thrown);
                }

                // Every record is printed under one fixed tag, whatever its level.
                Log.println(logPriority, "[AppHarbrSDK]", msg);
            }
        }

        @Override
        public void flush() {
            // No action
        }

        @Override
        public void close() {
            // No action
        }
    }
}
