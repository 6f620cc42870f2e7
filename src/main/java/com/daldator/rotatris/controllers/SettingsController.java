/*
 * Holds the player's Settings object, loaded from a libGDX Preferences entry as Gson JSON, and
 * writes the whole object back after every change. Each setter updates one field and then calls
 * save, which flushes at once, so callers need no separate save step. Getters only read the cached
 * object.
 */
package com.daldator.rotatris.controllers;

import com.badlogic.gdx.Preferences;
import com.google.gson.Gson;
import com.daldator.rotatris.models.globals.Settings;

public final class SettingsController {

	Preferences preferences;
	Gson gson = new Gson();

	public SettingsController(Preferences preferences) {
		this.preferences = preferences;

		String savedSettings = preferences.getString(SETTINGS_NAME);
		// A missing or empty entry yields a fresh Settings with its default values; malformed JSON
		// makes Gson throw from the constructor.
		if (savedSettings != null && !savedSettings.isEmpty()) {
			settings = gson.fromJson(savedSettings, Settings.class);
		} else {
			settings = new Settings();
		}
	}

	public void save() {
		// Serializes the entire object, so fields changed directly on the public settings are
		// persisted too.
		preferences.putString(SETTINGS_NAME, gson.toJson(settings));
		preferences.flush();
	}

	private static final String SETTINGS_NAME = "saved_settings";

	private void setAllLockedStatesForDebug(boolean locked, boolean tutorialFinished) {
		// The locked argument is written into each unlock flag and into sandboxFinished; the
		// tutorial flag takes its own argument.
		settings.hardUnlocked = locked;
		settings.mediumUnlocked = locked;
		settings.easyUnlocked = locked;
		settings.tutorialFinished = tutorialFinished;
		settings.sandboxFinished = locked;
		save();
	}

	public Settings settings;

	private int getRotationMode() {
		return settings.rotationMode;
	}

	public void setRotationMode(int rotationMode) {
		settings.rotationMode = rotationMode;
		save();
	}

	private boolean getSoundOn() {
		return settings.sound;
	}

	private void setSound(boolean sound) {
		settings.sound = sound;
		save();
	}

	private boolean isEasyUnlocked() {
		return settings.easyUnlocked;
	}

	private boolean isHardUnlocked() {

		return settings.hardUnlocked;
	}

	private boolean isMediumUnlocked() {
		return settings.mediumUnlocked;
	}

	private void setEasyUnlocked() {
		settings.easyUnlocked = true;
		save();
	}

	private void setHardUnlocked() {
		settings.hardUnlocked = true;
		save();
	}

	private void setMediumUnlocked() {
		settings.mediumUnlocked = true;
		save();
	}

	public void setPlayGamesLoggedIn(boolean playGamesLoggedIn) {
		settings.playGamesLoggedIn = playGamesLoggedIn;
		save();
	}

	private boolean isPlayGamesLoggedIn() {
		return settings.playGamesLoggedIn;
	}

	private boolean isTutorialFinished() {
		return settings.tutorialFinished;
	}

	private void setTutorialFinished() {
		settings.tutorialFinished = true;
		save();
	}

	private boolean isSandboxFinished() {
		return settings.sandboxFinished;
	}

	private void setSandboxFinished() {
		settings.sandboxFinished = true;
		save();
	}
}
