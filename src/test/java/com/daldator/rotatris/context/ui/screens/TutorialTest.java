/*
 * Drives the tutorial through the same touch input a player uses. Taps, drags and held buttons go
 * through the Game helpers or straight to Gdx's input processor on the render thread. Each step is
 * awaited by polling TutorialScreen's controller or the widgets it shows. The first test plays the
 * whole tutorial and checks the saved settings; the other two reach the tutorial again, from a
 * weak sandbox game over and from the start menu's settings. screen() gives null on any other
 * screen, so the helpers that use it run only once the tutorial shows.
 */
package com.daldator.rotatris.context.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.daldator.rotatris.Game;
import com.daldator.rotatris.context.control.GameManager;
import com.daldator.rotatris.context.ui.UI;
import com.daldator.rotatris.context.ui.widgets.ItemImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImageButton;
import com.daldator.rotatris.context.ui.widgets.dialogs.MessageDialog;
import com.daldator.rotatris.controllers.GameControllers.Tutorial.TUTORIAL_STEP;
import com.daldator.rotatris.controllers.SettingsController;
import com.daldator.rotatris.models.globals.Globals;
import com.daldator.rotatris.models.globals.Settings;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The tutorial played through the game's input, from its three starts. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TutorialTest {
    @Test
    @Order(1)
    void theFirstPlayRunsTheTutorialToTheGameAndKeepsTheChosenRotationMode() throws Exception {
        Game.start();
        Game.tap("Play");
        // The wait polls until the tutorial screen shows and its controller lets the field turn,
        // which marks the end of the welcome.
        Game.waitUntil("the welcome to end", () -> screen() != null && TutorialScreen.controller().fieldRotationAllowed);
        // a tap turns no block here: the hint points at the next button
        Game.run(() -> Game.drag(Gdx.graphics.getWidth() / 2f, Gdx.graphics.getHeight() / 3f));
        // The hint counts as shown once a visible table other than the button encloses the
        // button's bounds.
        Game.waitUntil("the hint around the next button", () -> pulsedAround(screen().nextButton));
        // each mode is tried: drawing circles (normal), dragging sideways (linear), circles (sensitive)
        circles();
        Game.waitUntil("praise for normal", () -> Game.find("Great") != null);
        Game.tap("Next");
        // Dragging stops as soon as the field may no longer turn or the step moves on, so the
        // number of drags needed is not fixed.
        sideways(TUTORIAL_STEP.STEP_TRY_ROTATION_LINEAR);
        Game.waitUntil("praise for linear", () -> Game.find("Cool") != null);
        Game.tap("Next");
        circles();
        Game.waitUntil("praise for sensitive", () -> Game.find("Nice") != null);
        Game.tap("Next");
        // Linear is chosen here so the saved rotation mode can be checked against it at the end.
        Game.tap("Linear");
        Game.tap("Choose");
        sideways(TUTORIAL_STEP.STEP_FILL_O);
        drop(TUTORIAL_STEP.STEP_FILL_T);
        // A drag through a single point acts as a tap; three of them on the lower third come
        // before the T is dropped.
        for (int i = 0; i < 3; i++) Game.run(() -> Game.drag(Gdx.graphics.getWidth() / 2f, Gdx.graphics.getHeight() / 3f));
        drop(TUTORIAL_STEP.STEP_HOLD);
        Game.waitUntil("the hold button", () -> !screen().holdButton.hasActions());
        Game.run(() -> Game.tap(screen().holdButton));
        Game.run(() -> Game.drag(Gdx.graphics.getWidth() / 2f, Gdx.graphics.getHeight() / 3f));
        // Sideways drags run while the step stays STEP_HOLD and the field may turn; the drop then
        // moves the tutorial on to the bomb step.
        sideways(TUTORIAL_STEP.STEP_HOLD);
        drop(TUTORIAL_STEP.STEP_BOMB);
        // press the bomb button, slide onto the bomb it fans out, let go; then drop
        Game.waitUntil("the bomb button", () -> !screen().powerUpButton.isDisabled());
        // The finger goes down on the power-up button and stays down, so the drag and lift that
        // follow pick the fanned-out item.
        Game.run(() -> touch(screen().powerUpButton, true));
        // Both the item's fan-out and the button's opacity circle must have finished before the
        // finger slides onto the item.
        Game.waitUntil("the bomb to fan out", () -> Game.find(ItemImage.class) != null
                && !Game.find(ItemImage.class).hasActions() && !screen().powerUpButton.opacityCircle.hasActions());
        Game.run(() -> {
            Vector2 p = Game.centre(Game.find(ItemImage.class));
            Gdx.input.getInputProcessor().touchDragged((int) p.x, (int) p.y, 0);
            Gdx.input.getInputProcessor().touchUp((int) p.x, (int) p.y, 0, 0);
        });
        drop(TUTORIAL_STEP.STEP_FINISHED);
        Game.tap("Let's play");
        Game.waitUntil("the game", () -> Game.nav().currentScreen == Game.nav().gameScreen);
        assertEquals(Globals.STAGE.SANDBOX, Game.call(() -> GameManager.getInstance().stage));
        // A new SettingsController reads the stored preferences, so the asserts see what was saved
        // rather than the in-memory settings.
        Settings saved = Game.call(() -> new SettingsController(Gdx.app.getPreferences("com.daldator.rotatris.settings")).settings);
        assertTrue(saved.tutorialFinished);
        assertEquals(Settings.ROTATION_MODE.LINEAR, saved.rotationMode);
    }

    @Test
    @Order(2)
    void aWeakSandboxGameOffersTheTutorialAndSoDoesItsGameOver() throws Exception {
        Game.start();
        Game.run(() -> GameManager.getInstance().settingsController.settings.tutorialFinished = true);
        sandboxGameOver();
        // a retry hint (here: no ring cleared, or no block turned) offers the tutorial
        Game.waitUntil("the hint", () -> Game.find(MessageDialog.class) != null && Game.find("Replay tutorial") != null
                && Game.find("Replay tutorial").isDescendantOf(Game.find(MessageDialog.class)));
        Game.tap("Replay tutorial");
        Game.waitUntil("the tutorial", () -> screen() != null && GameManager.getInstance().stage == Globals.STAGE.TUTORIAL);
        // The second round reaches the game over screen's own Replay tutorial button, after the
        // hint has been closed.
        sandboxGameOver();
        Game.waitUntil("the hint", () -> Game.find(MessageDialog.class) != null);
        // The hint's close control is the first image button found depth first.
        Game.run(() -> Game.tap(closeButton(Game.find(MessageDialog.class))));
        Game.waitUntil("the hint to close", () -> Game.find(MessageDialog.class) == null);
        Game.tap("Replay tutorial");
        Game.waitUntil("the tutorial", () -> screen() != null && GameManager.getInstance().stage == Globals.STAGE.TUTORIAL);
    }

    @Test
    @Order(3)
    void settingsPlayTutorialOpensIt() throws Exception {
        Game.start();
        // The menu is shown on the render thread, and the wait for the Play label lets its buttons
        // settle.
        Game.run(() -> Game.nav().showStartMenu());
        Game.waitUntil("the start menu", () -> Game.nav().currentScreen == Game.nav().startMenu && Game.find("Play") != null);
        Game.run(() -> {
            UI.Bounds b = UI.getRightTopButtonBounds();
            // UI bounds put y at the bottom while touch input counts y down from the top, so the
            // centre's y is flipped against the screen height.
            Game.drag(b.x + b.w / 2, Gdx.graphics.getHeight() - b.y - b.h / 2);
        });
        Game.tap("Play tutorial");
        Game.waitUntil("the tutorial", () -> screen() != null && GameManager.getInstance().stage == Globals.STAGE.TUTORIAL);
    }

    /** The tutorial screen when it is shown (call on the render thread). */
    private static TutorialScreen screen() {
        return Game.nav().currentScreen instanceof TutorialScreen ? (TutorialScreen) Game.nav().currentScreen : null;
    }

    /** A shown pulse frame around the widget (call on the render thread). */
    private static boolean pulsedAround(Actor widget) {
        // Hidden or fully transparent tables are skipped, so a frame counts only while it shows.
        for (Actor a : screen().stage.getActors()) {
            if (a instanceof Table && a != widget && a.isVisible() && a.getColor().a > 0 && a.getX() <= widget.getX() && a.getY() <= widget.getY()
                    && a.getRight() >= widget.getRight() && a.getTop() >= widget.getTop()) return true;
        }
        return false;
    }

    /** Draws two circles round the screen's centre. */
    private static void circles() throws Exception {
        Game.run(() -> {
            // The 73 points at 10° steps run from 0° to 720°, two full turns of radius a third of
            // the screen width; point 9, for example, is at 90°, which is (cx, cy + r).
            float cx = Gdx.graphics.getWidth() / 2f, cy = Gdx.graphics.getHeight() / 2f, r = Gdx.graphics.getWidth() / 3f;
            float[] xy = new float[2 * 73];
            for (int i = 0; i <= 72; i++) {
                xy[2 * i] = cx + r * (float) Math.cos(Math.toRadians(i * 10));
                xy[2 * i + 1] = cy + r * (float) Math.sin(Math.toRadians(i * 10));
            }
            Game.drag(xy);
        });
    }

    /** Drags sideways across the screen, again and again while the step lets the field turn. */
    private static void sideways(TUTORIAL_STEP step) throws Exception {
        // At most 40 drags are made, and the condition is read on the render thread before each
        // one.
        for (int k = 0; k < 40 && Game.call(() -> TutorialScreen.controller().fieldRotationAllowed && TutorialScreen.controller().currentStep == step); k++) {
            Game.run(() -> {
                float[] xy = new float[40];
                for (int i = 0; i < 20; i++) {
                    // Twenty points run from 10% to 86% of the width (0.1 + 0.04 × 19), all at a
                    // third of the height.
                    xy[2 * i] = Gdx.graphics.getWidth() * (0.1f + 0.04f * i);
                    xy[2 * i + 1] = Gdx.graphics.getHeight() / 3f;
                }
                Game.drag(xy);
            });
        }
    }

    /** Holds the drop button down until the tutorial reaches the next step. */
    private static void drop(TUTORIAL_STEP next) throws Exception {
        Game.waitUntil("drop to be enabled", () -> !screen().dropButton.isDisabled() && !screen().dropButton.hasActions());
        Game.run(() -> touch(screen().dropButton, true));
        // The button is released only after the step changes, so it is held for the whole drop.
        Game.waitUntil(next.toString(), () -> TutorialScreen.controller().currentStep == next);
        Game.run(() -> touch(screen().dropButton, false));
    }

    private static void touch(Actor actor, boolean down) {
        Vector2 p = Game.centre(actor);
        if (down) Gdx.input.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, 0);
        else Gdx.input.getInputProcessor().touchUp((int) p.x, (int) p.y, 0, 0);
    }

    /** Plays sandbox dropping every block straight down until the game over overlay shows. */
    private static void sandboxGameOver() throws Exception {
        Game.run(() -> Game.nav().playStage(Globals.STAGE.SANDBOX, com.daldator.rotatris.context.helpers.TransitionType.fade));
        Game.waitUntil("the game over", () -> {
            // Drop is requested again at every poll while the game screen is current, and the wait
            // ends only when the game over screen replaces it.
            if (Game.nav().currentScreen == Game.nav().gameScreen) GameManager.getInstance().getController().setDrop(true);
            return Game.nav().currentScreen instanceof GameOverScreen;
        });
    }

    /**
     * The search goes depth first in child order and returns the first AdvImageButton, or null
     * when the dialog holds none.
     */
    private static Actor closeButton(Group dialog) {
        for (Actor child : dialog.getChildren()) {
            if (child instanceof AdvImageButton) return child;
            if (child instanceof Group && closeButton((Group) child) != null) return closeButton((Group) child);
        }
        return null;
    }
}
