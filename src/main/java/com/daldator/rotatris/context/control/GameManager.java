/*
 * Owns the active stage and one lazily built GameController per stage, and saves progress in the
 * saved_game preferences. load restores achievement counts, then either resumes a saved game or
 * picks the last played stage, with SANDBOX as the final fallback. saveOrReset always writes
 * achievement counts and then either stores the running game's state or resets it. The tutorial
 * stage is never written to the saved stage keys.
 */
package com.daldator.rotatris.context.control;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.daldator.rotatris.context.helpers.Singleton;
import com.daldator.rotatris.context.helpers.SingletonController;
import com.daldator.rotatris.controllers.AchievementList;
import com.daldator.rotatris.controllers.GameController;
import com.daldator.rotatris.controllers.GameControllers;
import com.daldator.rotatris.controllers.SettingsController;
import com.daldator.rotatris.controllers.StateController;
import com.daldator.rotatris.models.game.Achievement;
import com.daldator.rotatris.models.game.GameState;
import com.daldator.rotatris.models.globals.Globals;
import com.daldator.rotatris.models.globals.Globals.STAGE;

import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GameManager implements Singleton {
    private static GameManager instance;
    private StateController stateController = new StateController();
    /**
     * Key for the last non-tutorial stage chosen; load uses it when there is no saved game.
     */
    private static final String lastStage = "last_stage";
    /**
     * Preferences are fetched during construction, so Gdx.app must exist before the first
     * getInstance call.
     */
    private Preferences preferences = Gdx.app.getPreferences("com.daldator.rotatris.saved_game");
    public SettingsController settingsController = new SettingsController(Gdx.app.getPreferences("com.daldator.rotatris.settings"));
    public STAGE stage;
    private GameControllers.Tutorial tutorial;
    private GameControllers.Easy easy;
    private GameControllers.Medium medium;
    private GameControllers.Hard hard;
    private GameControllers.Sandbox sandbox;

    public interface ControllerCallback {
        void apply(GameController controller);
    }

    public static synchronized GameManager getInstance() {
        if (instance == null) instance = new GameManager();
        return instance;
    }

    private GameManager() {
        SingletonController.register(this);
    }

    @Override
    public void doDispose() {
        instance = null;
    }

    private STAGE getStage() {
        return stage;
    }

    /**
     * A null or TUTORIAL stage changes only the in-memory field, so last_stage keeps naming the
     * previous real stage.
     */
    public synchronized void setStage(STAGE stage) {
        this.stage = stage;
        if (stage != null && stage != Globals.STAGE.TUTORIAL) {
            preferences.putString(lastStage, stage.name());
            preferences.flush();
        }
    }

    /**
     * Runs the callback on the EASY, MEDIUM, HARD and SANDBOX controllers, creating any that do
     * not exist yet. The tutorial controller is left out.
     */
    public void setForAllDifficulties(ControllerCallback callback) {
        callback.apply(getController(STAGE.EASY));
        callback.apply(getController(STAGE.MEDIUM));
        callback.apply(getController(STAGE.HARD));
        callback.apply(getController(STAGE.SANDBOX));
    }

    public GameController getController() {
        return getController(stage);
    }

    private SettingsController getSettings() {
        return settingsController;
    }

    /**
     * Each controller is made on first request and then reused. All of them get the
     * GameEventListener singleton, so its listeners hear events from every stage. The tutorial
     * controller also takes Navigator's tutorialScreen as it is at that moment. A null stage gives
     * null.
     */
    private GameController getController(STAGE stage) {
        if (stage != null) {
            switch (stage) {
                case EASY:
                    if (easy == null)
                        easy = new GameControllers.Easy(GameEventListener.getInstance());
                    return easy;
                case MEDIUM:
                    if (medium == null)
                        medium = new GameControllers.Medium(GameEventListener.getInstance());
                    return medium;
                case HARD:
                    if (hard == null)
                        hard = new GameControllers.Hard(GameEventListener.getInstance());
                    return hard;
                case SANDBOX:
                    if (sandbox == null)
                        sandbox = new GameControllers.Sandbox(GameEventListener.getInstance());
                    return sandbox;
                case TUTORIAL:
                    if (tutorial == null)
                        tutorial = new GameControllers.Tutorial(
                                GameEventListener.getInstance(),
                                Navigator.getInstance().tutorialScreen
                        );
                    return tutorial;
            }
        }
        return null;
    }

    @SneakyThrows
    public synchronized void load() {
        AchievementList achievementList = AchievementList.getInstance();
        String achievementJson = preferences.getString("achievement_list", null);
        if (achievementJson != null) {
            JSONArray array = new JSONArray(achievementJson);
            for (int i = 0; i < array.length(); i++) {
                // Each entry is read on its own. An unknown id name, an id missing from
                // achievementList, or a missing count skips only that entry.
                try {
                    JSONObject jsonObject = array.getJSONObject(i);
                    Achievement.ID id = Achievement.ID.valueOf(jsonObject.getString("id"));
                    achievementList.achievementList.get(id).count = jsonObject.getInt("count");
                } catch (Exception e) {
                    // unknown or malformed entries are skipped
                }
            }
        }
        // The stage key is written only when a started game is saved, so a non-null saved stage
        // means saved_state holds a game to resume.
        setStage(getSavedStage());
        if (stage != null && !stage.equals(STAGE.TUTORIAL)) {
            GameController controller = getController();
            // The score and achievement controllers are given the restored state's own
            // sub-objects, so their later changes end up in controller.state and are saved with
            // it.
            controller.state = stateController.gson.fromJson(preferences.getString("saved_state"), GameState.class);
            controller.scoreController.state = controller.state.scoreState;
            controller.achievementController.state = controller.state.achievementState;
            // Marking the game as started makes the next saveOrReset store it again instead of
            // resetting it.
            controller.gameStarted = true;
        } else {
            // With no saved game, the last chosen stage is restored; if there is none, SANDBOX is
            // used.
            String lastStageName = preferences.getString(lastStage, null);
            if (lastStageName != null) {
                setStage(STAGE.valueOf(lastStageName));
            } else {
                setStage(STAGE.SANDBOX);
            }
        }
    }

    @SneakyThrows
    public synchronized void saveOrReset() {
        JSONArray array = new JSONArray();
        for (Map.Entry<Achievement.ID, Achievement> entry : AchievementList.getInstance().achievementList.entrySet()) {
            JSONObject object = new JSONObject();
            object.put("id", entry.getKey().name());
            object.put("count", entry.getValue().count);
            array.put(object);
        }
        preferences.putString("achievement_list", array.toString());
        preferences.flush();
        if (stage != STAGE.TUTORIAL) {
            if (getController().gameStarted) {
                GameState state = getController().state;
                preferences.putString("stage", state.stage.name());
                preferences.putString("saved_state", stateController.gson.toJson(state));
                preferences.flush();
            } else {
                // For a game that has not started, the stored state is deleted so the next load
                // does not resume an old game.
                reset();
            }
        }
    }

    /**
     * libGDX getString returns "" for a missing key, which is mapped to null. An unknown name
     * makes STAGE.valueOf throw IllegalArgumentException.
     */
    public STAGE getSavedStage() {
        String savedStage = preferences.getString("stage");
        return savedStage != null && !savedStage.equals("") ? STAGE.valueOf(savedStage) : null;
    }

    /**
     * Resets the current stage's controller. The saved keys are removed only for non-tutorial
     * stages, since a tutorial game never writes them.
     */
    final void reset() {
        getController().resetGame();
        if( stage != Globals.STAGE.TUTORIAL ) {
            preferences.remove("stage");
            preferences.remove("saved_state");
            preferences.flush();
        }
    }
}
