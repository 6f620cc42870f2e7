package com.daldator.rotatris.context.control;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.I18NBundle;
import com.daldator.rotatris.context.helpers.Singleton;
import com.daldator.rotatris.context.helpers.SingletonController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.managers.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to manage Assets.
 * 
 */
public final class GlobalAssetManager extends AssetManager implements Singleton {
	/**
	 * Interface for all objects which want to be informed when loading finished.
	 *
	 */
	public static interface FinishedLoadingCallback {
		public void finished();
	}
	private final List<FinishedLoadingCallback> callbackList = new ArrayList<FinishedLoadingCallback>();

	private boolean allowRegistration = true;
	
	public static GlobalAssetManager instance = null;
	private GlobalAssetManager() {
		SingletonController.register(this);
	}
	private static void clearSingleton() {
		if (instance != null) {
			instance.doDispose();
		}
	}
	public static synchronized GlobalAssetManager getInstance() {
		if (instance == null) {
			instance = new GlobalAssetManager();
		}
		return instance;
	}
	
	public boolean finished = false;
	
	public Texture getTexture(String texture) {
		return get(texture, Texture.class);
	}
	
	/**
	 * Loads all textures first. After finished loading it places the textures in the skinmanager.
	 */
	private void loadTextures() {
		finished = false;
		final String useResolution = Values.getInstance().useResolution;
		load("textures/" + useResolution + "/spritesheets/spritesheet.txt", TextureAtlas.class);
		load("textures/" + useResolution + "/spritesheets/achievements.txt", TextureAtlas.class);
		load("textures/1920/spritesheets/blocks.txt", TextureAtlas.class);
		load("textures/" + useResolution + "/pinhole_purple.png", Texture.class);
		load("textures/" + useResolution + "/grid.png", Texture.class);
		load("textures/drawable/opacity.png", Texture.class);
		load("textures/drawable/purple_drawable.png", Texture.class);
		load("textures/drawable/module_opacity2.png", Texture.class);
		load("textures/drawable/dialog_drawable.png", Texture.class);
		load("textures/drawable/background_drawable.png", Texture.class);
		/* Adds an anonymous class to the loader that is executed as soon as every asset is loaded
		 */
		register(new GlobalAssetManager$2(this, useResolution));
	}
	
	/**
	 * Loads all texts.
	 */
	private void loadTexts() {
		load("text/buttons", I18NBundle.class);
		load("text/labels", I18NBundle.class);
	}
	
	/**
	 * Loads all soundfiles.
	 */
	private void loadSounds() {
		finished = false;
		SoundController.getInstance().startLoading();
	}
	
	/**
	 * Loads all fonts.
	 */
	private void loadFonts() {
		finished = false;
		TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
		param.minFilter = Texture.TextureFilter.MipMapLinearNearest;
		param.magFilter = Texture.TextureFilter.Linear;
		param.genMipMaps = true;
		load("fonts/mont-b.png", Texture.class, param);
		load("fonts/mont-r.png", Texture.class, param);
		load("fonts/ubuntu-b.png", Texture.class, param);
		load("fonts/ubuntu-m.png", Texture.class, param);
		register(new GlobalAssetManager$1(this));
	}
	
	public void loadLinTexture(String path) {
		TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
		param.minFilter = Texture.TextureFilter.Linear;
		param.magFilter = Texture.TextureFilter.Linear;
		load(path, Texture.class, param);
	}
	
	/**
	 * Registers a callback for when loading completes.
	 * @param callback Interface object.
	 */
	public void register(FinishedLoadingCallback callback) {
		synchronized(callbackList) {
			if (allowRegistration) {
				callbackList.add(callback);
			}
		}
	}
	
	@Override
	public void doDispose() {
		try {
			GlobalAssetManager.instance.dispose();
		}
		finally {
			GlobalAssetManager.instance = null;
		}
	}
	
	/**
	 * Loads assets and informs registered objects if loading is complete
	 * @param useCallback True if registered objects should be informed
	 */
	public boolean update(boolean useCallback) {
		// Returns true and does nothing if loading is already finished.
		if(finished) {
			return true;
		}
		final boolean done = super.update();
		if (useCallback) {
			synchronized (callbackList) {
				if (done) {
					finished = true;
					allowRegistration = false;
					for (FinishedLoadingCallback callback : callbackList) {
						callback.finished();
					}
					callbackList.clear();
					allowRegistration = true;
					return true;
				}
			}
		}
		return done;
	}
}
