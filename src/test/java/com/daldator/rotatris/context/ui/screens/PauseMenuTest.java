/*
 * Two play-through tests of pausing. One taps pause and walks through the menu's settings,
 * continue and give-up paths. The other simulates leaving the app with the context's pause and
 * resume, and checks that a marked field cell survives the round trip. playing() starts a sandbox
 * game and waits past the countdown. The other helpers wait on the current screen or on the popup
 * list.
 */
package com.daldator.rotatris.context.ui.screens;

import static com.daldator.rotatris.context.ui.screens.PlayHelp.gc;
import static com.daldator.rotatris.context.ui.screens.PlayHelp.screen;
import static com.daldator.rotatris.context.ui.screens.PlayHelp.waitShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.daldator.rotatris.Game;
import com.daldator.rotatris.context.control.GameManager;
import com.daldator.rotatris.context.ui.managers.PopupManager;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImageButton;
import com.daldator.rotatris.context.ui.widgets.dialogs.GiveUpDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.SettingsDialog;
import com.daldator.rotatris.models.game.Field;
import com.daldator.rotatris.models.game.Forms;
import com.daldator.rotatris.models.globals.Globals.STAGE;

import org.junit.jupiter.api.Test;

/** Pause menu: continue, settings, give up with its confirmation; leaving the app mid-game and coming back. */
class PauseMenuTest {
    /**
     * The value a field cell holds for a T block. It is used to mark one cell and recognise it
     * after the reload.
     */
    static final int T = Forms.TYPE.T.ordinal();

    static void playing() throws Exception {
        Game.start();
        PlayHelp.tutorialDone();
        // Play is tapped only when the game screen is not already current.
        if (Game.call(() -> Game.nav().currentScreen != screen())) Game.tap("Play");
        waitShown(screen());
        Game.waitUntil("the countdown to end", () -> gc().gameActive);
    }

    static void waitPaused() throws Exception {
        // Both checks must hold: the navigator has switched to the pause menu, and the context is
        // actually showing it.
        Game.waitUntil("the pause menu", () -> Game.nav().currentScreen instanceof PauseMenuScreen && Game.nav().context.getScreen() == Game.nav().currentScreen);
    }

    static void waitDialog(Class<?> type, boolean shown) throws Exception {
        // Comparing anyMatch with shown lets the same wait serve a dialog opening and a dialog
        // closing.
        Game.waitUntil(type.getSimpleName() + (shown ? " shown" : " closed"), () -> PopupManager.getInstance().dialogList.stream().anyMatch(type::isInstance) == shown);
    }

    /** The close button, added last to a dialog (render thread). */
    static Actor closeButton(Actor a) {
        Actor last = a instanceof AdvImageButton ? a : null;
        // Keeps the last AdvImageButton met in tree order, including those in children, so the
        // button added last wins.
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) last = closeButton(c) != null ? closeButton(c) : last;
        return last;
    }

    @Test
    void pauseMenuContinuesOpensSettingsAndGivesUpOnlyWhenConfirmed() throws Exception {
        playing();
        Game.run(() -> Game.tap(screen().pauseButton));
        waitPaused();

        Game.run(() -> Game.tap(Game.find(AdvImageButton.class)));
        waitDialog(SettingsDialog.class, true);
        // The close button is tapped only after the dialog's opening actions have finished, so the
        // tap lands on a button that is in place.
        Game.waitUntil("the dialog to settle", () -> !PopupManager.getInstance().dialogList.get(0).hasActions());
        Game.run(() -> Game.tap(closeButton(PopupManager.getInstance().dialogList.get(0))));
        waitDialog(SettingsDialog.class, false);

        Game.tap("Continue");
        waitShown(screen());
        float time = Game.call(() -> gc().state.time);
        // Game time moving on by more than half a second shows that Continue really resumed play.
        Game.waitUntil("the game to go on", () -> gc().state.time > time + 0.5f);

        Game.run(() -> Game.tap(screen().pauseButton));
        waitPaused();
        Game.tap("Give up");
        waitDialog(GiveUpDialog.class, true);
        Game.tap("No");
        waitDialog(GiveUpDialog.class, false);
        // Answering "No" leaves the game started and keeps the pause menu current.
        assertTrue(Game.call(() -> Game.nav().currentScreen instanceof PauseMenuScreen && gc().gameStarted));

        Game.tap("Give up");
        waitDialog(GiveUpDialog.class, true);
        Game.tap("Yes");
        waitShown(Game.nav().startMenu);
        assertNull(Game.call(() -> GameManager.getInstance().getSavedStage()), "the given up game is not kept");
        assertNotNull(Game.call(() -> Game.find("Play")));
    }

    @Test
    void leavingTheAppMidGameSavesItAndComingBackResumesIt() throws Exception {
        playing();
        Game.run(() -> {
            // The field is cleared and one cell is marked, so the reload can be checked both on
            // that cell and on its still-empty neighbour.
            gc().state.field.reset();
            gc().state.field.fieldValues[2][5] = T;
        });
        Game.run(() -> Game.nav().context.pause());
        waitPaused();
        assertEquals(STAGE.SANDBOX, Game.call(() -> GameManager.getInstance().getSavedStage()));

        // What the app held in memory is gone; coming back loads the saved game.
        Game.run(() -> gc().resetGame());
        Game.run(() -> Game.nav().context.resume());
        assertEquals(T, Game.call(() -> gc().state.field.fieldValues[2][5]));

        Game.tap("Continue");
        waitShown(screen());
        // After resuming, the game restarts behind a countdown, and the cells are checked again
        // only once play is active.
        Game.waitUntil("the countdown to restart the game", () -> gc().gameActive);
        assertEquals(T, Game.call(() -> gc().state.field.fieldValues[2][5]));
        assertEquals(Field.UNSET, Game.call(() -> gc().state.field.fieldValues[2][6]));
    }
}
