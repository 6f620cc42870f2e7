/*
 * Builds the popup shown when a stage is finished. From top to bottom it holds a title, the
 * stage's name in large green text, an UnlockedTable set up for that stage, a wrapped text, then
 * the yes button above the no button. The two buttons carry the public YesListener and NoListener,
 * which only run the Runnable they were given, so what each choice does is decided by whoever
 * supplies the keepPlayingAction and the finishGameAction. All widgets are built and laid out in
 * setup as rows of this dialog's table, and the dialog is sized at the end.
 */
package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.UnlockedTable;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;
import com.daldator.rotatris.models.globals.Globals;

public final class StageFinishedDialog extends Dialog {

    /**
     * Wrap widths are fractions of the screen width read while setup runs. On a 1080-pixel-wide
     * screen, for example, the title wraps at 648 pixels and the text at 540, so the layout
     * matches the screen size at that moment.
     */
    private void setup(Globals.STAGE stage, Runnable keepPlayingAction, Runnable finishGameAction){
        AdvLabel.Builder finishedTitleBuilder = new AdvLabel.Builder(LabelText.getInstance().format("stage_finished_title"))
                .withAlign(Align.top, Align.center)
                .withWrap(Gdx.graphics.getWidth() * 0.6f);
        // The shader is assigned as a builder field rather than through a with-method, and it is
        // set before build() so the label is created with it.
        finishedTitleBuilder.shader = FontController.FONT_SHADER.BIG_SHADER;
        AdvLabel finishedTitle = finishedTitleBuilder
                .withFont(FontController.getInstance().getMontB(80))
                .build();

        AdvLabel finishedText = new AdvLabel.Builder(LabelText.getInstance().format("stage_finished_text"))
                .withAlign(Align.center, Align.center)
                .withWrap(Gdx.graphics.getWidth() * 0.5f)
                .withFont(FontController.getInstance().getMontR(60), Colors.Widgets.purpleLight)
                .build();

        // The stage's enum name, lowercased, is the text key, and the text found for it is
        // uppercased for display. SANDBOX looks up "sandbox" and uses a size-100 font, while every
        // other stage uses 185.
        AdvLabel.Builder stageFinishBuilder = new AdvLabel.Builder(LabelText.getInstance().format(stage.name().toLowerCase()).toUpperCase())
                .withAlign(Align.center, Align.center)
                .withFont(FontController.getInstance().getMontB(stage.equals(Globals.STAGE.SANDBOX) ? 100 : 185), Colors.Widgets.green);
        stageFinishBuilder.shader = FontController.FONT_SHADER.BIG_SHADER;
        AdvLabel stageFinish = stageFinishBuilder.build();

        // The unlocked table is set up for the same stage before it is placed in the layout.
        UnlockedTable unlockedTable = new UnlockedTable();
        unlockedTable.setup(stage);


        AdvTextButton.Builder noBuilder = new AdvTextButton.Builder();
        noBuilder.text = ButtonText.getInstance().format("finish_stage_no");
        noBuilder.skin = SkinManager.getInstance();
        noBuilder.styleName = "purple_button";
        AdvTextButton no = noBuilder
                .withListener(new NoListener(this, finishGameAction))
                .build();

        AdvTextButton.Builder yesBuilder = new AdvTextButton.Builder();
        yesBuilder.text = ButtonText.getInstance().format("finish_stage_yes");
        yesBuilder.skin = SkinManager.getInstance();
        yesBuilder.styleName = "green_button";
        AdvTextButton yes = yesBuilder
                .withListener(new YesListener(this, keepPlayingAction))
                .build();

        // Rows are added top to bottom in call order, so moving these lines reorders the dialog.
        // The text row has no top pad because the unlocked-table row above already pads its
        // bottom. The buttons are 70% of the screen width and 152 scaled units high.
        add(finishedTitle).growX().row();
        add(stageFinish).growX().row();
        add(unlockedTable).width(Gdx.graphics.getWidth() * 0.7f).pad(pad,pad,pad,pad).row();
        add(finishedText).grow().pad(0,pad,pad,pad).row();
        add(yes).width(Gdx.graphics.getWidth() * 0.7f).height(Values.getInstance().globalScale * 152f).pad(0,pad,pad,pad).fillX().expandX().row();
        add(no).width(Gdx.graphics.getWidth() * 0.7f).height(Values.getInstance().globalScale * 152f).pad(0,pad,pad,pad).fillX().expandX();

        // The dialog is 80% of the screen width by 70% of its height. The text cell uses grow(),
        // so it takes the height the other rows leave over.
        setSize(Gdx.graphics.getWidth() * 0.8f, Gdx.graphics.getHeight() * 0.7f);
    }

    /**
     * Listener of the "no" button, which ends the game; PopupManager uses it too.
     */
    public static final class NoListener extends ClickListener {
        final StageFinishedDialog dialog;
        final Runnable finishGameAction;

        public NoListener(StageFinishedDialog dialog, Runnable finishGameAction) {
            this.dialog = dialog;
            this.finishGameAction = finishGameAction;
        }

        /**
         * Clicking only delegates to the supplied action. A null finishGameAction would throw a
         * NullPointerException here, on the click rather than at construction.
         */
        @Override
        public void clicked(InputEvent event, float x, float y) {
            finishGameAction.run();
        }
    }

    /**
     * Listener of the "yes" button, which keeps playing; PopupManager uses it too.
     */
    public static final class YesListener extends ClickListener {
        final StageFinishedDialog dialog;
        final Runnable keepPlayingAction;

        public YesListener(StageFinishedDialog dialog, Runnable keepPlayingAction) {
            this.dialog = dialog;
            this.keepPlayingAction = keepPlayingAction;
        }

        /**
         * Clicking only delegates to the supplied keepPlayingAction. A null action fails here, on
         * the first click.
         */
        @Override
        public void clicked(InputEvent event, float x, float y) {
            keepPlayingAction.run();
        }
    }
}
