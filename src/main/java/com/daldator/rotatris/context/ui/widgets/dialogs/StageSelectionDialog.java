/*
 * Builds the difficulty picker as three stacked LockButtons for easy, medium and hard. Each button
 * wraps a table holding a block image, a gap, an uppercased label and a bottom gap, and each has
 * its own green, orange or red nine-patch drawables. A click on a button runs the matching
 * Runnable passed to setup. Each button is both disabled and shown as locked when its unlock flag
 * in the GameManager settings is false. The flags are read only once, while setup runs, and
 * nothing here updates the buttons afterwards.
 */
package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.control.GameManager;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.buttons.LockButton;

public final class StageSelectionDialog extends Dialog {

    public void setup(Runnable easy, Runnable medium, Runnable hard, Runnable closeAction){
        // This local pad shadows the inherited pad field inside this method. It is 2% of the
        // screen width, so 21.6 on a 1080-wide screen, and the outer pads below use three times
        // that.
        float pad = Gdx.graphics.getWidth() * 0.02f;
        Table sandboxButton = new Table();
        Table easyButton = new Table();
        Table mediumButton = new Table();
        Table hardButton = new Table();

        AdvLabel.Builder titleBuilder = new AdvLabel.Builder(ButtonText.getInstance().get("sandbox"))
                .withFont(FontController.getInstance().getMontB(80));
        titleBuilder.shader = FontController.FONT_SHADER.BIG_SHADER;
        AdvLabel title = titleBuilder.build();

        sandboxButton.add(title).expand();

        Table easyBlocks = new Table();
        Table mediumBlocks = new Table();
        Table hardBlocks = new Table();
        // This scaled gap goes under each block image and again under each label, so every button
        // body is spaced evenly.
        float blocksPad = 10.0f * Values.getInstance().globalScale;

        // The origin alignment and the global asset scale are set on each image builder. The scale
        // is a plain field assigned before build().
        AdvImage.Builder easyImageBuilder = new AdvImage.Builder()
                .withOriginAlign()
                .withRegion(SkinManager.getInstance().getRegion("easy_blocks"));
        easyImageBuilder.scale = Values.getInstance().getGlobalAssetScale();
        AdvImage easyImage = easyImageBuilder.build();
        // The image cell expands to take the spare room in its inner table, with a blank blocksPad
        // row under it. The inner table then grows to fill the first row of the button table.
        easyBlocks.add(easyImage).align(Align.center).expand().row();
        easyBlocks.add().height(blocksPad);
        easyButton.add(easyBlocks).grow().row();


        AdvImage.Builder mediumImageBuilder = new AdvImage.Builder()
                .withOriginAlign()
                .withRegion(SkinManager.getInstance().getRegion("medium_blocks"));
        mediumImageBuilder.scale = Values.getInstance().getGlobalAssetScale();
        AdvImage mediumImage = mediumImageBuilder.build();
        mediumBlocks.add(mediumImage).align(Align.center).expand().row();
        mediumBlocks.add().height(blocksPad);
        mediumButton.add(mediumBlocks).grow().row();

        AdvImage.Builder hardImageBuilder = new AdvImage.Builder()
                .withOriginAlign()
                .withRegion(SkinManager.getInstance().getRegion("hard_blocks"));
        hardImageBuilder.scale = Values.getInstance().getGlobalAssetScale();
        AdvImage hardImage = hardImageBuilder.build();
        hardBlocks.add(hardImage).align(Align.center).expand().row();
        hardBlocks.add().height(blocksPad);
        hardButton.add(hardBlocks).grow().row();

        // Labels are added after the block tables, so each button reads image, then label. The
        // text is uppercased after lookup, so the case of the stored text does not matter.
        AdvLabel.Builder easyLabelBuilder = new AdvLabel.Builder(ButtonText.getInstance().get("easy").toUpperCase())
                .withFont(FontController.getInstance().getMontB(80));
        easyLabelBuilder.shader = FontController.FONT_SHADER.BIG_SHADER;
        AdvLabel easyLabel = easyLabelBuilder.build();
        easyButton.add(easyLabel).expand().row();

        AdvLabel.Builder mediumLabelBuilder = new AdvLabel.Builder(ButtonText.getInstance().get("medium").toUpperCase())
                .withFont(FontController.getInstance().getMontB(80));
        mediumLabelBuilder.shader = FontController.FONT_SHADER.BIG_SHADER;
        AdvLabel mediumLabel = mediumLabelBuilder.build();
        mediumButton.add(mediumLabel).expand().row();

        AdvLabel.Builder hardLabelBuilder = new AdvLabel.Builder(ButtonText.getInstance().get("hard").toUpperCase())
                .withFont(FontController.getInstance().getMontB(80));
        hardLabelBuilder.shader = FontController.FONT_SHADER.BIG_SHADER;
        AdvLabel hardLabel = hardLabelBuilder.build();
        hardButton.add(hardLabel).expand().row();

        // This trailing blank row adds a gap under each label to match the gap under the images.
        easyButton.add().height(blocksPad);
        mediumButton.add().height(blocksPad);
        hardButton.add().height(blocksPad);

        // The three LockButtons differ only in their content table, their drawables and the
        // Runnable they run. The size argument is the same 100 scaled units for all three.
        LockButton easyLockButton = new LockButton(easyButton, 100f * Values.getInstance().globalScale,
                SkinManager.getInstance().getDrawable("ninepatch_green_patch"),
                SkinManager.getInstance().getDrawable("ninepatch_green_pressed_patch"),
                SkinManager.getInstance().getDrawable("ninepatch_green_disabled_patch"),
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // The listener only runs the Runnable captured from setup. A null argument
                        // therefore fails on the click, not while the dialog is built.
                        easy.run();
                    }
                }
                );

        LockButton mediumLockButton = new LockButton(mediumButton, 100f * Values.getInstance().globalScale,
                SkinManager.getInstance().getDrawable("ninepatch_orange_patch"),
                SkinManager.getInstance().getDrawable("ninepatch_orange_pressed_patch"),
                SkinManager.getInstance().getDrawable("ninepatch_orange_disabled_patch"),
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        medium.run();
                    }
                }
        );

        LockButton hardLockButton = new LockButton(hardButton, 100f * Values.getInstance().globalScale,
                SkinManager.getInstance().getDrawable("ninepatch_red_patch"),
                SkinManager.getInstance().getDrawable("ninepatch_red_pressed_patch"),
                SkinManager.getInstance().getDrawable("ninepatch_red_disabled_patch"),
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        hard.run();
                    }
                }
        );

        // Disabled and locked are both set from the same negated flag. For example, easyUnlocked =
        // false gives an easy button that is both disabled and drawn locked. The two states are
        // set by separate calls, so changing one condition means changing both lines.
        easyLockButton.setDisabled(!GameManager.getInstance().settingsController.settings.easyUnlocked);
        mediumLockButton.setDisabled(!GameManager.getInstance().settingsController.settings.mediumUnlocked);
        hardLockButton.setDisabled(!GameManager.getInstance().settingsController.settings.hardUnlocked);

        easyLockButton.setLocked(!GameManager.getInstance().settingsController.settings.easyUnlocked);
        mediumLockButton.setLocked(!GameManager.getInstance().settingsController.settings.mediumUnlocked);
        hardLockButton.setLocked(!GameManager.getInstance().settingsController.settings.hardUnlocked);

        // The first button gets three times the pad above it and the last gets three times the pad
        // below. Between buttons each side adds one pad, so the gap is 2 × 21.6 on a 1080-wide
        // screen. uniformY keeps the three rows the same height.
        add(easyLockButton).pad(3 * pad,3 * pad, pad,3 * pad).grow().uniformY().row();
        // The dialog is 80% of the screen width by 70% of its height. The three growing rows share
        // whatever height the padding leaves.
        setSize(Gdx.graphics.getWidth() * 0.8f, Gdx.graphics.getHeight() * 0.7f);
        add(mediumLockButton).pad(pad,3 * pad,pad,3 * pad).grow().uniformY().row();
        add(hardLockButton).pad(pad,3 * pad,3 * pad,3 * pad).grow().uniformY().row();

        // The close action is passed to setupCloseButton after all the rows have been added.
        setupCloseButton(closeAction);
    }
}
