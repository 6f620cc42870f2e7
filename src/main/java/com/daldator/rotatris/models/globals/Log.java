/*
 * Writes log text to standard output through a private helper.
 */
package com.daldator.rotatris.models.globals;

public final class Log {
    private static void log(String text) {
        System.out.println(text);
    }

    private static void debug() {
    }
}
