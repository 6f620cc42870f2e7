/*
 * Click handler for one achievement row that opens a popup dialog showing that achievement's name,
 * description and image region, shown by the shared popup manager with a scale-point transition.
 */
package com.daldator.rotatris.context.ui.widgets.scrolllists;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.math.Vector2;
import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.ui.managers.PopupManager;
import com.daldator.rotatris.context.ui.managers.PopupManager$14;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.widgets.dialogs.AchievementDialog;
import com.daldator.rotatris.models.game.Achievement;

public final class AchievementScrollList$2 extends ClickListener {
  final AchievementScrollList scrollList;
  final LazyList.LazyRow row;
  final Achievement achievement;

  public AchievementScrollList$2(AchievementScrollList scrollList, LazyList.LazyRow row, Achievement achievement) {
    super();
    this.scrollList = scrollList;
    this.row = row;
    this.achievement = achievement;
  }

  @Override
  public final void clicked(InputEvent inputEvent, float x, float y) {
    // The listener gets x and y in the row's own coordinates, but the dialog needs a stage point:
    // a touch at (10, 5) in a row placed at (0, 300), with no shifted or scaled ancestors, gives
    // (10, 305).
    Vector2 point = this.row.localToStageCoordinates(new Vector2(x, y));
    PopupManager popupManager = PopupManager.getInstance();
    // The dialog scales in from the touched point
    AchievementDialog dialog = new AchievementDialog();
    dialog.setScalePoint(point.x, point.y);
    PopupManager$14 closeAction = new PopupManager$14(popupManager, dialog);
    dialog.setup(achievement.name, achievement.description, SkinManager.findRegion(achievement.shortName), closeAction);
    popupManager.showDialog(dialog, TransitionType.scalePoint);
  }
}
