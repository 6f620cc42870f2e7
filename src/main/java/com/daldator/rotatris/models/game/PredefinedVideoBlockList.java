/*
 * Loops over a fixed list of 29 piece types and turns each into a Block through Block.fromForm.
 */
package com.daldator.rotatris.models.game;

import com.daldator.rotatris.models.game.Forms.TYPE;

import java.util.Arrays;
import java.util.List;

import static com.daldator.rotatris.models.game.Forms.TYPE.I;
import static com.daldator.rotatris.models.game.Forms.TYPE.J;
import static com.daldator.rotatris.models.game.Forms.TYPE.L;
import static com.daldator.rotatris.models.game.Forms.TYPE.O;
import static com.daldator.rotatris.models.game.Forms.TYPE.S;
import static com.daldator.rotatris.models.game.Forms.TYPE.T;
import static com.daldator.rotatris.models.game.Forms.TYPE.Z;

final class PredefinedVideoBlockList {
    /**
     * Static, so the position in the list is shared by every caller.
     */
    private static int index = 0;
    private static List<TYPE> list = Arrays.asList(
            J,
            S,
            T,
            S,
            J,
            Z,
            T,
            L,
            O,
            I,
            J,
            I,
            L,
            S,
            O,
            I,
            T,
            T,
            L,
            J,
            Z,
            O,
            T,
            S,
            T,
            I,
            O,
            L,
            Z
    );

    private static Block next (){
        // The wrap check runs before the read: after the 29th piece index is 29, so the next call
        // resets it to 0 and returns J again.
        if (index >= list.size()) {
            index = 0;
        }

        new StringBuilder("generate predefined block: ").append(index);
        // Post-increment reads the current slot first and then moves to the next one.
        return Block.fromForm(list.get(index++));
    }
}
