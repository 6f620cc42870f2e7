package com.daldator.rotatris.context.control;

/**
 * Builds the font lists once the font textures are loaded.
 */
public final class GlobalAssetManager$1 implements GlobalAssetManager.FinishedLoadingCallback {
	final GlobalAssetManager manager;

	public GlobalAssetManager$1(GlobalAssetManager manager) {
		this.manager = manager;
	}

	@Override
	public void finished() {
		FontController.getInstance().createFontLists();
	}
}
