/*
 * Builds the detail panel for one stage from the unlock settings and the player's personal
 * highscore, clearing and rebuilding its rows on each update call. With no highscore it shows the
 * stage's start level and score multiplier, plus a locked notice naming the previous stage when
 * this stage is not yet unlocked. With a highscore it instead shows the score, how long ago it was
 * set and the level reached. The static row builders return new tables and get localized strings
 * through LabelText and fonts through FontController.
 */
package com.daldator.rotatris.context.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.control.GameDataController;
import com.daldator.rotatris.context.control.GameManager;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.models.globals.Globals;
import com.daldator.rotatris.models.score.GameScoreData;

public final class StageDetailsTable extends Table
{
  private Globals.STAGE stage;

  /**
   * The stage is fixed at construction; call update again after the unlock settings or highscores
   * change.
   */
  public StageDetailsTable(Globals.STAGE stage)
  {
    this.stage = stage;
    update();
  }

  /**
   * A two-by-two grid with captions on the first row and values on the second; uniform cells make
   * both columns share one width.
   */
  public static Table createLevelAndMultiplierRow(Globals.STAGE stage)
  {
    String level = "";
    String multiplier = "";
    // EASY starts at level 1 with 1.0x, MEDIUM at 5 with 1.5x, and HARD at 10 with 2.0x; any other
    // stage leaves both values empty.
    switch (stage) {
      case EASY:
        level = LabelText.formatText("level_short", 1);
        multiplier = "1.0x";
        break;
      case MEDIUM:
        level = LabelText.formatText("level_short", 5);
        multiplier = "1.5x";
        break;
      case HARD:
        level = LabelText.formatText("level_short", 10);
        multiplier = "2.0x";
        break;
      default:
        break;
    }

    Table table = new Table();

    AdvLabel startLevelLabel = new AdvLabel.Builder(LabelText.getText("start_level")).withAlign(1, 1).withFont(FontController.getInstance().getMontR(60), Colors.Widgets.background).build();
    AdvLabel.Builder levelBuilder = new AdvLabel.Builder(level).withAlign(1, 1).withFont(FontController.getInstance().getMontR(100), Colors.Widgets.green);
    levelBuilder.shader = FontController.FONT_SHADER.BIG_SHADER;
    AdvLabel levelLabel = levelBuilder.build();

    AdvLabel multiplierLabel = new AdvLabel.Builder(LabelText.getText("multiplier")).withAlign(1, 1).withFont(FontController.getInstance().getMontR(60), Colors.Widgets.background).build();
    AdvLabel.Builder multiplierValueBuilder = new AdvLabel.Builder(multiplier).withAlign(1, 1).withFont(FontController.getInstance().getMontR(100), Colors.Widgets.green);
    multiplierValueBuilder.shader = FontController.FONT_SHADER.BIG_SHADER;
    AdvLabel multiplierValueLabel = multiplierValueBuilder.build();

    table.add(startLevelLabel).uniform().growX().center();
    table.add(multiplierLabel).uniform().growX().center().row();
    table.add(levelLabel).uniform().growX().center();
    table.add(multiplierValueLabel).uniform().growX().center().row();

    return table;
  }

  /**
   * Puts a caption above the stage name, whose text key is the enum name in lower case, and holds
   * the name row to 135 times the global scale.
   */
  private static Table createTitleRow(Globals.STAGE stage)
  {
    Table table = new Table();

    AdvLabel stageLabel = new AdvLabel.Builder(LabelText.getText("stage")).withAlign(1, 1).withFont(FontController.getInstance().getMontR(60), Colors.Widgets.background).build();
    AdvLabel.Builder stageTypeBuilder = new AdvLabel.Builder(LabelText.getText(stage.name().toLowerCase())).withAlign(1, 1).withFont(FontController.getInstance().getMontB(150), Colors.Widgets.green);
    stageTypeBuilder.shader = FontController.FONT_SHADER.BIG_SHADER;
    AdvLabel stageTypeLabel = stageTypeBuilder.build();

    table.add(stageLabel).uniform().growX().center().row();
    table.add(stageTypeLabel).uniform().growX().center().height(135 * Values.getInstance().globalScale);

    return table;
  }

  public final void update()
  {
    // Removes the rows built by the previous call so they are not stacked twice.
    clearChildren();

    boolean stageUnlocked = false;
    // Each stage is gated by the one before it: MEDIUM by EASY, HARD by MEDIUM, and EASY by
    // SANDBOX. Any other stage keeps false and SANDBOX.
    Globals.STAGE unlockStage = Globals.STAGE.SANDBOX;
    switch (stage) {
      case EASY:
        stageUnlocked = GameManager.getInstance().settingsController.settings.easyUnlocked;
        unlockStage = Globals.STAGE.SANDBOX;
        break;
      case MEDIUM:
        stageUnlocked = GameManager.getInstance().settingsController.settings.mediumUnlocked;
        unlockStage = Globals.STAGE.EASY;
        break;
      case HARD:
        stageUnlocked = GameManager.getInstance().settingsController.settings.hardUnlocked;
        unlockStage = Globals.STAGE.MEDIUM;
        break;
      default:
        break;
    }

    Table topRow = createLevelAndMultiplierRow(stage);
    GameScoreData score = GameDataController.getInstance().getPersonalHighscore(stage);

    Table stageStats = new Table();
    // The level and multiplier row appears only when there is no highscore.
    if (score == null)
    {
      add(topRow).growX().row();

      if (!stageUnlocked)
      {
        stageStats.add(new AdvLabel.Builder(LabelText.getText("locked")).withAlign(1, 1).withFont(FontController.getInstance().getMontR(60), Colors.Widgets.background).build()).growX().row();

        stageStats.add(new AdvLabel.Builder(LabelText.formatText("finish_to_unlock", LabelText.getText(unlockStage.name().toLowerCase()))).withAlign(1, 1).withFont(FontController.getInstance().getMontR(72), Colors.Widgets.purpleLight).build()).growX().row();
      }
    }
    else
    {
      AdvLabel highscoreLabel = new AdvLabel.Builder(LabelText.getText("highscore")).withAlign(1, 1).withFont(FontController.getInstance().getMontR(60), Colors.Widgets.background).build();
      String scoreStr = "" + score.score;
      String level = LabelText.formatText("level_short", score.level);
      // Counts whole days elapsed, rounded down, at 86400000 ms per day. A result of 0 shows
      // today, 1 shows yesterday, 2 to 13 show a day count, and 14 or more show whole weeks, so 20
      // days shows 2 weeks.
      int days = (int)((System.currentTimeMillis() - score.timestamp) / 86400000L);
      String time = "";
      if (days == 0) time = LabelText.getText("days_ago_today");
      else if (days == 1) time = LabelText.getText("days_ago_yesterday");
      else if (days < 14) time = LabelText.formatText("days_ago", Integer.valueOf(days));
      else {
        time = LabelText.formatText("weeks_ago", Integer.valueOf(days / 7));
      }

      AdvLabel highscoreValueLabel = new AdvLabel.Builder(scoreStr).withAlign(1, 1).withFont(FontController.getInstance().getMontR(100), Colors.Widgets.green).build();
      AdvLabel timeAgoLabel = new AdvLabel.Builder(time).withAlign(1, 1).withFont(FontController.getInstance().getMontB(60), Colors.Widgets.darkRed).build();
      AdvLabel levelLabel = new AdvLabel.Builder(level).withAlign(1, 1).withFont(FontController.getInstance().getMontR(100), Colors.Widgets.orange).build();

      stageStats.add(highscoreLabel).growX().row();
      stageStats.add(highscoreValueLabel).growX().row();
      stageStats.add(timeAgoLabel).growX().row();
      stageStats.add(levelLabel).growX().row();
    }

    // stageStats is added in both branches; it stays empty when there is no score and the stage is
    // unlocked.
    add(stageStats).growX().row();
  }
}
