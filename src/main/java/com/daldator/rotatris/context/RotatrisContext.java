/*
 * Boots and runs the game on top of libGDX's Game. The constructor resets shared singleton state
 * and wires the platform ad interface. create() then sets up purchases, play games, session
 * tracking and the installation ID, queues text, font, texture and sound loads on one shared asset
 * manager, and shows the splash screen. Static fields hold the platform functions, the UI thread
 * and the installation ID, and the initialized flag gates the static hideApp and showMarketApp
 * helpers. Each frame, render() lets the active screen draw first, then expires timed modules and
 * draws popups, toasts and the currency animation on top; pause() persists game, session and
 * reward state, and resume() restarts the session clock.
 */
package com.daldator.rotatris.context;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.utils.I18NBundle;
import com.daldator.rotatris.context.control.AdController;
import com.daldator.rotatris.context.control.CurrencyRewardController;
import com.daldator.rotatris.context.control.EventController;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.control.GameEventListener;
import com.daldator.rotatris.context.control.GameManager;
import com.daldator.rotatris.context.control.GlobalAssetManager;
import com.daldator.rotatris.context.control.GlobalAssetManager$1;
import com.daldator.rotatris.context.control.GlobalAssetManager$2;
import com.daldator.rotatris.context.control.IAPController;
import com.daldator.rotatris.context.control.IAPController$1;
import com.daldator.rotatris.context.control.InventoryController;
import com.daldator.rotatris.context.control.ModuleController;
import com.daldator.rotatris.context.control.Navigator;
import com.daldator.rotatris.context.control.Navigator$1;
import com.daldator.rotatris.context.control.Navigator$2;
import com.daldator.rotatris.context.control.PlayGamesController;
import com.daldator.rotatris.context.control.PlayGamesController$1;
import com.daldator.rotatris.context.control.PlayGamesController$2;
import com.daldator.rotatris.context.control.SessionController;
import com.daldator.rotatris.context.control.SessionController$1;
import com.daldator.rotatris.context.control.SoundController;
import com.daldator.rotatris.context.control.UITimerController;
import com.daldator.rotatris.context.helpers.SingletonController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.interfaces.AdInterface;
import com.daldator.rotatris.context.interfaces.DeviceSpecificFunctions;
import com.daldator.rotatris.context.interfaces.PlayGameInterface;
import com.daldator.rotatris.context.models.IAP;
import com.daldator.rotatris.context.ui.managers.PopupManager;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.managers.ToastMessageManager;
import com.daldator.rotatris.context.ui.screens.SplashScreen;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.AddCurrencyAnimation;
import com.daldator.rotatris.controllers.AchievementList;
import com.daldator.rotatris.controllers.BackendController;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Main game class: sets up the controllers, loads the assets and drives the per-frame updates.
 */
public final class RotatrisContext extends Game {
    /**
     * Provides access to some device-specific functions.
     */
    private static DeviceSpecificFunctions deviceSpecificFunctions;
    /**
     * Store the thread instance as soon as possible to be able to determine if the current thread is the UI thread in later phases.
     */
    private static Thread uiThread;
    /**
     * Stores a unique ID to identify this installation.
     */
    private static String uniqueId;

    /**
     * True between create() and dispose().
     */
    private static boolean initialized = false;

    /**
     * If true, when finalize() is called, this object will be disposed.
     */
    private boolean shouldDispose = false;

    /**
     * Sets up mandatory system classes and the ad interface.
     */
    public RotatrisContext(DeviceSpecificFunctions deviceSpecificFunctions, AdInterface adInterface) {
        // Kept static so the static helpers can reach the platform, but they only use it between
        // create() and dispose(), when initialized is true.
        RotatrisContext.deviceSpecificFunctions = deviceSpecificFunctions;

        // Start with a clean singleton controller state
        SingletonController.dispose();

        // The achievement list is obtained right after the singleton reset, so it is created
        // against the fresh state rather than left over from an earlier run.
        AchievementList.getInstance();

        // Set up the app's instances of ads and reward ads
        AdController adController = AdController.getInstance();
        // The controller receives the interface before initialize() receives the controller, so
        // callbacks fired during initialize can already reach adController.adInterface; caching
        // both ad kinds only follows once initialize has run.
        adController.adInterface = adInterface;
        adInterface.initialize(adController);
        adInterface.cacheRewardVideo();
        adInterface.cacheInterstitial();
    }

    /**
     * For exception logging.
     */
    private static void reportException(Exception exception) {
        // Exceptions go to the event controller instead of propagating, so a failed step such as a
        // missing purchase manager is logged and create() carries on.
        EventController.getInstance().onException(exception);
    }

    private static void setTestSettings() {
    }

    /**
     * The unique ID of this installation.
     */
    public static String getId() {
        return uniqueId;
    }

    /**
     * Returns true if called from the thread that ran create(), or if create() has not run yet.
     */
    public static boolean isUIThread() {
        // Before create() stores uiThread it is null, so every thread counts as the UI thread
        // until then.
        return RotatrisContext.uiThread == null || Thread.currentThread().equals(RotatrisContext.uiThread);
    }

    private static void onFinishedLoadingOrResume() {
    }

    /**
     * Returns the stored random key, generating and storing one if none exists yet.
     */
    private static String getOrGenerateUniqueId() {
        // The ID lives in its own preferences file, separate from the session preferences, so
        // session data can change without touching it.
        Preferences preferences = Gdx.app.getPreferences("com.daldator.rotatris.uniqueId");

        String id = preferences.getString("id");
        // A missing key is treated like an empty value: a random UUID is generated and flushed at
        // once, so every later launch returns that same string.
        if (id == null || id.equals("")) {
            id = UUID.randomUUID().toString();
            preferences.putString("id", id);
            preferences.flush();
        }
        return id;
    }

    /**
     * Hide the app, if initialized.
     */
    public static void hideApp() {
        // Before create() or after dispose() the call is silently ignored.
        if (initialized) {
            deviceSpecificFunctions.hideApp();
        }
    }

    /**
     * Show the app in the market app, if initialized.
     */
    public static void showMarketApp() {
        if (initialized) {
            deviceSpecificFunctions.showInMarketApp();
        }
    }

    @Override
    public final void create() {
        // Catching BACK delivers the Android back key to the game instead of letting the system
        // close the app.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        // Construct app-specific classes
        initialized = true;
        // Asset, sound and font instances left from an earlier create() in the same process are
        // disposed or dropped, so the loads queued below start from empty managers.
        if (GlobalAssetManager.instance != null) {
            GlobalAssetManager.instance.doDispose();
        }
        if (SoundController.instance != null) {
            SoundController.instance = null;
        }
        if (FontController.instance != null) {
            FontController.instance.doDispose();
        }

        CurrencyRewardController.getInstance();

        // Setup inapp purchases
        IAPController iapController = IAPController.getInstance();

        // Resets the purchase system's state from a previous launch before a new manager is
        // installed.
        PurchaseSystem.onAppRestarted();
        PurchaseManagerConfig purchaseManagerConfig = deviceSpecificFunctions.getPurchaseManagerConfig();

        // Without a platform purchase manager, no offers are added and an exception is reported;
        // the game keeps running without purchases.
        if (PurchaseSystem.hasManager()) {
            for (IAP iap : IAP.values()) {
                Offer offer;
                switch (iap) {
                    // REMOVE_ADS is a one-time entitlement and every other IAP value is
                    // consumable; identifiers are the lowercase enum names, so REMOVE_ADS becomes
                    // "remove_ads".
                    case REMOVE_ADS:
                        offer = new Offer().setIdentifier(iap.name().toLowerCase()).setType(OfferType.ENTITLEMENT);
                        break;
                    default:
                        offer = new Offer().setIdentifier(iap.name().toLowerCase()).setType(OfferType.CONSUMABLE);
                        break;
                }
                purchaseManagerConfig.addOffer(offer);
            }

            // Installed only after the loop, so the config passed here already holds every offer.
            PurchaseSystem.install(new IAPController$1(iapController), purchaseManagerConfig);
        } else {
            reportException(new Exception("Purchase system does not have manager!"));
        }

        new StringBuilder("loaded currency: ").append(InventoryController.getInstance().inventory.currency);

        // Connect to the play games interface, if the device provides one
        PlayGamesController playGamesController = PlayGamesController.getInstance();
        PlayGameInterface playGames = deviceSpecificFunctions.getPlayGames();
        // Devices without a play games interface skip this whole block, so playGameInterface is
        // left unset.
        if (playGames != null) {
            playGamesController.playGameInterface = playGames;
            playGames.setup(new PlayGamesController$1(playGamesController, playGames));
            GameEventListener.getInstance().addEventListener(new PlayGamesController$2(playGamesController));
        }

        // Restore the session state
        SessionController sessionController = SessionController.getInstance();
        // Preferences are assigned before any read below and before sessionStart(), which relies
        // on them.
        sessionController.preferences = Gdx.app.getPreferences("com.daldator.rotatris.session");
        // On first launch ask_next is seeded with the current time; later launches keep the stored
        // value.
        if (!sessionController.preferences.contains("ask_next")) {
            sessionController.preferences.putLong("ask_next", System.currentTimeMillis());
        }
        // A missing counter reads as 0.
        sessionController.sessionCount = sessionController.preferences.getInteger("session_counter");
        // first_session is written only while it reads as 0, so the first recorded session time is
        // never overwritten.
        if (sessionController.getFirstSession() == 0L) {
            sessionController.preferences.putLong("first_session", System.currentTimeMillis());
        }
        // The listener is registered before sessionStart() so it is in place when the session
        // begins.
        GameEventListener.getInstance().addEventListener(new SessionController$1(sessionController));
        sessionController.sessionStart();

        // Generate or retrieve an ID specific to the current device, that isn't any personally identifiable info
        uniqueId = getOrGenerateUniqueId();

        // Stored only after setup, so isUIThread() returned true for any thread during the steps
        // above.
        uiThread = Thread.currentThread();

        // From here on, finalize() will call dispose() unless dispose() has already run.
        shouldDispose = true;

        // The navigator needs this Game to switch screens; the splash screen is built now so it
        // can be shown before any asset finishes.
        Navigator navigator = Navigator.getInstance();
        navigator.context = this;
        navigator.splashScreen = new SplashScreen();

        // The text, font and texture managers are all the same GlobalAssetManager instance; load()
        // only queues assets, and they finish loading later.
        GlobalAssetManager textAssetManager = GlobalAssetManager.getInstance();
        textAssetManager.load("text/buttons", I18NBundle.class);
        textAssetManager.load("text/labels", I18NBundle.class);

        GlobalAssetManager fontAssetManager = GlobalAssetManager.getInstance();
        // Cleared so the manager reports unfinished while the newly queued assets are still
        // loading.
        fontAssetManager.finished = false;
        TextureLoader.TextureParameter fontTextureParameter = new TextureLoader.TextureParameter();
        // Mipmaps with a MipMapLinearNearest min filter keep font glyphs smooth when scaled down,
        // while Linear handles magnification.
        fontTextureParameter.minFilter = Texture.TextureFilter.MipMapLinearNearest;
        fontTextureParameter.magFilter = Texture.TextureFilter.Linear;
        fontTextureParameter.genMipMaps = true;
        fontAssetManager.load("fonts/mont-b.png", Texture.class, fontTextureParameter);
        fontAssetManager.load("fonts/mont-r.png", Texture.class, fontTextureParameter);
        fontAssetManager.load("fonts/ubuntu-b.png", Texture.class, fontTextureParameter);
        fontAssetManager.load("fonts/ubuntu-m.png", Texture.class, fontTextureParameter);

        // Callbacks are registered in order: fonts here, textures with the resolution folder
        // below, and the navigator last, after every load is queued.
        fontAssetManager.register(new GlobalAssetManager$1(fontAssetManager));

        GlobalAssetManager textureAssetManager = GlobalAssetManager.getInstance();
        textureAssetManager.finished = false;

        // The folder picks the texture set; if useResolution is "1920", the atlas path becomes
        // textures/1920/spritesheets/spritesheet.txt, while the blocks atlas is always read from
        // the 1920 folder.
        String resolutionFolder = Values.getInstance().useResolution;

        // Setup the texture atlas and other texture data and add them to the asset manager
        textureAssetManager.load("textures/" + resolutionFolder + "/spritesheets/spritesheet.txt",
                TextureAtlas.class);
        textureAssetManager.load("textures/" + resolutionFolder + "/spritesheets/achievements.txt",
                TextureAtlas.class);
        textureAssetManager.load("textures/1920/spritesheets/blocks.txt",
                TextureAtlas.class);
        textureAssetManager.load("textures/" + resolutionFolder + "/pinhole_purple.png", Texture.class);
        textureAssetManager.load("textures/" + resolutionFolder + "/grid.png", Texture.class);

        // Drawable textures sit outside the resolution folders, so every resolution loads the same
        // files.
        textureAssetManager.load("textures/drawable/opacity.png", Texture.class);

        textureAssetManager.load("textures/drawable/purple_drawable.png", Texture.class);
        textureAssetManager.load("textures/drawable/module_opacity2.png", Texture.class);
        textureAssetManager.load("textures/drawable/dialog_drawable.png", Texture.class);
        textureAssetManager.load("textures/drawable/background_drawable.png", Texture.class);

        textureAssetManager.register(new GlobalAssetManager$2(textureAssetManager, resolutionFolder));

        GlobalAssetManager.getInstance().finished = false;
        // Sounds are queued on the same asset manager, so they finish as part of the same loading
        // pass.
        SoundController.getInstance().startLoading(); // Register the sounds in the asset loader

        navigator = Navigator.getInstance();
        // render() only expires modules once loadingFinished is true, so clearing it keeps module
        // handling off until loading completes.
        navigator.loadingFinished = false;
        navigator.splashFinished = false;
        SkinManager.getInstance();

        // Show the splash screen immediately while game assets are still being loaded
        navigator.setScreenImmediately(navigator.splashScreen);

        // The same call runs from resume(), so first start and return from background share this
        // step.
        Navigator.onResume();

        GlobalAssetManager.getInstance().register(new Navigator$1(navigator));

        GameEventListener.getInstance().addEventListener(new Navigator$2(navigator));
    }

    @Override
    public final void dispose() {
        // Flags are cleared first, so the static helpers and finalize() stop acting even if a
        // later step throws; any exception is reported, not rethrown.
        try {
            initialized = false;
            shouldDispose = false;

            // The achievement list is disposed on its own before the general singleton reset.
            AchievementList.dispose();
            SingletonController.dispose();
            super.dispose();
        } catch (Exception e) {
            EventController.getInstance().onException(e);
        }
    }

    @Override
    protected final void finalize() throws Throwable {
        // Disposes only when create() completed and dispose() has not yet run, so disposal never
        // runs twice.
        if (shouldDispose) {
            dispose();
        }
        super.finalize();
    }

    @Override
    public final void pause() {
        Navigator.getInstance();
        GameManager gameManager = GameManager.getInstance();

        // Game state is saved or reset before the session and reward data are written.
        gameManager.saveOrReset();

        // Log when a game is paused, possibly multiple times
        SessionController sessionController = SessionController.getInstance();
        // Elapsed time since the last sessionStart(); a session started 600000 ms before the pause
        // logs "600000".
        long sessionTime = System.currentTimeMillis() - sessionController.sessionStart;
        Map<String, String> params = new HashMap<String, String>();
        params.put("games", "" + sessionController.gamesPlayed);
        params.put("time", String.valueOf(sessionTime));
        EventController.getInstance().onEvent("session_paused", params);

        // Note the exact pause time
        sessionController.preferences.putLong("session_end", System.currentTimeMillis());
        // Flushed right away so session_end is on disk even if the process is ended while paused.
        sessionController.preferences.flush();

        // Store the reward state and log the reward scale
        CurrencyRewardController currencyRewardController = CurrencyRewardController.getInstance();
        // Reward progress is written and flushed before the logging that reads the same values.
        currencyRewardController.preferences.putFloat("gametime", currencyRewardController.gameTime);
        currencyRewardController.preferences.putLong("totalamount", currencyRewardController.totalReward);
        currencyRewardController.preferences.flush();
        Map<String, String> rewardParams = new HashMap<String, String>();
        // Multiplying by 1/3600 turns seconds into hours, so a gameTime of 7200 logs as 2.0.
        rewardParams.put("gametime_hours", "" + currencyRewardController.gameTime * 0.00027777778F);
        // The scale is truncated to whole percent: 1.234 becomes 123, and the bands are below 50
        // low, 50 to 149 normal, 150 and up high.
        int rewardScalePercent = (int) (currencyRewardController.getRewardScale(false) * 100.0F);
        rewardParams.put("expected_reward", "" + currencyRewardController.getExpectedReward());
        rewardParams.put("reward_scale", String.valueOf(rewardScalePercent));
        rewardParams.put("reward_scale_ballpark",
                rewardScalePercent < 50 ? "low" : rewardScalePercent < 150 ? "normal" : "high");
        EventController.getInstance().onEvent("reward_scale", rewardParams);

        new StringBuilder("Backend requestcount: ").append(BackendController.getRequestCount());
        // The pause is passed on to the current screen after all state is saved.
        super.pause();
    }

    @Override
    public final void render() {
        // The active screen renders first, so the popups, toasts and animation below draw on top
        // of it.
        super.render();

        ModuleController moduleController = ModuleController.getInstance();
        Navigator navigator = Navigator.getInstance();

        // Let active module become idle if the module time has finished
        if (navigator.loadingFinished && moduleController.activeModule != null
                && System.currentTimeMillis() >= moduleController.moduleStartTime + moduleController.activeModule.getModuleTime()) {
            // The if above expires a module once now reaches start plus module time; started at
            // 1000 with a time of 5000, it ends on the first frame at or after 6000. The title key
            // is built from the lowercase enum name.
            String moduleName = "item_title_" + moduleController.activeModule.name().toLowerCase();
            String localizedModuleName = LabelText.getInstance().get(moduleName);
            ToastMessageManager.getInstance().addToast(
                    "message_purple_patch",
                    LabelText.getInstance().get("module_end_title"),
                    LabelText.formatText("module_end_text", localizedModuleName),
                    SkinManager.getInstance().getRegion(moduleController.activeModule.icon)
            );
            // Deactivation happens before the reference is cleared, and removing module_type with
            // a flush stops the module from being restored on the next launch.
            moduleController.deactivateModule(moduleController.activeModule);
            moduleController.activeModule = null;
            moduleController.preferences.remove("module_type");
            moduleController.preferences.flush();
        }

        // Drawing order sets layering: popups, then timers, then toasts, then the currency
        // animation on the very top.
        PopupManager.getInstance().render();
        UITimerController.getInstance().update();

        ToastMessageManager toastMessageManager = ToastMessageManager.getInstance();
        // The toast stage is acted and drawn only once it exists.
        if (toastMessageManager.stage != null) {
            toastMessageManager.stage.act();
            toastMessageManager.stage.draw();
        }

        if (AddCurrencyAnimation.instance != null) {
            AddCurrencyAnimation addCurrencyAnimation = AddCurrencyAnimation.instance;
            // The currency animation is advanced by the raw frame delta, while the toast stage
            // uses Stage.act() without an argument.
            float delta = Gdx.graphics.getDeltaTime();
            if (addCurrencyAnimation.stage != null) {
                addCurrencyAnimation.stage.act(delta);
                addCurrencyAnimation.stage.draw();
            }
        }
    }

    @Override
    public final void resume() {
        // Restarts session timing, so the next pause measures time since this resume rather than
        // since launch.
        SessionController.getInstance().sessionStart();
        Navigator.getInstance();
        Navigator.onResume();
        super.resume();

    }
}
