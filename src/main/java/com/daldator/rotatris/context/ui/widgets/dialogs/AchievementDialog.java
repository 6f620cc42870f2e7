/*
 * Shows an achievement by passing its name, description, the skin region found by its short name,
 * and a runnable to the inherited setup.
 */
package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.models.game.Achievement;

public final class AchievementDialog extends DescriptionDialog {

    private void setup(Achievement achievement, Runnable runnable) {
        setup(achievement.name, achievement.description,
                SkinManager.findRegion(achievement.shortName), runnable);
    }
}
