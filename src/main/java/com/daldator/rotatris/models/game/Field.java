/*
 * Holds a 16 by 18 grid of settled cells, each UNSET or a form index, plus a column offset,
 * rotation, that turns the field around like a cylinder. Piece cell columns are relative, so add,
 * the collision checks and bomb add rotation and wrap the column by width, while positions
 * reported back by clearBlockIfSet subtract it again. Rows are not wrapped: below row 0 counts as
 * floor and above the top row as open space. The try methods move or turn a piece and restore it
 * when the result would overlap, and removeRow drops a row and shifts the rows above it down.
 */
package com.daldator.rotatris.models.game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Field {
    public static final int UNSET = -1;
    public static final int INVALID = -2;

    public int width = 16;
    public int height = 18;
    @SuppressWarnings("FieldCanBeLocal")
    public Block ghost;
    /**
     * Sized from width and height when the Field is built; changing them later does not resize the
     * array.
     */
    public int[][] fieldValues = new int[height][width];
    public int rotation = 0;
    public FullRowData fullRowData = new FullRowData();

    public Field() {
        super();
        // A new int array holds 0s, which would read as occupied; reset turns every cell into
        // UNSET.
        reset();
    }

    /**
     * Wraps by repeated subtraction or addition: (18, 16) gives 2 and (-1, 16) gives 15.
     * iDimension must be positive for the loops to end.
     */
    public static int normalizedRotation(int iRotation, int iDimension) {
        while (iRotation >= iDimension) { iRotation -= iDimension; }
        while (iRotation < 0) { iRotation += iDimension; }
        return iRotation;
    }

    private boolean aboveIsOccupied(Block iBlock) {
        return isOccupied(iBlock, 1);
    }

    private void addToRotation(int iAmount) {
        rotation += iAmount;
        rotation = normalizedRotation(rotation, width);
    }

    private boolean belowIsOccupied(Block iBlock) {
        return isOccupied(iBlock, -1);
    }

    /**
     * Drops four cells of the form value into the first UNSET cells, scanning rows from the bottom
     * and each row from column 0, regardless of the block's shape or rotation. Returns true when
     * any scan reached row 16, meaning rows 0 to 15 had no free cell at that moment.
     */
    private boolean fillLowest(Block iBlock) {
        if (iBlock == null) { return false; }
        int heighest = 0;
        int value = iBlock.form.index;
        for (int i = 0; i < 4; ++i) {
            boolean foundSpot = false;
            for (int j = 0; j < height; ++j) {
                if (j == 16) { heighest = 1; }
                for (int k = 0; k < width; ++k) {
                    if (getFieldValue(k, j) == Field.UNSET) {
                        setValue(k, j, value);
                        foundSpot = true;
                        break;
                    }
                }
                if (foundSpot) { break; }
            }
        }
        return heighest != 0;
    }

    /**
     * Copies the piece into the single reused ghost and lowers it until any cell directly below is
     * taken or is floor. The next call overwrites the returned block.
     */
    private Block getGhost(Block iBlock) {
        if (iBlock == null) { return null; }
        if (ghost == null) {
            ghost = new Block(iBlock, iBlock.position);
        } else {
            Block.setGhostValues(iBlock, ghost);
        }
        while (!isOccupied(ghost, -1)) {
            ghost.lower();
        }
        return ghost;
    }

    private int getHeight() {
        return height;
    }

    private int[][] getRawFieldValues() {
        return fieldValues;
    }

    private int getRotation() {
        return rotation;
    }

    private int getWidth() {
        return width;
    }

    /**
     * Reuses the shared fullRowData. An UNSET cell returns at once with both flags false;
     * otherwise singleColor drops at the first change of value. Rotation is irrelevant because the
     * whole row is scanned.
     */
    private FullRowData calculateRowFull(int iRow) {
        fullRowData.reset(iRow);

        int lastColor = getFieldValue(0, iRow);
        for (int i = 0; i < 16; ++i) {
            int color = getFieldValue(i, iRow);
            if (color == Field.UNSET) {
                return fullRowData.notFull();
            }
            if (lastColor != color) {
                fullRowData.notSingleColor();
            }
            lastColor = color;
        }
        return fullRowData;
    }

    /**
     * Every cell in testWidth columns from testX, across the bottom testHeight rows, must equal
     * testColor. Columns past 15 wrap once, so testX 15 with width 3 checks columns 15, 0 and 1.
     */
    private boolean hasTowerAt(int testWidth, int testHeight, int testX, int testColor) {
        for (int i = 0; i < testHeight; ++i) {
            for (int j = 0; j < testWidth; ++j) {
                int realX = testX + j;
                if (realX >= 16) { realX -= 16; }
                if (getFieldValue(realX, i) != testColor) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isValidLocation(int iX, int iY) {
        return iX >= 0 &&
                iX < width &&
                iY >= 0 &&
                iY < height;
    }

    private void normalizeRotation() {
        rotation = normalizedRotation(rotation, width);
    }

    /**
     * The cleared column is the block x plus iDirection, wrapped; the field rotation is not added
     * here.
     */
    private List<Point> remove(Block iBlock, int iDirection) {
        List<Point> removedBlocks = new ArrayList<Point>();

        if (iBlock != null) {
            for (int blockIndex = 0; blockIndex < 4; ++blockIndex) {
                Point blockPos = iBlock.getBlockPosition(blockIndex);
                clearBlockIfSet(normalizedRotation(blockPos.x + iDirection, width), blockPos.y, removedBlocks);
            }
        }
        return removedBlocks;
    }

    /**
     * Row arrays are moved by reference, so a fresh UNSET row must be made on each call. Removing
     * row 2 makes old row 3 the new row 2, and row 17 becomes empty.
     */
    private void removeRow(int iRemoveRow) {
        int[] tempRow = new int[width];
        Arrays.fill(tempRow, Field.UNSET);
        for (int row = iRemoveRow; row < height - 1; row++) {
            fieldValues[row] = fieldValues[row + 1];
        }
        fieldValues[height - 1] = tempRow;
    }

    private void resetRotation() {
        rotation = 0;
    }

    /**
     * Turns the field only if every piece cell, moved iDirection columns plus rotation, is free
     * and above the floor; otherwise nothing changes. Cells above the top read as free.
     */
    private boolean rotateIfValid(Block iBlock, int iDirection) {
        boolean succeeded = true;

        if (iBlock != null) {
            for (int blockIndex = 0; blockIndex < 4; blockIndex++) {
                Point blockPos = iBlock.getBlockPosition(blockIndex);
                int x = blockPos.x;
                int y = blockPos.y;
                x += iDirection;
                x += rotation;
                x = normalizedRotation(x, width);
                if (hasBlockOrBottomAtPos(x, y)) {
                    succeeded = false;
                    break;
                }
            }
        }

        if (succeeded) {
            rotation += iDirection;
            rotation = normalizedRotation(rotation, width);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lowers first and then tests the new cells; on a collision the position is raised back and
     * false is returned. Cells at row 18 or higher are skipped, and a null block counts as
     * success.
     */
    private boolean tryLowerBlock(Block iBlock) {
        boolean succeeded = true;

        if (iBlock != null) {
            iBlock.lower();
            for (int i = 0; i < 4; i++) {
                Point block = iBlock.getBlockPosition(i);
                int x = block.x;
                int y = block.y;
                x += rotation;
                x = normalizedRotation(x, 16);
                if (y < 18 && hasBlockOrBottomAtPos(x, y)) {
                    iBlock.position++;
                    succeeded = false;
                    break;
                }
            }
        }

        return succeeded;
    }

    /**
     * Steps the rotation index as Block.rotate does, then restores it from lastRotation if any
     * cell below the top overlaps a settled cell or the floor. lastRotation keeps the old value
     * either way.
     */
    private boolean tryRotateBlock(Block iBlock, int iDirection) {
        if (iBlock == null) { return false; }
        boolean rotationSucceeded = true;

        if (iBlock != null) {
            iBlock.lastRotation = iBlock.rotation;
            if (iDirection > 0) {
                iBlock.rotation++;
                if (iBlock.rotation >= Block.MAX_ROTATIONS) {
                    iBlock.rotation -= Block.MAX_ROTATIONS;
                }
            } else {
                iBlock.rotation--;
                if (iBlock.rotation < 0) {
                    iBlock.rotation += Block.MAX_ROTATIONS;
                }
            }
            for (int i = 0; i < 4; i++) {
                Point block = iBlock.getBlockPosition(i);
                int x = block.x;
                int y = block.y;
                x += rotation;
                x = normalizedRotation(x, width);
                if (y < height && hasBlockOrBottomAtPos(x, y)) {
                    rotationSucceeded = false;
                    break;
                }
            }
            if (!rotationSucceeded) {
                iBlock.rotation = iBlock.lastRotation;
            }
        }
        return rotationSucceeded;
    }

    private void visualize() {
        visualize(null);
    }

    /**
     * Cells at or above the top row are dropped; the result is true if any cell landed on row 16.
     */
    public final boolean add(Block iBlock) {
        boolean heighest = false;

        if (iBlock != null) {
            for (int i = 0; i < 4; i++) {
                Point block = iBlock.getBlockPosition(i);
                int x = block.x;
                int y = block.y;
                x += rotation;
                x = normalizedRotation(x, width);
                if (y < height) {
                    setValue(x, y, iBlock.form.index);
                    if (block.y == 16) { heighest = true; }
                }
            }
        }
        return heighest;
    }

    public final List<Point> bomb(Block block, boolean isBigBomb) {
        List<Point> removedBlocks = new ArrayList<Point>();
        if (block == null) { return removedBlocks; }

        // Settling the bomb first means its own cells are cleared along with the blast.
        add(block);

        PowerUp powerUpType = block.powerUp;
        int explosionWidth = isBigBomb ? PowerUp.getBigBombWidth() : PowerUp.getBombWidth();
        int explosionHeight = isBigBomb ? PowerUp.getBigBombHeight() : PowerUp.getBombHeight();
        new StringBuilder("explosion: ").append(explosionWidth).append("x").append(explosionHeight);
        // An explosion taller than the field empties the whole field.
        if (explosionHeight > height) {
            return clearField();
        }

        for (int blockNum = 0; blockNum < 4; blockNum++) {
            Point blockPoint = block.getBlockPosition(blockNum);
            int x = blockPoint.x;
            int y = blockPoint.y;
            x += rotation;
            x = normalizedRotation(x, width);

            // Clears columns x-w..x+w, wrapped, and rows y-h..y+h+1, one extra row above. With w
            // and h of 1 around column 5, row 3, that is columns 4 to 6 and rows 2 to 5. Rows
            // outside the grid read INVALID and are skipped.
            for (int explosionYOffset = -explosionHeight; explosionYOffset <= explosionHeight + 1; explosionYOffset++) {
                for (int explosionXOffset = -explosionWidth; explosionXOffset <= explosionWidth; explosionXOffset++) {
                    clearBlockIfSet(normalizedRotation(x + explosionXOffset, width), y + explosionYOffset, removedBlocks);
                }
            }
        }

        return removedBlocks;
    }

    /**
     * iX is an absolute column; the reported x subtracts rotation, so with rotation 3, clearing
     * column 1 reports 14.
     */
    public final void clearBlockIfSet(int iX, int iY, List<Point> iRemovedBlocks) {
        int color = getFieldValue(iX, iY);
        if (color != Field.UNSET && color != Field.INVALID) {
            setValue(iX, iY, Field.UNSET);
            iRemovedBlocks.add(new Point(normalizedRotation(iX - rotation, width), iY));
        }
    }

    public final List<Point> clearField() {
        List<Point> removedBlocks = new ArrayList<Point>();
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                clearBlockIfSet(x, y, removedBlocks);
            }
        }
        return removedBlocks;
    }

    /**
     * Out-of-grid reads give INVALID instead of the array exception that getFieldValueUnchecked
     * would throw.
     */
    public final int getFieldValue(int iX, int iY) {
        if (isValidLocation(iX, iY)) {
            return getFieldValueUnchecked(iX, iY);
        } else {
            return Field.INVALID;
        }
    }

    public final int getFieldValueUnchecked(int iX, int iY) {
        return fieldValues[iY][iX];
    }

    // below the bottom counts as occupied, any other location outside the field as free
    public final boolean hasBlockOrBottomAtPos(int iX, int iY) {
        return iY < 0 || (isValidLocation(iX, iY) && getFieldValueUnchecked(iX, iY) != Field.UNSET);
    }

    /**
     * Only bottom-row columns holding a value start a check, with that value as the color; the
     * first match ends the search.
     */
    public final boolean hasTower(int testWidth, int testHeight) {
        boolean foundTower = false;

        Search:
        for (int i = 0; i < width; i++) {
            int testColor = getFieldValue(i, 0);
            if (testColor != Field.UNSET) {
                if (hasTowerAt(testWidth, testHeight, i, testColor)) { foundTower = true; break Search; }
            }
        }

        return foundTower;
    }

    public final boolean isEmpty() {
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                if (getFieldValueUnchecked(j, i) != Field.UNSET) { return false; }
            }
        }
        return true;
    }

    /**
     * Each cell's row is shifted by yoffset after the rotation is applied. Cells whose own row is
     * at or above the top are skipped, so yoffset -1 tests just below the piece and +1 just above
     * it.
     */
    public final boolean isOccupied(Block block, int yoffset) {
        if (block == null) { return false; }

        for (int i = 0; i < 4; i++) {
            Point blockPos = block.getBlockPosition(i);
            int x = blockPos.x;
            int y = blockPos.y;
            x += rotation;
            x = normalizedRotation(x, width);
            if (y < height && hasBlockOrBottomAtPos(x, y + yoffset)) { return true; }
        }
        return false;
    }

    public final void reset() {
        clearField();
        rotation = 0;
    }

    /**
     * Writes outside the grid are ignored.
     */
    public final void setValue(int iX, int iY, int iColor) {
        if (isValidLocation(iX, iY)) {
            fieldValues[iY][iX] = iColor;
        }
    }

    /**
     * Prints rows top first, starting each line at column width / 2. The piece's form index is
     * shown over the cells it covers at its rotated columns.
     */
    public final void visualize(Block iBlock) {
        for (int y = height - 1; y >= 0; y--) {
            for (int x = 0; x < width; x++) {
                int realX = width / 2 + x;
                if (realX >= width) { realX -= width; }
                int value = getFieldValue(realX, y);
                if (iBlock != null) {
                    for (int i = 0; i < 4; i++) {
                        Point blockPos = iBlock.getBlockPosition(i);
                        // Changing the returned Point is harmless because the next
                        // getBlockPosition call rewrites it.
                        blockPos.x += rotation;
                        blockPos.x = normalizedRotation(blockPos.x, width);
                        if (blockPos.x == realX && blockPos.y == y) {
                            value = iBlock.form.index;
                        }
                    }
                }
                String output = String.valueOf(value);
                String space = "  ".substring(output.length());
                System.out.print("[" + output + space + "]");
            }
            System.out.println();
        }
        System.out.println();
    }

    /**
     * reset marks the row full and single-colored, and the scan clears the flags as it goes;
     * height holds the row index.
     */
    public static final class FullRowData {
        public boolean full;
        public int height;
        public boolean singleColor;

        private int getHeight() {
            return height;
        }

        private boolean isFull() {
            return full;
        }

        private boolean isSingleColor() {
            return singleColor;
        }

        private FullRowData notFull() {
            full = false;
            // Clearing singleColor too means a row that is not full never reports a single color.
            singleColor = false;
            return this;
        }

        private void notSingleColor() {
            singleColor = false;
        }

        private void reset(int iHeight) {
            height = iHeight;
            singleColor = true;
            full = true;
        }

    }
}
