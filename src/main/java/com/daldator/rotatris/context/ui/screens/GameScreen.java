/*
 * Runs the in-game screen: it builds the HUD widgets, passes their touches to the current
 * GameController taken from GameManager, and redraws everything each frame. The constructor builds
 * the widgets and the logo stage and creates one event listener. show registers that listener and
 * hide removes it, so score and hold callbacks only reach the widgets while the screen is shown.
 * preShow resets the HUD from the controller's state before each showing, and show starts a
 * countdown when no game is active. Each render updates the controller, then draws the logo stage,
 * the aperture hint, gameDrawer and finally the HUD stage.
 */
package com.daldator.rotatris.context.ui.screens;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.control.GameDataController;
import com.daldator.rotatris.context.control.GameEventListener;
import com.daldator.rotatris.context.control.GameManager;
import com.daldator.rotatris.context.control.InventoryController;
import com.daldator.rotatris.context.control.Navigator;
import com.daldator.rotatris.context.control.SoundController;
import com.daldator.rotatris.context.helpers.EventListenerAdapter;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.input.GameInput;
import com.daldator.rotatris.context.models.Inventory;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.UI;
import com.daldator.rotatris.context.ui.drawers.BackgroundDrawer;
import com.daldator.rotatris.context.ui.drawers.GameDrawer;
import com.daldator.rotatris.context.ui.managers.GlowManager;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.managers.StageManager;
import com.daldator.rotatris.context.ui.managers.ToastMessageManager;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.Aperture;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImageButton;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;
import com.daldator.rotatris.context.ui.widgets.buttons.HoldButton;
import com.daldator.rotatris.context.ui.widgets.buttons.PowerUpSelectionButton;
import com.daldator.rotatris.controllers.GameController;
import com.daldator.rotatris.controllers.ScoreController;
import com.daldator.rotatris.models.game.Block;
import com.daldator.rotatris.models.game.Forms;
import com.daldator.rotatris.models.game.PowerUp;
import com.daldator.rotatris.models.globals.Globals;

import java.util.Arrays;

/**
 * Per-showing HUD state (rankVisisble, addedScore, lastNextBlock) lives in fields that preShow
 * resets, while the widgets are built once and reused across showings.
 */
public class GameScreen extends AbstractScreen {
    /**
     * This is the only entry of the input list built in setInputActive, where it is registered
     * after the screen itself and the HUD stage.
     */
    GameInput gameInput = new GameInput();

    /** Whether the rank is shown in the center. */
    boolean rankVisisble = false;

    /** Logo opacity. */
    float LOGO_OPACITY = 0.7f;

    /** Score values. */
    int addedScore = 0;

    /** Stage for the background logo and its overlay. */
    private Stage logoStage = StageManager.getInstance().getNewStage(true);

    /** Next block last shown in the preview. */
    private Block lastNextBlock = null;

    /** Main game drawer. */
    GameDrawer gameDrawer = new GameDrawer(logoStage);


    // Widgets
    /** Next block preview. */
    AdvImage nextBlock;

    /** Current score. */
    AdvLabel scoreLabel;

    /** Score added last step. */
    AdvLabel addedScoreLabel;

    /** Pause game button. */
    AdvImageButton pauseButton;

    /** Button to instantly drop a block. */
    public AdvTextButton dropButton;

    /** Button to hold a block. */
    public HoldButton holdButton;

    /**
     * Offers bomb, fill, undo and cleanup. Its callback pays with an owned item first, then with
     * coins, and refunds the payment if the power-up is not applied.
     */
    public PowerUpSelectionButton powerUpButton;

    /** Label for ranks and notifications. */
    AdvLabel centerLabel;

    /**
     * Built in setupLogo. render sets its rotation from the field rotation every frame.
     */
    private AdvImage logo;

    /**
     * Full-screen overlay on logoStage. It starts at alpha 0, fades to LOGO_OPACITY while a rank
     * is shown and fades back to 0 when the rank is hidden.
     */
    AdvImage opacity;

    /**
     * Created once by createEventListener. show and hide add and remove this same instance, so it
     * must exist before the first show.
     */
    private GameController.EventListener eventListener;

    /**
     * Shares the HUD stage and is used for the start countdown and the personal-best glow. Its
     * countdownActive flag keeps the glow from cutting into a countdown.
     */
    GlowManager glowManager;

    /**
     * Hint circle drawn in render. Its part runs from 1, the smallest pinhole, toward 0 as the
     * score nears the next target, and its visible flag decides whether it is drawn at all.
     */
    Aperture aperture;

    /**
     * Builds every HUD widget once and adds them to the HUD stage, then sets up the logo stage,
     * the event listener, the glow manager and the aperture. logoStage and gameDrawer already
     * exist by then, because field initialisers run before this body.
     */
    public GameScreen() {
        super();

        Skin skin = SkinManager.getInstance();
        float globalScale = Values.getInstance().globalScale;

        // Block preview (top right)
        AdvImage.Builder nextBlockBuilder = new AdvImage.Builder();
        // The preview box is a square of 100 × globalScale, placed 200 × globalScale left of
        // g.b.a() and 150 × globalScale below g.b.b(). At globalScale 2 that is a 200-unit square
        // offset by 400 and 300.
        UI.Bounds nextBlockBounds = new UI.Bounds(Gdx.graphics.getWidth() - (100 * globalScale + 100 * globalScale), Gdx.graphics.getHeight() - (50 * globalScale + 100 * globalScale), 100 * globalScale, 100 * globalScale);
        nextBlockBuilder.bounds = nextBlockBounds;
        AdvImage.Builder previewBuilder = nextBlockBuilder.withOriginAlign();
        previewBuilder.dynamic = true;
        previewBuilder.dynamicPosition = true;
        previewBuilder.centered = true;
        previewBuilder.scale = Values.getInstance().getGlobalAssetScale();
        nextBlock = previewBuilder.build();

        // Current score (top)
        AdvLabel.Builder scoreLabelBuilder = new AdvLabel.Builder("0").withFont(FontController.getInstance().getMontB(72));
        scoreLabelBuilder.shader = FontController.FONT_SHADER.NORMAL;
        // Starts at "0". preShow and onScoreCounted later overwrite it with the controller's
        // current score.
        scoreLabel = scoreLabelBuilder.withPosition(220 * globalScale, Gdx.graphics.getHeight() - 155 * globalScale).build();

        // Added score (below current score)
        AdvLabel.Builder addedScoreLabelBuilder = new AdvLabel.Builder("0")
                .withFont(FontController.getInstance().getMontR(60), Colors.Blocks.yellow);
        addedScoreLabelBuilder.shader = FontController.FONT_SHADER.NORMAL;
        // Shows the running sum of recently added points as "+N". It starts hidden, and
        // onScoreCounted shows it and later hides it again.
        addedScoreLabel = addedScoreLabelBuilder.withPosition(235 * globalScale, Gdx.graphics.getHeight() - 220 * globalScale).build();

        // Pause button (top left)
        AdvImageButton.Builder pauseButtonBuilder = new AdvImageButton.Builder();
        pauseButtonBuilder.imageUp = skin.getDrawable("pause_button");
        pauseButtonBuilder.imageDown = skin.getDrawable("pause_button_pressed");
        UI.Bounds bounds = UI.getLeftTopImageButtonBounds(120, 120);
        pauseButtonBuilder.bounds = bounds;
        pauseButtonBuilder.pad = UI.getDefaultButtonPad();
        // Pausing goes through Navigator, the same path that pause() and the countdown callback
        // use.
        pauseButton = pauseButtonBuilder.withListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Navigator.getInstance().pauseGame();
                super.clicked(event, x, y);
            }
        }).build();

        // Drop button (bottom)
        AdvTextButton.Builder dropButtonBuilder = new AdvTextButton.Builder();
        dropButtonBuilder.bounds = UI.getDropButtonBounds();
        dropButtonBuilder.text =  ButtonText.getInstance().get("drop");
        dropButtonBuilder.skin = skin;
        dropButtonBuilder.styleName = "drop_button";
        // Drop acts only while pressed: touchDown sets the controller's drop flag and returns
        // true, and touchUp clears it again.
        dropButton = dropButtonBuilder.withListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                GameManager.getInstance().getController().setDrop(true);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // On release with no controller, the handler returns before calling super, so
                // nothing is cleared and the super handler is skipped.
                if (GameManager.getInstance().getController() != null) {
                    GameManager.getInstance().getController().setDrop(false);
                } else {
                    return;
                }
                super.touchUp(event, x, y, pointer, button);
            }
        }).build();

        // Hold button (bottom)
        holdButton = new HoldButton();
        // A click only asks the controller to hold. The button image and the preview are updated
        // later from onHold, not here.
        holdButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameManager.getInstance().getController().hold();
            }
        });

        // Bomb Button
        powerUpButton = new PowerUpSelectionButton(Arrays.asList(
                Inventory.Item.BOMB,
                Inventory.Item.FILL,
                Inventory.Item.UNDO,
                Inventory.Item.CLEANUP),
                new PowerUpSelectionButton.PowerupSelectionCallback() {
                    @Override
                    public void select(Inventory.Item item) {
                        // In the tutorial stage a bomb is applied whatever item was picked, with
                        // no allowed check, no item use and no payment.
                        if (GameManager.getInstance().stage.equals(Globals.STAGE.TUTORIAL)) {
                            GameManager.getInstance().getController().usePowerUp(PowerUp.BOMB);
                        } else if (GameManager.getInstance().getController().checkPowerupAllowed(item.toPowerUp())) {
                            // Once checkPowerupAllowed agrees, an owned item is spent first, and
                            // item.priceCoins coins are spent only if no item is left. A toast
                            // appears when neither works. If the power-up is not allowed, nothing
                            // happens and no toast is shown.
                            if (InventoryController.getInstance().useItem(item)) {
                                // usePowerUp can still refuse after payment. The item just spent
                                // is then given back with refundLastItem, so each payment must
                                // stay paired with its refund.
                                if (!GameManager.getInstance().getController().usePowerUp(item.toPowerUp())) {
                                    InventoryController.getInstance().refundLastItem();
                                }
                            } else if (InventoryController.getInstance().useCurrency(item.priceCoins)) {
                                // The same rule holds for coins: a refused power-up returns the
                                // last currency payment.
                                if (!GameManager.getInstance().getController().usePowerUp(item.toPowerUp())) {
                                    InventoryController.getInstance().refundLastCurrency();
                                }
                            } else {
                                // Not enough items or currency left
                                ToastMessageManager.addError(LabelText.getInstance().get("error_no_currency_title"), LabelText.getInstance().get("error_no_currency_text"));
                            }
                        }
                    }
                }
        );
        // Bounds are taken from UI and set directly, because this button is not made through a
        // Builder.
        UI.Bounds bombButtonBounds = UI.getBombButtonBounds();
        powerUpButton.setBounds(bombButtonBounds.x, bombButtonBounds.y, bombButtonBounds.w, bombButtonBounds.h);

        // Center Label
        centerLabel = new AdvLabel.Builder("0")
                .withFont(FontController.getInstance().getMontR(80))
                .withAlign(1, 1)
                .withWrap(250 * Values.getInstance().globalScale)
                .withCenter(Gdx.graphics.getWidth() / 2f, Values.getInstance().getCenterOffsetBottom())
                .build();

        // Initial state
        addedScoreLabel.setVisible(false);

        // HUD
        stage.addActor(nextBlock);
        stage.addActor(holdButton);
        stage.addActor(dropButton);
        stage.addActor(pauseButton);
        stage.addActor(scoreLabel);
        stage.addActor(centerLabel);
        stage.addActor(addedScoreLabel);
        stage.addActor(powerUpButton);

        // Setup background logo
        setupLogo();
        // The button's opacity circle and currency count are added to the HUD stage only when the
        // button created them, after the button itself and after setupLogo.
        if (powerUpButton.opacityCircle != null) {
            stage.addActor(powerUpButton.opacityCircle);
        }
        if (powerUpButton.currencyCount != null) {
            stage.addActor(powerUpButton.currencyCount);
        }

        /*
         * Listeners
         */
        createEventListener();

        // Glow effect for countdown etc.
        glowManager = new GlowManager(this.stage);

        // Hint Circle
        aperture = new Aperture(SkinManager.getInstance().getSprite("pinhole"), Values.getInstance().getGlobalAssetScale(), Values.getInstance().globalScale * -122f);
    }

    /**
     * Builds the adapter that reacts to game events. It captures this screen, so its handlers
     * write straight into the fields above, and it only takes effect once show registers it.
     */
    private void createEventListener() {
        eventListener = new EventListenerAdapter() {
            // Time needed to delay disappearing of score texts
            private static final long timeout = 1000L;
            // Time of the first step with no added points since points were last added. A value of
            // 0 means no such step is pending.
            long endTime = 0;

            @Override
            public void onScoreCounted() {
                // Runs after each counted step. It refreshes the score and added-score labels and
                // the next-block preview, then, outside sandbox and tutorial, updates either the
                // personal-best hint or the rank label.
                GameController game = GameManager.getInstance().getController();
                int newScore = game.getCurrentScore();
                scoreLabel.setText(String.valueOf(newScore));
                ScoreController scoreController = game.scoreController;
                float addedScoreTotal = scoreController.state.addedScore;
                // The controller's added score is read and then zeroed, so points counted in one
                // step are added to addedScore only once.
                scoreController.state.addedScore = 0;
                // With nothing added, the "+N" label stays up until more than timeout ms have
                // passed since the first empty step. Example: +50 and +30 show "+80". An empty
                // step at 5000 ms sets endTime to 5000, and the first empty step after 6000 ms
                // hides the label and resets addedScore to 0.
                if (addedScoreTotal == 0) {
                    if (endTime == 0) {
                        endTime = System.currentTimeMillis();
                    }
                    if (System.currentTimeMillis() > endTime + timeout) {
                        addedScoreLabel.setVisible(false);
                        addedScore = 0;
                    }
                } else {
                    // Any new points cancel the pending hide and are summed into addedScore. The
                    // compound assignment narrows the float back to int, so any fraction is
                    // dropped.
                    endTime = 0;
                    addedScore += addedScoreTotal;
                    addedScoreLabel.setVisible(true);
                    addedScoreLabel.setText("+" + addedScore);
                }
                // Runs on every step, because a counted step can bring a new next block.
                updateNextBlockImage();

                // Personal Highscores
                Globals.STAGE stage = GameManager.getInstance().stage;
                // Sandbox and tutorial games never show the personal-best hint, the rank or the
                // glow.
                if (!stage.equals(Globals.STAGE.SANDBOX) && !stage.equals(Globals.STAGE.TUTORIAL)) {
                    final GameDataController gdata = GameDataController.getInstance();
                    // A missing personal highscore counts as 0, which skips both the hint and the
                    // beat branch below.
                    int beat = gdata.getPersonalHighscore(stage) == null ? 0 : gdata.getPersonalHighscore(stage).score;
                    // While the score is under a positive personal best, the aperture shows how
                    // far off it is and the method returns early, leaving the rank label
                    // unchanged. Example: a best of 1000 and a score of 250 give part 0.75.
                    if (beat > 0 && newScore < beat) {
                        aperture.visible = true;
                        aperture.part = (beat - newScore) / (float) beat;
                        return;
                    } else if (beat > 0 && !game.state.personalHighscoreBeat) {
                        // The flag in the game state makes the glow and the sound happen once per
                        // game, at the first step that reaches the best.
                        game.state.personalHighscoreBeat = true;
                        // During a countdown the glow and text are skipped, but the sound still
                        // plays.
                        if (!glowManager.countdownActive) {
                            glowManager.cancel(false);
                            glowManager.showGlow(Colors.Widgets.green, 1.0f, 3);
                            glowManager.showText(LabelText.getInstance().get("personal_score_beat"),
                                    FontController.getInstance().getMontB(100));
                        }
                        SoundController.getInstance().playSound(SoundController.getInstance().highscoreClip);
                    }

                    // Ranking difference
                    final String place = GameDataController.getInstance().getPlace(newScore);
                    // A null or empty place hides the rank label and the aperture.
                    if (place != null && !place.equals("")) {
                        // The fade-in runs only on the change from hidden to shown. Later steps
                        // just update the text.
                        if (!rankVisisble) {
                            // Fade in
                            centerLabel.setAlpha(0);
                            // Both fades take 0.5 s: the overlay rises to LOGO_OPACITY and the
                            // label rises to full opacity.
                            opacity.addAction(Actions.alpha(LOGO_OPACITY, 0.5f, Interpolation.pow2Out));
                            centerLabel.addAction(Actions.alpha(1f, 0.5f, Interpolation.pow2Out));
                        }
                        rankVisisble = true;

                        // Set label scale depending on text size
                        float fontScale = Values.getInstance().globalScale * 10f / place.length();
                        // Longer place strings get a smaller scale. At globalScale 1, a
                        // 4-character place gets scale 2.5 and an 8-character one gets 1.25.
                        centerLabel.setFontScale(fontScale, fontScale);
                        centerLabel.setText(place);

                        // Hint circle
                        final Integer nextRankScore = GameDataController.getInstance().nextScore;
                        final Integer prevRankScore = GameDataController.getInstance().lastScore;
                        // Without both neighbouring rank scores there is no span, so no part can
                        // be computed.
                        if (nextRankScore == null || prevRankScore == null) {
                            aperture.visible = false;
                        } else {
                            // part is the share of the span between the last and next rank scores
                            // that is still to go. Example: last 800, next 1200 and a score of
                            // 1000 give 200 / 400 = 0.5.
                            float rankSpan = nextRankScore - prevRankScore;
                            aperture.part = (nextRankScore - newScore) / rankSpan;
                            aperture.visible = true;
                        }
                    } else {
                        // Hiding fades the overlay and the label to 0 over 0.5 s, again only on
                        // the change from shown to hidden.
                        if (rankVisisble) {
                            // Hide
                            opacity.addAction(Actions.alpha(0f, 0.5f, Interpolation.pow2In));
                            centerLabel.addAction(Actions.alpha(0f, 0.5f, Interpolation.pow2In));
                        }
                        rankVisisble = false;
                    }
                    // Hint is only visible together with the rank
                    aperture.visible &= rankVisisble;
                }
                super.onStep();
            }

            @Override
            public void onHold(Forms.TYPE type) {
                // onHold passes the held type with true, while preShow passes false. Holding also
                // changes the next block, so the preview is refreshed.
                holdButton.setHoldBlock(type, true);
                // Blocks have changed
                updateNextBlockImage();
            }
        };
    }

    // Nothing calls this private method; it stays as it was, outside the build.
    /*
    private void generateHUD() {
        com.badlogic.gdx.f.a.b.h skin = SkinManager.getInstance();
        float globalScale = Values.getInstance().globalScale;

        // Block preview (top right)
        AdvImage.Builder nextBlockBuilder = new AdvImage.Builder();
        UI.Bounds nextBlockBounds = new UI.Bounds(g.b.a() - (100 * globalScale + 100 * globalScale), g.b.b() - (50 * globalScale + 100 * globalScale), 100 * globalScale, 100 * globalScale);
        nextBlockBuilder.bounds = nextBlockBounds;
        AdvImage.Builder previewBuilder = nextBlockBuilder.withOriginAlign();
        previewBuilder.dynamic = true;
        previewBuilder.dynamicPosition = true;
        previewBuilder.centered = true;
        previewBuilder.scale = Values.getInstance().getGlobalAssetScale();
        nextBlock = previewBuilder.build();

        // Current score (top)
        AdvLabel.Builder scoreLabelBuilder = new AdvLabel.Builder("0").withFont(FontController.getInstance().getMontB(72));
        scoreLabelBuilder.shader = FontController.FONT_SHADER.NORMAL;
        scoreLabel = scoreLabelBuilder.withPosition(220 * globalScale, g.b.b() - 155 * globalScale).build();

        // Added score (below current score)
        AdvLabel.Builder addedScoreLabelBuilder = new AdvLabel.Builder("0")
                .withFont(FontController.getInstance().getMontR(60), Colors.Blocks.yellow);
        addedScoreLabelBuilder.shader = FontController.FONT_SHADER.NORMAL;
        addedScoreLabel = addedScoreLabelBuilder.withPosition(235 * globalScale, g.b.b() - 220 * globalScale).build();

        // Pause button (top left)
        AdvImageButton.Builder pauseButtonBuilder = new AdvImageButton.Builder();
        pauseButtonBuilder.imageUp = skin.getDrawable("pause_button");
        pauseButtonBuilder.imageDown = skin.getDrawable("pause_button_pressed");
        UI.Bounds bounds = UI.getLeftTopImageButtonBounds(120, 120);
        pauseButtonBuilder.bounds = bounds;
        pauseButtonBuilder.pad = UI.getDefaultButtonPad();
        pauseButton = pauseButtonBuilder.withListener(new com.badlogic.gdx.f.a.c.d() {
            @Override
            public void clicked(com.badlogic.gdx.f.a.f event, float x, float y) {
                Navigator.getInstance().pauseGame();
                super.clicked(event, x, y);
            }
        }).build();

        // Drop button (bottom)
        AdvTextButton.Builder dropButtonBuilder = new AdvTextButton.Builder();
        dropButtonBuilder.bounds = UI.getDropButtonBounds();
        dropButtonBuilder.text =  ButtonText.getInstance().get("drop");
        dropButtonBuilder.skin = skin;
        dropButtonBuilder.styleName = "drop_button";
        dropButton = dropButtonBuilder.withListener(new com.badlogic.gdx.f.a.g() {
            @Override
            public boolean touchDown(com.badlogic.gdx.f.a.f event, float x, float y, int pointer, int button) {
                GameManager.getInstance().getController().setDrop(true);
                return true;
            }

            @Override
            public void touchUp(com.badlogic.gdx.f.a.f event, float x, float y, int pointer, int button) {
                if (GameManager.getInstance().getController() != null) {
                    GameManager.getInstance().getController().setDrop(false);
                } else {
                    return;
                }
                super.touchUp(event, x, y, pointer, button);
            }
        }).build();

        // Hold button (bottom)
        holdButton = new HoldButton();
        holdButton.addListener(new com.badlogic.gdx.f.a.c.d() {
            @Override
            public void clicked(com.badlogic.gdx.f.a.f event, float x, float y) {
                GameManager.getInstance().getController().hold();
            }
        });

        // Bomb Button
        powerUpButton = new PowerUpSelectionButton(Arrays.asList(
                Inventory.Item.BOMB,
                Inventory.Item.FILL,
                Inventory.Item.UNDO,
                Inventory.Item.CLEANUP),
                new PowerUpSelectionButton.PowerupSelectionCallback() {
                    @Override
                    public void select(Inventory.Item item) {
                        if (GameManager.getInstance().stage.equals(Globals.STAGE.TUTORIAL)) {
                            GameManager.getInstance().getController().usePowerUp(PowerUp.BOMB);
                        } else if (GameManager.getInstance().getController().checkPowerupAllowed(item.toPowerUp())) {
                            if (InventoryController.getInstance().useItem(item)) {
                                if (!GameManager.getInstance().getController().usePowerUp(item.toPowerUp())) {
                                    InventoryController.getInstance().refundLastItem();
                                }
                            } else if (InventoryController.getInstance().useCurrency(item.priceCoins)) {
                                if (!GameManager.getInstance().getController().usePowerUp(item.toPowerUp())) {
                                    InventoryController.getInstance().refundLastCurrency();
                                }
                            } else {
                                // Not enough items or currency left
                                ToastMessageManager.addError(LabelText.getInstance().get("error_no_currency_title"), LabelText.getInstance().get("error_no_currency_text"));
                            }
                        }
                    }
                }
        );
        UI.Bounds bombButtonBounds = UI.getBombButtonBounds();
        powerUpButton.setBounds(bombButtonBounds.x, bombButtonBounds.y, bombButtonBounds.w, bombButtonBounds.h);

        // Center Label
        centerLabel = new AdvLabel.Builder("0")
                .withFont(FontController.getInstance().getMontR(80))
                .withAlign(1, 1)
                .withWrap(250 * Values.getInstance().globalScale)
                .withCenter(g.b.a() / 2f, Values.getInstance().getCenterOffsetBottom())
                .build();

        // Initial state
        addedScoreLabel.visible = false;

        // HUD
        stage.a(nextBlock);
        stage.a(holdButton);
        stage.a(dropButton);
        stage.a(pauseButton);
        stage.a(scoreLabel);
        stage.a(centerLabel);
        stage.a(addedScoreLabel);
        stage.a(powerUpButton);

        // Setup background logo
        setupLogo();
        if (powerUpButton.opacityCircle != null) {
            stage.a(powerUpButton.opacityCircle);
        }
        if (powerUpButton.currencyCount != null) {
            stage.a(powerUpButton.currencyCount);
        }

        createEventListener();
    }
    */

    private AdvTextButton getDropButton() {
        return dropButton;
    }

    private HoldButton getHoldButton() {
        return holdButton;
    }

    private void resetPowerupButton() {
        powerUpButton.reset();
    }

    /**
     * Builds the logo and a full-screen overlay on logoStage rather than the HUD stage, so render
     * draws them before gameDrawer and the HUD. The logo is a square of 280 × globalScale centred
     * on g.b.a() / 2 horizontally and on getCenterOffsetBottom() vertically, the same centre the
     * center label uses. Example at globalScale 1: a 280 square whose bottom edge is 140 below
     * that offset.
     */
    private void setupLogo() {
        AdvImage.Builder logoBuilder = new AdvImage.Builder()
                .withRegion(SkinManager.getInstance().getRegion("rotatris_logo"));
        float dimensions = 280 * Values.getInstance().globalScale;
        float xBounds = (Gdx.graphics.getWidth() - dimensions) / 2f;
        float yBounds = Values.getInstance().getCenterOffsetBottom() - dimensions / 2f;
        logoBuilder.bounds = new UI.Bounds(xBounds, yBounds, dimensions, dimensions);
        logo = logoBuilder.build();
        // Add opacity
        AdvImage.Builder opacityBuilder = new AdvImage.Builder()
                .withRegion(SkinManager.getInstance().getRegion("opacity"));
        opacityBuilder.bounds = UI.getScreenBounds();
        // The builder alpha is LOGO_OPACITY, but setAlpha(0) below overrides it. The overlay
        // therefore starts hidden, and the rank fade-in brings it up to LOGO_OPACITY.
        opacityBuilder.alpha = LOGO_OPACITY;
        opacity = opacityBuilder.build();
        // Hide now
        logo.setOrigin(1);
        logo.setTouchable(Touchable.disabled);
        opacity.setTouchable(Touchable.disabled);
        opacity.setAlpha(0);
        logoStage.addActor(logo);
        logoStage.addActor(opacity);
    }

    /**
     * Removes the listener before the base hide, so score and hold events stop updating the
     * widgets while the screen is hidden. The method is final, so subclasses cannot skip this
     * step.
     */
    @Override
    public final void hide() {
        GameEventListener.getInstance().removeEventListener(eventListener);
        super.hide();
    }

    /**
     * Registers the listener and then, if no game is active, starts a countdown whose callback
     * starts the game. manualStart is 1 only for a sandbox game that has not started yet, and 0
     * otherwise.
     */
    @Override
    public void show() {
        GameEventListener.getInstance().addEventListener(eventListener);
        if (!GameManager.getInstance().getController().gameActive) {
            int manualStart = 0;
            if (GameManager.getInstance().stage.equals(Globals.STAGE.SANDBOX) && !GameManager.getInstance().getController().gameStarted) {
                manualStart = 1;
            }
            glowManager.showCountdown(manualStart, new Runnable() {
                @Override
                public void run() {
                    // The callback can fire after the screen was left. In that case the game is
                    // paused through Navigator instead of being started.
                    if (!GameScreen.this.active) {
                        // Countdown was cancelled and screen is not active anymore
                        Navigator.getInstance().pauseGame();
                    } else {
                        GameManager.getInstance().getController().startGame();
                    }
                }
            });
        }
        super.show();
    }

    /**
     * Only an active game is paused through Navigator. During a countdown or after the game has
     * ended, only the base pause runs.
     */
    @Override
    public void pause() {
        if (GameManager.getInstance().getController().gameActive) {
            Navigator.getInstance().pauseGame();
        }
        super.pause();
    }

    /**
     * Resets the HUD from the controller before each showing. Glow and drawer effects are
     * cancelled only when no game is active.
     */
    @Override
    public void preShow() {
        // Check if game was loaded
        if (!GameManager.getInstance().getController().gameActive) {
            glowManager.cancel(true);
            // Stop shake, block explosion etc.
            gameDrawer.cancel();
        }
        // Remove bomb overlay
        powerUpButton.reset();
        // Re-add drop button and move it to the back
        dropButton.remove();
        stage.addActor(dropButton);
        dropButton.setZIndex(0);
        // Setup state of aperture (selected by listener)
        aperture.part = 1;
        // Game
        scoreLabel.setText(GameManager.getInstance().getController().getCurrentScore() + "");
        // The added-score label is emptied here, but its visibility is left to onScoreCounted.
        addedScoreLabel.setText("");
        updateNextBlockImage();
        // The hold button is rebuilt from the stored hold block, or cleared with null when nothing
        // is held. It passes false where onHold passes true.
        Block holdBlock = GameManager.getInstance().getController().state.holdBlock;
        if (holdBlock != null) {
            holdButton.setHoldBlock(holdBlock.form.type, false);
        } else {
            holdButton.setHoldBlock(null, false);
        }
        // Reset state to default values
        opacity.clearActions();
        // Both running fades are cleared before the resets below, so a half-done fade cannot
        // overwrite the overlay's alpha of 0.
        centerLabel.clearActions();
        aperture.visible = false;
        // With rankVisisble false and the overlay at alpha 0, the first step that has a place
        // fades the rank in again.
        rankVisisble = false;
        addedScore = 0;
        opacity.setAlpha(0);
        centerLabel.setText("");
        super.preShow();
    }

    /**
     * Builds a new k holding the screen, the HUD stage and gameInput, in that order, and passes it
     * to g.d.a.
     */
    @Override
    public final void setInputActive() {
        final InputProcessor[] gameInputs = new InputProcessor[] {
                this.gameInput
        };
        final int activeInputLevel = 0;

        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(this);
        multiplexer.addProcessor(stage);
        // The loop adds gameInputs[0] through gameInputs[activeInputLevel]. With level 0 only
        // gameInput is added, and a higher level needs that many more entries in the array.
        for (int i = 0; i <= activeInputLevel; i++) {
            multiplexer.addProcessor(gameInputs[i]);
        }
        Gdx.input.setInputProcessor(multiplexer);
    }

    @Override
    public final boolean backKeyPressed() {
        return false;
    }

    /**
     * Each frame turns the logo, draws the background, updates the controller by delta, draws the
     * logo stage and the aperture, then gameDrawer and finally the HUD stage. The logo rotation is
     * read before the update, so it shows the field rotation left by the previous frame.
     */
    @Override
    public void render(float delta) {
        // Rotate logo
        if (logo != null) {
            // The angle is the field's rotation count times partAngle.
            logo.setRotation(GameManager.getInstance().getController().state.field.rotation * Values.getInstance().partAngle);
        }
        /*
         * Draw scene / handle game actions
         */
        BackgroundDrawer.getInstance();
        BackgroundDrawer.drawBackground();

        // Draw and process controller
        GameController controller = GameManager.getInstance().getController();
        // The update runs before gameDrawer.draw, so the drawer shows this frame's state.
        controller.update(delta);

        /*
         * Draw background objects
         */
        logoStage.act();
        logoStage.draw();
        Batch batch = logoStage.getBatch();
        // Pinhole grows as the remaining part shrinks
        aperture.pinhole.setScale((1f + (1f - aperture.part) * 10.5f) * 0.175f * aperture.scale);
        // The value passed to the pinhole just above is (1 + (1 − part) × 10.5) × 0.175 ×
        // aperture.scale. Part 1 gives 0.175 × scale, part 0.5 gives 1.09375 × scale and part 0
        // about 2.01 × scale. It is set every frame, but the pinhole is drawn only while visible.
        if (aperture.visible) {
            batch.begin();
            aperture.pinhole.draw(batch);
            batch.end();
        }

        // Draw scene / handle game actions
        gameDrawer.draw(controller);

        /*
         * Draw HUD
         */
        actAndDrawStage();
    }


    /**
     * Swaps the preview texture only when the state's next block is a different object from the
     * one last shown, compared by reference. A null next block leaves the preview as it is.
     */
    final void updateNextBlockImage() {
        final Block nextStateBlock = GameManager.getInstance().getController().state.nextBlock;
        if (nextStateBlock != null && nextStateBlock != this.lastNextBlock) {
            // The texture name is the lower-cased form type name, so a type named L gives "l".
            this.nextBlock.setTexture(nextStateBlock.form.type.name().toLowerCase());
            this.lastNextBlock = nextStateBlock;
        }
    }
}
