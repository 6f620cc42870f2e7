/*
 * Builds the settings dialog: a sound toggle row, a picker for three rotation modes, and buttons
 * for the tutorial, contact and Play Games sign-in or sign-out. Sound and rotation changes are
 * written straight to GameManager's settingsController. The tutorial, Play Games and close actions
 * instead call the CloseAction given to setup, passing a Runnable with the follow-up work, or null
 * for the plain close button. The three rotation labels and buttons are fields because
 * onRotationTypeButton must restyle all of them together. It is called by each button and once at
 * the end of setup with the stored mode. The dialog's height depends on which optional buttons are
 * shown.
 */
package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.control.GameManager;
import com.daldator.rotatris.context.control.Navigator;
import com.daldator.rotatris.context.control.PlayGamesController;
import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.UI;
import com.daldator.rotatris.context.ui.managers.PopupManager;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImageButton;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;
import com.daldator.rotatris.context.ui.widgets.advanced.RaisableIcon;
import com.daldator.rotatris.context.ui.widgets.buttons.LogoTextButton;
import com.daldator.rotatris.controllers.SettingsController;
import com.daldator.rotatris.models.globals.Settings;

public final class SettingsDialog extends Dialog {

    /**
     * These fields are assigned in setup and dereferenced by onRotationTypeButton, so that method
     * cannot run before setup has built all six.
     */
    private AdvLabel normalLabel, sensitiveLabel, linearLabel;
    private RaisableIcon normalButton, sensitiveButton, linearButton;

    /**
     * Saves the mode, then raises the matching button, lowers the other two and colours only the
     * matching label green. All labels are first reset to white, so only one stays green after a
     * switch. A value that matches none of the three modes is still saved, but it leaves every
     * label white and the buttons as they were.
     */
    private void onRotationTypeButton(int mode) {
        normalLabel.setColor(Color.WHITE);
        sensitiveLabel.setColor(Color.WHITE);
        linearLabel.setColor(Color.WHITE);

        // The mode is saved before the visuals change. The call from the end of setup passes the
        // mode already stored, so it saves the same value again.
        GameManager.getInstance().settingsController.setRotationMode(mode);

        // The button and label named normal correspond to the CIRCULAR mode.
        if (mode == Settings.ROTATION_MODE.CIRCULAR) {
            normalButton.raise();
            sensitiveButton.lower();
            linearButton.lower();
            normalLabel.setColor(Colors.Widgets.green);
        } else if (mode == Settings.ROTATION_MODE.SENSITIVE) {
            normalButton.lower();
            sensitiveButton.raise();
            linearButton.lower();
            sensitiveLabel.setColor(Colors.Widgets.green);
        } else if (mode == Settings.ROTATION_MODE.LINEAR) {
            normalButton.lower();
            sensitiveButton.lower();
            linearButton.raise();
            linearLabel.setColor(Colors.Widgets.green);
        }
    }

    /**
     * tutorialEnabled controls both whether the tutorial button is disabled and whether it is
     * added at all. closeAction is the only path to closing the dialog here.
     */
    public void setup(final boolean tutorialEnabled, final Dialog.CloseAction closeAction) {
        AdvLabel.Builder titleBuilder = new AdvLabel.Builder(LabelText.getInstance().get("settings"))
                .withFont(FontController.getInstance().getMontB(100))
                .withAlign(Align.center, Align.center);
        titleBuilder.shader = FontController.FONT_SHADER.BIG;
        AdvLabel title = titleBuilder.build();

        AdvTextButton.Builder contactUsBuilder = new AdvTextButton.Builder();
        contactUsBuilder.text = ButtonText.getInstance().get("contact_us");
        contactUsBuilder.skin = SkinManager.getInstance();
        contactUsBuilder.styleName = "purple_button";
        AdvTextButton contactUs = contactUsBuilder
                .withListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // The feedback dialog opens through PopupManager with scale transitions in
                        // and out, and null and -1 are passed through as given. Unlike the
                        // tutorial and Play Games buttons, this one does not close the settings
                        // dialog first.
                        PopupManager.getInstance().showFeedbackDialog(LabelText.getInstance().format("on_mind"),
                                null, -1, TransitionType.scale, TransitionType.scale);
                    }
                }).build();

        AdvLabel soundLabel = new AdvLabel.Builder(LabelText.getInstance().get("sound") + " ")
                .withFont(FontController.getInstance().getUbuntuM(60)).build();
        // The starting text and colour are replaced by the sound-state check further down, so the
        // label matches the stored setting before it is shown.
        final AdvLabel soundOnOffLabel = new AdvLabel.Builder(LabelText.getInstance().get("off"))
                .withFont(FontController.getInstance().getUbuntuM(60)).build();

        AdvImageButton.Builder soundBuilder = new AdvImageButton.Builder();
        soundBuilder.imageUp = SkinManager.getInstance().getDrawable("sound_off");
        soundBuilder.imageChecked = SkinManager.getInstance().getDrawable("sound_on");
        soundBuilder.pad = UI.getDefaultButtonPad();
        soundBuilder.scale = Values.getInstance().getGlobalAssetScale();
        final AdvImageButton soundButton = soundBuilder.build();
        // The listener reads the stored sound flag, flips it, saves it, then mirrors it onto the
        // button and label. It works from the setting rather than the button state, so the two
        // cannot drift apart. Example: sound false becomes true, the button is checked to show
        // sound_on, and the label reads on in green. It is attached to the whole sound row rather
        // than the button.
        ClickListener soundListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // This branch just computes the negation of the stored flag.
                boolean toggleSound;
                if (!GameManager.getInstance().settingsController.settings.sound) {
                    toggleSound = true;
                } else {
                    toggleSound = false;
                }
                SettingsController settingsController = GameManager.getInstance().settingsController;
                settingsController.settings.sound = toggleSound;
                settingsController.save();
                // The checked state is set explicitly from the new value, rather than left to the
                // button's own click handling.
                soundButton.setChecked(toggleSound);
                if (toggleSound) {
                    soundOnOffLabel.setText(LabelText.getInstance().get("on"));
                    soundOnOffLabel.setColor(Colors.Widgets.green);
                } else {
                    soundOnOffLabel.setText(LabelText.getInstance().get("off"));
                    soundOnOffLabel.setColor(Colors.Widgets.red);
                }
            }
        };

        AdvLabel rotationLabel = new AdvLabel.Builder(LabelText.getInstance().get("rotation_mode"))
                .withFont(FontController.getInstance().getMontB(72)).build();

        normalLabel = new AdvLabel.Builder(LabelText.getInstance().get("normal"))
                .withFont(FontController.getInstance().getUbuntuM(60)).build();

        sensitiveLabel = new AdvLabel.Builder(LabelText.getInstance().get("sensitive"))
                .withFont(FontController.getInstance().getUbuntuM(60)).build();

        linearLabel = new AdvLabel.Builder(LabelText.getInstance().get("linear"))
                .withFont(FontController.getInstance().getUbuntuM(60)).build();

        // Each rotation icon is 160 scaled units and its click passes one fixed mode constant to
        // onRotationTypeButton.
        linearButton = new RaisableIcon("linear", 160 * Values.getInstance().globalScale);
        linearButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onRotationTypeButton(Settings.ROTATION_MODE.LINEAR);
            }
        });
        normalButton = new RaisableIcon("normal", 160 * Values.getInstance().globalScale);
        normalButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onRotationTypeButton(Settings.ROTATION_MODE.CIRCULAR);
            }
        });
        sensitiveButton = new RaisableIcon("sensitive", 160 * Values.getInstance().globalScale);
        sensitiveButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onRotationTypeButton(Settings.ROTATION_MODE.SENSITIVE);
            }
        });

        // This syncs the row with the stored setting. The off branch sets the text and colour but
        // leaves the button's checked state as built.
        if (GameManager.getInstance().settingsController.settings.sound) {
            soundOnOffLabel.setText(LabelText.getInstance().get("on"));
            soundOnOffLabel.setColor(Colors.Widgets.green);
            soundButton.setChecked(true);
        } else {
            soundOnOffLabel.setText(LabelText.getInstance().get("off"));
            soundOnOffLabel.setColor(Colors.Widgets.red);
        }

        AdvTextButton.Builder playTutorialBuilder = new AdvTextButton.Builder();
        playTutorialBuilder.skin = SkinManager.getInstance();
        playTutorialBuilder.styleName = "green_button";
        playTutorialBuilder.text = ButtonText.getInstance().get("play_tutorial");
        AdvTextButton playTutorial = playTutorialBuilder
                .withListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        closeAction.closeDialog(new Runnable() {
                            @Override
                            public void run() {
                                Navigator.getInstance().startTutorial();
                            }
                        });
                    }
                }).build();
        playTutorial.setDisabled(!tutorialEnabled);

        String playGamesButtonText;

        // The label is chosen once, when the dialog is built. Clicking the button closes the
        // dialog, so the text does not need refreshing while it is open.
        if (PlayGamesController.getInstance().isSignedIn()) {
            playGamesButtonText = ButtonText.getInstance().format("play_games_logout");
        } else {
            playGamesButtonText = ButtonText.getInstance().format("play_games_login");
        }

        TextureRegion playGamesLogo = SkinManager.getInstance().getRegion("play_games_logo_white");

        LogoTextButton googlePlayButton = new LogoTextButton(
                SkinManager.getInstance().getDrawable("ninepatch_green_play_patch"),
                playGamesLogo,
                playGamesButtonText,
                playGamesLogo.getRegionWidth() * Values.getInstance().getGlobalAssetScale(),
                playGamesLogo.getRegionHeight() * Values.getInstance().getGlobalAssetScale());
        googlePlayButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The dialog is closed first, and the sign-in state is checked again inside the
                // Runnable rather than reusing the choice made for the label.
                closeAction.closeDialog(new Runnable() {
                    @Override
                    public void run() {
                        if (PlayGamesController.getInstance().isSignedIn()) {
                            PlayGamesController playGames = PlayGamesController.getInstance();
                            // Sign-out only happens when hasGooglePlay is true. The stored
                            // logged-in flag is cleared before signOut is called, and signOut is
                            // guarded by one more isSignedIn check.
                            if (playGames.hasGooglePlay()) {
                                GameManager.getInstance().settingsController.setPlayGamesLoggedIn(false);
                                if (playGames.isSignedIn()) {
                                    playGames.playGameInterface.signOut();
                                }
                            }
                        } else {
                            PlayGamesController.getInstance().signIn();
                        }
                    }
                });
            }
        });

        // This must come after all six rotation fields are built. It makes the picker show the
        // stored mode when the dialog opens.
        onRotationTypeButton(GameManager.getInstance().settingsController.settings.rotationMode);

        Table titleTable = new Table();
        titleTable.add(title).growX();
        add(titleTable).growX().row();
        add().height(25 * Values.getInstance().globalScale).row();

        Table soundTable = new Table();
        // Because the listener is on the table, a tap anywhere on the row, including the labels
        // and the empty space, toggles the sound.
        soundTable.addListener(soundListener);
        soundTable.add().width(4 * Values.getInstance().globalScale);
        soundTable.add(soundButton).size(soundButton.getWidth(), soundButton.getHeight());
        soundTable.add(soundLabel);
        soundTable.add(soundOnOffLabel);
        soundTable.add().expandX();
        add(soundTable).growX().height(160 * Values.getInstance().globalScale).row();
        add().height(40 * Values.getInstance().globalScale).row();

        Table rotationTable = new Table();
        Table buttonTable = new Table();

        rotationTable.setBackground(SkinManager.getInstance().getDrawable("ninepatch_purple_patch"));

        rotationTable.add(rotationLabel).expandX().row();

        // On screen the order is normal, linear, sensitive. uniform() gives every cell the same
        // size, so each label lines up under its icon.
        buttonTable.add(normalButton).size(160 * Values.getInstance().globalScale).pad(30 * Values.getInstance().globalScale).uniform();
        buttonTable.add(linearButton).size(160 * Values.getInstance().globalScale).pad(30 * Values.getInstance().globalScale).uniform();
        buttonTable.add(sensitiveButton).size(160 * Values.getInstance().globalScale).pad(30 * Values.getInstance().globalScale).uniform();
        buttonTable.row();
        buttonTable.add(normalLabel).uniform();
        buttonTable.add(linearLabel).uniform();
        buttonTable.add(sensitiveLabel).uniform();

        rotationTable.add(buttonTable);

        add(rotationTable).height(440 * Values.getInstance().globalScale).row();
        add().height(40 * Values.getInstance().globalScale).row();

        // When the tutorial is not enabled, the button is left out of the layout as well as
        // disabled.
        if (tutorialEnabled) {
            add(playTutorial).height(152 * Values.getInstance().globalScale).pad(Gdx.graphics.getWidth() * 0.02f).growX().row();
        }
        add(contactUs).height(152 * Values.getInstance().globalScale).pad(Gdx.graphics.getWidth() * 0.02f).growX().row();
        // The height starts at 58% of the screen and adds 10% for each optional button shown. With
        // both the tutorial and Play Games buttons the height is 78%, with one it is 68%, and with
        // neither it is 58%.
        if (PlayGamesController.getInstance().hasGooglePlay()) {
            add(googlePlayButton).height(152 * Values.getInstance().globalScale).pad(Gdx.graphics.getWidth() * 0.02f).growX().row();
            if (tutorialEnabled) {
                setSize(Gdx.graphics.getWidth() * 0.8f, Gdx.graphics.getHeight() * 0.78f);
            } else {
                setSize(Gdx.graphics.getWidth() * 0.8f, Gdx.graphics.getHeight() * 0.68f);
            }
        } else {
            if (tutorialEnabled) {
                setSize(Gdx.graphics.getWidth() * 0.8f, Gdx.graphics.getHeight() * 0.68f);
            } else {
                setSize(Gdx.graphics.getWidth() * 0.8f, Gdx.graphics.getHeight() * 0.58f);
            }
        }
        // This last empty cell grows to take any leftover space, so the rows above keep their set
        // heights.
        add().grow();

        setupCloseButton(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Passing null closes the dialog with no follow-up action.
                closeAction.closeDialog(null);
            }
        });
    }

}
