/*
 * Builds a small info popup for one stage: a header label over the stage's name in large green
 * text, a spacer, the level-and-multiplier row that StageDetailsTable builds for the stage, and a
 * bottom spacer. It is sized to 80% of the screen width and 27% of its height, and it ends by
 * passing the close action to setupCloseButton.
 */
package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.StageDetailsTable;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.models.globals.Globals;

public final class StageInfoDialog extends Dialog {

    public void setup(Globals.STAGE stage, Runnable closeAction){
        Table leftTable = new Table();

        AdvLabel infoTitle = new AdvLabel.Builder(LabelText.getText("stage"))
                .withAlign(Align.center, Align.center)
                .withFont(FontController.getInstance().getMontR(60), Colors.Widgets.background)
                .build();

        // The text key is the enum name lowercased, so SANDBOX looks up "sandbox".
        AdvLabel.Builder stageTitleBuilder = new AdvLabel.Builder(LabelText.getText(stage.name().toLowerCase()))
                .withAlign(Align.center, Align.center)
                .withFont(FontController.getInstance().getMontB(150), Colors.Widgets.green);
        stageTitleBuilder.shader = FontController.FONT_SHADER.BIG_SHADER;
        AdvLabel stageTitle = stageTitleBuilder.build();

        // uniform() gives the two header cells the same size. The name row is also fixed to 135
        // scaled units high.
        leftTable.add(infoTitle).uniform().growX().center().row();
        leftTable.add(stageTitle).uniform().growX().center().height(135f * Values.getInstance().globalScale);

        add(leftTable).growX().row();
        // Empty cells act as fixed spacers: 40 scaled units above the details row and 20 below it.
        add().height(40f * Values.getInstance().globalScale).row();
        add(StageDetailsTable.createLevelAndMultiplierRow(stage)).growX().row();
        add().height(20f * Values.getInstance().globalScale);

        setSize(Gdx.graphics.getWidth() * 0.8f, Gdx.graphics.getHeight() * 0.27f);
        setupCloseButton(closeAction);
    }
}
