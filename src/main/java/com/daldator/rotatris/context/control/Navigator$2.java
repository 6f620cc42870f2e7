/*
 * Listens for game events and routes the end of a game and the end of a stage to dialogs and
 * navigator calls. On game over it may offer one paid save-me per game, which clears the field and
 * restarts play, before falling back to the navigator's game over. On stage finished it either
 * ends the stage at once, keeps play going, or unlocks the next stage and asks the player through
 * a dialog. The session's save-me flag and the settings' unlock flags decide which path runs.
 */
package com.daldator.rotatris.context.control;

import com.daldator.rotatris.context.helpers.EventListenerAdapter;
import com.daldator.rotatris.context.ui.managers.PopupManager;
import com.daldator.rotatris.context.ui.managers.ToastMessageManager;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.controllers.GameController;
import com.daldator.rotatris.models.globals.Constants;
import com.daldator.rotatris.models.globals.Globals;
import com.daldator.rotatris.models.score.GameScoreData;

import java.util.HashMap;
import java.util.Map;

/**
 * Game over and stage finished handling: offers the save-me dialog before the game over overlay,
 * and unlocks the next stage when a stage is finished.
 */
public final class Navigator$2 extends EventListenerAdapter {
    final Navigator navigator;

    public Navigator$2(Navigator navigator) {
        this.navigator = navigator;
    }

    private static Navigator getInstance() {
        return Navigator.getInstance();
    }

    private void stageFinished(GameScoreData gameScoreData) {
        navigator.stageFinished(gameScoreData);
    }

    @Override
    public void onGameOver(final GameScoreData gameScoreData) {
        // Read once and captured by the dialog callbacks, so the price is the one for the stage
        // the game ended on.
        final Globals.STAGE stage = GameManager.getInstance().stage;

        // can save me if not in sandbox mode and not used this game
        if (!stage.equals(Globals.STAGE.SANDBOX) && !SessionController.getInstance().didSaveMeThisGame()) {
            // The power-up button is reset as the dialog opens, whether or not the player then
            // pays.
            navigator.gameScreen.powerUpButton.reset();
            PopupManager.getInstance().showSaveMeDialog(stage,
                    new Runnable() {
                        @Override
                        public void run() {
                            // useCurrency returns false when the player cannot pay the stage's
                            // save-me price, and that sends the game to the error toast and the
                            // game over path instead.
                            if (InventoryController.getInstance().useCurrency(Constants.getSaveMePrice(stage))) {
                                // Marked before play resumes, so a second game over in this game
                                // skips the offer and goes straight to game over.
                                SessionController.getInstance().setSaveMeThisGame(true);

                                GameController gameController = GameManager.getInstance().getController();
                                gameController.gameOver = false;
                                // The field is cleared and its removed blocks are reported to the
                                // listener before startGame, so play resumes on an empty field.
                                gameController.eventListener.onBlocksRemoved(gameController.state.field.clearField(), true);
                                gameController.startGame();

                                // Event values are strings, so score and level are turned into
                                // text by concatenation. For example, score 1200 becomes "1200".
                                Map<String, String> countMap = new HashMap<>();
                                countMap.put("score", gameScoreData.score + "");
                                countMap.put("stage", gameScoreData.stage.name());
                                countMap.put("level", gameScoreData.level + "");
                                EventController.getInstance().onEvent("save_me", countMap);
                            } else {
                                ToastMessageManager.addError(
                                        LabelText.getInstance().get("error_no_currency_title"),
                                        LabelText.getInstance().get("error_no_currency_text"));

                                getInstance().gameOver(gameScoreData);
                            }
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            // Declining goes straight to the navigator's game over with the same
                            // score data.
                            navigator.gameOver(gameScoreData);
                        }
                    });
        } else {
            navigator.gameOver(gameScoreData);
        }
    }

    @Override
    public void onStageFinished(final GameScoreData gameScoreData) {
        // Sandbox and tutorial never show a dialog: the stage is accepted, finished and its
        // unlocks applied at once.
        if (gameScoreData.stage.equals(Globals.STAGE.SANDBOX) || gameScoreData.stage.equals(Globals.STAGE.TUTORIAL)) {
            GameManager.getInstance().getController().stageFinishedAccepted();

            stageFinished(gameScoreData);

            Navigator.unlockStages(gameScoreData.stage);
        } else {
            boolean isLast = false;
            // isLast is true when the stage after this one is already unlocked, and always for
            // HARD. For example, finishing EASY with mediumUnlocked false leaves it false and
            // opens the dialog, while a later EASY finish keeps the game running.
            switch (gameScoreData.stage) {
                case EASY:
                    if (GameManager.getInstance().settingsController.settings.mediumUnlocked) {
                        isLast = true;
                    }
                    break;
                case MEDIUM:
                    if (GameManager.getInstance().settingsController.settings.hardUnlocked) {
                        isLast = true;
                    }
                    break;
                case HARD:
                    isLast = true;
                    break;
                default:
                    break;
            }

            // When there is nothing new to unlock, no dialog is shown and play simply continues.
            if (isLast) {
                // keep the game running
                GameManager.getInstance().getController().gameActive = true;
            } else {
                // Unlocking happens before the dialog, so the next stage stays unlocked whichever
                // choice the player makes.
                Navigator.unlockStages(gameScoreData.stage);

                // The first Runnable calls startGame on the controller. The second accepts the
                // stage finish and hands the score data to the navigator.
                PopupManager.getInstance().showStageFinishedDialog(
                        gameScoreData.stage, new Runnable() {
                            @Override
                            public void run() {
                                GameManager.getInstance().getController().startGame();
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                GameManager.getInstance().getController().stageFinishedAccepted();
                                stageFinished(gameScoreData);
                            }
                        });
            }
        }
    }
}
