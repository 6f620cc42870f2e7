/*
 * Shared helpers and types: reads a classpath resource into a string, computes the level speed-up
 * ratio, gives the current time in milliseconds, formats text, and maps a STAGE to its first and
 * last level. The level bounds come from the ranges in Constants.
 */
package com.daldator.rotatris.models.globals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.TimeZone;

public final class Globals {

    public final static int IMAGE_SIZE = 256;

    public static final int MAX_NAME_LENGTH = 20;
    public static final int MIN_NAME_LENGTH = 3;
    public static final int MAX_IMAGE_NAME_LENGTH = 10;

    /**
     * Reads the whole resource as UTF-8 one char at a time; a missing resource gives a null stream
     * and fails on the reader. The reader, and with it the stream, is closed at the end.
     */
    public static String loadResourceToString(String resource) throws IOException {
        InputStream iStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource);
        StringBuilder sb = new StringBuilder();

        try (BufferedReader buf = new BufferedReader (new InputStreamReader(iStream, "UTF-8"))) {
        int temp;
        for (temp = buf.read(); temp != -1; temp = buf.read())
            sb.append((char) temp);
        return sb.toString();
        }
    }

    /**
     * Returns stepRatio raised to the power level−1. Level 1 gives 1.0, level 3 gives 1.1² = 1.21,
     * and level 0 gives 1/1.1 ≈ 0.909.
     */
    public static float calculateLevelRatio(int level) {
        return (float)Math.pow(Constants.stepRatio, level-1);
    }

    /**
     * getTimeInMillis is milliseconds since the epoch, so the UTC zone does not change the number
     * that is returned.
     */
    public static long now() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return cal.getTimeInMillis();
    }


    private static String replaceUnderscore(String text) {
        return text.replaceAll("_", " ");
    }

    /**
     * Upper-cases only the first character. An empty string throws StringIndexOutOfBoundsException
     * and null throws NullPointerException.
     */
    public static String capitalize(String text) {
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Capitalizes first and then swaps underscores for spaces, so "easy_mode" becomes "Easy mode".
     * replaceAll takes a regex, but an underscore matches itself literally.
     */
    private static String readable(String notReadable) {
        return capitalize(notReadable).replaceAll("_", " ");
    }

    public interface ExceptionCallback {
        void onException(Exception e);
    }

    /**
     * Game stages in declared order. The stage helpers here and in Constants have no case for
     * TUTORIAL.
     */
    public static enum STAGE { TUTORIAL, SANDBOX, EASY, MEDIUM, HARD;  }

    /**
     * TUTORIAL falls through to the easy end level, 5.
     */
    private static int getEndLevel(STAGE stage) {
        switch (stage) {
            case SANDBOX:
                return Constants.endLevelSandbox;
            case EASY:
                return Constants.endLevelEasy ;
            case MEDIUM:
                return Constants.endLevelMedium;
            case HARD:
                return Constants.endLevelHard;
        }
        return Constants.endLevelEasy;
    }

    /**
     * TUTORIAL falls through to the easy start level, 1.
     */
    private static int getStartLevel(STAGE stage) {
        switch (stage) {
            case SANDBOX:
                return Constants.startLevelSandbox;
            case EASY:
                return Constants.startLevelEasy ;
            case MEDIUM:
                return Constants.startLevelMedium;
            case HARD:
                return Constants.startLevelHard;
        }
        return Constants.startLevelEasy;
    }
}
