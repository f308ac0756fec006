package com.calnobex.app.helper;

/**
 * show does nothing, though callers still build their argument strings.
 */
public class Logging {

    private static String LOG_TAG = "kokoko";

    // Log output is disabled.
    public static void show(String contents) {
    }

}
