/*
 * Collects the outcome of a row check: how many rows were full, how many of those were a single
 * color, and whether a cleanup happened. Either event raises needsToBeHandled, and only reset
 * clears all four fields.
 */
package com.daldator.rotatris.models.game;

public final class FullRowResult {
    public int rows;
    public boolean cleanup;
    public boolean needsToBeHandled;
    public int singleColoredRows;

    public FullRowResult() {
        reset();
    }

    /**
     * Returns this so calls can be chained, for example two addRow calls give rows 2.
     */
    private FullRowResult addRow(boolean singleColoredRow) {
        rows++;
        if (singleColoredRow) {
            singleColoredRows++;
        }
        needsToBeHandled = true;

        return this;
    }

    private int getRows() {
        return rows;
    }

    private int getSingleColoredRows() {
        return singleColoredRows;
    }

    private boolean isCleanup() {
        return cleanup;
    }

    private boolean isNeedsToBeHandled() {
        return needsToBeHandled;
    }

    private FullRowResult setCleanup() {
        cleanup = true;
        needsToBeHandled = true;
        return this;
    }

    public final void reset() {
        rows = 0;
        singleColoredRows = 0;
        cleanup = false;
        needsToBeHandled = false;
    }
}
