package com.daldator.rotatris.context.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.daldator.rotatris.Game;
import com.daldator.rotatris.context.control.GameManager;
import com.daldator.rotatris.controllers.GameController;
import com.daldator.rotatris.models.game.Block;
import com.daldator.rotatris.models.game.Field;
import com.daldator.rotatris.models.game.Forms;

import java.util.Arrays;

/** Helpers for the play tests: the running game, a finger held on a button, and a ring one flat I short of full. */
final class PlayHelp {
    static GameController gc() {
        return GameManager.getInstance().getController();
    }

    static GameScreen screen() {
        return Game.nav().gameScreen;
    }

    /** Marks the tutorial done through the game's settings, as a player who finished it has. */
    static void tutorialDone() throws Exception {
        Game.run(() -> {
            GameManager.getInstance().settingsController.settings.tutorialFinished = true;
            GameManager.getInstance().settingsController.save();
        });
    }

    static void waitShown(AbstractScreen screen) throws Exception {
        Game.waitUntil(screen.getClass().getSimpleName(), () -> Game.nav().currentScreen == screen && Game.nav().context.getScreen() == screen);
    }

    /** Puts a finger down on (or lifts it from) the actor's centre, through the game's input processor (render thread). */
    static void press(Actor a, boolean down) {
        Vector2 p = a.localToScreenCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
        InputProcessor in = Gdx.input.getInputProcessor();
        if (down) in.touchDown((int) p.x, (int) p.y, 0, 0);
        else in.touchUp((int) p.x, (int) p.y, 0, 0);
    }

    /** Ring 0 filled with cells of one shape but for columns 15, 0, 1 and 2, one cell above it, and a flat I to fill the gap (render thread). */
    static void ringReady(Forms.TYPE cells, int level, int rowsCleared) {
        GameController g = gc();
        g.state.level = level;
        g.state.rowsCleared = rowsCleared;
        g.state.field.reset();
        g.state.field.rotation = 0;
        Arrays.fill(g.state.field.fieldValues[0], cells.ordinal());
        for (int x : new int[] {15, 0, 1, 2}) g.state.field.fieldValues[0][x] = Field.UNSET;
        g.state.field.fieldValues[3][8] = Forms.TYPE.O.ordinal();
        g.state.currentBlock = Block.fromFormWithPosition(Forms.TYPE.I, Block.START_POSITION);
    }

    /** The glow's text while it glows (render thread). */
    static String glow() {
        return screen().glowManager.glow.isVisible() ? screen().glowManager.label.getText().toString() : "no glow";
    }

    /** Holds the drop button until the current block locks (or the game stops); returns the glow's text seen then, if it glows. */
    static String dropToLock() throws Exception {
        int placed = Game.call(() -> gc().state.blocksPlacedTotal);
        String[] glow = {null};
        Game.run(() -> press(screen().dropButton, true));
        Game.waitUntil("the block to lock", () -> {
            glow[0] = glow();
            return gc().state.blocksPlacedTotal > placed || !gc().gameActive;
        });
        Game.run(() -> press(screen().dropButton, false));
        return glow[0];
    }
}
