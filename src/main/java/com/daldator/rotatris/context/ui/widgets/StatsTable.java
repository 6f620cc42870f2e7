/*
 * Builds a two-column scoreboard of caption and value label pairs, and lets callers refresh the
 * numbers afterward. The constructor makes each caption in a small regular font and each value in
 * a large bold green font with the BIG shader. It stacks every pair in its own sub-table, with
 * score over stage on the left and level over bombs on the right. setValues then writes the stage,
 * level, score and bomb count, and retunes the stage font scale and the level caption by stage.
 */
package com.daldator.rotatris.context.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.models.globals.Globals;

public final class StatsTable extends Table {
    /**
     * Labels that setValues rewrites are kept as fields; the score caption stays a local because
     * nothing changes it later.
     */
    private AdvLabel stageValue;
    private AdvLabel levelValue;
    private AdvLabel scoreValue;
    private AdvLabel stageLabel;
    private AdvLabel levelLabel;
    private AdvLabel bombsLabel;
    private AdvLabel bombsValue;

    public StatsTable() {
        // Base spacing scaled to the screen: with globalScale 0.5 this is 10 units, so each value
        // row gets 10 below it and -20 above it.
        float pad = 20.f * Values.getInstance().globalScale;

        // alignment 1 = center
        bombsLabel = new AdvLabel.Builder(LabelText.getInstance().get("bombs"))
                .withFont(FontController.getInstance().getMontR(60), Colors.Widgets.purpleLight)
                .withAlign(1, 1)
                .build();
        // Value labels start with the text "value" until setValues replaces it.
        AdvLabel.Builder bombsValueBuilder = new AdvLabel.Builder("value")
                .withFont(FontController.getInstance().getMontB(150), Colors.Widgets.green);
        bombsValueBuilder.shader = FontController.FONT_SHADER.BIG;
        bombsValue = bombsValueBuilder
                .withAlign(1, 1)
                .build();

        stageLabel = new AdvLabel.Builder(LabelText.getInstance().get("stage"))
                .withFont(FontController.getInstance().getMontR(60), Colors.Widgets.purpleLight)
                .withAlign(1, 1)
                .build();
        AdvLabel.Builder stageValueBuilder = new AdvLabel.Builder("value")
                .withFont(FontController.getInstance().getMontB(150), Colors.Widgets.green);
        stageValueBuilder.shader = FontController.FONT_SHADER.BIG;
        stageValue = stageValueBuilder
                .withAlign(1, 1)
                .build();

        levelLabel = new AdvLabel.Builder(LabelText.getInstance().get("level"))
                .withFont(FontController.getInstance().getMontR(60), Colors.Widgets.purpleLight)
                .withAlign(1, 1)
                .build();
        AdvLabel.Builder levelValueBuilder = new AdvLabel.Builder("value")
                .withFont(FontController.getInstance().getMontB(150), Colors.Widgets.green);
        levelValueBuilder.shader = FontController.FONT_SHADER.BIG;
        levelValue = levelValueBuilder
                .withAlign(1, 1)
                .build();

        AdvLabel scoreLabel = new AdvLabel.Builder(LabelText.getInstance().get("score"))
                .withFont(FontController.getInstance().getMontR(60), Colors.Widgets.purpleLight)
                .withAlign(1, 1)
                .build();
        AdvLabel.Builder scoreValueBuilder = new AdvLabel.Builder("value")
                .withFont(FontController.getInstance().getMontB(185), Colors.Widgets.green);
        scoreValueBuilder.shader = FontController.FONT_SHADER.BIG;
        scoreValue = scoreValueBuilder
                .withAlign(1, 1)
                .build();

        Table stageTable = new Table();
        Table levelTable = new Table();
        Table scoreTable = new Table();
        Table bombsTable = new Table();

        Table leftColumn = new Table();
        Table rightColumn = new Table();

        stageTable.add(stageLabel).expandX().fill().row();
        // The negative top padding of twice pad pulls each value up against its caption; the value
        // row is 200 scaled units tall inside a pair cell of 240.
        stageTable.add(stageValue).height(Values.getInstance().globalScale * 200).expandX().fill().padBottom(pad).padTop(-pad * 2).row();

        levelTable.add(levelLabel).expandX().fill().row();
        levelTable.add(levelValue).height(Values.getInstance().globalScale * 200).expandX().fill().padBottom(pad).padTop(-pad * 2);

        scoreTable.add(scoreLabel).expandX().fill().row();
        scoreTable.add(scoreValue).height(Values.getInstance().globalScale * 200).expandX().fill().padBottom(pad).padTop(-pad * 2).row();

        bombsTable.add(bombsLabel).expandX().fill().row();
        bombsTable.add(bombsValue).height(Values.getInstance().globalScale * 200).expandX().fill().padBottom(pad).padTop(-pad * 2).row();

        // Each column keeps its own row order, so alternating the adds still gives score above
        // stage on the left and level above bombs on the right.
        leftColumn.add(scoreTable).expandX().fill().height(Values.getInstance().globalScale * 240).row();
        rightColumn.add(levelTable).expandX().fill().height(Values.getInstance().globalScale * 240).row();
        leftColumn.add(stageTable).expandX().fill().height(Values.getInstance().globalScale * 240).row();
        rightColumn.add(bombsTable).expandX().fill().height(Values.getInstance().globalScale * 240).row();

        add(leftColumn).expand().fill();
        add(rightColumn).expand().fill();
        row();
    }

    /**
     * The sandbox flag is read only when stage is SANDBOX, where the level slot is relabelled as a
     * block count.
     */
    public final void setValues(boolean sandbox, Globals.STAGE stage, int level, int score, int bombs) {
        // The stage text is formatted from the lowercased enum name, so EASY is looked up as
        // "easy".
        stageValue.setText(LabelText.getInstance().format(stage.name().toLowerCase()));
        levelValue.setText(String.valueOf(level));
        bombsValue.setText(String.valueOf(bombs));

        // Each listed stage sets its own stage font scale times globalScale (SANDBOX 3, EASY and
        // HARD 5, MEDIUM 3.3) and resets the level caption, which an earlier SANDBOX call may have
        // switched to the blocks text.
        switch (stage) {
            case SANDBOX: {
                float scale = 3.f * Values.getInstance().globalScale;
                stageValue.setFontScale(scale, scale);
                levelLabel.setText(LabelText.getInstance().get("blocks"));

                // Without the flag the shown count is one higher than level, so level 4 displays
                // 5.
                if (!sandbox)
                    levelValue.setText("" + (level + 1));
                break;
            }
            case EASY: {
                float scale = 5 * Values.getInstance().globalScale;
                stageValue.setFontScale(scale, scale);
                levelLabel.setText(LabelText.getInstance().get("level"));
                break;
            }
            case MEDIUM: {
                float scale = 3.3f * Values.getInstance().globalScale;
                stageValue.setFontScale(scale, scale);
                levelLabel.setText(LabelText.getInstance().get("level"));
                break;
            }
            case HARD: {
                float scale = 5 * Values.getInstance().globalScale;
                stageValue.setFontScale(scale, scale);
                levelLabel.setText(LabelText.getInstance().get("level"));
                break;
            }
            default:
                break;
        }

        scoreValue.setText(String.valueOf(score));
    }
}
