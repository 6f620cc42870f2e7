/*
 * Registers loaded atlases and textures with the shared SkinManager once GlobalAssetManager calls
 * finished. Each asset is read back through the manager passed to the constructor, by path and
 * class. Most paths take their folder from useResolution, while the blocks atlas and the drawable
 * textures use fixed folders.
 */
package com.daldator.rotatris.context.control;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.daldator.rotatris.context.ui.managers.SkinManager;

/**
 * Hands the loaded atlases and textures to the SkinManager once loading has finished.
 */
public final class GlobalAssetManager$2 implements GlobalAssetManager.FinishedLoadingCallback {
	final GlobalAssetManager manager;
	/**
	 * Inserted as a folder name into most paths; for example "1920" turns the grid path into
	 * "textures/1920/grid.png".
	 */
	final String useResolution;

	public GlobalAssetManager$2(GlobalAssetManager manager, String useResolution) {
		this.manager = manager;
		this.useResolution = useResolution;
	}

	/**
	 * Passes straight to manager.get; the Class argument fixes the returned type, so no cast is
	 * needed at each call.
	 */
	private <T> T get(String fileName, Class<T> type) {
		return manager.get(fileName, type);
	}

	@Override
	public void finished() {
		SkinManager.getInstance().addRegions(get("textures/" + useResolution + "/spritesheets/spritesheet.txt", TextureAtlas.class));
		SkinManager.getInstance().addRegions(get("textures/" + useResolution + "/spritesheets/achievements.txt", TextureAtlas.class));
		// The blocks atlas is always read from the 1920 folder, whatever useResolution holds.
		SkinManager.getInstance().addRegions(get("textures/1920/spritesheets/blocks.txt", TextureAtlas.class));
		// Single textures are registered under the names used to look them up later, such as
		// "pinhole" and "grid".
		SkinManager.getInstance().add("pinhole", get("textures/" + useResolution + "/pinhole_purple.png", Texture.class));
		SkinManager.getInstance().add("grid", get("textures/" + useResolution + "/grid.png", Texture.class));
		// Drawable textures live outside any resolution folder; note that "module_opacity" is
		// registered from module_opacity2.png.
		SkinManager.getInstance().add("opacity", get("textures/drawable/opacity.png", Texture.class));
		SkinManager.getInstance().add("purple_drawable", get("textures/drawable/purple_drawable.png", Texture.class));
		SkinManager.getInstance().add("module_opacity", get("textures/drawable/module_opacity2.png", Texture.class));
		SkinManager.getInstance().add("background_drawable", get("textures/drawable/background_drawable.png", Texture.class));
		SkinManager.getInstance().add("dialog_drawable", get("textures/drawable/dialog_drawable.png", Texture.class));
	}
}
