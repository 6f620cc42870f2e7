/*
 * Builds and caches one table of block offsets for each piece type, so any piece's cells can be
 * read by rotation state and block number. The first call to getForm builds a Form for every TYPE
 * in declaration order, so each Form sits in the array slot equal to its type's ordinal. A Form's
 * constructor allocates a 4x4 grid of Points, fills every cell through initializeFormArray, and
 * then writes the coordinates with the setFormFor method that matches its type. Callers then read
 * single offsets through Form.getOffsets.
 */
package com.daldator.rotatris.models.game;

public final class Forms {
    /**
     * Sets both grid dimensions: four rotation states, and four blocks in each piece.
     */
    public static final int BLOCKS_PER_FORM = 4;
    /**
     * Stays null until the first lookup; afterwards slot i holds the Form whose type has ordinal
     * i.
     */
    static Form[] forms = null;

    /**
     * Builds the whole array on the first call, then indexes it directly; formId must lie between
     * 0 and TYPE.values().length - 1, or the array access throws.
     */
    private static Form getForm(int formId) {
        if (forms == null) {
            forms = new Form[TYPE.values().length];
            int index = 0;
            // The loop follows declaration order, so each index equals its type's ordinal, and
            // that is what lets getForm(TYPE) look a Form up by ordinal.
            for (TYPE type : TYPE.values()) {
                forms[index] = new Form(type);
                index++;
            }
        }
        return forms[formId];
    }

    public static Form getForm(TYPE formType) {
        // For example, S is the fifth constant, so it has ordinal 4 and returns forms[4]; a null
        // formType throws here when ordinal() is called.
        int formId = formType.ordinal();
        return getForm(formId);
    }

    /**
     * Does the same build as the lazy path in getForm, but always, replacing any existing array
     * and its Forms.
     */
    private static void initialize() {
        forms = new Form[TYPE.values().length];
        int index = 0;
        for (TYPE type : TYPE.values()) {
            forms[index] = new Form(type);
            index++;
        }
    }

    /**
     * A new Point[4][4] holds only nulls, and the setFormFor methods write x and y straight into
     * each cell, so this must run first; form must be at least 4 by 4.
     */
    public static void initializeFormArray(Point[][] form) {
        for (int i = 0; i < BLOCKS_PER_FORM; i++) {
            for (int j = 0; j < BLOCKS_PER_FORM; j++) {
                form[i][j] = new Point();
            }
        }
    }

    /**
     * The first index is the rotation state and the second the block; each Point is an offset from
     * a pivot at (0,0). State 0 spans x -1..2 on y 0 and state 1 spans y 1..-2 on x 0; states 2
     * and 3 cover the same cells as 0 and 1, listed in reverse order.
     */
    public static void setFormForI(Point[][] form) {
        form[0][0].x = -1;
        form[0][0].y = 0;
        form[0][1].x = 0;
        form[0][1].y = 0;
        form[0][2].x = 1;
        form[0][2].y = 0;
        form[0][3].x = 2;
        form[0][3].y = 0;

        form[1][0].x = 0;
        form[1][0].y = 1;
        form[1][1].x = 0;
        form[1][1].y = 0;
        form[1][2].x = 0;
        form[1][2].y = -1;
        form[1][3].x = 0;
        form[1][3].y = -2;

        form[2][0].x = 2;
        form[2][0].y = 0;
        form[2][1].x = 1;
        form[2][1].y = 0;
        form[2][2].x = 0;
        form[2][2].y = 0;
        form[2][3].x = -1;
        form[2][3].y = 0;

        form[3][0].x = 0;
        form[3][0].y = -2;
        form[3][1].x = 0;
        form[3][1].y = -1;
        form[3][2].x = 0;
        form[3][2].y = 0;
        form[3][3].x = 0;
        form[3][3].y = 1;
    }

    /**
     * Each state is the one before it turned a quarter, mapping (x,y) to (y,-x): for example
     * (-1,1) in state 0 becomes (1,1) in state 1.
     */
    private static void setFormForJ(Point[][] form) {
        form[0][0].x = -1;
        form[0][0].y = 1;
        form[0][1].x = -1;
        form[0][1].y = 0;
        form[0][2].x = 0;
        form[0][2].y = 0;
        form[0][3].x = 1;
        form[0][3].y = 0;

        form[1][0].x = 1;
        form[1][0].y = 1;
        form[1][1].x = 0;
        form[1][1].y = 1;
        form[1][2].x = 0;
        form[1][2].y = 0;
        form[1][3].x = 0;
        form[1][3].y = -1;

        form[2][0].x = 1;
        form[2][0].y = -1;
        form[2][1].x = 1;
        form[2][1].y = 0;
        form[2][2].x = 0;
        form[2][2].y = 0;
        form[2][3].x = -1;
        form[2][3].y = 0;

        form[3][0].x = -1;
        form[3][0].y = -1;
        form[3][1].x = 0;
        form[3][1].y = -1;
        form[3][2].x = 0;
        form[3][2].y = 0;
        form[3][3].x = 0;
        form[3][3].y = 1;
    }

    /**
     * Follows the same (x,y) to (y,-x) step from state to state, for example (1,1) in state 0
     * becomes (1,-1) in state 1.
     */
    private static void setFormForL(Point[][] form) {
        form[0][0].x = -1;
        form[0][0].y = 0;
        form[0][1].x = 0;
        form[0][1].y = 0;
        form[0][2].x = 1;
        form[0][2].y = 0;
        form[0][3].x = 1;
        form[0][3].y = 1;

        form[1][0].x = 0;
        form[1][0].y = 1;
        form[1][1].x = 0;
        form[1][1].y = 0;
        form[1][2].x = 0;
        form[1][2].y = -1;
        form[1][3].x = 1;
        form[1][3].y = -1;

        form[2][0].x = 1;
        form[2][0].y = 0;
        form[2][1].x = 0;
        form[2][1].y = 0;
        form[2][2].x = -1;
        form[2][2].y = 0;
        form[2][3].x = -1;
        form[2][3].y = -1;

        form[3][0].x = 0;
        form[3][0].y = -1;
        form[3][1].x = 0;
        form[3][1].y = 0;
        form[3][2].x = 0;
        form[3][2].y = 1;
        form[3][3].x = -1;
        form[3][3].y = 1;
    }

    /**
     * All four states cover the square (0,0), (1,0), (0,1), (1,1); only the order of the blocks
     * changes, so rotating never moves its cells.
     */
    private static void setFormForO(Point[][] form) {
        form[0][0].x = 0;
        form[0][0].y = 1;
        form[0][1].x = 0;
        form[0][1].y = 0;
        form[0][2].x = 1;
        form[0][2].y = 0;
        form[0][3].x = 1;
        form[0][3].y = 1;

        form[1][0].x = 1;
        form[1][0].y = 1;
        form[1][1].x = 0;
        form[1][1].y = 1;
        form[1][2].x = 0;
        form[1][2].y = 0;
        form[1][3].x = 1;
        form[1][3].y = 0;

        form[2][0].x = 1;
        form[2][0].y = 0;
        form[2][1].x = 1;
        form[2][1].y = 1;
        form[2][2].x = 0;
        form[2][2].y = 1;
        form[2][3].x = 0;
        form[2][3].y = 0;

        form[3][0].x = 0;
        form[3][0].y = 0;
        form[3][1].x = 1;
        form[3][1].y = 0;
        form[3][2].x = 1;
        form[3][2].y = 1;
        form[3][3].x = 0;
        form[3][3].y = 1;
    }

    /**
     * States 0 and 1 differ by the (x,y) to (y,-x) step, while states 2 and 3 cover the same cells
     * as 0 and 1 in reverse order.
     */
    private static void setFormForS(Point[][] form) {
        form[0][0].x = -1;
        form[0][0].y = 0;
        form[0][1].x = 0;
        form[0][1].y = 0;
        form[0][2].x = 0;
        form[0][2].y = 1;
        form[0][3].x = 1;
        form[0][3].y = 1;

        form[1][0].x = 0;
        form[1][0].y = 1;
        form[1][1].x = 0;
        form[1][1].y = 0;
        form[1][2].x = 1;
        form[1][2].y = 0;
        form[1][3].x = 1;
        form[1][3].y = -1;

        form[2][0].x = 1;
        form[2][0].y = 1;
        form[2][1].x = 0;
        form[2][1].y = 1;
        form[2][2].x = 0;
        form[2][2].y = 0;
        form[2][3].x = -1;
        form[2][3].y = 0;

        form[3][0].x = 1;
        form[3][0].y = -1;
        form[3][1].x = 1;
        form[3][1].y = 0;
        form[3][2].x = 0;
        form[3][2].y = 0;
        form[3][3].x = 0;
        form[3][3].y = 1;
    }

    /**
     * Each state follows from the one before by mapping (x,y) to (y,-x); for example, the block at
     * (0,1) in state 0 becomes (1,0) in state 1.
     */
    private static void setFormForT(Point[][] form) {
        form[0][0].x = -1;
        form[0][0].y = 0;
        form[0][1].x = 0;
        form[0][1].y = 0;
        form[0][2].x = 1;
        form[0][2].y = 0;
        form[0][3].x = 0;
        form[0][3].y = 1;

        form[1][0].x = 0;
        form[1][0].y = 1;
        form[1][1].x = 0;
        form[1][1].y = 0;
        form[1][2].x = 0;
        form[1][2].y = -1;
        form[1][3].x = 1;
        form[1][3].y = 0;

        form[2][0].x = 1;
        form[2][0].y = 0;
        form[2][1].x = 0;
        form[2][1].y = 0;
        form[2][2].x = -1;
        form[2][2].y = 0;
        form[2][3].x = 0;
        form[2][3].y = -1;

        form[3][0].x = 0;
        form[3][0].y = -1;
        form[3][1].x = 0;
        form[3][1].y = 0;
        form[3][2].x = 0;
        form[3][2].y = 1;
        form[3][3].x = -1;
        form[3][3].y = 0;
    }

    /**
     * As with S, state 1 is state 0 mapped by (x,y) to (y,-x), while states 2 and 3 repeat the
     * cells of 0 and 1 in reverse order.
     */
    private static void setFormForZ(Point[][] form) {
        form[0][0].x = -1;
        form[0][0].y = 1;
        form[0][1].x = 0;
        form[0][1].y = 1;
        form[0][2].x = 0;
        form[0][2].y = 0;
        form[0][3].x = 1;
        form[0][3].y = 0;

        form[1][0].x = 1;
        form[1][0].y = 1;
        form[1][1].x = 1;
        form[1][1].y = 0;
        form[1][2].x = 0;
        form[1][2].y = 0;
        form[1][3].x = 0;
        form[1][3].y = -1;

        form[2][0].x = 1;
        form[2][0].y = 0;
        form[2][1].x = 0;
        form[2][1].y = 0;
        form[2][2].x = 0;
        form[2][2].y = 1;
        form[2][3].x = -1;
        form[2][3].y = 1;

        form[3][0].x = 0;
        form[3][0].y = -1;
        form[3][1].x = 0;
        form[3][1].y = 0;
        form[3][2].x = 1;
        form[3][2].y = 0;
        form[3][3].x = 1;
        form[3][3].y = 1;
    }

    /**
     * Declaration order fixes each ordinal, and with it the array slot in forms and Form.index, so
     * reordering the constants changes those values.
     */
    public enum TYPE {
        I,
        O,
        J,
        L,
        S,  //  00
            // 00
        Z,  // 00
            //  00
        T   //  0
            // 000
    }

    public static final class Form {
        /**
         * Indexed as [rotation state][block]; the Points are created once, in the constructor.
         */
        Point[][] form;
        public int index;
        public TYPE type;

        public Form(TYPE type) {
            this.type = type;
            // Since forms is filled in declaration order, index equals this Form's slot in the
            // forms array.
            this.index = type.ordinal();
            form = new Point[BLOCKS_PER_FORM][BLOCKS_PER_FORM];
            Forms.initializeFormArray(form);

            // Every TYPE constant has a case here; a constant without one would keep the Points
            // exactly as initializeFormArray created them.
            switch (type) {
                case O:
                    setFormForO(form);
                    break;
                case I:
                    setFormForI(form);
                    break;
                case T:
                    setFormForT(form);
                    break;
                case Z:
                    setFormForZ(form);
                    break;
                case S:
                    setFormForS(form);
                    break;
                case J:
                    setFormForJ(form);
                    break;
                case L:
                    setFormForL(form);
                    break;
            }
        }

        private Point[][] getForm() {
            return form;
        }

        private TYPE getType() {
            return type;
        }

        /**
         * XYPLane is the rotation state, 0 to 3, and block is 0 to 3. The stored Point itself is
         * returned, so writing to it changes the table for every later caller.
         */
        public final Point getOffsets(int XYPLane, int block) {
            return form[XYPLane][block];
        }
    }
}
