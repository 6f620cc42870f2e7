/*
 * Overlay shown when a game ends. It reports the stage, level, score and bombs used, can show the
 * unlocked-stage table, and outside sandbox lets the player submit a highscore under a typed name.
 * The constructor lays out every widget once in globalScale units. setValues must run before each
 * showing to fill in the texts and to reset the name field, the save button and which widgets are
 * visible. Saving is a chain of asynchronous callbacks, first a connection test and then the
 * highscore post, each handing its result back through Gdx.app.postRunnable. Both save and
 * continue end in Navigator.finishGame.
 */
package com.daldator.rotatris.context.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.control.GameDataController;
import com.daldator.rotatris.context.control.GameManager;
import com.daldator.rotatris.context.control.Navigator;
import com.daldator.rotatris.context.helpers.ShaderFont;
import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.UI;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.managers.ToastMessageManager;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.StatsTable;
import com.daldator.rotatris.context.ui.widgets.UnlockedTable;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextField;
import com.daldator.rotatris.context.ui.widgets.buttons.LogoTextButton;
import com.daldator.rotatris.controllers.BackendController;
import com.daldator.rotatris.models.globals.Globals;
import com.daldator.rotatris.models.score.GameScoreData;

public final class GameOverScreen extends OverlayScreen {
    /**
     * Y positions are in unscaled units; every use multiplies them by globalScale.
     */
    private static final float unlockedTableY = 292f;
    private static final float saveButtonY = 810f;
    private static final float saveTextYOffset = -120f;
    private static final float statsTableY = 1040f;
    LogoTextButton saveButton;
    AdvTextField nameField;
    private StatsTable statsTable;
    private AdvLabel saveLabel;
    private AdvLabel gameOverLabel;
    private AdvTextButton continueButton;
    private AdvTextButton replayTutorialButton;
    private UnlockedTable unlocked;

    public GameOverScreen() {
        super(false, TransitionType.scale);
        float scale = Values.getInstance().globalScale;

        //default menu button
        AdvTextButton.Builder mbuilder = new AdvTextButton.Builder();
        mbuilder.skin = SkinManager.getInstance();
        mbuilder.styleName = "purple_button";
        mbuilder.text = ButtonText.getInstance().get("continue_menu");
        mbuilder.bounds = UI.getBottomButtonBounds();
        // Leaves through Navigator.finishGame, then lets ClickListener finish its own click
        // handling.
        this.continueButton = mbuilder.withListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Navigator.getInstance().finishGame();
                        super.clicked(event, x, y);
                    }
                })
                .build();
        // The label wraps at the full screen width. setValues replaces its text and centres it
        // again.
        this.gameOverLabel = new AdvLabel.Builder(LabelText.getInstance().get("game_over"))
                .withFont(FontController.getInstance().getMontB(72))
                .withWrap(Gdx.graphics.getWidth())
                .withAlign(1, 1)
                .withCenter(Gdx.graphics.getWidth() / 2f, Gdx.graphics.getHeight() - 100f * scale)
                .build();
        // This shared left margin is used by the save label, the name field and the stats table.
        // The label wraps at the screen width minus twice this margin, so the margins match on
        // both sides. With width 1080, halfWidthOffset 0 and scale 1, the margin is 80 and the
        // wrap width is 920.
        float labelx = Values.getInstance().halfWidthOffset + 80f * scale;
        AdvLabel.Builder lbuilder = new AdvLabel.Builder(LabelText.getInstance().get("save_score"))
                .withFont(FontController.getInstance().getMontR(52), Colors.Widgets.purpleLight)
                .withWrap(Gdx.graphics.getWidth() - 2 * labelx);
        lbuilder.shader = FontController.FONT_SHADER.SMALL;
        this.saveLabel = lbuilder
                .withAlign(1, 1)
                .withPosition(labelx, 690f * scale)
                .build();
        //save dialog ui elements
        TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
        textFieldStyle.background = SkinManager.getInstance().getDrawable("ninepatch_blue_patch");
        textFieldStyle.font = FontController.getInstance().getUbuntuM(50);
        // The cursor is a 4 by 40 white line texture.
        textFieldStyle.cursor = new TextureRegionDrawable(new TextureRegion(UI.createWhiteLineTexture(4, 40)));
        textFieldStyle.selection = SkinManager.getInstance().getDrawable("purple_drawable");
        textFieldStyle.fontColor = Color.WHITE;

        this.saveButton = new LogoTextButton(SkinManager.getInstance().getDrawable("ninepatch_blue_patch"),
                SkinManager.getInstance().getDrawable("ninepatch_blue_pressed_patch"),
                SkinManager.getInstance().getDrawable("ninepatch_blue_disabled_patch"),
                SkinManager.getInstance().getRegion("save_icon"),
                ButtonText.getInstance().get("save"));
        // x equals the name field's left edge plus 620: the field is 580 wide, which leaves a
        // 40-unit gap. At scale 1 and offset 0, the field spans 80 to 660 and the button spans 700
        // to 1000.
        this.saveButton.setBounds(Values.getInstance().halfWidthOffset + 80f * scale + 620f * scale, saveButtonY * scale, 300f * scale, 152f * scale);

        //scale the button text so it fits next to the icon
        String saveText = ButtonText.getInstance().get("save");
        // The text is measured at the font's current size before any scaling, and that measurement
        // drives fitScale.
        this.saveButton.layout.setText(this.saveButton.label.getStyle().font, saveText);
        float textWidth = this.saveButton.getWidth() - this.saveButton.imageWidth;
        float textHeight = this.saveButton.getHeight();
        // The text has to fit within 70% of the width left beside the icon and 70% of the button
        // height; the tighter ratio wins. For example, 200 free width over a 160-wide text gives
        // 0.875, and 106.4 over a 60-high text gives about 1.77, so fitScale is 0.875.
        float fitScale = Math.min(textWidth * 0.7f / this.saveButton.layout.width, textHeight * 0.7f / this.saveButton.layout.height);
        // Growth is capped at 1.2 times, and the result is multiplied by the font's own data.n
        // value.
        float fontScale = Math.min(fitScale, 1.2f) * this.saveButton.label.getStyle().font.getData().scaleX;
        // Text shrunk below 0.75 switches to the SMALL font shader; otherwise the NORMAL shader is
        // used.
        if (fitScale < 0.75f) {
            this.saveButton.label.setShader(FontController.FONT_SHADER.SMALL);
        } else {
            this.saveButton.label.setShader(FontController.FONT_SHADER.NORMAL);
        }
        this.saveButton.label.setFontScale(fontScale, fontScale);
        this.saveButton.label.setText(saveText);
        // The gap cell grows and shrinks together with the text scale.
        this.saveButton.padCell.height(10f * fontScale * Values.getInstance().globalScale);

        this.saveButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {

                        // The listener fires on a disabled button too, so it checks the disabled
                        // state itself; with fewer than 3 characters typed, nothing happens.
                        if (!GameOverScreen.this.saveButton.isDisabled()) {
                            // The connection result is handed to Gdx.app.postRunnable, so the
                            // toast or the save runs on the render thread.
                            BackendController.isConnected(new BackendController.TestConnectionCallback() {
                                @Override
                                public void done(final boolean connected) {
                                    Gdx.app.postRunnable(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Without a connection, only an error toast appears;
                                            // the screen stays open so the player can try again.
                                            if (!connected) {
                                                ToastMessageManager.getInstance().addToast("message_purple_patch", LabelText.getInstance().get("error"),
                                                        LabelText.getInstance().get("error_connection"),null);
                                            } else {
                                                // Sends the name as typed. The post's outcome
                                                // arrives later through its own callback and is
                                                // again routed through postRunnable.
                                                GameDataController.getInstance().postHighscore(nameField.getText(), new GameDataController.PostHighscoreCallback() {
                                                            @Override
                                                            public void done(final Exception error) {
                                                                Gdx.app.postRunnable(new Runnable() {

                                                                    @Override
                                                                    public void run() {
                                                                        if (error != null) {
                                                                            ToastMessageManager.getInstance().addToast("message_purple_patch", LabelText.getInstance().get("error"),
                                                                                    LabelText.getInstance().get("error_save_score"),null);
                                                                        } else {
                                                                            ToastMessageManager.getInstance().addToast("message_green_patch", LabelText.getInstance().get("success"),
                                                                                    LabelText.getInstance().get("success_save_score"),null);
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        }
                                                );

                                                // The keyboard is hidden and the game finished right
                                                // after the post is started, without waiting for its
                                                // result; the success or error toast is raised
                                                // afterwards.
                                                Gdx.input.setOnscreenKeyboardVisible(false);
                                                Navigator.getInstance().finishGame();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
        );
        // The button starts disabled; only keyTyped, or a reset in setValues, changes that.
        this.saveButton.setDisabled(true);

        //name field
        AdvTextField.Builder abuilder = new AdvTextField.Builder();
        // The field shares the save button's y and height and fills the 580 units between the left
        // margin and the button.
        abuilder.bounds = new UI.Bounds(Values.getInstance().halfWidthOffset + 80f * scale, saveButtonY * scale, 580f * scale, 152f * scale);
        abuilder.listener = new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char key) {
                // Enter hides the on-screen keyboard. The length check below runs on every
                // keystroke: "ab" leaves saving disabled and "abc" enables it.
                if (key == '\n') textField.getOnscreenKeyboard().show(false);
                //saving needs a name of at least 3 characters
                GameOverScreen.this.saveButton.setDisabled(textField.getText().length() < 3);
            }
        };
        abuilder.style = textFieldStyle;

        AdvTextField textField;
        // The shader is looked up from the builder's shader setting and is also used to build the
        // placeholder font below.
        ShaderProgram shader = FontController.getInstance().getFontShader(abuilder.shader);
        // A skin style is used when both skin and styleName are set; otherwise the style object
        // set above is used. With neither, construction throws.
        if (abuilder.skin != null && abuilder.styleName != null) {
            // Create a textfield using the style from the skin.
            textField = new AdvTextField(abuilder.text, abuilder.skin, abuilder.styleName, shader);
        } else if (abuilder.style != null) {
            // Create a textfield using a style supplied in code.
            textField = new AdvTextField(abuilder.text, abuilder.style, shader);
        } else {
            throw new RuntimeException("not all values supplied");
        }

        if (abuilder.listener != null) textField.setTextFieldListener(abuilder.listener);

        if (abuilder.bounds != null)
            textField.setBounds(abuilder.bounds.x, abuilder.bounds.y, abuilder.bounds.w, abuilder.bounds.h);

        // Keyboard interaction is set only when the builder was given a parent.
        if (abuilder.parent != null) {
            textField.setAdvKeyboardInteraction(abuilder.parent, abuilder.enterAction);
        }

        // The placeholder text uses the field's font wrapped in a ShaderFont with the
        // disabled-font colour.
        textField.getStyle().messageFont = new ShaderFont(abuilder.shader, textField.getStyle().font, Colors.Widgets.disabledFont);
        float alpha = abuilder.alpha;
        Color color = textField.getColor();
        // Only the alpha is replaced; the field's existing RGB is kept.
        textField.setColor(color.r, color.g, color.b, alpha);
        this.nameField = textField;
        this.nameField.setMessageText(LabelText.getInstance().format("enter_name"));
        this.nameField.setOnlyFontChars(true);
        // Together with the 3-character check in keyTyped, a name can be saved only with 3 to 20
        // characters, and onlyFontChars limits input to characters the font contains.
        this.nameField.setMaxLength(20);

        //replay tutorial button
        AdvTextButton.Builder bbuilder = new AdvTextButton.Builder();
        bbuilder.skin = SkinManager.getInstance();
        bbuilder.styleName = "green_button";
        bbuilder.text = ButtonText.getInstance().get("replay_tutorial");
        bbuilder.bounds = UI.getSecondBottomButtonBounds();
        this.replayTutorialButton = bbuilder.withListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Sends the player to the tutorial; this button is shown only in sandbox.
                Navigator.getInstance().startTutorial();
            }
        }).build();

        this.statsTable = new StatsTable();
        // The stats panel is 920 by 530 scaled units and is placed at the shared left margin at
        // statsTableY.
        statsTable.setSize(920f * Values.getInstance().globalScale, 530f * Values.getInstance().globalScale);
        statsTable.setBackground(SkinManager.getInstance().getDrawable("ninepatch_purple_transparant_patch"));
        this.unlocked = new UnlockedTable();
        // Starts at unlockedTableY, 230 scaled units in from the offset; setValues may move it.
        this.unlocked.setBounds(Values.getInstance().halfWidthOffset + 230f * scale, unlockedTableY * scale, 620f * Values.getInstance().globalScale, 300f * Values.getInstance().globalScale);

        statsTable.setPosition(Values.getInstance().halfWidthOffset + 80f * scale, statsTableY * scale);
        addActor(this.unlocked);
        addActor(continueButton);
        addActor(gameOverLabel);
        addActor(nameField);
        addActor(saveButton);
        addActor(replayTutorialButton);
        addActor(statsTable);
        addActor(saveLabel);
    }

    @Override
    public boolean backKeyPressed() {
        // Returning false leaves the back key unhandled by this overlay.
        return false;
    }

    @Override
    public void render(float delta) {
        actAndDrawStage();
    }

    /**
     * Must run before every showing. It fills the labels and stats from data and clears whatever
     * the previous game left in the name field and the save button.
     */
    public void setValues(boolean stageFinished, GameScoreData data) {
        if (stageFinished) {
            // Turns the enum name into a capitalised word: MEDIUM becomes "medium", then "Medium".
            String name = data.stage.name().toLowerCase();
            name = name.substring(0, 1).toUpperCase() + name.substring(1);
            gameOverLabel.setText(LabelText.getInstance().format("stage_finished", name));
            //the table is only shown when finishing this stage unlocks the next one for the first time
            boolean showUnlocked = false;
            // Each stage checks the flag of the stage after it. Finishing EASY while
            // mediumUnlocked is false sets up the table for EASY and shows it; any other stage
            // never shows it.
            switch (data.stage) {
                case SANDBOX:
                    if (!GameManager.getInstance().settingsController.settings.easyUnlocked) {
                        unlocked.setup(data.stage);
                        showUnlocked = true;
                    }
                    break;
                case EASY:
                    if (!GameManager.getInstance().settingsController.settings.mediumUnlocked) {
                        unlocked.setup(data.stage);
                        showUnlocked = true;
                    }
                    break;
                case MEDIUM:
                    if (!GameManager.getInstance().settingsController.settings.hardUnlocked) {
                        unlocked.setup(data.stage);
                        showUnlocked = true;
                    }
                    break;
                default:
                    break;
            }
            if (showUnlocked) {
                unlocked.setVisible(true);
                // In sandbox, where the replay tutorial button is shown, the table sits higher, at
                // 514 scaled units instead of 292.
                if (data.stage.equals(Globals.STAGE.SANDBOX)) {
                    unlocked.setY(514f * Values.getInstance().globalScale);
                } else {
                    unlocked.setY(unlockedTableY * Values.getInstance().globalScale);
                }
            } else {
                unlocked.setVisible(false);
            }
        } else {
            unlocked.setVisible(false);
            gameOverLabel.setText(LabelText.getInstance().get("game_over"));
        }
        statsTable.setValues(stageFinished, data.stage, data.level, data.score, data.bombsUsed);
        // Clearing the field and disabling the button keep a name from the previous game from
        // being saved again.
        nameField.setText("");
        saveButton.setDisabled(true);
        stage.unfocusAll();
        // The new text can differ in width from the old, so the label is centred again.
        gameOverLabel.setCenter(Gdx.graphics.getWidth() / 2f, Gdx.graphics.getHeight() - 100f * Values.getInstance().globalScale);
        // Sandbox is decided from GameManager's current stage here, while the unlocked table above
        // uses data.stage.
        boolean sandbox = GameManager.getInstance().stage.equals(Globals.STAGE.SANDBOX);
        if (sandbox) {
            // The save widgets are hidden in sandbox, so the button just leads to the menu;
            // elsewhere it is labelled as leaving without saving.
            continueButton.setText(ButtonText.getInstance().get("continue_menu"));
        } else {
            continueButton.setText(ButtonText.getInstance().get("dont_save"));
        }
        nameField.setVisible(!sandbox);
        saveButton.setVisible(!sandbox);
        saveLabel.setVisible(!sandbox);
        replayTutorialButton.setVisible(sandbox);
    }
}
