/*
 * Starts the game and checks that each of the four start-menu buttons can be found by its label,
 * naming any missing button in the failure.
 */
package com.daldator.rotatris.desktop;

import com.daldator.rotatris.Game;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNotNull;

class StartTest {
    @Test
    void splashEndsInTheStartMenuWithItsButtons() throws Exception {
        Game.start();
        for (String button : new String[] {"Play", "Leaderboard", "Achievements", "Shop"}) {
            assertNotNull(Game.call(() -> Game.find(button)), button);
        }
    }
}
