/*
 * Lazily builds one shared wrapper around the "text/labels" I18NBundle from GlobalAssetManager and
 * passes key lookups and formatting through to it. The static formatText and getText shortcuts go
 * through getInstance, so the first of them creates the instance and reads the bundle. doDispose
 * only clears the static reference, so a later call builds a new instance.
 */
package com.daldator.rotatris.context.ui.text;

import com.badlogic.gdx.utils.I18NBundle;
import com.daldator.rotatris.context.control.GlobalAssetManager;
import com.daldator.rotatris.context.helpers.Singleton;
import com.daldator.rotatris.context.helpers.SingletonController;

public final class LabelText implements Singleton {
    private static LabelText instance;
    private I18NBundle bundle;

    private LabelText() {
        SingletonController.register(this);
        bundle = GlobalAssetManager.getInstance().get("text/labels", I18NBundle.class);
    }

    public static String formatText(String key, Object... args) {
        return getInstance().format(key, args);
    }

    public static String getText(String key) {
        return getInstance().get(key);
    }

    /**
     * synchronized so concurrent first calls cannot build two instances that both register with
     * SingletonController.
     */
    public static synchronized LabelText getInstance() {
        if (instance == null) {
            instance = new LabelText();
        }
        return instance;
    }

    @Override
    public final void doDispose() {
        instance = null;
    }

    public final String format(String key, Object... args) {
        return bundle.format(key, args);
    }

    public final String get(String key) {
        return bundle.get(key);
    }
}
