/*
 * Plays through the path that unlocks stages. The first Play goes straight into the sandbox after
 * a countdown, and each finished stage opens the next tab of the stage select overlay. A stage is
 * finished by preparing an O piece at its end level and dropping it until it locks, using the
 * PlayHelp helpers. Tab state is read from the overlay's actor tree: its LockButtons in tree
 * order, each counted as open if it holds a "Play" label. The last step stores a best score and
 * rebuilds the overlay, then opens the stage info dialog through the "i" button.
 */
package com.daldator.rotatris.context.ui.screens;

import static com.daldator.rotatris.context.ui.screens.PlayHelp.dropToLock;
import static com.daldator.rotatris.context.ui.screens.PlayHelp.gc;
import static com.daldator.rotatris.context.ui.screens.PlayHelp.ringReady;
import static com.daldator.rotatris.context.ui.screens.PlayHelp.screen;
import static com.daldator.rotatris.context.ui.screens.PlayHelp.waitShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.daldator.rotatris.Game;
import com.daldator.rotatris.context.control.GameDataController;
import com.daldator.rotatris.context.control.GameManager;
import com.daldator.rotatris.context.ui.managers.PopupManager;
import com.daldator.rotatris.context.ui.widgets.buttons.LockButton;
import com.daldator.rotatris.context.ui.widgets.dialogs.StageInfoDialog;
import com.daldator.rotatris.models.game.Forms;
import com.daldator.rotatris.models.globals.Constants;
import com.daldator.rotatris.models.globals.Globals.STAGE;
import com.daldator.rotatris.models.score.GameScoreData;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** New game: Play starts the sandbox first; each finished stage opens the next tab of the stage select overlay. */
class NewGameTest {
    /** For each stage tab in order, whether its button shows "Play" (open) or the lock. */
    static String tabs() throws Exception {
        return Game.call(() -> {
            List<Actor> buttons = new ArrayList<>();
            // collect walks the tree depth first, so the buttons, and the words built from them,
            // follow the tabs' order in the tree.
            collect(Game.nav().stageSelection.stage.getRoot(), buttons, a -> a instanceof LockButton);
            StringBuilder s = new StringBuilder();
            for (Actor b : buttons) {
                List<Actor> play = new ArrayList<>();
                collect(b, play, a -> a instanceof Label && ((Label) a).getText().toString().equals("Play"));
                s.append(play.isEmpty() ? "locked " : "open ");
            }
            // Each word is followed by a space, and trim drops the last one. Three tabs with only
            // the first open give "open locked locked".
            return s.toString().trim();
        });
    }

    /**
     * Visits the actor before its children, so the matches come out in pre-order.
     */
    static void collect(Actor a, List<Actor> out, java.util.function.Predicate<Actor> which) {
        if (which.test(a)) out.add(a);
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) collect(c, out, which);
    }

    static List<Actor> plays() {
        List<Actor> plays = new ArrayList<>();
        collect(Game.nav().stageSelection.stage.getRoot(), plays, a -> a instanceof Label && ((Label) a).getText().toString().equals("Play"));
        return plays;
    }

    /** Which tab's Play button is on screen with nothing moving it (render thread), or -1. */
    static int shownTab() {
        List<Actor> plays = plays();
        for (int i = 0; i < plays.size(); i++) {
            Actor a = plays.get(i);
            // Takes the bottom centre of the Play label in stage coordinates. With the tabs laid
            // side by side, only the tab in view has this x between 0 and the screen width.
            float x = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, 0)).x;
            boolean still = true;
            // Walks up through every parent. Any running action, such as a tab still sliding,
            // rules the label out, so it is tapped only once it is still.
            for (Actor p = a; p != null; p = p.getParent()) still &= !p.hasActions();
            if (x > 0 && x < Gdx.graphics.getWidth() && still) return i;
        }
        return -1;
    }

    static void play(int tab) throws Exception {
        Game.waitUntil("tab " + tab + " shown", () -> shownTab() == tab);
        Game.run(() -> Game.tap(plays().get(tab)));
        waitShown(screen());
    }

    static void finish(STAGE stage, int endLevel, int rowsCleared) throws Exception {
        assertEquals(stage, Game.call(() -> GameManager.getInstance().stage));
        // Play opens the game behind a countdown, so the ring is prepared only once the game is
        // active.
        Game.waitUntil("the countdown to end", () -> gc().gameActive);
        // Sets up the ring at the stage's end level and row count with an O piece. dropToLock then
        // drops that piece, and the callers wait for the stage to end.
        Game.run(() -> ringReady(Forms.TYPE.O, endLevel, rowsCleared));
        dropToLock();
    }

    @Test
    void sandboxComesFirstAndEachFinishedStageOpensTheNext() throws Exception {
        Game.start();
        PlayHelp.tutorialDone();
        Game.tap("Play");
        waitShown(screen());
        Game.waitUntil("the countdown", () -> screen().glowManager.countdownActive && screen().glowManager.label.getText().toString().equals("3"));
        // Checked while the countdown still shows "3", so the game must not be active yet.
        assertFalse(Game.call(() -> gc().gameActive), "the game waits for the countdown");
        finish(STAGE.SANDBOX, Constants.endLevelSandbox, 0);
        Game.waitUntil("the stage finished overlay", () -> Game.nav().currentScreen instanceof GameOverScreen);
        Game.tap("Continue");
        waitShown(Game.nav().startMenu);

        Game.tap("Play");
        waitShown(Game.nav().stageSelection);
        assertEquals("open locked locked", tabs());
        play(0);
        finish(STAGE.EASY, Constants.endLevelEasy, Constants.rowsPerLevel - 1);
        Game.tap("Finish stage");
        Game.tap("Don't save");
        Game.tap("Play");
        waitShown(Game.nav().stageSelection);
        assertEquals("open open locked", tabs());

        float w = Gdx.graphics.getWidth(), h = Gdx.graphics.getHeight();
        // The swipe starts only once the Easy tab is shown and still; otherwise the drag could
        // land while the overlay is still moving.
        Game.waitUntil("the easy tab", () -> shownTab() == 0);
        // Drags leftward from 80% to 10% of the width at mid-height, moving the overlay toward the
        // next tab so that tab 1 can come into view.
        Game.run(() -> Game.drag(w * 0.8f, h / 2, w * 0.6f, h / 2, w * 0.3f, h / 2, w * 0.1f, h / 2));
        play(1);
        finish(STAGE.MEDIUM, Constants.endLevelMedium, Constants.rowsPerLevel - 1);
        Game.tap("Finish stage");
        Game.tap("Don't save");
        Game.tap("Play");
        waitShown(Game.nav().stageSelection);
        assertEquals("open open open", tabs());

        // The "i" shows on a tab whose stage has a personal best when the overlay is built, as at the next start.
        Game.run(() -> {
            GameDataController.getInstance().setGameScore(GameScoreData.create(500, STAGE.EASY, 3, 0, true), false);
            // A fresh overlay is built after the score is stored, because the "i" shows only on an
            // overlay built once a best score exists.
            Game.nav().stageSelection = new StageSelectOverlayScreen();
            Game.nav().setOverlayScreen(Game.nav().stageSelection);
        });
        Game.tap("i");
        Game.waitUntil("the stage info dialog", () -> PopupManager.getInstance().dialogList.stream().anyMatch(d -> d instanceof StageInfoDialog));
        // The multiplier label "1.0x" is looked for anywhere on screen while the dialog is open.
        assertTrue(Game.call(() -> Game.find("1.0x") != null), "the dialog shows the stage's score multiplier");
    }
}
