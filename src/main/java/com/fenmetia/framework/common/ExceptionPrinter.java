package com.fenmetia.framework.common;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Renders an exception as text for log lines that take the trace as a message argument.
 */
public class ExceptionPrinter {

    /**
     * The exception's full stack trace, causes included, as printStackTrace would write it.
     */
    public static String print(Exception e) {
        if (e == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        try (PrintWriter pw = new PrintWriter(sw)) {
            e.printStackTrace(pw);
        }
        return sw.toString();
    }
}
