/*
 * Runs the desktop game through the Game helper against its local test server and checks the
 * server's feedback table. One test sends feedback from the settings screen and reads back the
 * stored row. The other writes reply rows straight to the server, starts a new session, and
 * expects only this player's reply to be shown and then marked received. The private helpers look
 * rows up in the feedback table or post new ones over HTTP.
 */
package com.daldator.rotatris.desktop;

import com.badlogic.gdx.Gdx;
import com.daldator.rotatris.Game;
import com.daldator.rotatris.context.RotatrisContext;
import com.daldator.rotatris.context.control.SessionController;
import com.daldator.rotatris.context.ui.widgets.advanced.MultiLineTextField;
import com.daldator.rotatris.controllers.BackendController;
import com.daldator.rotatris.context.ui.widgets.dialogs.FeedbackReplyDialog;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

class FeedbackTest {
    @Test
    void feedbackSentFromTheSettingsIsStored() throws Exception {
        Game.start();
        Game.waitUntil("the settings button", () -> Game.findImage("settings_button") != null);
        Game.run(() -> Game.tap(Game.findImage("settings_button")));
        Game.tap("Contact us");
        Game.waitUntil("the feedback dialog", () -> Game.find(MultiLineTextField.class) != null);
        Game.run(() -> Game.tap(Game.find(MultiLineTextField.class)));
        Game.run(() -> Game.type("More levels please"));
        Game.tap("Send");
        // The test waits until the server holds a row with the typed text, then checks it belongs
        // to this install, has sequence number 0, is not yet received and carries a conversation
        // id.
        Game.waitUntil("the feedback row", () -> row("More levels please") != null);
        JSONObject row = row("More levels please");
        assertEquals(RotatrisContext.getId(), row.getString("ownerId"));
        assertEquals(0, row.getInt("sequenceNumber"));
        assertFalse(row.getBoolean("received"));
        assertNotNull(row.optString("conversationId", null));
    }

    @Test
    void aWaitingReplyIsShownAtTheNextStartAndMarkedReceived() throws Exception {
        Game.start();
        // let this start's own check for replies (sent when the start menu showed) be answered first
        Game.waitUntil("the check at this start", () -> BackendController.getRequestCount() >= 2);
        // One more second for this start's reply check to finish before the rows below exist.
        Thread.sleep(1000);
        // One reply for this player and one for another owner; only the first may be shown.
        String id = post(new JSONObject().put("ownerId", RotatrisContext.getId()).put("feedback", "Too hard")
                .put("reply", "Try the easy stage").put("received", false).put("conversationId", "c1").put("sequenceNumber", 0));
        post(new JSONObject().put("ownerId", "someone else").put("feedback", "Hi").put("reply", "Hello").put("received", false));
        // the player leaves the game and comes back later: a new session
        Game.run(() -> {
            // The stored session end is set to 0 and flushed between pause and resume, so the
            // resume counts as a new session and checks for replies again.
            Gdx.app.getApplicationListener().pause();
            SessionController.getInstance().preferences.putLong("session_end", 0).flush();
            Gdx.app.getApplicationListener().resume();
        });
        Game.waitUntil("the reply dialog", () -> Game.find(FeedbackReplyDialog.class) != null && Game.find("Try the easy stage") != null);
        Game.waitUntil("the reply marked received", () -> received(id));
        assertFalse(Game.call(() -> Game.find("Hello") != null));
    }

    /**
     * False both while the row is unmarked and when no row has that id.
     */
    private static boolean received(String id) {
        for (JSONObject row : Game.server.rows("feedback")) if (row.getString("objectId").equals(id)) return row.getBoolean("received");
        return false;
    }

    private static JSONObject row(String feedback) {
        for (JSONObject row : Game.server.rows("feedback")) if (row.getString("feedback").equals(feedback)) return row;
        return null;
    }

    private static String post(JSONObject row) throws Exception {
        // POSTs the row as UTF-8 JSON to the feedback data endpoint; reading the response
        // completes the request and yields the new row's objectId.
        HttpURLConnection c = (HttpURLConnection) new URL(Game.server.baseUrl() + "/v1/data/feedback").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(row.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("objectId");
    }
}
