/*
 * Runs as the callback for when asset loading finishes. It creates the transition screen and each
 * menu and game screen on the navigator, prepares the font-dependent toast and coin animation
 * singletons, marks loading as done and then restores a Play Games sign-in. The start menu is
 * shown here only when the navigator's splash flag is already set, so loadingFinished and
 * splashFinished together decide which path shows it.
 */
package com.daldator.rotatris.context.control;

import com.daldator.rotatris.context.ui.managers.ToastMessageManager;
import com.daldator.rotatris.context.ui.screens.AchievementsScreen;
import com.daldator.rotatris.context.ui.screens.GameOverScreen;
import com.daldator.rotatris.context.ui.screens.GameScreen;
import com.daldator.rotatris.context.ui.screens.LeaderboardScreen;
import com.daldator.rotatris.context.ui.screens.PauseMenuScreen;
import com.daldator.rotatris.context.ui.screens.ShopOverlayScreen;
import com.daldator.rotatris.context.ui.screens.StageSelectOverlayScreen;
import com.daldator.rotatris.context.ui.screens.StartMenuScreen;
import com.daldator.rotatris.context.ui.screens.TransitionScreen;
import com.daldator.rotatris.context.ui.screens.TutorialScreen;
import com.daldator.rotatris.context.ui.widgets.AddCurrencyAnimation;

/**
 * Runs once every asset is loaded: builds the screens, the toasts and the coin animation, signs
 * in to Play Games if the player was signed in, and shows the start menu if the splash is done.
 */
public final class Navigator$1 implements GlobalAssetManager.FinishedLoadingCallback {
    final Navigator navigator;

    public Navigator$1(Navigator navigator) {
        this.navigator = navigator;
    }

    private void showStartMenu() {
        navigator.showStartMenu();
    }

    @Override
    public void finished() {
        // The screens are built here and not earlier because their widgets need the loaded assets.
        // The transition screen is the only one given the navigator's context.
        navigator.transitionScreen = new TransitionScreen(navigator.context);

        navigator.startMenu = new StartMenuScreen();
        navigator.tutorialScreen = new TutorialScreen();
        navigator.gameScreen = new GameScreen();
        navigator.gameOverMenu = new GameOverScreen();
        navigator.pauseMenu = new PauseMenuScreen();
        navigator.leaderboard = new LeaderboardScreen();
        navigator.shopScreen = new ShopOverlayScreen();
        navigator.achievementsScreen = new AchievementsScreen();
        navigator.stageSelection = new StageSelectOverlayScreen();

        // set up once the assets (eg fonts) are loaded
        ToastMessageManager.getInstance().setup();
        // Called only so the singleton is created now, while the fonts are loaded.
        AddCurrencyAnimation.getInstance();

        // Set before the splash check below, so the navigator records that loading is done even
        // when the menu is not shown here.
        navigator.loadingFinished = true;

        TriggeredMessageDataController.register();

        PlayGamesController playGamesController = PlayGamesController.getInstance();
        // Sign-in runs only when the stored setting says the player was logged in.
        // PlayGamesController$1 writes that setting when a connection succeeds or fails.
        if (GameManager.getInstance().settingsController.settings.playGamesLoggedIn) {
            playGamesController.signIn();
        }

        if (navigator.splashFinished) {
            showStartMenu();
        }
    }
}
