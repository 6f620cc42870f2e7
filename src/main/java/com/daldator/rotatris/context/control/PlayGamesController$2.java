/*
 * Listens for achievement unlocks and forwards each unlocked achievement to
 * playGamesController.updateAchievement. Any other event falls back to the behaviour inherited
 * from EventListenerAdapter.
 */
package com.daldator.rotatris.context.control;

import com.daldator.rotatris.context.helpers.EventListenerAdapter;
import com.daldator.rotatris.controllers.AchievementList;
import com.daldator.rotatris.models.game.Achievement;

/**
 * Pushes each achievement unlock to Play Games.
 */
public final class PlayGamesController$2 extends EventListenerAdapter {
    final PlayGamesController playGamesController;

    public PlayGamesController$2(PlayGamesController playGamesController) {
        this.playGamesController = playGamesController;
    }

    private void updateAchievement(Achievement achievement) {
        playGamesController.updateAchievement(achievement);
    }

    @Override
    public void onAchievementUnlocked(Achievement.ID achievement) {
        // The event carries only the ID, so the full Achievement is looked up in AchievementList
        // before it is forwarded.
        updateAchievement(AchievementList.getInstance().get(achievement));
    }
}
