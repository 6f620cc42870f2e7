/*
 * Bonus award for a special play. The type code, taken from TYPE, picks base points. value is
 * those points times a game factor, truncated to an int once in the constructor. A private lookup
 * gives each type a display name.
 */
package com.daldator.rotatris.models.score;

public final class SpecialScore {

    public int value;
    public int type;

    //base points per type, multiplied by the game factor
    public static int SINGLE_COLORED_ROW_SCORE = 10000;
    /**
     * These base values are not final. Changing one affects only SpecialScore objects built
     * afterwards, since value is fixed at construction.
     */
    public static int CLEANUP_SCORE = 25000;
    public static int T_SPIN_SCORE = 5000;
    public static int ROTATE_ACHIEVEMENT_SCORE = 10000; //rotation based achievements
    public static int ROYAL_ROTATRIS_SCORE = 2500;
    public static int TOWER_SCORE = 5000;

    /**
     * type must be set before calculateScore runs, because the switch reads this.type.
     */
    public SpecialScore(int type, float gameFactor) {
        this.type = type;
        calculateScore(gameFactor);
    }

    /**
     * Types 4 to 7 share the rotation bonus. An unknown type leaves score at 0, so value becomes 0
     * whatever the factor.
     */
    private void calculateScore(float gameFactor) {
        int score = 0;
        switch (this.type) {
            case TYPE.SINGLE_COLORED_ROW:
                score = SINGLE_COLORED_ROW_SCORE;
                break;
            case TYPE.CLEANUP:
                score = CLEANUP_SCORE;
                break;
            case TYPE.TSPIN:
                score = T_SPIN_SCORE;
                break;
            case TYPE.RPM_100:
            case TYPE.NO_360_PLUS:
            case TYPE.LEFT_ROTATION_ONLY:
            case TYPE.RIGHT_ROTATION_ONLY:
                score = ROTATE_ACHIEVEMENT_SCORE;
                break;
            case TYPE.ROYAL_ROTATRIS:
                score = ROYAL_ROTATRIS_SCORE;
                break;
            case TYPE.TOWER:
                score = TOWER_SCORE;
                break;
        }
        // The cast truncates toward zero. TSPIN with factor 1.5 gives 5000 × 1.5 = 7500, and
        // ROYAL_ROTATRIS with factor 0.3333 gives 833.25, stored as 833.
        value = (int)(score * gameFactor);
    }

    /**
     * Returns null for any type code outside 1 to 9.
     */
    private String getNameForType() {
        switch (this.type) {
            case TYPE.SINGLE_COLORED_ROW:
                return "Single colored row";
            case TYPE.CLEANUP:
                return "Cleanup";
            case TYPE.TSPIN:
                return "T-Spin";
            case TYPE.NO_360_PLUS:
                return "< 360 degrees";
            case TYPE.LEFT_ROTATION_ONLY:
                return "Left rotation only";
            case TYPE.RIGHT_ROTATION_ONLY:
                return "Right rotation only";
            case TYPE.RPM_100:
                return "High RPM";
            case TYPE.ROYAL_ROTATRIS:
                return "Royal Rotatris";
            case TYPE.TOWER:
                return "Tower";
        }
        return null;
    }

    /**
     * Int type codes 1 to 9, used as switch labels in calculateScore and getNameForType.
     */
    public final static class TYPE {
        public final static int SINGLE_COLORED_ROW = 1;
        public final static int CLEANUP = 2;
        public final static int TSPIN = 3;
        public final static int NO_360_PLUS = 4;
        public final static int RPM_100 = 5;
        public final static int LEFT_ROTATION_ONLY = 6;
        public final static int RIGHT_ROTATION_ONLY = 7;
        public final static int ROYAL_ROTATRIS = 8;
        public final static int TOWER = 9;
    }

}
