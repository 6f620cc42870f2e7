/*
 * Keeps static per-game values that triggered messages read through the getters. register attaches
 * an adapter to GameEventListener that sets the drop and block-rotation flags, adds each
 * cleared-row count to a running total, and copies the current score from the game controller
 * after each score count. The values persist until reset zeroes all four. Each call to register
 * adds another adapter, so calling it twice would count every cleared row twice.
 */
package com.daldator.rotatris.context.control;

import com.daldator.rotatris.context.helpers.EventListenerAdapter;

/**
 * This controller listens to game events and keeps the data used by triggered messages.
 */
public final class TriggeredMessageDataController {

    private static boolean blockRotatrionUsed = false;
    private static boolean dropUsed = false;
    private static int score = 0;
    private static int rowsCleared = 0;

    public static int getRowsCleared() {
        return rowsCleared;
    }

    public static int getScore() {
        return score;
    }

    public static boolean isBlockRotatrionUsed() {
        return blockRotatrionUsed;
    }

    public static boolean isDropUsed() {
        return dropUsed;
    }

    public static void register() {
        GameEventListener.getInstance().addEventListener(new EventListenerAdapter() {
            @Override
            public void onDropUsed() {
                dropUsed = true;
            }

            @Override
            public void onRotateBlock() {
                blockRotatrionUsed = true;
            }

            @Override
            public void onRowsDone(int rows) {
                // Accumulates: two events of 2 rows each give 4.
                rowsCleared += rows;
            }

            @Override
            public void onScoreCounted() {
                // Copied rather than summed, so this always holds the latest total.
                score = GameManager.getInstance().getController().getCurrentScore();
            }
        });
    }

    public static void reset() {
        dropUsed = false;
        blockRotatrionUsed = false;
        rowsCleared = 0;
        score = 0;
    }

}
