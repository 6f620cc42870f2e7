/*
 * Animates a set of block positions that step one row at a time toward maxHeight and draws them
 * through a callback that the caller supplies. Every draw call adds Gdx.b.e() to the elapsed timer
 * and advances all points by one row once elapsed passes timePerRow. Each step also multiplies
 * timePerRow by timeStepFactor, so the steps come further apart over time. draw returns false once
 * no point is below maxHeight, which tells the caller to stop.
 */
package com.daldator.rotatris.context.ui.drawers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.models.game.Point;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public final class BlockExplosion {
    /**
     * Points at or beyond this row count as finished and are no longer drawn; it is also the
     * divisor that turns a row into the fraction passed to the callback.
     */
    int maxHeight;
    ExplosionBlockCallback drawCallback;
    List<Point> pointList;
    float elapsed = 0.0f;
    private Random random = new Random();
    private float timePerRow = 0.03F;
    private float timeStepFactor = 1.04F;

    BlockExplosion(int maxHeight, List<Point> pointList, ExplosionBlockCallback drawCallback) {
        this.maxHeight = maxHeight;
        this.drawCallback = drawCallback;
        this.pointList = pointList;
    }

    /**
     * Moves every point straight to maxHeight, so the next draw finds no active point and returns
     * false without drawing anything.
     */
    private void cancel() {
        for (Point point : this.pointList) {
            point.y = this.maxHeight;
        }
    }

    /**
     * Builds rowCount rows of 16 points, with row r placed at y = -2r. For example, rowCount 2
     * gives 32 points, 16 at y 0 and 16 at y -2, and the second row stays hidden until it reaches
     * 0. A rowCount of 0 gives null.
     */
    private static BlockExplosion fullRows(int maxHeight, int rowCount, ExplosionBlockCallback callback) {
        if (rowCount == 0) {
            return null;
        }
        List<Point> arrayList = new ArrayList<>();
        for (int row = 0; row < rowCount; row++) {
            for (int column = 0; column < 16; column++) {
                arrayList.add(new Point(column, row * -2));
            }
        }
        return new BlockExplosion(maxHeight, arrayList, callback);
    }

    private boolean isActive(int height) {
        for (Point point : this.pointList) {
            if (point.y < height) {
                return true;
            }
        }
        return false;
    }

    private void update() {
        // At most one row step happens per call, even when elapsed has grown past several
        // timePerRow values. timePerRow grows from 0.03 to 0.0312 and then to 0.032448.
        this.elapsed += Gdx.graphics.getDeltaTime();
        if (this.elapsed > this.timePerRow) {
            this.elapsed -= this.timePerRow;
            this.timePerRow *= this.timeStepFactor;
            for (Point point : this.pointList) {
                point.y++;
            }
        }
    }

    public final boolean draw() {
        // Activity is checked before this call's step, so the call that moves the last points onto
        // maxHeight still returns true, and only the next call returns false; an empty pointList
        // returns false at once.
        int height = this.maxHeight;
        boolean isActive = false;
        for (Point point : this.pointList) {
            if (point.y < height) {
                isActive = true;
                break;
            }
        }
        if (isActive) {
            this.elapsed += Gdx.graphics.getDeltaTime();
            if (this.elapsed > this.timePerRow) {
                this.elapsed -= this.timePerRow;
                this.timePerRow *= this.timeStepFactor;
                Iterator<Point> iterator = this.pointList.iterator();
                while (iterator.hasNext()) {
                    iterator.next().y++;
                }
            }
            Point previous = null;
            Color color = null;
            for (Point point : this.pointList) {
                // each row gets a new random color
                if (previous == null || previous.y != point.y) {
                    // The color is picked again on every draw call. This relies on the points of
                    // one row sitting next to each other in pointList, which is how fullRows adds
                    // them.
                    color = Colors.getColorForIndex(this.random.nextInt(7));
                }
                // Only rows in the range 0 to maxHeight-1 are drawn. The fraction is the share of
                // rows still left: with maxHeight 20, y 5 gives 15/20 = 0.75 and y 19 gives 0.05.
                if (point.y < this.maxHeight && point.y >= 0) {
                    this.drawCallback.doDrawBlock(point.x, point.y, color, ((float) (this.maxHeight - point.y)) / ((float) this.maxHeight));
                }
                previous = point;
            }
        }
        return isActive;
    }

    public interface ExplosionBlockCallback {
        void doDrawBlock(int x, int y, Color color, float fraction);
    }
}
