/*
 * Checks the place the game shows against the test server's ranking. Four EASY scores are posted
 * over HTTP, a fresh easy game is started, and its centre label must read 4. Then getPlace is
 * asked about 600 and 1000, and the test checks the neighbouring scores it leaves in nextScore and
 * lastScore.
 */
package com.daldator.rotatris.context.ui.screens;

import com.daldator.rotatris.Game;
import com.daldator.rotatris.context.control.GameDataController;
import com.daldator.rotatris.context.control.GameManager;
import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.models.globals.Globals;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RankingTest {
    @Test
    void theGameShowsThePlaceTheServersRankingGivesTheScore() throws Exception {
        Game.start();
        // The scores 900, 500, 200 and 0 make a list of four: 600 falls between the first and
        // second rows, and 1000 tops them all.
        for (int score : new int[] {900, 500, 200, 0}) post(score);
        Game.run(() -> {
            GameManager.getInstance().settingsController.settings.tutorialFinished = true;
            Game.nav().playStage(Globals.STAGE.EASY, TransitionType.fade);
        });
        // a fresh game's 0 points tie with the last of the four
        Game.waitUntil("the rank in the game", () -> Game.nav().gameScreen.centerLabel.getText().toString().equals("4"));
        // 600 points rank second, between 900 (the next place to reach) and 500
        assertEquals("2", Game.call(() -> GameDataController.getInstance().getPlace(600)));
        assertEquals(900, GameDataController.getInstance().nextScore);
        assertEquals(500, GameDataController.getInstance().lastScore);
        // above every row: first place, with no score left to reach
        assertEquals("1", Game.call(() -> GameDataController.getInstance().getPlace(1000)));
        assertEquals(null, GameDataController.getInstance().nextScore);
    }

    private static void post(int score) throws Exception {
        // Each score is posted straight to the server's highscore endpoint as a JSON body whose
        // owner is not the player. The request must answer 200 before the game is started.
        HttpURLConnection c = (HttpURLConnection) new URL(Game.server.baseUrl() + "/v1/data/highscore").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(new JSONObject().put("name", "P" + score).put("score", score).put("ownerId", "other")
                .put("timestamp", System.currentTimeMillis()).put("stage", "EASY").toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }
}
