/*
 * Seeds a highscore server with five rows through its HTTP API, then opens the leaderboard. It
 * checks the all-time and weekly lists, the highlight on the player's own row, and that each row's
 * avatar is downloaded and cached under the full name. Rows are found by walking the scroll list's
 * actor tree. A row's name is its first label that is not a placeholder or a number. Its avatar
 * width is read from the first BorderedImage inside it.
 */
package com.daldator.rotatris.context.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.daldator.rotatris.Game;
import com.daldator.rotatris.context.RotatrisContext;
import com.daldator.rotatris.context.ui.widgets.BorderedImage;
import com.daldator.rotatris.context.ui.widgets.scrolllists.LeaderboardList;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LeaderboardTest {
    /**
     * One day in milliseconds, used to back-date the timestamps.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    void allTimeAndWeeklyListsShowTheServersRowsWithTheOwnRowMarkedAndItsAvatar() throws Exception {
        Game.start();
        long now = System.currentTimeMillis();
        // The ages decide the weekly list. "Me" (now) and "Cy" (one day old) fall inside a week.
        // "Ann" (ten days) and the two twenty-day rows fall outside, which gives the weekly
        // assertion below.
        post("Ann", 900, "someone", now - 10 * DAY);
        post("Me", 500, RotatrisContext.getId(), now);
        post("Cy", 100, "someone else", now - DAY);
        post("Al", 60, "al", now - 20 * DAY);
        post("Al&Bo", 50, "al and bo", now - 20 * DAY);

        Game.tap("Leaderboard");
        LeaderboardScreen screen = Game.nav().leaderboard;
        // Waiting for all five names covers the asynchronous fetch, so the rows are read only once
        // they are filled.
        Game.waitUntil("the all-time rows", () -> names(screen.publicScrollPane).size() == 5);
        assertEquals(List.of("Ann", "Me", "Cy", "Al", "Al&Bo"), Game.call(() -> names(screen.publicScrollPane)));
        Game.tap("Weekly");
        Game.waitUntil("the weekly rows", () -> names(screen.weeklyScrollPane).size() == 2);
        assertEquals(List.of("Me", "Cy"), Game.call(() -> names(screen.weeklyScrollPane)));

        // the player's own row is highlighted; the others are not
        assertNotNull(Game.call(() -> row(screen.publicScrollPane, "Me").getBackground()));
        assertNull(Game.call(() -> row(screen.publicScrollPane, "Ann").getBackground()));
        // each row's avatar is the downloaded 256 px image, cached as a file (removed again here)
        String[] names = {"Ann", "Me", "Cy", "Al", "Al&Bo"};
        for (String name : names) {
            // "Me" and "Cy" are also in the weekly list and must have their avatar there too. For
            // the other names the || short-circuits to true, because they have no weekly row.
            Game.waitUntil(name + "'s avatar", () -> avatarWidth(row(screen.publicScrollPane, name)) == 256
                    && (!name.equals("Me") && !name.equals("Cy") || avatarWidth(row(screen.weeklyScrollPane, name)) == 256));
        }
        // the avatar is asked for by the whole name, even one holding a query delimiter
        assertNotEquals(Game.call(() -> centre("Al")), Game.call(() -> centre("Al&Bo")));
        for (String name : names) {
            // delete returns true only when the file existed, so this also confirms that each
            // avatar was cached locally.
            assertTrue(Gdx.files.local("rounded_avatar_SE_" + name + ".png").delete());
        }
    }

    private static int centre(String name) {
        Pixmap avatar = new Pixmap(Gdx.files.local("rounded_avatar_SE_" + name + ".png"));
        int pixel = avatar.getPixel(128, 128);
        avatar.dispose();
        return pixel;
    }

    private static void post(String name, int score, String ownerId, long timestamp) throws Exception {
        // Each post sends one JSON highscore for stage EASY and country SE, the country that
        // appears in the cached file names, and must get HTTP 200.
        HttpURLConnection c = (HttpURLConnection) new URL(Game.server.baseUrl() + "/v1/data/highscore").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(new JSONObject().put("name", name).put("score", score).put("ownerId", ownerId)
                .put("country", "SE").put("timestamp", timestamp).put("stage", "EASY").toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    /** The names of the filled rows, top to bottom. */
    private static List<String> names(LeaderboardList list) {
        List<String> names = new ArrayList<String>();
        // The list's actor is a group whose children are the rows, in display order, so the names
        // come out top to bottom.
        for (Actor row : ((Group) list.getActor()).getChildren()) {
            Label name = label(row);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    private static Table row(LeaderboardList list, String name) {
        for (Actor row : ((Group) list.getActor()).getChildren()) {
            Label label = label(row);
            if (label != null && label.getText().toString().equals(name)) return (Table) row;
        }
        return null;
    }

    /** A filled row's name label: the first label that is neither the placeholder text nor a number. */
    private static Label label(Actor actor) {
        if (actor instanceof Label) {
            String text = ((Label) actor).getText().toString();
            // matches needs the whole text to fit, so "\\d+" rejects only all-digit labels such as
            // ranks and scores, not a name containing digits.
            return text.matches("\\d+|name|score") ? null : (Label) actor;
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                Label found = label(child);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static int avatarWidth(Actor actor) {
        if (actor instanceof BorderedImage) {
            // The image is the BorderedImage's first child. Its drawable is null until the
            // download finishes, which makes the width 0 and keeps the wait polling.
            Image image = (Image) ((Group) actor).getChildren().first();
            return image.getDrawable() == null ? 0 : ((TextureRegionDrawable) image.getDrawable()).getRegion().getRegionWidth();
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                int width = avatarWidth(child);
                if (width > 0) return width;
            }
        }
        return 0;
    }
}
