package com.daldator.rotatris.models.game;

/**
 * A mutable grid position (x = column around the ring, y = row). Saved with Gson inside GameState,
 * so it keeps plain fields and a no-arg constructor.
 */
public final class Point {
    public int x;
    public int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
