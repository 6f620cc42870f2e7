package com.daldator.rotatris.context.control;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldator.rotatris.context.helpers.SingletonController;

import org.junit.jupiter.api.Test;

/** The asset manager every screen loads from: its progress and its release with the other singletons. */
class GlobalAssetManagerTest {

    @Test
    void loadingIsReportedDoneAndTheManagerIsReleasedWithTheOtherSingletons() {
        GlobalAssetManager assets = GlobalAssetManager.getInstance();
        assertTrue(assets.update(false), "nothing queued, so loading is done");
        SingletonController.dispose();
        assertNull(GlobalAssetManager.instance);
    }
}
