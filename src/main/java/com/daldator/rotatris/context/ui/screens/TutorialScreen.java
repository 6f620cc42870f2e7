/*
 * Runs the interactive tutorial on top of the inherited game screen by stepping a
 * GameControllers.Tutorial through its TUTORIAL_STEP values. preShow resets the controller and the
 * widgets, show starts the welcome sequence, and the next button then walks through the rotation
 * tries, the rotation choice and the final exit. The fill, hold and bomb steps advance when the
 * controller calls back through TutorialCallback (onLock, onHold, onBombClicked and the
 * step-finished hooks). Each handler sets the next step, rebuilds the field and enables only the
 * button that step needs. render adds guide lines for the current rotation mode while rotations
 * are being tried, and the controller is fetched from GameManager on every use rather than stored.
 */
package com.daldator.rotatris.context.ui.screens;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Interpolation;
import com.daldator.rotatris.context.control.EventController;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.control.GameManager;
import com.daldator.rotatris.context.control.Navigator;
import com.daldator.rotatris.context.control.SoundController;
import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.UI;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;
import com.daldator.rotatris.context.ui.widgets.advanced.RaisableIcon;
import com.daldator.rotatris.context.ui.widgets.tutorial.ActorPulse;
import com.daldator.rotatris.context.ui.widgets.tutorial.LineRenderer;
import com.daldator.rotatris.context.ui.widgets.tutorial.TutorialAnimations;
import com.daldator.rotatris.controllers.GameController;
import com.daldator.rotatris.controllers.GameControllers;
import com.daldator.rotatris.controllers.SettingsController;
import com.daldator.rotatris.controllers.TutorialCallback;
import com.daldator.rotatris.models.game.Forms;
import com.daldator.rotatris.models.globals.Globals;
import com.daldator.rotatris.models.globals.Settings;

public final class TutorialScreen extends GameScreen implements TutorialCallback
{
    /**
     * Returns the current game controller only when it is a GameControllers.Tutorial, otherwise
     * null. render checks for null, while the step handlers use the result directly and so expect
     * the tutorial controller to be active.
     */
    static GameControllers.Tutorial controller() {
        GameController controller = GameManager.getInstance().getController();
        if (controller != null && controller instanceof GameControllers.Tutorial)
            return (GameControllers.Tutorial) GameManager.getInstance().getController();
        else
            return null;
    }

    /**
     * One pulse highlight shared by every pulse* method, so starting a pulse around one widget
     * retargets this same object. The constructor creates it inactive with a transparent pulse
     * image.
     */
    private ActorPulse pulse = new ActorPulse();
    /**
     * Draws the guide lines in render, always between its begin and end calls there.
     */
    private LineRenderer lineRenderer = new LineRenderer();

    @Override
    public void onHold(Forms.TYPE block) {
        setHoldEnabled(false);
        holdButton.setHoldBlock(block, false);
        glowManager.showTutorialGlow(LabelText.getInstance().get("tutorial_glow_text_gotit"));
        textLabel.setText(LabelText.getInstance().get("tutorial_text_step_fit"));
    }

    @Override
    public void onRotateFieldFillOStepFinished() {
        setDropEnabled(true);
        textLabel.setText(LabelText.getInstance().get("tutorial_text_step_drop"));
        glowManager.showTutorialGlow(LabelText.getInstance().get("tutorial_glow_text_awesome"));
        pulseDrop();
    }

    /**
     * Moves from STEP_FILL_O to STEP_FILL_T and is called from onLock. Both rotation counters and
     * gameActive are reset before setupField, so the new layout starts from zero rotations, and
     * block rotation is allowed from here on. Drop and bomb stay disabled until
     * onRotateBlockFillTStepFinished enables drop.
     */
    private void onStepRotateFieldFinished() {
        GameControllers.Tutorial tutorialController = controller();
        tutorialController.rotations = 0;
        tutorialController.currentStep = GameControllers.Tutorial.TUTORIAL_STEP.STEP_FILL_T;
        tutorialController.blockRotationAllowed = true;
        tutorialController.blockRotations = 0;
        tutorialController.gameActive = false;
        tutorialController.setupField();
        dropButton.setDisabled(true);
        setBombEnabled(false);
        textLabel.setText(LabelText.getInstance().get("tutorial_text_step_rot"));

        // hand taps the screen three times, then pauses, over and over
        tutorialAnimations.hand.setScale(Values.getInstance().getGlobalAssetScale());
        tutorialAnimations.touch.setScale(Values.getInstance().getGlobalAssetScale());
        // The hand is centred horizontally by subtracting its width before halving. The touch mark
        // sits 230 scaled units above the hand's y, so at scale 1 with the hand at 230 it lands at
        // 460.
        tutorialAnimations.hand.setPosition((Gdx.graphics.getWidth() - tutorialAnimations.hand.getWidth()) / 2f,
                230f * Values.getInstance().globalScale);
        tutorialAnimations.hand.setRotation(0f);
        tutorialAnimations.touch.setPosition((Gdx.graphics.getWidth()
                - tutorialAnimations.hand.getWidth() * Values.getInstance().getGlobalAssetScale()) / 2f,
                tutorialAnimations.hand.getY() + 230f * Values.getInstance().globalScale);
        tutorialAnimations.hand.addAction(Actions.sequence(Actions.fadeIn(0.2f, Interpolation.pow2Out),
                Actions.forever(Actions.sequence(Actions.repeat(3,
                Actions.sequence(Actions.scaleTo(0.9f * Values.getInstance().getGlobalAssetScale(),
                0.9f * Values.getInstance().getGlobalAssetScale(), 0.3f, null),
                Actions.scaleTo(Values.getInstance().getGlobalAssetScale(), Values.getInstance().getGlobalAssetScale(), 0.3f,
                null))), Actions.delay(1f)))));
        tutorialAnimations.touch.addAction(Actions.sequence(Actions.delay(0.2f),
                Actions.forever(Actions.sequence(Actions.repeat(3, Actions.sequence(Actions.alpha(1f, 0.3f, null), Actions.alpha(0f, 0.3f, null))), Actions.delay(1f)))));
    }

    @Override
    public void onRotateBlockFillTStepFinished() {
        setDropEnabled(true);
        glowManager.showTutorialGlow(LabelText.getInstance().get("tutorial_glow_text_goodjob"));
        textLabel.setText(LabelText.getInstance().get("tutorial_text_step_drop"));
        tutorialAnimations.stopAll();
        pulseDrop();
    }

    /**
     * Moves from STEP_HOLD to STEP_BOMB. Block and field rotation are both switched off, so this
     * step is played only with the bomb and then the drop button. Bomb is the only enabled button,
     * and the hold display is emptied for the new field.
     */
    private void onStepHoldFinished() {
        GameControllers.Tutorial tutorialController = controller();
        tutorialController.rotations = 0;
        tutorialController.blockRotations = 0;
        tutorialController.currentStep = GameControllers.Tutorial.TUTORIAL_STEP.STEP_BOMB;
        tutorialController.blockRotationAllowed = false;
        tutorialController.fieldRotationAllowed = false;
        tutorialController.gameActive = false;
        tutorialController.setupField();
        setDropEnabled(false);
        setHoldEnabled(false);
        setBombEnabled(true);
        textLabel.setText(LabelText.getInstance().get("tutorial_text_step_bomb"));
        holdButton.setHoldBlock(null, false);
    }

    /**
     * Ends the playable part by setting STEP_FINISHED and unsetting the blocks. The three game
     * buttons are disabled and sent to y -200 scaled units, while the next button is enabled,
     * brought to its bottom bounds and relabelled, so its listener now takes the STEP_FINISHED
     * branch.
     */
    private void onStepBombFinished() {
        GameControllers.Tutorial tutorialController = controller();
        tutorialController.rotations = 0;
        tutorialController.blockRotations = 0;
        tutorialController.currentStep = GameControllers.Tutorial.TUTORIAL_STEP.STEP_FINISHED;
        tutorialController.gameActive = false;
        tutorialController.unsetBlocks();
        setDropEnabled(false);
        setHoldEnabled(false);
        setBombEnabled(false);
        nextButton.setDisabled(false);
        holdButton.addAction(Actions.moveTo(UI.getHoldButtonBounds().x, Values.getInstance().globalScale * -200f, 0.5f, Interpolation.pow2In));
        dropButton.addAction(Actions.moveTo(UI.getDropButtonBounds().x, Values.getInstance().globalScale * -200f, 0.5f, Interpolation.pow2In));
        powerUpButton.addAction(Actions.moveTo(UI.getBombButtonBounds().x, Values.getInstance().globalScale * -200f, 0.5f, Interpolation.pow2In));
        nextButton.addAction(Actions.moveTo(UI.getBottomButtonBounds().x, UI.getBottomButtonBounds().y, 0.5f, Interpolation.pow2Out));
        nextButton.setText(ButtonText.getInstance().get("tutorial_button_end"));
        textLabel.setText(LabelText.getInstance().get("tutorial_text_step_finish"));
        holdButton.setHoldBlock(null, false);
    }

    @Override
    public void onLock(GameControllers.Tutorial.TUTORIAL_STEP step) {
        switch (step) {
            case STEP_FILL_O:
                onStepRotateFieldFinished();
                SoundController.getInstance().playRowsDone(2);
                glowManager.showTutorialGlow(LabelText.getInstance().get("tutorial_glow_text_2rows"));
                gameDrawer.onExplosion(2);
                break;
            case STEP_FILL_T:
                SoundController.getInstance().playRowsDone(2);
                glowManager.showTutorialGlow(LabelText.getInstance().get("tutorial_glow_text_cleared"));
                onStepRotateBlockFinished();
                gameDrawer.onExplosion(2);
                break;
            case STEP_HOLD:
                onStepHoldFinished();
                SoundController.getInstance().playRowsDone(4);
                glowManager.showTutorialGlow(LabelText.getInstance().get("tutorial_glow_text_rotatris"));
                gameDrawer.onExplosion(4);
                break;
            case STEP_BOMB:
                SoundController.getInstance().playBombExplosion();
                glowManager.showTutorialGlow(LabelText.getInstance().get("tutorial_glow_text_bomb"));
                // The bomb result is computed from controller().state.currentBlock here, before
                // onStepBombFinished calls unsetBlocks on the controller.
                gameDrawer.onBlockExplosion(controller().state.field.bomb(controller().state.currentBlock, false), true);
                onStepBombFinished();
                break;
            default:
        }
    }

    /**
     * Moves from STEP_FILL_T to STEP_HOLD. Hold is the only enabled button and it pulses, so the
     * player has to hold before anything else; onHold disables it again afterwards.
     */
    private void onStepRotateBlockFinished() {
        GameControllers.Tutorial tutorialController = controller();
        tutorialController.rotations = 0;
        tutorialController.blockRotations = 0;
        tutorialController.currentStep = GameControllers.Tutorial.TUTORIAL_STEP.STEP_HOLD;
        tutorialController.gameActive = false;
        tutorialController.setupField();
        setDropEnabled(false);
        setHoldEnabled(true);
        setBombEnabled(false);
        textLabel.setText(LabelText.getInstance().get("tutorial_text_step_hold"));
        pulseHold();
    }

    /**
     * Welcome sequence, started by show. The title first shows the welcome text; the Runnable at
     * the end of the chain then enables field rotation, shows the normal mode name, starts the
     * circular rotation demo and brings in the text label and the next button. render draws guide
     * lines only once fieldRotationAllowed is true.
     */
    private void onStartTutorial() {
        titleLabel.setText(LabelText.getInstance().get("tutorial_text_step_welcome"));
        titleLabel.addAction(Actions.sequence(
                Actions.delay(0.2f),
                Actions.moveBy(0f, -380f * Values.getInstance().globalScale, 0.5f, Interpolation.pow2Out),
                Actions.delay(1.5f),
                Actions.moveBy(0f, 380f * Values.getInstance().globalScale, 0.5f, Interpolation.pow2In),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        controller().fieldRotationAllowed = true;
                        // "normal" is shown for the CIRCULAR mode here, matching preShow and the
                        // rotCir button, which holds the normal icon and label.
                        titleLabel.setText(Globals.capitalize(LabelText.formatText("rotation_mode_name", LabelText.getInstance().get("normal"))));
                        titleLabel.addAction(Actions.moveBy(0f, -280f * Values.getInstance().globalScale, 0.5f, Interpolation.pow2In));
                        tutorialAnimations.showRotateField(Settings.ROTATION_MODE.CIRCULAR);
                        textLabel.addAction(Actions.fadeIn(0.5f, Interpolation.pow2Out));
                        nextButton.addAction(Actions.moveTo(UI.getBottomButtonBounds().x, UI.getBottomButtonBounds().y, 0.5f, Interpolation.pow2Out));
                    }
                })
        ));
    }

    /**
     * Built at declaration, so it exists before the constructor body runs. It starts at the same
     * height, 200 scaled units past g.b.b(), as rotationTypesGroup, and onStartTutorial,
     * updateTitle and tryNextRotation move it from there.
     */
    AdvLabel
            titleLabel = new AdvLabel.Builder(LabelText.getInstance().get("tutorial_text_step_welcome"))
        .withFont(FontController.getInstance().getMontB(100))
        .withWrap(Gdx.graphics.getWidth() * .8f)
        .withAlign(1, 1)
        .withCenter(Gdx.graphics.getWidth() / 2f, Gdx.graphics.getHeight() + 200f * Values.getInstance().globalScale)
        .build();
    /**
     * Built in the constructor with alpha 0, so it stays invisible until onStartTutorial fades it
     * in. Every step rewrites its text.
     */
    AdvLabel textLabel;

    /**
     * Labels and icons inside the three rotation choice buttons. onRotationTypeButton recolours
     * the chosen label, raises the chosen icon and lowers the other two.
     */
    private AdvLabel normalLabel;
    private AdvLabel sensitiveLabel;
    private AdvLabel linearLabel;

    private RaisableIcon linearIcon;
    private RaisableIcon normalIcon;
    private RaisableIcon sensitiveIcon;

    /**
     * Choice buttons for LINEAR, CIRCULAR (shown as normal) and SENSITIVE. Each click listener
     * sets that mode and restarts the field rotation demo for it.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private Table rotLin = new Table(), rotCir = new Table(), rotSen = new Table();
    /**
     * Holds the three choice buttons separated by empty cells. It waits off screen until
     * STEP_CHOOSE_ROTATION, slides in by -500 scaled units in tryNextRotation and goes back by 500
     * in onChooseRotation.
     */
    Table rotationTypesGroup;

    /**
     * Builds the tutorial widgets on top of the inherited game screen and hides the parts the
     * tutorial does not use: score, next block, pause button, centre label and overlay. textLabel
     * and the choice buttons are created here, and the next button's listener drives the step
     * flow.
     */
    public TutorialScreen() {
        super();

        AdvLabel.Builder textLabelBuilder = new AdvLabel.Builder(LabelText.getInstance().get("tutorial_text_step_try_normal"))
                .withFont(FontController.getInstance().getMontR(60))
                .withWrap(Gdx.graphics.getWidth() * .75f)
                .withAlign(1, 1)
                .withCenter(Gdx.graphics.getWidth() / 2f, 422f * Values.getInstance().globalScale);
        textLabelBuilder.alpha = 0f;
        textLabel = textLabelBuilder.build();

        // The three game buttons start off at -200 scaled units on y. onChooseRotation moves them
        // to their UI bounds when the fill steps begin, and onStepBombFinished sends them back.
        holdButton.setY(Values.getInstance().globalScale * -200f);
        dropButton.setY(Values.getInstance().globalScale * -200f);
        powerUpButton.setY(Values.getInstance().globalScale * -200f);

        setBombEnabled(false);
        opacity.setVisible(false);
        addedScoreLabel.setAlpha(0f);
        nextBlock.setVisible(false);
        pauseButton.setVisible(false);
        scoreLabel.setVisible(false);
        centerLabel.setVisible(false);

        normalLabel = new AdvLabel.Builder(LabelText.getInstance().get("normal"))
                .withAlign(1, 1)
                .withFont(FontController.getInstance().getUbuntuM(60))
                .build();
        sensitiveLabel = new AdvLabel.Builder(LabelText.getInstance().get("sensitive"))
                .withAlign(1, 1)
                .withFont(FontController.getInstance().getUbuntuM(60))
                .build();
        linearLabel = new AdvLabel.Builder(LabelText.getInstance().get("linear"))
                .withAlign(1, 1)
                .withFont(FontController.getInstance().getUbuntuM(60))
                .build();

        linearIcon = new RaisableIcon("linear", 150f * Values.getInstance().globalScale);
        normalIcon = new RaisableIcon("normal", 150f * Values.getInstance().globalScale);
        sensitiveIcon = new RaisableIcon("sensitive", 150f * Values.getInstance().globalScale);

        rotationTypesGroup = new Table();

        rotLin.setBackground(SkinManager.getInstance().getDrawable("ninepatch_purple_patch"));
        rotCir.setBackground(SkinManager.getInstance().getDrawable("ninepatch_purple_patch"));
        rotSen.setBackground(SkinManager.getInstance().getDrawable("ninepatch_purple_patch"));

        rotLin.setTouchable(Touchable.enabled);
        rotCir.setTouchable(Touchable.enabled);
        rotSen.setTouchable(Touchable.enabled);

        rotLin.add(linearIcon).size(linearIcon.getWidth(), linearIcon.getHeight()).padBottom(20f * Values.getInstance().globalScale).padTop(40f * Values.getInstance().globalScale).grow().row();
        rotLin.add(linearLabel).growX();
        rotCir.add(normalIcon).size(normalIcon.getWidth(), normalIcon.getHeight()).padBottom(20f * Values.getInstance().globalScale).padTop(40f * Values.getInstance().globalScale).grow().row();
        rotCir.add(normalLabel).growX();
        rotSen.add(sensitiveIcon).size(sensitiveIcon.getWidth(), sensitiveIcon.getHeight()).padBottom(20f * Values.getInstance().globalScale).padTop(40f * Values.getInstance().globalScale).grow().row();
        rotSen.add(sensitiveLabel).growX();

        rotLin.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onRotationTypeButton(Settings.ROTATION_MODE.LINEAR);
                tutorialAnimations.showRotateField(Settings.ROTATION_MODE.LINEAR);
            }
        });
        rotCir.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onRotationTypeButton(Settings.ROTATION_MODE.CIRCULAR);
                tutorialAnimations.showRotateField(Settings.ROTATION_MODE.CIRCULAR);
            }
        });
        rotSen.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onRotationTypeButton(Settings.ROTATION_MODE.SENSITIVE);
                tutorialAnimations.showRotateField(Settings.ROTATION_MODE.SENSITIVE);
            }
        });

        // startX adds a 40-unit scaled margin to halfWidthOffset and is taken from both sides for
        // the width. For example, with halfWidthOffset 0 and scale 1, startX is 40 and the group
        // is 80 narrower than g.b.a(). Its height is 100 scaled units plus one label and one icon
        // height.
        float groupWidthOffset = 40f * Values.getInstance().globalScale;
        rotationTypesGroup.add(rotCir).growX().expandY();
        // Empty cells between the buttons, each given 20 scaled units, keep the three choices
        // apart.
        rotationTypesGroup.add().width(20f * Values.getInstance().globalScale);
        rotationTypesGroup.add(rotLin).growX().expandY();
        rotationTypesGroup.add().width(20f * Values.getInstance().globalScale);
        rotationTypesGroup.add(rotSen).growX().expandY();
        float startX = Values.getInstance().halfWidthOffset + groupWidthOffset;
        // starts above the screen and slides in when the rotation has to be chosen
        float y = Gdx.graphics.getHeight() + 200f * Values.getInstance().globalScale;

        rotationTypesGroup.setPosition(startX, y);
        rotationTypesGroup.setWidth(Gdx.graphics.getWidth() - startX * 2f);
        rotationTypesGroup.setHeight(100f * Values.getInstance().globalScale + (linearLabel.getHeight() + linearIcon.getHeight()));

        AdvTextButton.Builder nextButtonBuilder = new AdvTextButton.Builder();
        nextButtonBuilder.skin = SkinManager.getInstance();
        nextButtonBuilder.styleName = "purple_button";
        nextButtonBuilder.bounds = UI.getBottomButtonBounds();
        nextButtonBuilder.text = ButtonText.getInstance().get("tutorial_button_next");
        // One button does different things by controller().currentStep. The three try steps
        // advance through tryNextRotation, STEP_CHOOSE_ROTATION starts the fill steps,
        // STEP_FINISHED leaves the tutorial, and in every other step a click does nothing.
        nextButton = nextButtonBuilder
                .withListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        switch (controller().currentStep) {
                            case STEP_TRY_ROTATION_NORMAL:
                            case STEP_TRY_ROTATION_LINEAR:
                            case STEP_TRY_ROTATION_SENSITIVE:
                                tryNextRotation();
                                break;
                            case STEP_CHOOSE_ROTATION:
                                onChooseRotation();
                                break;
                            case STEP_FINISHED:
                                // On exit the text label and the next button go back to their
                                // constructor state (transparent, centred at 422 scaled units,
                                // disabled, at -200), so a later preShow and show start from the
                                // same layout.
                                textLabel.setAlpha(0f);
                                textLabel.setCenter(Gdx.graphics.getWidth() / 2f, 422f * Values.getInstance().globalScale);
                                nextButton.setDisabled(true);
                                nextButton.setY(Values.getInstance().globalScale * -200f);
                                Navigator nav = Navigator.getInstance();
                                EventController.getInstance().onEvent("finished_tutorial");
                                SettingsController settingsController = GameManager.getInstance().settingsController;
                                // The finished flag is set and saved before GameManager.load runs.
                                // Afterwards getSavedStage decides where to go: null leads to the
                                // SANDBOX stage with a fade, anything else to the start menu.
                                settingsController.settings.tutorialFinished = true;
                                settingsController.save();
                                GameManager.getInstance().load();
                                if (GameManager.getInstance().getSavedStage() == null)
                                    nav.playStage(Globals.STAGE.SANDBOX, TransitionType.fade);
                                else nav.showStartMenu();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .build();

        // Disabled and off screen until onStartTutorial's Runnable brings it to its bottom bounds;
        // preShow enables it again.
        nextButton.setDisabled(true);
        nextButton.setY(Values.getInstance().globalScale * -200f);

        stage.addActor(nextButton);
        stage.addActor(textLabel);
        stage.addActor(titleLabel);
        stage.addActor(rotationTypesGroup);

        pulse.active = false;
        pulse.pulse = new Table();
        pulse.pulse.setBackground(SkinManager.getInstance().getDrawable("ninepatch_tutorial_pulse"));
        pulse.setPulseAlpha(0f);
        stage.addActor(pulse.pulse);
    }

    /**
     * Leaves the rotation choice and starts STEP_FILL_O. The choice group goes back, the demo
     * stops, the three game buttons move to their UI bounds but stay disabled, the text label
     * moves up and the next button goes off screen. Game actions are enabled later by controller
     * callbacks such as onRotateFieldFillOStepFinished. Field rotation stays allowed because
     * onRotationTypeButton switched it on.
     */
    private void onChooseRotation() {
        rotationTypesGroup.addAction(Actions.moveBy(0f, 500f * Values.getInstance().globalScale, 0.5f, Interpolation.pow2In));

        tutorialAnimations.stopAll();

        UI.Bounds dropButtonBounds = UI.getDropButtonBounds(), holdButtonBounds = UI.getHoldButtonBounds(), bombButtonBounds = UI.getBombButtonBounds();
        dropButton.addAction(
                Actions.moveTo(dropButtonBounds.x, dropButtonBounds.y, 0.5f, Interpolation.pow2Out)
        );
        holdButton.addAction(
                Actions.moveTo(holdButtonBounds.x, holdButtonBounds.y, 0.5f, Interpolation.pow2Out)
        );
        powerUpButton.addAction(
                Actions.moveTo(bombButtonBounds.x, bombButtonBounds.y, 0.5f, Interpolation.pow2Out)
        );
        textLabel.setText(LabelText.getInstance().get("tutorial_text_step_rot_field"));
        textLabel.addAction(
                Actions.moveBy(0f, 1380f * Values.getInstance().globalScale, 0.5f, Interpolation.pow2Out)
        );
        setDropEnabled(false);
        setHoldEnabled(false);
        setBombEnabled(false);

        GameControllers.Tutorial tutorialController = controller();
        tutorialController.rotations = 0;
        tutorialController.currentStep = GameControllers.Tutorial.TUTORIAL_STEP.STEP_FILL_O;
        tutorialController.setupField();
        nextButton.addAction(Actions.moveTo(UI.getBottomButtonBounds().x, -200f * Values.getInstance().globalScale, 0.5f, Interpolation.pow2Out));
    }

    /**
     * Works in two passes. The first advances NORMAL to LINEAR to SENSITIVE to CHOOSE_ROTATION and
     * leaves any other step unchanged; the second applies the new step. For example, a click in
     * STEP_TRY_ROTATION_NORMAL gives STEP_TRY_ROTATION_LINEAR, a linear title, the saved mode
     * LINEAR and the linear demo, so the player's next drags use that mode.
     */
    private void tryNextRotation() {
        GameControllers.Tutorial tutorialController = controller();

        switch (tutorialController.currentStep) {
            case STEP_TRY_ROTATION_NORMAL:
                tutorialController.currentStep = GameControllers.Tutorial.TUTORIAL_STEP.STEP_TRY_ROTATION_LINEAR;
                break;
            case STEP_TRY_ROTATION_LINEAR:
                tutorialController.currentStep = GameControllers.Tutorial.TUTORIAL_STEP.STEP_TRY_ROTATION_SENSITIVE;
                break;
            case STEP_TRY_ROTATION_SENSITIVE:
                tutorialController.currentStep = GameControllers.Tutorial.TUTORIAL_STEP.STEP_CHOOSE_ROTATION;
                break;
            default:
                break;
        }

        switch (controller().currentStep) {
            case STEP_TRY_ROTATION_LINEAR:
                updateTitle(LabelText.formatText("rotation_mode_name", LabelText.getInstance().get("linear")));
                GameManager.getInstance().settingsController.setRotationMode(Settings.ROTATION_MODE.LINEAR);
                tutorialAnimations.showRotateField(Settings.ROTATION_MODE.LINEAR);
                textLabel.setText(LabelText.getInstance().get("tutorial_text_step_try_linear"));
                break;
            case STEP_TRY_ROTATION_SENSITIVE:
                updateTitle(LabelText.formatText("rotation_mode_name", LabelText.getInstance().get("sensitive")));
                GameManager.getInstance().settingsController.setRotationMode(Settings.ROTATION_MODE.SENSITIVE);
                tutorialAnimations.showRotateField(Settings.ROTATION_MODE.SENSITIVE);
                textLabel.setText(LabelText.getInstance().get("tutorial_text_step_try_sensitive"));
                break;
            // Field rotation stops and next stays disabled until a choice button calls
            // onRotationTypeButton. pulseRotation runs from the Runnable placed after the group's
            // slide-in.
            case STEP_CHOOSE_ROTATION:
                controller().fieldRotationAllowed = false;
                tutorialAnimations.stopAll();
                nextButton.setDisabled(true);
                titleLabel.addAction(Actions.moveBy(0f, 380f * Values.getInstance().globalScale, 0.5f, Interpolation.pow2Out));
                nextButton.setText(ButtonText.getInstance().get("tutorial_button_choose"));
                textLabel.setText(LabelText.getInstance().get("tutorial_text_step_choose"));
                rotationTypesGroup.addAction(Actions.sequence(Actions.moveBy(0f, -500f * Values.getInstance().globalScale, 0.5f, Interpolation.pow2Out), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        pulseRotation();
                    }
                })));
                break;
            default:
                break;
        }
    }

    /**
     * The Runnable that swaps the text sits between the 300 and -300 steps, which cancel each
     * other, so repeated calls leave the title where it started. The text is capitalised when it
     * is set, not when it is passed in.
     */
    void updateTitle(final String text) {
        titleLabel.addAction(Actions.sequence(Actions.moveBy(0f, 300f * Values.getInstance().globalScale, 0.5f, Interpolation.pow2Out), Actions.run(
                new Runnable() {
                    @Override
                    public void run() {
                        titleLabel.setText(Globals.capitalize(text));
                    }
                }
        ), Actions.moveBy(0f, -300f * Values.getInstance().globalScale, 0.5f, Interpolation.pow2In)));
    }

    /**
     * Records the choice on the controller and in the settings, allows field rotation again so the
     * mode can be tried, and enables next so onChooseRotation can run. unsetRotationButtons runs
     * first, so only the chosen button ends up green even after repeated clicks. A type other than
     * the three ROTATION_MODE constants leaves every button unhighlighted.
     */
    private void onRotationTypeButton(int type) {
        controller().rotationSelected = true;
        controller().fieldRotationAllowed = true;
        nextButton.setDisabled(false);
        unsetRotationButtons();
        GameManager.getInstance().settingsController.setRotationMode(type);

        switch (type) {
            case Settings.ROTATION_MODE.LINEAR:
                rotLin.setBackground(SkinManager.getInstance().getDrawable("ninepatch_green_patch"));
                linearIcon.raise();
                normalIcon.lower();
                sensitiveIcon.lower();
                linearLabel.setColor(Colors.Widgets.background);
                textLabel.setText(LabelText.getInstance().get("tutorial_text_step_draw_linear"));
                break;
            case Settings.ROTATION_MODE.CIRCULAR:
                rotCir.setBackground(SkinManager.getInstance().getDrawable("ninepatch_green_patch"));
                normalIcon.raise();
                sensitiveIcon.lower();
                linearIcon.lower();
                normalLabel.setColor(Colors.Widgets.background);
                textLabel.setText(LabelText.getInstance().get("tutorial_text_step_draw_circular"));
                break;
            case Settings.ROTATION_MODE.SENSITIVE:
                rotSen.setBackground(SkinManager.getInstance().getDrawable("ninepatch_green_patch"));
                sensitiveIcon.raise();
                normalIcon.lower();
                linearIcon.lower();
                sensitiveLabel.setColor(Colors.Widgets.background);
                textLabel.setText(LabelText.getInstance().get("tutorial_text_step_draw_circular"));
                break;
        }
    }

    /**
     * Puts all three choice buttons back to the purple background and the b_2.c label colour. It
     * runs before each highlight and in preShow.
     */
    private void unsetRotationButtons() {
            normalLabel.setColor(Color.WHITE);
            sensitiveLabel.setColor(Color.WHITE);
            linearLabel.setColor(Color.WHITE);
            rotCir.setBackground(SkinManager.getInstance().getDrawable("ninepatch_purple_patch"));
            rotSen.setBackground(SkinManager.getInstance().getDrawable("ninepatch_purple_patch"));
            rotLin.setBackground(SkinManager.getInstance().getDrawable("ninepatch_purple_patch"));
    }

    @Override
    public void preShow() {
        controller().resetTutorial();

        gameDrawer.cancel();
        glowManager.cancel(true);
        aperture.visible = false;
        rankVisisble = false;
        opacity.setAlpha(0f);
        centerLabel.setText("");
        nextButton.setText(ButtonText.getInstance().get("tutorial_button_next"));
        textLabel.setText(LabelText.getInstance().get("tutorial_text_step_try_normal"));
        GameManager.getInstance().settingsController.setRotationMode(Settings.ROTATION_MODE.CIRCULAR);
        nextButton.setDisabled(false);
        unsetRotationButtons();
    }

    @Override
    public void show() {
        onStartTutorial();
    }

    @Override
    public void onTryRotationSuccessful() {
        switch (controller().currentStep) {
            case STEP_TRY_ROTATION_NORMAL:
                glowManager.showTutorialGlow(LabelText.getInstance().get("tutorial_glow_text_great"));
                break;
            case STEP_TRY_ROTATION_LINEAR:
                glowManager.showTutorialGlow(LabelText.getInstance().get("tutorial_glow_text_cool"));
                break;
            case STEP_TRY_ROTATION_SENSITIVE:
                glowManager.showTutorialGlow(LabelText.getInstance().get("tutorial_glow_text_nice"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBombClicked() {
        setBombEnabled(false);
        setDropEnabled(true);
        glowManager.showTutorialGlow(LabelText.getInstance().get("tutorial_glow_text_ready"));
        textLabel.setText(LabelText.getInstance().get("tutorial_text_step_drop"));
    }

    @Override
    public void setDropEnabled(boolean enabled) {
        dropButton.setDisabled(!enabled);
    }

    @Override
    public void setHoldEnabled(boolean enabled) {
        holdButton.setDisabled(!enabled);
    }

    @Override
    public void setBombEnabled(boolean enabled) {
        powerUpButton.setDisabled(!enabled);
    }

    @Override
    public void pulseHold() {
        pulse.startPulseAroundWidget(holdButton, holdButton, holdButton);
    }

    @Override
    public void pulseDrop() {
        pulse.startPulseAroundWidget(dropButton, dropButton, dropButton);
    }

    @Override
    public void pulseBomb() {
        pulse.startPulseAroundWidget(powerUpButton, powerUpButton, powerUpButton);
    }

    @Override
    public void pause() { }

    @Override
    public void render(float delta) {
        super.render(delta);

        GameControllers.Tutorial tutorialController = controller();
        if (tutorialController != null && (tutorialController.currentStep.equals(GameControllers.Tutorial.TUTORIAL_STEP.STEP_CHOOSE_ROTATION)
                || tutorialController.currentStep.equals(GameControllers.Tutorial.TUTORIAL_STEP.STEP_TRY_ROTATION_LINEAR)
                || tutorialController.currentStep.equals(GameControllers.Tutorial.TUTORIAL_STEP.STEP_TRY_ROTATION_NORMAL)
                || tutorialController.currentStep.equals(GameControllers.Tutorial.TUTORIAL_STEP.STEP_TRY_ROTATION_SENSITIVE)
        ) && Gdx.input.isTouched() && tutorialController.fieldRotationAllowed) {
            Vector2 rotationStart = gameInput.rotationStart;
            Vector2 rotationEnd = gameInput.rotationEnd;
            float sensitiveAngle = gameInput.sensitiveAngle;
            lineRenderer.begin(ShapeRenderer.ShapeType.Line);
            // The line width follows globalScale: 5 at scale 1, 10 at scale 2.
            Gdx.gl20.glLineWidth(5f * Values.getInstance().globalScale);
            lineRenderer.setColor(Colors.Widgets.yellow);
            // input y grows downwards, drawing y grows upwards
            lineRenderer.start.x = rotationStart.x;
            // For example, with g.b.b() at 1920 and an input e of 300, the line point is drawn at
            // 1620.
            lineRenderer.start.y = Gdx.graphics.getHeight() - rotationStart.y;
            lineRenderer.end.x = rotationEnd.x;
            lineRenderer.end.y = Gdx.graphics.getHeight() - rotationEnd.y;
            // Every mode except LINEAR draws its lines out from this point, placed at half of
            // g.b.a() and at the getCenterOffsetBottom height.
            Vector2 center = new Vector2(Gdx.graphics.getWidth() / 2f, Values.getInstance().getCenterOffsetBottom());

            switch (GameManager.getInstance().settingsController.settings.rotationMode) {
                case Settings.ROTATION_MODE.CIRCULAR:
                    // Two spokes from the centre, to the start point and to the current point,
                    // show the angle swept so far.
                    lineRenderer.line(center, lineRenderer.start);
                    lineRenderer.line(center, lineRenderer.end);
                    break;

                case Settings.ROTATION_MODE.SENSITIVE: {
                    // start point rotated around the center by the sensitive angle
                    Vector2 rotatedEnd = new Vector2(lineRenderer.start).sub(center);
                    // The angle is scaled into radians for Math.cos and Math.sin. For example,
                    // with the start 100 units right of the centre (offset 100, 0) and
                    // sensitiveAngle 90, cos is about 0 and sin 1, so the offset becomes (0, 100)
                    // before the centre is added back. The second spoke therefore shows the start
                    // point turned by sensitiveAngle, not the touch point.
                    float radians = sensitiveAngle * 0.017453292F;
                    float cos = (float) Math.cos(radians);
                    float sin = (float) Math.sin(radians);
                    float rotatedX = rotatedEnd.x * cos - rotatedEnd.y * sin;
                    float rotatedY = sin * rotatedEnd.x + cos * rotatedEnd.y;
                    rotatedEnd.x = rotatedX;
                    rotatedEnd.y = rotatedY;
                    rotatedEnd.x += center.x;
                    rotatedEnd.y += center.y;

                    lineRenderer.line(center, lineRenderer.start);
                    lineRenderer.line(center, rotatedEnd);
                }
                break;

                case Settings.ROTATION_MODE.LINEAR:
                    // A single line at the end point's e, from the start's d to the end's d, so
                    // only the d distance of the drag is shown.
                    lineRenderer.line(new Vector2(lineRenderer.start.x, lineRenderer.end.y),
                            new Vector2(lineRenderer.end.x, lineRenderer.end.y));
                    break;
            }

            lineRenderer.end();
        }
    }

    @Override
    public void pulseNext() {
        pulse.startPulseAroundWidget(nextButton, nextButton, nextButton);
    }

    @Override
    public void pulseRotation() {
        pulse.startPulseAroundWidget(rotationTypesGroup, rotationTypesGroup, rotationTypesGroup);
    }

    /**
     * Built in the constructor. Its listener acts by step, and its label moves between the next,
     * choose and end texts.
     */
    AdvTextButton nextButton;

    /**
     * A field initializer, so it runs after super() and before the constructor body. It is given
     * the inherited stage and is ready when the choice listeners and onStartTutorial use it.
     */
    TutorialAnimations tutorialAnimations = new TutorialAnimations(stage);
}
