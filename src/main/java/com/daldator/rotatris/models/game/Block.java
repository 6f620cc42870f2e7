/*
 * Models a falling piece as a form, a rotation index from 0 to 3 and a row position.
 * getBlockPosition adds the form's offsets for the current rotation to that position to give each
 * of its cells. Static state drives random piece choice, where setChanceModificator gives one form
 * type extra weight until resetChanceModificator is called. The previous rotation is kept so one
 * turn can be undone.
 */
package com.daldator.rotatris.models.game;

import java.util.Random;

public final class Block {
    public static final int MAX_ROTATIONS = 4;
    private static final int START_ROTATATION = 0;
    public static final int START_POSITION = 16;
    static Random random = new Random();

    public int position;
    public int rotation;
    public int lastRotation;
    public Forms.Form form;
    public PowerUp powerUp;

    /**
     * Copies the form and both rotations but takes the position from the argument; powerUp is not
     * copied.
     */
    public Block(Block iBlock, int suppliedPosition) {
        form = iBlock.form;
        position = suppliedPosition;
        rotation = iBlock.rotation;
        lastRotation = iBlock.lastRotation;
    }

    /**
     * A null form becomes an unchecked exception, so every constructed Block has a form.
     */
    private Block(Forms.TYPE iFormType) {
        form = Forms.getForm(iFormType);
        if (form == null) {
            throw new RuntimeException("Failed to initialize forms");
        } else {
            position = START_POSITION;
            rotation = START_ROTATATION;
            lastRotation = START_ROTATATION;
            return;
        }
    }

    public static Block fromForm(Forms.TYPE iFormType) {
        Block block = new Block(iFormType);
        return block;
    }

    public static Block fromFormWithPosition(Forms.TYPE iFormType, int suppliedPosition) {
        Block block = fromForm(iFormType);
        block.position = suppliedPosition;
        return block;
    }

    private int getFormIndex() {
        return form.index;
    }

    private Forms.TYPE getFormType() {
        return form.type;
    }

    private int getLastRotation() {
        return lastRotation;
    }

    /**
     * Returns the shared blockPos, which is rewritten on every call, so keep its values rather
     * than the Point. x is only the form's column offset; Field adds its own rotation.
     */
    public final Point getBlockPosition(int iBlockIndex) {
        Point point = form.getOffsets(rotation, iBlockIndex);
        blockPos.x = point.x;
        blockPos.y = point.y + position;
        return blockPos;
    }

    private Point getLastRotationBlockPosition(int iBlockIndex) {
        Point point = form.getOffsets(lastRotation, iBlockIndex);
        blockPosLast.x = point.x;
        blockPosLast.y = point.y + position;
        return blockPosLast;
    }

    private int getPosition() {
        return position;
    }

    private PowerUp getPowerUp() {
        return powerUp;
    }

    private static int relativeChance = 0;
    private static Forms.TYPE chanceModificator = null;
    /**
     * With a modifier set, draws from n form types plus relativeChance - 1 extra slots that all
     * map to the modifier. With relativeChance 2 that is nextInt(n + 1), giving the modifier 2
     * chances in n + 1 and every other type 1.
     */
    public static int getRandomIndex() {
        if (chanceModificator == null) {
            return random.nextInt(Forms.TYPE.values().length);
        } else {
            int baseAmount = (Forms.TYPE.values().length + (relativeChance - 1));
            int randomNumber = random.nextInt(baseAmount);
            if (randomNumber < Forms.TYPE.values().length) {
                return randomNumber;
            } else {
                return chanceModificator.ordinal();
            }
        }
    }

    private int getRotation() {
        return rotation;
    }

    public static Block random() {
        if (random == null) {
            random = new Random();
        }

        return Block.fromForm(Forms.TYPE.values()[getRandomIndex()]);
    }

    public final void lower() {
        position--;
    }

    public static void resetChanceModificator() {
        chanceModificator = null;
        relativeChance = 1;
    }

    private void resetLastRotation() {
        lastRotation = rotation;
    }

    private void resetOnHold() {
        rotation = START_ROTATATION;
        position = START_POSITION;
    }

    private void resetRotation() {
        rotation = lastRotation;
    }

    /**
     * lastRotation is saved first so resetRotation can undo one step. A positive direction steps
     * up and wraps 3 to 0; zero or a negative direction steps down and wraps 0 to 3.
     */
    private void rotate(int iDirection) {
        lastRotation = rotation;
        if (iDirection > 0) {
            rotation++;
            if (rotation >= MAX_ROTATIONS) {
                rotation -= MAX_ROTATIONS;
            }
        } else {
            rotation--;
            if (rotation < 0) {
                rotation += MAX_ROTATIONS;
            }
        }
        return;
    }

    public static void setChanceModificator(Forms.TYPE iModificator) {
        chanceModificator = iModificator;
        relativeChance = 2;
    }

    /**
     * Reuses an existing ghost instead of allocating one; powerUp is not copied.
     */
    public static void setGhostValues(Block originalBlock, Block ghostBlock) {
        ghostBlock.form = originalBlock.form;
        ghostBlock.position = originalBlock.position;
        ghostBlock.rotation = originalBlock.rotation;
        ghostBlock.lastRotation = originalBlock.lastRotation;
    }

    public static void setRandomSeed() {
        long seed = 0;
        if (seed == 0) {
            random = new Random();
        } else {
            random = new Random(seed);
        }
    }

    private void undoLower() {
        position++;
    }

    /**
     * Only BOMB is stored; other power-ups leave the field unchanged, and a null argument throws
     * from equals.
     */
    public final void setPowerUp(PowerUp iPowerUp) {
        if (iPowerUp.equals(PowerUp.BOMB)) {
            powerUp = iPowerUp;
        }
    }

    private Point blockPos = new Point();
    public Point blockPosLast = new Point();
}
