/*
 * Opens the game in a 540 by 960 desktop window and answers the game's device requests with
 * desktop behaviour. The launcher instance passed into the context is the same object that later
 * serves play games, hiding, store links and purchases, so these calls reach the window that main
 * created.
 */
package com.daldator.rotatris.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.daldator.rotatris.context.RotatrisContext;
import com.daldator.rotatris.context.interfaces.DeviceSpecificFunctions;
import com.daldator.rotatris.context.interfaces.PlayGameInterface;
import org.lwjgl.glfw.GLFW;

/**
 * Starts the game in a desktop window and gives it the desktop's device functions.
 */
public class DesktopLauncher implements DeviceSpecificFunctions {
    /**
     * Created once per launcher and returned on every getPlayGames call, so all callers share one
     * service and its state.
     */
    private final PlayGameInterface playGames = new DesktopPlayGames();

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Rotatris");
        config.setWindowedMode(540, 960);
        new Lwjgl3Application(new RotatrisContext(new DesktopLauncher(), new DesktopAds()), config) {
            @Override
            public Lwjgl3Input createInput(Lwjgl3Window window) {
                // the desktop has no back key: Escape stands for the phone's
                return new DefaultLwjgl3Input(window) {
                    @Override
                    public int getGdxKeyCode(int lwjglKeyCode) {
                        // Only Escape is remapped, to BACK; every other key keeps the default
                        // mapping, so the game's back handling runs from the keyboard.
                        return lwjglKeyCode == GLFW.GLFW_KEY_ESCAPE ? Input.Keys.BACK : super.getGdxKeyCode(lwjglKeyCode);
                    }
                };
            }
        };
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
        // Sets the global purchase manager each time the config is asked for; the config returned
        // carries no store settings.
        PurchaseSystem.setManager(new DesktopPurchaseManager());
        return new PurchaseManagerConfig();
    }
}
