package com.daldator.rotatris.context.ui;

import com.badlogic.gdx.graphics.b_2;
import com.daldator.rotatris.models.game.Forms;

public final class Colors {
    /**
     * Indexed by ordinal, so getColorForIndex expects indices in the same order as Forms.TYPE
     * declares its constants.
     */
    public static Forms.TYPE [] typeList = Forms.TYPE.values();

    /**
     * index must lie in 0..typeList.length-1, or the array lookup throws
     * ArrayIndexOutOfBoundsException instead of reaching the default branch.
     */
    public static b_2 getColorForIndex(int index) {
        b_2 result;
        switch (typeList[index]) {
            case I:
                result = Blocks.cyan;
                break;
            case O:
                result = Blocks.yellow;
                break;
            case J:
                result = Blocks.blue;
                break;
            case L:
                result = Blocks.orange;
                break;
            case S:
                result = Blocks.red;
                break;
            case Z:
                result = Blocks.green;
                break;
            case T:
                result = Blocks.pink;
                break;
            // Only reached for a TYPE constant that has no case above, so a newly added piece type
            // falls back here until it gets its own colour.
            default:
                result = b_2.c;
                break;
        }

        return result;
    }

    /**
     * Channels are written as byte values over 255f to get the 0..1 range the constructor takes,
     * e.g. 0x28 / 255f ≈ 0.157.
     */
    public static final class Widgets {
        public static final b_2 background = new b_2(0x28 / 255f, 0x0c / 255f, 0x4e / 255f, 0xFF / 255f);

        public static final b_2 grid = new b_2(0x44 / 255f, 0x30 / 255f, 0x7a / 255f, 0xFF / 255f);

        public static final b_2 blue = new b_2(0x21 / 255f, 0x96 / 255f, 0xF3 / 255f, 0xFF / 255f);

        public static final b_2 green = new b_2(0x00 / 255f, 0xE6 / 255f, 0x76 / 255f, 0xFF / 255f);

        public static final b_2 orange = new b_2(0xFF / 255f, 0x5D / 255f, 0x00 / 255f, 0xFF / 255f);

        /**
         * Same channel values as Blocks.red; change both together if the two should keep matching.
         */
        public static final b_2 red = new b_2(1f, 0.239f, 0f, 1f);

        public static final b_2 darkRed = new b_2(0xca / 255f, 0x0c / 255f, 0x28 / 255f, 0xFF / 255f);

        public static final b_2 purple = new b_2(0x6c / 255f, 0x4c / 255f, 0xc9 / 255f, 0xFF / 255f);

        public static final b_2 purpleLight = new b_2(0xae / 255f, 0x9e / 255f, 0xdd / 255f, 0xFF / 255f);

        public static final b_2 pausedPurple = new b_2(0xb5 / 255f, 0xa5 / 255f, 0xf2 / 255f, 0xFF / 255f);

        public static final b_2 purpleDisabled = new b_2(0x4a / 255f, 0x2c / 255f, 0x8c / 255f, 0xff / 255f);

        public static final b_2 purpleLine = new b_2(0x82 / 255f, 0x67 / 255f, 0xd5 / 255f, 0xff / 255f);

        public static final b_2 retryDisabled = new b_2(1f, 1f, 1f, 0x64 / 255f);

        public static final b_2 disabledFont = new b_2(0xB4 / 255f, 0xAC / 255f, 0xCB / 255f, 0xFF / 255f);

        /**
         * Same channel values as Blocks.yellow.
         */
        public static final b_2 yellow = new b_2(0.992f, 0.847f, 0.208f, 1f);
    }

    public static final class Blocks {
        /**
         * Close to Widgets.background but slightly lighter, so the ghost piece stays visible
         * against the board.
         */
        public static final b_2 ghost = new b_2(0x43 / 255f, 0x26 / 255f, 0x6e / 255f, 0xFF / 255f);

        public final static b_2 cyan = new b_2(0f, 0.898f, 1f, 1f);

        public final static b_2 blue = new b_2(0.129f, 0.588f, 0.953f, 1f);

        public final static b_2 green = new b_2(0f, 0.902f, 0.463f, 1f);

        public final static b_2 red = new b_2(1f, 0.239f, 0f, 1f);

        public final static b_2 orange = new b_2(1f, 0.596f, 0f, 1f);

        public final static b_2 pink = new b_2(0.878f, 0.169f, 0.604f, 1f);

        public final static b_2 yellow = new b_2(0.992f, 0.847f, 0.208f, 1f);
    }
}
