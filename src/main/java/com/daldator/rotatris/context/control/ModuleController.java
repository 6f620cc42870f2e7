/*
 * Keeps at most one timed module item active and stores its name and start time in a libGDX
 * Preferences store, so the module survives a restart. tryActiveModule records and flushes the
 * start, then activateModule applies the effect: it sets a flag on the GameController of every
 * difficulty or changes block chances. deactivateModule undoes the same switch. The first
 * getInstance call builds the instance, which reloads any stored module and applies its effect
 * again. update ends the module with a toast once its start time plus module time has passed.
 */
package com.daldator.rotatris.context.control;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.daldator.rotatris.context.helpers.Singleton;
import com.daldator.rotatris.context.helpers.SingletonController;
import com.daldator.rotatris.context.models.Inventory;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.managers.ToastMessageManager;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.controllers.GameController;
import com.daldator.rotatris.models.game.Block;
import com.daldator.rotatris.models.game.Forms;

import java.util.Locale;

public final class ModuleController implements Singleton {

    /**
     * Preference key holding the enum name of the active module; if it is missing, no module is
     * active.
     */
    private static final String MODULE_TYPE_NAME = "module_type";
    private static final String MODULE_START_TIME_NAME = "module_start_time";

    private static ModuleController instance;

    public long moduleStartTime = 0;
    public Inventory.Item activeModule;
    public Preferences preferences;

    private ModuleController() {
        // Reads from and writes to a preference store of its own, kept apart from the session
        // preferences.
        this.preferences = Gdx.app.getPreferences("com.daldator.rotatris.activemodule");
        SingletonController.register(this);

        // The null default means that when no key is stored, nothing is loaded and the fields keep
        // their defaults of 0 and null.
        String moduleName = preferences.getString(MODULE_TYPE_NAME, null);
        if (moduleName != null) {
            //there was a module stored, load it
            activeModule = Inventory.Item.valueOf(moduleName);
            // getLong returns 0 when the start time key is missing, which would make the module
            // already expired on the next update.
            moduleStartTime = preferences.getLong(MODULE_START_TIME_NAME);

            //activate the module
            activateModule(activeModule);
        }
    }

    private void activateModule(Inventory.Item module) {
        // Items with no case here fall to default, so activating them changes nothing in the game.
        switch (module) {
            case BIG_BOMB_MODULE: {
                // The callback is applied to the GameController of each difficulty, so the effect
                // holds whichever difficulty is played.
                GameManager.getInstance().setForAllDifficulties(new GameManager.ControllerCallback() {
                    @Override public void apply(GameController controller) {
                        controller.bigBombs = true;
                    }
                });
                break;
            }
            case CHANCE_MODULE: {
                //tune block generation for the I form
                Block.setChanceModificator(Forms.TYPE.I);
                break;
            }
            case SLOMO_MODULE: {
                //set the game speed
                GameManager.getInstance().setForAllDifficulties(new GameManager.ControllerCallback() {
                    @Override public void apply(GameController controller) {
                        controller.slowMotion = true;
                        controller.calculateStepTime();
                    }
                });
                break;
            }
            default: {
                break;
            }
        }
    }

    private void deactivate() {
        //deactivate the current
        if (activeModule != null) {
            deactivateModule(activeModule);
        }

        //clear the member vars
        activeModule = null;
        // Only the type key is removed, and the stale start time stays stored. It is harmless
        // because loading reads the start time only after finding a type.
        moduleStartTime = 0L;

        //clear the preferences
        preferences.remove(MODULE_TYPE_NAME);
        preferences.flush();
    }

    private Inventory.Item getActiveModule() {
        return activeModule;
    }

    /**
     * With no module this returns 0; otherwise, for example, a start of 1,000,000 and a module
     * time of 3,600,000 give an end of 4,600,000.
     */
    public long getActiveModuleEndTime() {
        if (activeModule == null) {
            return 0L;
        } else {
            return moduleStartTime + activeModule.getModuleTime();
        }
    }

    private long getActiveModuleStartTime() {
        return moduleStartTime;
    }

    /**
     * Synchronized lazy creation, so the preference read and module reactivation in the
     * constructor run once per instance.
     */
    public static synchronized ModuleController getInstance() {
        if (instance == null) {
            instance = new ModuleController();
        }
        return instance;
    }

    private void load() {
        String moduleName = preferences.getString(MODULE_TYPE_NAME, null);
        if (moduleName != null) {
            //there was a module stored, load it
            activeModule = Inventory.Item.valueOf(moduleName);
            moduleStartTime = preferences.getLong(MODULE_START_TIME_NAME);

            //activate the module
            activateModule(activeModule);
        }
    }

    private void update() {
        // Skips the expiry check until navigation loading has finished, so the toast is not shown
        // before the UI exists.
        if (!Navigator.getInstance().loadingFinished) return;

        //check if we need to disable the current module
        if (activeModule != null) {
            if (System.currentTimeMillis() >= moduleStartTime + activeModule.getModuleTime()) {
                //disable the module
                String langKey = "item_title_" + activeModule.name().toLowerCase(Locale.ROOT);
                String moduleName = LabelText.getInstance().get(langKey);
                //show toast about the module ending
                ToastMessageManager.getInstance().addToast(
                        "message_purple_patch",
                        LabelText.getInstance().get("module_end_title"),
                        LabelText.formatText("module_end_text", moduleName),
                        SkinManager.getInstance().getRegion(activeModule.icon));

                //deactivate the module
                deactivateModule(activeModule);
                // moduleStartTime keeps its old value here, but getActiveModuleEndTime still
                // returns 0 because activeModule is null.
                activeModule = null;
                preferences.remove(MODULE_TYPE_NAME);
                preferences.flush();
            }
        }
    }

    public void deactivateModule(Inventory.Item module) {
        switch (module) {
            case BIG_BOMB_MODULE: {
                GameManager.getInstance().setForAllDifficulties(new GameManager.ControllerCallback() {
                    @Override public void apply(GameController controller) {
                        controller.bigBombs = false;
                    }
                });
                break;
            }
            case CHANCE_MODULE: {
                Block.resetChanceModificator();
                break;
            }
            case SLOMO_MODULE: {
                //set the game speed
                GameManager.getInstance().setForAllDifficulties(new GameManager.ControllerCallback() {
                    @Override public void apply(GameController controller) {
                        controller.slowMotion = false;
                        controller.calculateStepTime();
                    }
                });
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void doDispose() {
        // Only the static reference is cleared, so the next getInstance builds a new controller
        // from the stored preferences.
        instance = null;
    }

    /**
     * Rejects non-module items and a second module while one is active by throwing a plain
     * Exception, before any state changes.
     */
    public long tryActiveModule(Inventory.Item module) throws Exception {
        //make sure the item is a module
        if (!module.module) {
            //wrong item
            throw new Exception("item is not a module!");
        }

        //make sure there is no module active
        if (activeModule != null) {
            //already active
            throw new Exception("other module already active!");
        }

        //really activate it!
        activeModule = module;
        moduleStartTime = System.currentTimeMillis();
        // The enum name is stored so that valueOf can map it back to the item on the next load.
        preferences.putString(MODULE_TYPE_NAME, activeModule.name());
        preferences.putLong(MODULE_START_TIME_NAME, moduleStartTime);
        // Flushes before the effect is applied, so the stored start time is written even if
        // activation fails later.
        preferences.flush();

        //activate item
        activateModule(activeModule);

        // Returns the same end time that getActiveModuleEndTime reports for this module.
        return moduleStartTime + module.getModuleTime();
    }

}
