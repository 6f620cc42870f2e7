/*
 * Routes the game between its screens and holds a single shared instance with references to every
 * screen, plus the screen currently treated as active. setScreen animates through a transition
 * screen when one exists; otherwise it swaps directly and calls the preShow and postHide hooks.
 * setScreenImmediately and setOverlayScreen swap at once and then pass input to the top dialog or
 * to the new screen. Game-flow methods (start, resume, game over, stage finished, tutorial) update
 * session, settings and game manager state before they switch screens. On startup the splash flags
 * decide when the start menu may appear.
 */
package com.daldator.rotatris.context.control;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.daldator.rotatris.context.RotatrisContext;
import com.daldator.rotatris.context.helpers.EventListenerAdapter;
import com.daldator.rotatris.context.helpers.Singleton;
import com.daldator.rotatris.context.helpers.SingletonController;
import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.UI;
import com.daldator.rotatris.context.ui.managers.PopupManager;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.managers.ToastMessageManager;
import com.daldator.rotatris.context.ui.screens.AbstractScreen;
import com.daldator.rotatris.context.ui.screens.AchievementsScreen;
import com.daldator.rotatris.context.ui.screens.GameOverScreen;
import com.daldator.rotatris.context.ui.screens.GameScreen;
import com.daldator.rotatris.context.ui.screens.LeaderboardScreen;
import com.daldator.rotatris.context.ui.screens.OverlayScreen;
import com.daldator.rotatris.context.ui.screens.PauseMenuScreen;
import com.daldator.rotatris.context.ui.screens.ShopOverlayScreen;
import com.daldator.rotatris.context.ui.screens.SplashScreen;
import com.daldator.rotatris.context.ui.screens.StageSelectOverlayScreen;
import com.daldator.rotatris.context.ui.screens.StartMenuScreen;
import com.daldator.rotatris.context.ui.screens.TransitionScreen;
import com.daldator.rotatris.context.ui.screens.TutorialScreen;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.AddCurrencyAnimation;
import com.daldator.rotatris.context.ui.widgets.CurrencyCount;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;
import com.daldator.rotatris.context.ui.widgets.buttons.HoldButton;
import com.daldator.rotatris.context.ui.widgets.dialogs.Dialog;
import com.daldator.rotatris.controllers.GameController;
import com.daldator.rotatris.models.globals.Constants;
import com.daldator.rotatris.models.globals.Globals;
import com.daldator.rotatris.models.score.GameScoreData;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that registers itself with SingletonController on construction; doDispose clears the
 * static instance, so the next getInstance builds and registers a fresh navigator.
 */
public final class Navigator implements Singleton {
    /**
     * Created lazily by getInstance and set back to null by doDispose.
     */
    private static Navigator instance;
    public RotatrisContext context;
    /**
     * Updated before any transition runs, so during an animated change it already names the
     * destination screen.
     */
    public AbstractScreen currentScreen;
    public SplashScreen splashScreen;
    public GameScreen gameScreen;
    public StartMenuScreen startMenu;
    public ShopOverlayScreen shopScreen;
    public AchievementsScreen achievementsScreen;
    public StageSelectOverlayScreen stageSelection;
    public LeaderboardScreen leaderboard;
    /**
     * Both flags are reset in initializeAndShowSplash; splashFinishedMinimumTime shows the start
     * menu only when loading is already done.
     */
    public boolean loadingFinished = false;
    public boolean splashFinished = false;
    /**
     * When null, setScreen and setScreenScale switch screens directly with no animation.
     */
    TransitionScreen transitionScreen;
    TutorialScreen tutorialScreen;
    GameOverScreen gameOverMenu;
    PauseMenuScreen pauseMenu;
    /**
     * Starts true and is cleared by the first launch-message check, so the launch message runs at
     * most once until onNewSession sets it again.
     */
    boolean newSession = true;

    private Navigator() {
        SingletonController.register(this);
    }

    public static Navigator getInstance() {
        if (instance == null) {
            instance = new Navigator();
        }
        return instance;
    }

    private void showStageSelect() {
        setOverlayScreen(stageSelection);
    }

    public final void backToStartMenu() {
        setScreen(startMenu, TransitionType.right, false);
    }

    /**
     * A new game increments the game count and clears the save-me flag; a resumed game leaves both
     * untouched. Until the tutorial is finished, the requested game is not set up and the tutorial
     * starts instead, ignoring the given transition.
     */
    public final void startGame(boolean newGame, TransitionType transitionType) {
        if (newGame) {
            SessionController.getInstance().incrementGameCount();
            SessionController.getInstance().setSaveMeThisGame(false);
        }

        if (GameManager.getInstance().settingsController.settings.tutorialFinished) {
            GameManager.getInstance().getController().setupGame(newGame);

            setScreen(gameScreen, transitionType, true);
        } else {
            startTutorial();
        }
    }

    private TutorialScreen getTutorialScreen() {
        return tutorialScreen;
    }

    /**
     * Stores the app context and creates only the splash screen; the other screen fields are not
     * assigned here.
     */
    private void setup(RotatrisContext context) {
        this.context = context;
        splashScreen = new SplashScreen();
    }

    /**
     * Order matters: the score event is logged and the score stored before the game-over overlay
     * is configured, with false in the same slot where stageFinished passes true. At most one
     * popup follows: outside the sandbox the order is recommend, then rate, then any triggered
     * message; in the sandbox only a triggered message is tried.
     */
    void gameOver(final GameScoreData gameScoreData) {
        EventController.getInstance().onScoreEvent("game_over", gameScoreData);

        GameDataController.getInstance().setGameScore(gameScoreData, true);

        gameOverMenu.setValues(false, gameScoreData);
        setOverlayScreen(gameOverMenu);

        boolean showedMessage = false;
        // The same scale type is passed as both the show and the hide transition of the chosen
        // dialog.
        TransitionType transitionType = TransitionType.scale;

        if (!GameManager.getInstance().stage.equals(Globals.STAGE.SANDBOX)) {
            if (SessionController.getInstance().checkAndPopulateRecommendMessage()) {
                PopupManager.getInstance().showRecommendDialog(transitionType, transitionType);
                showedMessage = true;
            } else if (SessionController.getInstance().checkAndPopulateRateMessage()) {
                PopupManager.getInstance().showRateDialog(transitionType, transitionType);
                showedMessage = true;
            } else {
                showedMessage = MessageController.showTriggeredMessage();
            }
        } else {
            showedMessage = MessageController.showTriggeredMessage();
        }

        // An interstitial is tried only when no message was shown; if one appears, the start menu
        // is told to offer ad removal.
        if (!showedMessage && AdController.getInstance().maybeShowInterstitial()) {
            startMenu.showRemoveAds();
        }
    }

    /**
     * With playing false the saved game is resumed through startGame(false). With playing true the
     * sandbox is started until it has been finished once, and after that the stage selection
     * overlay opens.
     */
    private void playPressed(boolean playing, TransitionType transitionType) {
        if (!playing) {
            startGame(false, transitionType);
        } else {
            if (!GameManager.getInstance().settingsController.settings.sandboxFinished) {
                playStage(Globals.STAGE.SANDBOX, transitionType);
            } else {
                setOverlayScreen(stageSelection);
            }
        }
    }

    /**
     * Unlocks form a chain: finishing SANDBOX marks it finished and unlocks easy, EASY unlocks
     * medium, MEDIUM unlocks hard, and other stages unlock nothing. Settings are saved after each
     * change.
     */
    static void unlockStages(final Globals.STAGE stage) {
        switch (stage) {
            case SANDBOX:
                GameManager.getInstance().settingsController.settings.sandboxFinished = true;
                GameManager.getInstance().settingsController.save();

                // unlock easy
                GameManager.getInstance().settingsController.settings.easyUnlocked = true;
                GameManager.getInstance().settingsController.save();

                break;
            case EASY:
                // unlock medium
                GameManager.getInstance().settingsController.settings.mediumUnlocked = true;
                GameManager.getInstance().settingsController.save();

                break;
            case MEDIUM:
                // unlock hard
                GameManager.getInstance().settingsController.settings.hardUnlocked = true;
                GameManager.getInstance().settingsController.save();

                break;
            default:
                break;
        }
    }

    /**
     * Only the start menu and the shop carry a currency counter; any other current screen yields
     * null.
     */
    private CurrencyCount getCurrencyCount() {
        if (currentScreen.equals(startMenu)) {
            return startMenu.currencyCount;
        } else if (currentScreen.equals(shopScreen)) {
            return shopScreen.currencyCount;
        }

        return null;
    }

    private AbstractScreen getCurrentScreen() {
        return currentScreen;
    }

    /**
     * Flags are reset before asset loading is registered, so a finished load from an earlier run
     * cannot be read as current.
     */
    private void initializeAndShowSplash() {
        // reset before asset loading starts
        loadingFinished = false;
        splashFinished = false;

        // setup skin
        SkinManager.getInstance();

        // set to splash and start assets loading
        setScreenImmediately(splashScreen);
        // Loads the saved game state, unless the tutorial stage is active.
        onResume();

        // Listens for asset loading first, then registers a game event listener, both bound to
        // this navigator.
        GlobalAssetManager.getInstance().register(new Navigator$1(this));

        GameEventListener.getInstance().addEventListener(new Navigator$2(this));
    }

    private boolean isLoadingFinished() {
        return loadingFinished;
    }

    private void onNewSession() {
        newSession = true;
    }

    /**
     * Persists or resets game state through the game manager when the app pauses.
     */
    private static void onPause() {
        GameManager.getInstance().saveOrReset();
    }

    public static void onResume() {
        // Loading is skipped during the tutorial so saved game state is not loaded over the
        // tutorial stage.
        if (!(GameManager.getInstance().stage == Globals.STAGE.TUTORIAL)) {
            GameManager.getInstance().load();
        }
    }

    public final void pauseGame() {
        setScreen(pauseMenu, TransitionType.fade, true);
    }

    /**
     * Runs its body once: later calls do nothing because splashFinished is already true. If
     * loading has not finished yet, only the flag is set here and the start menu is not shown.
     */
    private void splashFinishedMinimumTime() {
        if (!splashFinished) {
            splashFinished = true;

            if (loadingFinished) {
                showStartMenu();
            }
        }
    }

    public final void showStartMenu() {
        setScreen(startMenu, TransitionType.fade, true);
    }

    private void showLeaderboard() {
        setScreen(leaderboard, TransitionType.left, true);
    }

    /**
     * Tries an interstitial (offering ad removal on the start menu if shown), then ends the game
     * like finishGame.
     */
    private void giveUp() {
        if (AdController.getInstance().maybeShowInterstitial()) {
            startMenu.showRemoveAds();
        }

        finishGame();
    }

    /**
     * Resets the game state before leaving, so the start menu appears with no game in progress.
     */
    public final void finishGame() {
        GameManager.getInstance().reset();

        setScreen(startMenu, TransitionType.up, false);
    }

    public final void continueGame() {
        setScreen(gameScreen, TransitionType.fade, false);
    }

    private void showAchievements() {
        setScreen(achievementsScreen, TransitionType.left, true);
    }

    /**
     * The stage is set to TUTORIAL before setupGame so the new game is built for the tutorial.
     */
    public final void startTutorial() {
        EventController.getInstance().onEvent("start_tutorial");

        GameManager.getInstance().setStage(Globals.STAGE.TUTORIAL);

        GameManager.getInstance().getController().setupGame(true);

        setScreen(tutorialScreen, TransitionType.down, true);
    }

    /**
     * The finished flag is saved first, then load restores any saved game. A player with no saved
     * stage goes straight into the sandbox, and anyone else returns to the start menu.
     */
    private void finishTutorial() {
        EventController.getInstance().onEvent("finished_tutorial");

        GameManager.getInstance().settingsController.settings.tutorialFinished = true;
        GameManager.getInstance().settingsController.save();
        GameManager.getInstance().load();

        boolean anyStageActive = !(GameManager.getInstance().getSavedStage() == null);

        if (!anyStageActive) {
            playStage(Globals.STAGE.SANDBOX, TransitionType.fade);
        } else {
            showStartMenu();
        }
    }

    /**
     * Always starts a new game for the given stage; startGame still redirects to the tutorial if
     * it is unfinished.
     */
    public final void playStage(Globals.STAGE stage, TransitionType transitionType) {
        GameManager.getInstance().setStage(stage);

        startGame(true, transitionType);
    }

    /**
     * The previous screen is read from the context, not from currentScreen, which was already
     * overwritten. In the direct path preShow runs before the swap and postHide after it. In the
     * animated path the transition screen gets both screens with a zero scale point. Unlike
     * setScreenImmediately, this does not call updateInput itself.
     */
    public final void setScreen(AbstractScreen nextScreen, TransitionType transitionType, boolean reversed) {
        currentScreen = nextScreen;

        if (transitionScreen == null) {
            AbstractScreen previousScreen = (AbstractScreen) context.getScreen();
            nextScreen.preShow();
            context.setScreen(nextScreen);
            previousScreen.postHide();
        } else {
            transitionScreen.setTransition((AbstractScreen) context.getScreen(), nextScreen, transitionType, reversed, 0.0F, 0.0F);
            context.setScreen(transitionScreen);
        }
    }

    /**
     * The previous screen comes from currentScreen, which is null on the first switch (the
     * splash), so postHide is skipped then. updateInput at the end passes input to the new screen
     * unless a dialog is open.
     */
    public final void setScreenImmediately(AbstractScreen nextScreen) {
        AbstractScreen previousScreen = currentScreen;

        currentScreen = nextScreen;

        nextScreen.preShow();
        context.setScreen(nextScreen);
        if (previousScreen != null) {
            previousScreen.postHide();
        }

        updateInput();
    }

    /**
     * Same shape as setScreen, but always uses a reversed scale transition around (px, py). The
     * direct path here calls neither preShow nor postHide.
     */
    private void setScreenScale(AbstractScreen nextScreen, float px, float py) {
        currentScreen = nextScreen;

        if (transitionScreen == null) {
            context.setScreen(nextScreen);
        } else {
            transitionScreen.setTransition((AbstractScreen) context.getScreen(), nextScreen, TransitionType.scale, true, px, py);
            context.setScreen(transitionScreen);
        }
    }

    /**
     * Same first steps as gameOver but marks the overlay as a finished stage (true) and shows no
     * popups or interstitial.
     */
    void stageFinished(final GameScoreData gameScoreData) {
        EventController.getInstance().onScoreEvent("stage_finished", gameScoreData);

        GameDataController.getInstance().setGameScore(gameScoreData, true);
        gameOverMenu.setValues(true, gameScoreData);
        setOverlayScreen(gameOverMenu);
    }

    private void updateShop() {
        shopScreen.updateShop();
    }

    /**
     * Returns the tutorial's button only while the tutorial is current; on any other screen, even
     * a menu, the game screen's button is returned.
     */
    public final HoldButton getHoldButton() {
        return currentScreen == tutorialScreen ? tutorialScreen.holdButton : gameScreen.holdButton;
    }

    public final AdvTextButton getDropButton() {
        return currentScreen == tutorialScreen ? tutorialScreen.dropButton : gameScreen.dropButton;
    }

    /**
     * The tap point is stored on the shop so that a scalePoint exit in backFromOverlay can shrink
     * the overlay back toward it.
     */
    public final void showShop(float px, float py) {
        SessionController.getInstance().setShopViewed();

        shopScreen.scalePoint.set(px, py);

        setOverlayScreen(shopScreen);
    }

    /**
     * The overlay's own transition type picks the exit animation; the move actions send the stage
     * off screen, so left ends at x = width (1080 on a 1080-wide display) and up ends at y =
     * -height. Unknown types switch immediately without any animation.
     */
    public final void backFromOverlay(final OverlayScreen overlayScreen, final AbstractScreen to) {
        Runnable callback = new Runnable() {
            @Override
            public void run() {
                setScreenImmediately(to);
            }
        };

        Action moveAction;
        switch (overlayScreen.transitionType) {
            case fade:
                moveAction = Actions.fadeOut(overlayScreen.tweenDuration, Interpolation.pow4Out);
                break;
            case left:
                moveAction = Actions.moveTo(Gdx.graphics.getWidth(), 0, overlayScreen.tweenDuration, Interpolation.pow4Out);
                break;
            case right:
                moveAction = Actions.moveTo(-Gdx.graphics.getWidth(), 0, overlayScreen.tweenDuration, Interpolation.pow4Out);
                break;
            case down:
                moveAction = Actions.moveTo(0, Gdx.graphics.getHeight(), overlayScreen.tweenDuration, Interpolation.pow4Out);
                break;
            case up:
                moveAction = Actions.moveTo(0, -Gdx.graphics.getHeight(), overlayScreen.tweenDuration, Interpolation.pow4Out);
                break;
            case scale:
                // Scaling to zero shrinks the overlay around its origin with an ease-in curve.
                moveAction = Actions.scaleTo(0, 0, overlayScreen.tweenDuration, Interpolation.pow3In);
                break;
            case scalePoint:
                // shrink while moving towards the scale point
                moveAction = Actions.parallel(
                        Actions.scaleTo(0, 0, overlayScreen.tweenDuration, Interpolation.pow3In),
                        Actions.moveToAligned(overlayScreen.scalePoint.x, overlayScreen.scalePoint.y, Align.center,
                                overlayScreen.tweenDuration, Interpolation.pow3In));
                break;
            default:
                callback.run();
                return;
        }

        // The background dim fades over the same duration as the move but with a softer pow2Out
        // curve.
        overlayScreen.opacityActor.addAction(Actions.fadeOut(overlayScreen.tweenDuration, Interpolation.pow2Out));
        // The switch runs in sequence after the move, so the target screen replaces the overlay
        // only once the exit animation has ended.
        overlayScreen.movableStage.addAction(Actions.sequence(moveAction, Actions.run(callback)));
    }

    /**
     * The background must be read before setScreenImmediately overwrites currentScreen, so the
     * overlay keeps the screen it was opened over.
     */
    public final void setOverlayScreen(final OverlayScreen overlayScreen) {
        overlayScreen.background = currentScreen;

        setScreenImmediately(overlayScreen);
    }

    /**
     * Input priority: the newest dialog still being added, then the topmost open dialog that is
     * not closing, then the current screen. Example: dialogList [A, B] with B in dialogCloseList
     * scans B first, skips it, and activates A.
     */
    public static void updateInput() {
        boolean setInputActive = false;
        PopupManager popupManager = PopupManager.getInstance();
        if (popupManager.dialogAddList.size() > 0) {
            Dialog nextDialog = popupManager.dialogAddList.get(popupManager.dialogAddList.size() - 1);
            nextDialog.setInputActive();

            setInputActive = true;
        } else if (popupManager.dialogList.size() > 0) {
            // Index size - 1 - i walks the list from last to first, so the most recently opened
            // dialog is checked first.
            for (int i = 0; i < popupManager.dialogList.size(); i++) {
                Dialog dialog = popupManager.dialogList.get(popupManager.dialogList.size() - 1 - i);

                if (!popupManager.dialogCloseList.contains(dialog)) {
                    dialog.setInputActive();

                    setInputActive = true;
                    break;
                }
            }
        }

        if (!setInputActive) {
            Navigator.getInstance().getCurrentScreen().setInputActive();
        }
    }

    /**
     * Anchors the settings dialog at the center of the top-right button: bounds x = 900 and w =
     * 100 give an x of 950.
     */
    public static void showSettings(boolean playing) {
        UI.Bounds settingsBounds = UI.getRightTopButtonBounds();
        PopupManager.getInstance().showSettingsDialog(
                playing,
                settingsBounds.x + settingsBounds.w / 2,
                settingsBounds.y + settingsBounds.h / 2);
    }

    /**
     * In the game screen the target is the horizontal center at the bottom offset from Values;
     * elsewhere it is the screen center, for example (540, 960) on a 1080x1920 display.
     */
    private Vector2 getCurrencyDestination() {
        float x, y;
        if (currentScreen.equals(gameScreen)) {
            x = Gdx.graphics.getWidth() / 2f;
            y = Values.getInstance().getCenterOffsetBottom();
        } else {
            x = Gdx.graphics.getWidth() / 2f;
            y = Gdx.graphics.getHeight() / 2f;
        }

        return new Vector2(x, y);
    }

    /**
     * Same check as onStartMenuShown: the launch message is attempted only on the first call of a
     * session.
     */
    private void showLaunchMessageIfNeeded() {
        new StringBuilder("Calling newSession message with newSession: ").append(newSession);
        if (newSession) {
            MessageController.runLaunchMessageIfNeeded(TransitionType.scale);
        }
        newSession = false;
    }

    /**
     * Clearing newSession after the check means later returns to the start menu skip the launch
     * message until onNewSession runs.
     */
    public final void onStartMenuShown() {
        new StringBuilder("Calling newSession message with newSession: ").append(newSession);
        if (newSession) {
            MessageController.runLaunchMessageIfNeeded(TransitionType.scale);
        }
        newSession = false;
    }

    /**
     * Only clears the shared instance; a navigator built afterwards starts with every field at its
     * default.
     */
    @Override
    public final void doDispose() {
        instance = null;
    }
}
