/*
 * Maps each piece shape of Forms.TYPE to a block colour and holds the shared libGDX Color
 * constants for widgets and blocks. getColorForIndex turns an ordinal into a constant through the
 * cached typeList, then switches on it to pick one of the Blocks colours.
 */
package com.daldator.rotatris.context.ui;

import com.badlogic.gdx.graphics.Color;
import com.daldator.rotatris.models.game.Forms;

public final class Colors {
    /**
     * values() builds a new array on every call, so it is cached once here; entry i is the
     * constant with ordinal i. The field is public and not final, so replacing it changes every
     * later lookup.
     */
    public static Forms.TYPE [] typeList = Forms.TYPE.values();

    /**
     * An index outside 0 to typeList.length - 1 throws ArrayIndexOutOfBoundsException before the
     * switch is reached.
     */
    public static Color getColorForIndex(int index) {
        Color result;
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
            // Any constant without its own case gets white.
            default:
                result = Color.WHITE;
                break;
        }

        // The shared static instance is returned, not a copy; Color fields are mutable, so
        // changing the result would recolour every user of that constant.
        return result;
    }

    public static final class Widgets {
        /**
         * Each channel is a byte from 0x00 to 0xFF divided by 255f, giving 0 to 1; 0xFF / 255f is
         * 1f, fully opaque.
         */
        public static final Color background = new Color(0x28 / 255f, 0x0c / 255f, 0x4e / 255f, 0xFF / 255f);

        public static final Color grid = new Color(0x44 / 255f, 0x30 / 255f, 0x7a / 255f, 0xFF / 255f);

        public static final Color blue = new Color(0x21 / 255f, 0x96 / 255f, 0xF3 / 255f, 0xFF / 255f);

        public static final Color green = new Color(0x00 / 255f, 0xE6 / 255f, 0x76 / 255f, 0xFF / 255f);

        public static final Color orange = new Color(0xFF / 255f, 0x5D / 255f, 0x00 / 255f, 0xFF / 255f);

        /**
         * Given as floats and equal in value to Blocks.red, but a separate object.
         */
        public static final Color red = new Color(1f, 0.239f, 0f, 1f);

        public static final Color darkRed = new Color(0xca / 255f, 0x0c / 255f, 0x28 / 255f, 0xFF / 255f);

        public static final Color purple = new Color(0x6c / 255f, 0x4c / 255f, 0xc9 / 255f, 0xFF / 255f);

        public static final Color purpleLight = new Color(0xae / 255f, 0x9e / 255f, 0xdd / 255f, 0xFF / 255f);

        public static final Color pausedPurple = new Color(0xb5 / 255f, 0xa5 / 255f, 0xf2 / 255f, 0xFF / 255f);

        public static final Color purpleDisabled = new Color(0x4a / 255f, 0x2c / 255f, 0x8c / 255f, 0xff / 255f);

        public static final Color purpleLine = new Color(0x82 / 255f, 0x67 / 255f, 0xd5 / 255f, 0xff / 255f);

        /**
         * Only alpha is lowered, to 0x64 / 255f, so the colour stays white but partly see-through.
         */
        public static final Color retryDisabled = new Color(1f, 1f, 1f, 0x64 / 255f);

        public static final Color disabledFont = new Color(0xB4 / 255f, 0xAC / 255f, 0xCB / 255f, 0xFF / 255f);

        public static final Color yellow = new Color(0.992f, 0.847f, 0.208f, 1f);
    }

    public static final class Blocks {
        /**
         * Built from hex bytes like the widget colours; no case in getColorForIndex returns it.
         */
        public static final Color ghost = new Color(0x43 / 255f, 0x26 / 255f, 0x6e / 255f, 0xFF / 255f);

        public final static Color cyan = new Color(0f, 0.898f, 1f, 1f);

        public final static Color blue = new Color(0.129f, 0.588f, 0.953f, 1f);

        public final static Color green = new Color(0f, 0.902f, 0.463f, 1f);

        public final static Color red = new Color(1f, 0.239f, 0f, 1f);

        public final static Color orange = new Color(1f, 0.596f, 0f, 1f);

        public final static Color pink = new Color(0.878f, 0.169f, 0.604f, 1f);

        public final static Color yellow = new Color(0.992f, 0.847f, 0.208f, 1f);
    }
}
