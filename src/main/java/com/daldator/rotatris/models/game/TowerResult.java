/*
 * Records tower and skyscraper awards for a game. tower, skyscraper and needsToBeHandled are
 * per-event flags cleared by reset, while the ThisGame flags last until fullReset, so each award
 * can be raised only once per game.
 */
package com.daldator.rotatris.models.game;

public final class TowerResult {
    public boolean tower = false;
    public boolean skyscraper = false;
    public boolean needsToBeHandled;
    // If the player has gotten a tower in this game
    public boolean towerThisGame = false;
    // If the player has gotten a skyscraper in this game
    public boolean skyscraperThisGame = false;

    public final void reset() {
        tower = false;
        skyscraper = false;
        needsToBeHandled = false;
    }

    /**
     * Clears the per-event flags through reset, and then the per-game flags, so both awards can be
     * raised again.
     */
    private void fullReset() {
        reset();

        towerThisGame = false;
        skyscraperThisGame = false;
    }

    private boolean isNeedsToBeHandled() {
        return needsToBeHandled;
    }

    private boolean isSkyscraper() {
        return skyscraper;
    }

    private boolean isTower() {
        return tower;
    }

    /**
     * Only the first call in a game sets the flags; later calls do nothing until
     * skyscraperThisGame is cleared.
     */
    private void setSkyscraper() {
        if (!skyscraperThisGame) {
            skyscraperThisGame = true;
            skyscraper = true;
            needsToBeHandled = true;
        }
    }

    /**
     * Like setSkyscraper: a second tower in the same game raises nothing.
     */
    private void setTower() {
        if (!towerThisGame) {
            towerThisGame = true;
            tower = true;
            needsToBeHandled = true;
        }
    }

    /**
     * Returns true until a skyscraper has been recorded this game.
     */
    private boolean shouldCheckForSkyscraper() {
        return !skyscraperThisGame;
    }

    private boolean shouldCheckForTower() {
        return !towerThisGame;
    }
}
