/*
 * Lists four power-up kinds; cooldownBlocks is a mutable field on each enum constant, so one count
 * is shared by every user of that constant, while the bomb sizes are fixed constants.
 */
package com.daldator.rotatris.models.game;

public enum PowerUp {
    BOMB, UNDO, FILL, CLEANUP;

    public int cooldownBlocks = 0;

    public static int getBigBombHeight() {
        return 7;
    }

    public static int getBigBombWidth() {
        return 2;
    }

    public static int getBombHeight() {
        return 4;
    }

    public static int getBombWidth() {
        return 1;
    }

    private int getCooldownBlocks() {
        return cooldownBlocks;
    }

    private boolean isBomb() {
        return equals(PowerUp.BOMB);
    }
}
