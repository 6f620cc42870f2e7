/*
 * Builds a reward-collection dialog with a wrapped, centred title and a row that pairs a
 * right-aligned reward caption with a green currency label showing 25. A full-width green collect
 * button sits below them. The dialog is sized to 80% of the screen width and 40% of its height.
 * The collect button's listener holds the reward callback given to setup and runs it on each
 * click. The listener class is public so the same wiring can be built from outside the dialog.
 */
package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.CurrencyLabel;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;

public final class RewardVideoFinishedDialog extends Dialog {

    public RewardVideoFinishedDialog() {
        // The constructor adds no widgets, so the dialog stays empty until setup fills it.
        super(false);
    }

    /**
     * Stacks four rows in order: the title, a scaled 20-unit spacer, the reward table and the
     * button. Each row() call ends a row, so each widget starts on its own line. rewardRunnable is
     * handed only to the button's listener, so building the dialog never runs it.
     */
    private void setup(final Runnable rewardRunnable) {
        AdvLabel.Builder titleBuilder = new AdvLabel.Builder(LabelText.getText("reward_video_complete_title"))
                .withFont(FontController.getInstance().getMontB(100))
                .withAlign(Align.center, Align.center)
                .withWrap(Gdx.graphics.getWidth() * 0.6f);
        // The shader is set as a field on the builder before build(), so the built label is
        // created with it.
        titleBuilder.shader = FontController.FONT_SHADER.BIG;
        AdvLabel title = titleBuilder.build();

        AdvLabel.Builder rewardBuilder = new AdvLabel.Builder(LabelText.getText("reward"))
                .withFont(FontController.getInstance().getMontB(60));
        rewardBuilder.shader = FontController.FONT_SHADER.BIG;
        AdvLabel rewardLabel = rewardBuilder
                .withAlign(Align.right, Align.right)
                .build();

        AdvTextButton.Builder collectBuilder = new AdvTextButton.Builder();
        collectBuilder.skin = SkinManager.getInstance();
        collectBuilder.styleName = "green_button";
        collectBuilder.text = ButtonText.getInstance().get("collect");
        AdvTextButton collectButton = collectBuilder
                .withListener(new RewardVideoFinishedListener(this, rewardRunnable))
                .build();

        final CurrencyLabel currencyLabel = new CurrencyLabel(25,
                new LabelStyle(FontController.getInstance().getUbuntuM(50), Colors.Widgets.green),
                FontController.FONT_SHADER.SMALL);

        Table rewardTable = new Table();
        // The table has three cells: the caption, a fixed scaled 20-unit gap, then the amount.
        // Both text cells grow horizontally and are aligned toward the gap, so the caption and
        // amount meet in the middle.
        rewardTable.add(rewardLabel).padBottom(10 * Values.getInstance().globalScale).align(Align.right).growX();
        rewardTable.add().width(20 * Values.getInstance().globalScale);
        rewardTable.add(currencyLabel).align(Align.left).growX();

        add(title).fillX().expandX().padBottom(Gdx.graphics.getHeight() * 0.02f).row();
        add().height(20 * Values.getInstance().globalScale).row();
        add(rewardTable).grow().row();
        // The button is 70% of the screen width inside a dialog 80% wide. It uses the inherited
        // pad on the left, right and bottom, with none on top.
        add(collectButton).width(Gdx.graphics.getWidth() * 0.7f).height(152 * Values.getInstance().globalScale).pad(0, pad, pad, pad).fillX().expandX().row();

        setSize(Gdx.graphics.getWidth() * 0.8f, Gdx.graphics.getHeight() * 0.4f);
    }

    /**
     * Listener of the collect button; PopupManager uses it too.
     */
    public static final class RewardVideoFinishedListener extends ClickListener {
        final RewardVideoFinishedDialog dialog;
        final Runnable rewardRunnable;

        public RewardVideoFinishedListener(RewardVideoFinishedDialog dialog, Runnable rewardRunnable) {
            this.dialog = dialog;
            this.rewardRunnable = rewardRunnable;
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Each click runs the callback again; nothing in this listener hides or disables the
            // dialog.
            rewardRunnable.run();
        }
    }

}
