package com.daldator.rotatris.play;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.daldator.rotatris.Game;
import com.daldator.rotatris.context.control.GameManager;
import com.daldator.rotatris.context.control.InventoryController;
import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImageButton;
import com.daldator.rotatris.context.ui.widgets.dialogs.MessageDialog;
import com.daldator.rotatris.controllers.GameController;
import com.daldator.rotatris.models.globals.Globals;
import com.daldator.rotatris.models.globals.Settings;

/** Helpers for the play jobs: start a stage past the tutorial, and press, drag and release as a finger does. */
final class Play {
    static GameController controller() {
        return GameManager.getInstance().getController();
    }

    static InventoryController inventory() {
        return InventoryController.getInstance();
    }

    /** Marks the tutorial done, and sandbox too for other stages (and medium and hard open, if asked), through the game's settings, then plays the stage until its countdown has ended. */
    static void startStage(Globals.STAGE stage, boolean allOpen) throws Exception {
        Game.start();
        Game.run(() -> {
            Settings s = GameManager.getInstance().settingsController.settings;
            s.tutorialFinished = true;
            s.sandboxFinished = s.easyUnlocked = stage != Globals.STAGE.SANDBOX;
            s.mediumUnlocked = s.hardUnlocked = allOpen;
            GameManager.getInstance().settingsController.save();
            Game.nav().playStage(stage, TransitionType.fade);
        });
        Game.waitUntil("the game to run", () -> Game.nav().currentScreen == Game.nav().gameScreen && controller().gameActive);
    }

    /** Sends one touch event ("down", "drag" or "up") at the actor's centre through the game's input processor (render thread). */
    static void touch(String kind, Actor actor) {
        Vector2 p = actor.localToScreenCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        InputProcessor input = Gdx.input.getInputProcessor();
        if (kind.equals("down")) input.touchDown((int) p.x, (int) p.y, 0, 0);
        if (kind.equals("drag")) input.touchDragged((int) p.x, (int) p.y, 0);
        if (kind.equals("up")) input.touchUp((int) p.x, (int) p.y, 0, 0);
    }

    /** Fills rows 0-15 but for one staggered hole each and drops the block: its lock ends the game. */
    static void fillToTheTop() throws Exception {
        Game.run(() -> {
            int[][] rows = controller().state.field.fieldValues;
            for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) rows[y][x] = x == (y * 5) % 16 ? -1 : 0;
            controller().setDrop(true);
        });
    }

    /** Waits until a dialog of that type takes input and has stopped moving. */
    static <T extends Actor> T shown(Class<T> type) throws Exception {
        Game.waitUntil(type.getSimpleName(), () -> Game.find(type) != null && !Game.find(type).hasActions());
        return Game.call(() -> Game.find(type));
    }

    /** Waits for the overlay whose label reads title, closing a hint dialog that may come up over it first. */
    static void overlay(String title) throws Exception {
        Game.waitUntil(title, () -> Game.find(title) != null || (Game.find(MessageDialog.class) != null && !Game.find(MessageDialog.class).hasActions()));
        if (Game.call(() -> Game.find(title) == null)) Game.run(() -> Game.tap(Game.find(AdvImageButton.class)));
        Game.waitUntil(title, () -> Game.find(title) != null);
    }

    static void settle() throws Exception {
        Thread.sleep(600);
    }
}
