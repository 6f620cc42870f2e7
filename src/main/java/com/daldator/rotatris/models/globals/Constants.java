/*
 * Holds game-wide tuning values: the level range of each stage, the rows needed to level up,
 * bounds for reward scaling, the save-me price and score ratio of each stage, field and tower
 * sizes, timed modifier durations and debug switches. Two lookup methods turn a Globals.STAGE into
 * a save-me price or a score ratio.
 */
package com.daldator.rotatris.models.globals;

public final class Constants {

    //STAGES
    public static final int startLevelSandbox = 1;
    public static final int endLevelSandbox = 6;

    public static final int startLevelEasy = 1;
    public static final int endLevelEasy  = 5;

    /**
     * Each stage range starts on the level where the one before it ends: easy ends at 5, medium
     * starts at 5, medium ends at 10 and hard starts at 10.
     */
    public static final int startLevelMedium = 5;
    public static final int endLevelMedium = 10;

    public static final int startLevelHard = 10;
    public static final int endLevelHard = 999;

    //predefined blocks for testing
    public static final boolean PREDEFINED_BLOCKS = false;

    //play games
    public static final boolean AUTO_START_PLAY_GAMES = true; //playgames: should sign-in on start

    //rows needed to level up
    public static int rowsPerLevel = 8;
    /**
     * These two row counts are not final, so any code can change them at runtime, and every reader
     * in the process sees the change.
     */
    public static int rowsPerLevelSandbox = 1;

    //fast falling blocks
    public static final float blockStepTimeFast = 0.05f;

    public static final float MIN_REWARD_SCALE = 0.2f;
    public static final float MAX_REWARD_SCALE = 5.f;


    //save me prices per stage
    public final static int SAVE_ME_PRICE_EASY = 5;
    public final static int SAVE_ME_PRICE_MEDIUM = 10;
    public final static int SAVE_ME_PRICE_HARD = 20;

    public final static int towerWidth = 2;
    public final static int towerHeight = 8;

    public final static int skyScraperWidth = 4;
    public final static int skyScraperHeight = 16;

    //level step ratio
    public final static float stepRatio = 1.1f;

    //how much does difficulty increase block densitiesSum?
    public final static float densityModifier = 1.f;

    public final static boolean POWERUPS_ACTIVE = true;

    //chance for other block modifiers... - 12 hours
    public static final int chanceModTimeSeconds = 43200;
    /**
     * 43200 seconds is 12 × 60 × 60, the twelve hours named above.
     */
    public static final int chanceModRelativeChance = 2;

    //slow motion - 5 minutes
    public static final int slomotionTimeSeconds = 60 * 5;

    //reward video
    public static final int REWARD_VIDEO_VALUE = 25;

    //bigger bomb
    public static final int biggerBombModTimeSeconds = 6 * 60 * 60;

    //field
    public final static int fieldWidth = 16;
    public final static int fieldHeight = 18;

    /**
     * Score ratios for each stage, returned by getStageScoreRatio.
     */
    public static final float EASY_RATIO = 1.f;
    public static final float MEDIUM_RATIO = 1.5f;
    public static final float HARD_RATIO = 2.f;
    public static final float startStepTime = 1.f;

    public static final int finishedLevelHard = 20;
    public static final boolean DEBUG_LOGGING = false;
    public static final boolean DEBUG_DAILY_BONUS = false;
    public static final boolean DEBUG_BLOCKS = false;
    public static final boolean DEBUG_EVENTS = false;
    public static final boolean DEBUG_SHOP = false;

    public final static int EXPECTED_REWARD_PER_HOUR = 50;
    public final static int EXPECTED_REWARD_INCREASE_PER_HOUR = 2;

    public final static int START_CURRENCY = 50;

    /**
     * TUTORIAL and SANDBOX match no case and fall through to a price of 0. A null stage throws
     * NullPointerException at the switch.
     */
    public static int getSaveMePrice(Globals.STAGE stage) {
        switch (stage) {
            case EASY:
                return SAVE_ME_PRICE_EASY;
            case MEDIUM:
                return SAVE_ME_PRICE_MEDIUM;
            case HARD:
                return SAVE_ME_PRICE_HARD;
        }
        return 0;
    }

    /**
     * TUTORIAL and SANDBOX fall through to EASY_RATIO (1.0). A null stage throws
     * NullPointerException at the switch.
     */
    public static float getStageScoreRatio(Globals.STAGE stage) {
        switch (stage) {
            case MEDIUM:
                return Constants.MEDIUM_RATIO;
            case HARD:
                return Constants.HARD_RATIO;
            case EASY:
                return Constants.EASY_RATIO;
        }
        return Constants.EASY_RATIO;
    }
}
