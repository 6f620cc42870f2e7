package com.daldator.rotatris.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.daldator.rotatris.context.RotatrisContext;
import com.daldator.rotatris.context.interfaces.DeviceSpecificFunctions;
import com.daldator.rotatris.context.interfaces.PlayGameInterface;

/**
 * Starts the game in a desktop window and gives it the desktop's device functions.
 */
public class DesktopLauncher implements DeviceSpecificFunctions {
    private final PlayGameInterface playGames = new DesktopPlayGames();

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Rotatris");
        config.setWindowedMode(540, 960);
        new Lwjgl3Application(new RotatrisContext(new DesktopLauncher(), new DesktopAds()), config);
    }

    @Override
    public PlayGameInterface getPlayGames() {
        return playGames;
    }

    @Override
    public void hideApp() {
        ((Lwjgl3Graphics) Gdx.graphics).getWindow().iconifyWindow();
    }

    @Override
    public void showInMarketApp() {
        Gdx.net.openURI("market://details?id=com.daldator.rotatris");
    }

    @Override
    public PurchaseManagerConfig getPurchaseManagerConfig() {
        PurchaseSystem.setManager(new DesktopPurchaseManager());
        return new PurchaseManagerConfig();
    }
}
