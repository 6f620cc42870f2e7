/*
 * Opens the settings dialog from the start menu and from the pause menu and taps each of its
 * controls. The effects are checked through freshly read preferences, a Sound proxy that counts
 * play calls, and the sign-in state. The static helpers treat the last dialog in PopupManager's
 * list as the one on top. They wait for that dialog's actions to end before tapping, so each tap
 * lands on a settled dialog.
 */
package com.daldator.rotatris.context.ui.widgets.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.daldator.rotatris.Game;
import com.daldator.rotatris.context.control.GameManager;
import com.daldator.rotatris.context.control.PlayGamesController;
import com.daldator.rotatris.context.control.SoundController;
import com.daldator.rotatris.context.ui.managers.PopupManager;
import com.daldator.rotatris.context.ui.managers.ToastMessageManager;
import com.daldator.rotatris.context.ui.screens.TutorialScreen;
import com.daldator.rotatris.context.ui.widgets.advanced.RaisableIcon;
import com.daldator.rotatris.controllers.SettingsController;
import com.daldator.rotatris.models.globals.Settings;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** The settings dialog from the start menu and the pause menu, each of its controls tapped. */
class SettingsDialogTest {

    /**
     * The list's last entry is taken as the dialog on top, and null is returned when none is open.
     */
    static Dialog top() {
        List<Dialog> dialogs = PopupManager.getInstance().dialogList;
        return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
    }

    static void tapImage(String name) throws Exception {
        // The wait covers both the image appearing and the top dialog, if one is open, finishing
        // its actions.
        Game.waitUntil(name, () -> Game.findImage(name) != null && (top() == null || !top().hasActions()));
        Game.run(() -> Game.tap(Game.findImage(name)));
    }

    static void openSettings(String button) throws Exception {
        // Settings are opened only when no dialog is showing, so a closing dialog is awaited
        // first.
        Game.waitUntil("no dialog", () -> top() == null);
        tapImage(button);
        Game.waitUntil("the settings", () -> top() instanceof SettingsDialog && !top().hasActions());
    }

    static Settings saved() {
        // The settings are built from the stored preferences on each call, so they show what was
        // saved rather than the live values.
        return new SettingsController(Gdx.app.getPreferences("com.daldator.rotatris.settings")).settings;
    }

    static void icons(Actor actor, List<RaisableIcon> found) {
        if (actor instanceof RaisableIcon) found.add((RaisableIcon) actor);
        // Icons are collected depth first, so the list follows the order of the children in the
        // dialog.
        if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) icons(child, found);
    }

    @Test
    void everyControlDoesItsJob() throws Exception {
        Game.start();
        AtomicInteger played = new AtomicInteger();
        // In this Sound proxy, play returns the running count and every other method returns null,
        // so the test can see how often the controller played the clip.
        Sound clip = (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[] {Sound.class},
                (proxy, method, args) -> method.getName().equals("play") ? (long) played.incrementAndGet() : null);

        openSettings("settings_button");
        Game.tap("On");
        Game.waitUntil("sound off", () -> Game.find("Off") != null);
        // Sound off must both be saved and stop playSound from playing; switching sound on lets
        // exactly one play through.
        assertFalse(Game.call(() -> saved().sound));
        Game.run(() -> SoundController.getInstance().playSound(clip));
        assertEquals(0, played.get());
        Game.tap("Off");
        assertTrue(Game.call(() -> saved().sound));
        Game.run(() -> SoundController.getInstance().playSound(clip));
        assertEquals(1, played.get());

        // the tiles read normal, linear, sensitive
        List<RaisableIcon> tiles = Game.call(() -> { List<RaisableIcon> l = new ArrayList<>(); icons(top(), l); return l; });
        int[] modes = {Settings.ROTATION_MODE.CIRCULAR, Settings.ROTATION_MODE.LINEAR, Settings.ROTATION_MODE.SENSITIVE};
        // modes[i] is the mode of tile i, and the taps go linear, sensitive, then normal, so each
        // saved value is checked right after its own tap.
        for (int i : new int[] {1, 2, 0}) {
            Game.run(() -> Game.tap(tiles.get(i)));
            assertEquals(modes[i], (int) Game.call(() -> saved().rotationMode));
        }

        Game.tap("Contact us");
        Game.waitUntil("the feedback dialog", () -> top() instanceof FeedbackDialog);
        // The first close leaves the feedback dialog for the settings beneath it, and the second
        // close shuts the settings.
        tapImage("close_button");
        Game.waitUntil("the settings again", () -> top() instanceof SettingsDialog);
        tapImage("close_button");

        // signed in at start (the flag starts on): log out, then in again
        openSettings("settings_button");
        Game.tap("Log out");
        Game.waitUntil("the sign-out toast", () -> ToastMessageManager.getInstance().title.getText().toString().equals("Sign out"));
        assertFalse(Game.call(() -> PlayGamesController.getInstance().isSignedIn() || saved().playGamesLoggedIn));
        // The settings dialog closes after logging out, so it is opened again before logging in.
        openSettings("settings_button");
        Game.tap("Log in");
        Game.waitUntil("signed in", () -> PlayGamesController.getInstance().isSignedIn() && saved().playGamesLoggedIn);

        // from the pause menu: the same dialog without the tutorial button
        Game.run(() -> GameManager.getInstance().settingsController.settings.tutorialFinished = true);
        Game.tap("Play");
        Game.waitUntil("the game", () -> Game.nav().currentScreen == Game.nav().gameScreen);
        tapImage("pause_button");
        Game.waitUntil("the pause menu", () -> Game.find("Give up") != null);
        openSettings("settings_button");
        assertNull(Game.call(() -> Game.find("Play tutorial")));
        assertTrue(Game.call(() -> Game.find("Contact us") != null && Game.find("Log out") != null));
        tapImage("close_button");

        // Back on the start menu, the tutorial button is offered again and opens the tutorial
        // screen.
        Game.run(() -> Game.nav().backToStartMenu());
        Game.waitUntil("the start menu", () -> Game.nav().currentScreen == Game.nav().startMenu);
        openSettings("settings_button");
        Game.tap("Play tutorial");
        Game.waitUntil("the tutorial", () -> Game.nav().currentScreen instanceof TutorialScreen);
    }
}
