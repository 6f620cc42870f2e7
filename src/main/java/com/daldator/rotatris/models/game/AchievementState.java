/*
 * Per-game counters and per-level rotation tracking for achievement checks; reset clears all of
 * it, while resetOneLevel clears only the degree range and the left/right rotation flags.
 */
package com.daldator.rotatris.models.game;

public final class AchievementState {
    public int nrScoresBeat = 0;
    public float degreesMin;
    public float degreesMax;
    public int rotation;
    public boolean leftRotated;
    public boolean rightRotated;
    public int rotatrisInARow = 0;

    private void reset() {
        nrScoresBeat = 0;
        rotation = 0;
        rotatrisInARow = 0;

        resetOneLevel();
    }

    public final void resetOneLevel() {
        degreesMin = 0f;
        degreesMax = 0f;
        leftRotated = false;
        rightRotated = false;
    }

}
