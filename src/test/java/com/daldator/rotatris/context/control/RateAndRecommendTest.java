package com.daldator.rotatris.context.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.daldator.rotatris.Game;
import com.daldator.rotatris.context.ui.managers.PopupManager;
import com.daldator.rotatris.context.ui.widgets.dialogs.Dialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.FeedbackDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.RateDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.RecommendDialog;
import com.daldator.rotatris.models.globals.Globals;
import com.daldator.rotatris.models.score.GameScoreData;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/** The recommend and rate prompts at the game overs where SessionController asks for them, and each answer. */
class RateAndRecommendTest {

    static Dialog top() {
        List<Dialog> dialogs = PopupManager.getInstance().dialogList;
        return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
    }

    /** A game over; answers the dialog it brings (or null when it brings none or only a hint). */
    static Dialog gameOver() throws Exception {
        Game.waitUntil("no dialog", () -> top() == null && PopupManager.getInstance().dialogAddList.isEmpty());
        Game.run(() -> Game.nav().gameOver(GameScoreData.create(1000, Globals.STAGE.EASY, 1, 0, true)));
        Game.waitUntil("the game over", () -> PopupManager.getInstance().dialogAddList.isEmpty());
        Dialog shown = Game.call(RateAndRecommendTest::top);
        return shown == null || shown instanceof RateDialog || shown instanceof RecommendDialog ? shown : close();
    }

    /** Closes the top dialog with its close button. */
    static Dialog close() throws Exception {
        tapImage("close_button");
        return null;
    }

    static void tapImage(String name) throws Exception {
        Game.waitUntil(name, () -> Game.findImage(name) != null && !top().hasActions());
        Game.run(() -> Game.tap(Game.findImage(name)));
    }

    static String step(String name) throws Exception {
        return Game.call(() -> SessionController.getInstance().preferences.getString(name));
    }

    @Test
    void promptsFollowTheAnswers() throws Exception {
        Game.start();
        List<String> opened = new CopyOnWriteArrayList<>();
        Net net = Game.call(() -> Gdx.net);
        Game.run(() -> {
            Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] {Net.class}, (proxy, method, args) -> {
                if (!method.getName().equals("openURI")) return method.invoke(net, args);
                opened.add((String) args[0]);
                return true;
            });
            GameManager.getInstance().setStage(Globals.STAGE.EASY);
            // half an hour of play in this session makes SessionController ask
            SessionController.getInstance().currentSessionGameTime = 30 * 60;
        });

        // recommend first (thumbs up or down); down leads to the feedback dialog
        assertTrue(gameOver() instanceof RecommendDialog);
        tapImage("thumbsdown");
        Game.waitUntil("the feedback dialog", () -> top() instanceof FeedbackDialog && !top().hasActions());
        close();
        assertEquals("DONE", step("ask_recommend"));

        // then rate; "later" stops it for two days
        assertTrue(gameOver() instanceof RateDialog);
        Game.tap("Later");
        assertEquals("ASK_LATER", step("ask_rate"));
        long next = Game.call(() -> SessionController.getInstance().preferences.getLong("ask_next"));
        assertEquals(2 * 24 * 3600 * 1000L, next - System.currentTimeMillis(), 60000);
        assertEquals(null, gameOver());

        // two days on, "rate now" opens the store page through the launcher, and it is not asked again
        Game.run(() -> SessionController.getInstance().preferences.putLong("ask_next", System.currentTimeMillis() - 1));
        assertTrue(gameOver() instanceof RateDialog);
        Game.tap("Rate now");
        Game.waitUntil("the store page", () -> opened.contains("market://details?id=com.daldator.rotatris"));
        Game.waitUntil("the thanks", () -> Game.find("Thanks!") != null);
        close();
        assertEquals(null, gameOver());

        // recommend's thumbs up leads to rate, and "no thanks" stops rate too
        Game.run(() -> {
            SessionController.getInstance().setAskForRecommend(SessionController.ASK_STEP.NOT_ASKED);
            SessionController.getInstance().setAskForRate(SessionController.ASK_STEP.NOT_ASKED);
        });
        assertTrue(gameOver() instanceof RecommendDialog);
        tapImage("thumbsup");
        Game.waitUntil("the rate dialog", () -> top() instanceof RateDialog && !top().hasActions());
        Game.tap("No thanks");
        assertEquals("DONE", step("ask_rate"));
        assertEquals(null, gameOver());
        assertEquals(1, opened.size());
    }
}
