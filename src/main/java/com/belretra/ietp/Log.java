/*
 * Provides named loggers that prefix each message with a tag and a name and print it to standard
 * output. Printing is gated by the static flags ERR, DBG, MSG and WARN, all false here, so every
 * print method returns without output.
 */
package com.belretra.ietp;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Convenience class for message printing.
 */
public class Log {
    /**
     * Checked by the matching print method before any formatting; printEx depends on ERR.
     */
    public static final boolean ERR = false;
    public static final boolean DBG = false;
    public static final boolean MSG = false;
    public static final boolean WARN = false;

    public static final int LEVEL_NONE = 4;
    public static final int LEVEL_ERR = 3;
    public static final int LEVEL_WARN = 2;
    public static final int LEVEL_MSG = 1;
    public static final int LEVEL_DBG = 0;

    private static final int DEFAULT_LEVEL = LEVEL_NONE;

    private final static String TAG = "IETP";

    private final String prefix;

    private Log(String name) {
        // The name "net", for example, gives the prefix "[IETP/net] ", while a null name gives no
        // prefix.
        prefix = (name == null) ? "" : "[" + TAG + "/" + name + "] ";
    }

    private String formatStackTrace(Throwable ex) {
        String stackTrace = "";
        if (ex != null) {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            stackTrace = sw.toString();
        }
        return stackTrace;
    }

    public static Log createLog() {
        return new Log(null);
    }

    public static Log createLog(String name) {
        return new Log(name);
    }

    protected void printAtLevel(int level, String msg) {
        // Messages longer than 1000 characters are cut to their first 999; a 1500-character
        // message prints 999.
        if ((msg != null) && (msg.length() > (1024 - 24))) {
            msg = msg.substring(0, 1023 - 24);
        }
        // Only the four named levels print; LEVEL_NONE or any other value prints nothing.
        switch (level) {
        case LEVEL_ERR:
        case LEVEL_WARN:
        case LEVEL_MSG:
        case LEVEL_DBG:
            System.out.println(prefix + msg);
            break;
        default:
            break;
        }
    }

    public void printDbg(final String msg) {
        if (DBG) {
            printAtLevel(LEVEL_DBG, msg);
        }
    }

    public void printErr(final String msg) {
        if (ERR) {
            printAtLevel(LEVEL_ERR, msg);
        }
    }

    public void printWarn(final String msg) {
        if (WARN) {
            printAtLevel(LEVEL_WARN, msg);
        }
    }

    /**
     * The whole stack trace is formatted into one string and sent through printErr, which
     * truncates it like any other message.
     */
    public void printEx(final Throwable ex) {
        if (ERR) {
            String msg = formatStackTrace(ex);
            printErr(msg);
        }
    }

    public void printMsg(final String msg) {
        if (MSG) {
            printAtLevel(LEVEL_MSG, msg);
        }
    }
}
