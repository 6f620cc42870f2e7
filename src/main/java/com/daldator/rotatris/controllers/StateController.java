package com.daldator.rotatris.controllers;

import com.badlogic.gdx.o;
import com.google.b.e;
import com.daldator.rotatris.models.game.GameState;
import com.daldator.rotatris.models.globals.Globals;

public final class StateController {

	public e gson = new e();

	private static final String STATE_NAME = "saved_state";
	private static final String STAGE_NAME = "stage";

	/**
	 * Removes both stage and state keys together so a stale stage never points at a missing state.
	 */
	private static void reset(o preferences) {
		preferences.i(STAGE_NAME);
		preferences.i(STATE_NAME);
		preferences.a();
	}

	/**
	 * Returns null when nothing is stored; an unknown name makes valueOf throw.
	 */
	private static Globals.STAGE getSavedStage(o preferences) {
		String savedState = preferences.b(STAGE_NAME);
		if (savedState != null && !savedState.equals("")) {
			return Globals.STAGE.valueOf(savedState);
		} else {
			return null;
		}
	}

	/**
	 * Stage is stored separately so it can be read without parsing the full state.
	 */
	private void save(o preferences, GameState gameState) {
		preferences.a(STAGE_NAME, gameState.stage.name());
		preferences.a(STATE_NAME, gson.a(gameState));
		preferences.a();
	}

	private String saveToString(GameState gameState) {
		return gson.a(gameState);
	}

	private GameState load(o preferences) {
		String savedState = preferences.b(STATE_NAME);
		return gson.a(savedState, GameState.class);
	}

	private GameState loadFromString(String savedState) {
		return gson.a(savedState, GameState.class);
	}
}
