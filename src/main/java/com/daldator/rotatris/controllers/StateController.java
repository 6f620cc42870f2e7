/*
 * Persists a GameState as Gson JSON in libGDX Preferences, or converts it to and from a plain
 * string. The stage's enum name is stored under its own key, so getSavedStage can read it without
 * parsing the full state. reset removes both keys.
 */
package com.daldator.rotatris.controllers;

import com.badlogic.gdx.Preferences;
import com.google.gson.Gson;
import com.daldator.rotatris.models.game.GameState;
import com.daldator.rotatris.models.globals.Globals;

public final class StateController {

	public Gson gson = new Gson();

	private static final String STATE_NAME = "saved_state";
	private static final String STAGE_NAME = "stage";

	private static void reset(Preferences preferences) {
		preferences.remove(STAGE_NAME);
		preferences.remove(STATE_NAME);
		preferences.flush();
	}

	private static Globals.STAGE getSavedStage(Preferences preferences) {
		String savedStage = preferences.getString(STAGE_NAME);
		if (savedStage != null && !savedStage.equals("")) {
			// A stored name that no longer exists in Globals.STAGE makes valueOf throw
			// IllegalArgumentException.
			return Globals.STAGE.valueOf(savedStage);
		} else {
			return null;
		}
	}

	private void save(Preferences preferences, GameState gameState) {
		// Both keys are written before a single flush.
		preferences.putString(STAGE_NAME, gameState.stage.name());
		preferences.putString(STATE_NAME, gson.toJson(gameState));
		preferences.flush();
	}

	private String saveToString(GameState gameState) {
		return gson.toJson(gameState);
	}

	private GameState load(Preferences preferences) {
		String savedState = preferences.getString(STATE_NAME);
		return gson.fromJson(savedState, GameState.class);
	}

	private GameState loadFromString(String savedState) {
		return gson.fromJson(savedState, GameState.class);
	}
}
