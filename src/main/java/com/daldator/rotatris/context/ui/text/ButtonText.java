/*
 * Lazily builds one shared wrapper around the "text/buttons" I18NBundle from GlobalAssetManager
 * and passes key lookups and formatting through to it. The constructor registers the instance with
 * SingletonController, and doDispose only clears the static reference, so the next getInstance
 * call builds a new instance and reads the bundle again.
 */
package com.daldator.rotatris.context.ui.text;

import com.badlogic.gdx.utils.I18NBundle;
import com.daldator.rotatris.context.control.GlobalAssetManager;
import com.daldator.rotatris.context.helpers.Singleton;
import com.daldator.rotatris.context.helpers.SingletonController;

public final class ButtonText implements Singleton {
    private static ButtonText instance;
    private I18NBundle bundle;

    private ButtonText() {
        SingletonController.register(this);
        bundle = GlobalAssetManager.getInstance().get("text/buttons", I18NBundle.class);
    }

    /**
     * synchronized so two threads cannot both see null and each construct an instance.
     */
    public static synchronized ButtonText getInstance() {
        if (instance == null) {
            instance = new ButtonText();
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
