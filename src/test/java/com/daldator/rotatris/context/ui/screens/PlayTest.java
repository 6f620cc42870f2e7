package com.daldator.rotatris.context.ui.screens;

import static com.daldator.rotatris.context.ui.screens.PlayHelp.dropToLock;
import static com.daldator.rotatris.context.ui.screens.PlayHelp.gc;
import static com.daldator.rotatris.context.ui.screens.PlayHelp.ringReady;
import static com.daldator.rotatris.context.ui.screens.PlayHelp.screen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.daldator.rotatris.Game;
import com.daldator.rotatris.context.control.GameDataController;
import com.daldator.rotatris.context.control.GameManager;
import com.daldator.rotatris.context.helpers.ScreenShake;
import com.daldator.rotatris.context.ui.drawers.GameDrawer;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.managers.ToastMessageManager;
import com.daldator.rotatris.controllers.AchievementList;
import com.daldator.rotatris.models.game.Block;
import com.daldator.rotatris.models.game.Forms;
import com.daldator.rotatris.models.globals.Constants;
import com.daldator.rotatris.models.globals.Globals.STAGE;
import com.daldator.rotatris.models.globals.Settings.ROTATION_MODE;
import com.daldator.rotatris.models.score.GameScoreData;

import org.junit.jupiter.api.Test;

/** Play: the game screen's touches and buttons move the game, and its score, glow, toast and preview follow. */
class PlayTest {
    @Test
    void touchesAndButtonsPlayAndTheScreenShowsTheResults() throws Exception {
        Game.start();
        Game.run(() -> {
            var s = GameManager.getInstance().settingsController.settings;
            s.tutorialFinished = s.sandboxFinished = s.easyUnlocked = true;
            // No achievement glow or toast comes between the ones looked at here.
            AchievementList.getInstance().achievementList.values().forEach(a -> a.unlocked = true);
        });
        Game.tap("Play");
        Game.tap("Play");
        PlayHelp.waitShown(screen());
        assertEquals(STAGE.EASY, Game.call(() -> GameManager.getInstance().stage));
        Game.waitUntil("the countdown to start the game", () -> gc().gameActive);

        // A finger circling the field's middle turns it in every rotation mode.
        for (int mode : new int[] {ROTATION_MODE.CIRCULAR, ROTATION_MODE.SENSITIVE, ROTATION_MODE.LINEAR}) {
            int turned = Game.call(() -> {
                GameManager.getInstance().settingsController.setRotationMode(mode);
                gc().state.field.reset();
                int before = gc().state.field.rotation;
                float x = Gdx.graphics.getWidth() / 2f, y = Gdx.graphics.getHeight() / 2f;
                Game.drag(x + 150, y, x + 140, y + 50, x + 105, y + 105, x + 50, y + 140, x, y + 150);
                return gc().state.field.rotation - before;
            });
            assertNotEquals(0, turned, "rotation mode " + mode);
        }

        // A short tap turns the block; Hold takes it and brings the next.
        Game.run(() -> {
            Block b = Block.fromFormWithPosition(Forms.TYPE.T, 12);
            gc().state.currentBlock = b;
            int x = Gdx.graphics.getWidth() / 2, y = (int) (Gdx.graphics.getHeight() * 0.4f);
            Gdx.input.getInputProcessor().touchDown(x, y, 0, 0);
            Gdx.input.getInputProcessor().touchUp(x, y, 0, 0);
            assertEquals(1, b.rotation);
            Block next = gc().state.nextBlock;
            Game.tap(screen().holdButton);
            assertSame(b, gc().state.holdBlock);
            assertSame(next, gc().state.currentBlock);
        });
        // A dropped block closing a ring of one shape: cleared, scored and shown, with the special score's glow and toast.
        // The countdown's glow lasts a second after the game starts, and showGlow does nothing while a glow runs, so wait for it to end.
        Game.waitUntil("the countdown's glow to end", () -> !screen().glowManager.glow.isVisible());
        Game.run(() -> ringReady(Forms.TYPE.I, 1, 0));
        int before = Game.call(() -> gc().state.rowsClearedTotal);
        String glow = dropToLock();
        assertEquals(before + 1, Game.call(() -> gc().state.rowsClearedTotal));
        int score = Game.call(() -> gc().getCurrentScore());
        assertTrue(score > 10000, "row points and the single-coloured row bonus: " + score);
        assertEquals(String.valueOf(score), Game.call(() -> screen().scoreLabel.getText().toString()));
        assertEquals("Special score", glow);
        assertTrue(Game.call(() -> ((TextureRegionDrawable) screen().nextBlock.getDrawable()).getRegion()
                == SkinManager.getInstance().getRegion(gc().state.nextBlock.form.type.name().toLowerCase())), "the preview shows the next block");
        Game.waitUntil("the special score toast", () -> ToastMessageManager.getInstance().title.getText().toString().equals("Special Score!"));

        // Enough rows raise the level, with its glow.
        Game.waitUntil("the glow to end", () -> !screen().glowManager.glow.isVisible());
        Game.run(() -> ringReady(Forms.TYPE.O, 1, Constants.rowsPerLevel - 1));
        glow = dropToLock();
        assertEquals(2, Game.call(() -> gc().state.level));
        assertEquals("Level 2", glow);
        Game.waitUntil("the glow to end", () -> !screen().glowManager.glow.isVisible());

        // Passing the personal best glows once.
        Game.run(() -> GameDataController.getInstance().setGameScore(GameScoreData.create(gc().getCurrentScore() + 2, STAGE.EASY, 1, 0, true), false));
        Game.run(() -> PlayHelp.press(screen().dropButton, true));
        Game.waitUntil("the personal best glow", () -> PlayHelp.glow().equals("New personal best"));
        Game.run(() -> PlayHelp.press(screen().dropButton, false));

        // A shake glides from sample to sample: at a sample's own time the camera sits on that sample.
        Game.run(() -> {
            GameDrawer drawer = screen().gameDrawer;
            ScreenShake shake = drawer.screenShake;
            shake.shake(5f, 1000f);
            shake.internalTimer = 7 / 30f - Gdx.graphics.getDeltaTime();
            drawer.draw(gc());
            assertEquals(drawer.center.x + shake.samples[7] * 1000f, drawer.camera.position.x, 1f);
            drawer.cancel();
        });
    }
}
