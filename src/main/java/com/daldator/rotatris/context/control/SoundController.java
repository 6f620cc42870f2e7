/*
 * Loads the game's sound effects and plays them, kept as one lazily created shared instance.
 * startLoading queues every clip path with GlobalAssetManager and registers a callback; when
 * loading finishes, finishedLoading fetches the loaded clips into the fields and only then
 * attaches a SoundEventListener, so game events produce sounds only after the clips exist. Every
 * play method ends in playSound, which checks the sound setting and a null clip, and moves
 * playback onto the UI thread when needed. doDispose drops the shared instance, so the next
 * getInstance builds a fresh one.
 */
package com.daldator.rotatris.context.control;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.Gdx;
import com.daldator.rotatris.context.RotatrisContext;
import com.daldator.rotatris.context.helpers.Singleton;
import com.daldator.rotatris.context.helpers.SingletonController;

public final class SoundController implements Singleton {

    private static final float volume = 1.0f;
    public static SoundController instance;

    Sound achievementClip;
    Sound clickClip;
    Sound errorClip;
    Sound explosionClip;
    Sound gameOverClip;
    public Sound highscoreClip;
    Sound holdClip;
    Sound levelUpClip;
    Sound lockClip;
    Sound powerupClip;
    Sound rotateBlockClip;
    Sound rotateFieldClip;
    /** Rows done sounds; index 0 holds the sound for a single cleared row. */
    Sound[] rowsDoneClips;
    Sound stepClip;
    public Sound stepHighClip;

    /**
     * Private so that instances come only from getInstance; each new instance registers itself
     * with SingletonController.
     */
    private SoundController() {
        SingletonController.register(this);
    }

    /**
     * Forgets only the static reference so the next getInstance creates a new controller; the clip
     * fields of the old instance are left untouched.
     */
    private static void clear() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Called when the AssetManager is done loading all assets.
     */
    private void finishedLoading() {
        // get sound references
        GlobalAssetManager assetManager = GlobalAssetManager.getInstance();
        // The paths built here must match those queued in startLoading character for character,
        // since each clip is fetched by the same path string it was loaded under.
        rowsDoneClips = new Sound[4];
        String soundPath;
        for (int i = 0; i < 4; i++) {
            // For example, i = 0 gives "sfx/rows_1.mp3" and i = 3 gives "sfx/rows_4.mp3".
            soundPath = "sfx/rows_" + (i+1) + ".mp3";
            rowsDoneClips[i] =  assetManager.get(soundPath, Sound.class);
        }
        levelUpClip = assetManager.get("sfx/level_up.mp3", Sound.class);
        gameOverClip = assetManager.get("sfx/game_over.mp3", Sound.class);
        errorClip = assetManager.get("sfx/error.mp3", Sound.class);
        lockClip = assetManager.get("sfx/lock.mp3", Sound.class);
        stepClip = assetManager.get("sfx/step.mp3", Sound.class);
        stepHighClip = assetManager.get("sfx/step_high.mp3", Sound.class);
        holdClip = assetManager.get("sfx/hold.mp3", Sound.class);
        achievementClip = assetManager.get("sfx/achievement.mp3", Sound.class);
        clickClip = assetManager.get("sfx/click.mp3", Sound.class);
        highscoreClip = assetManager.get("sfx/highscore.mp3", Sound.class);
        rotateBlockClip = assetManager.get("sfx/rotate_block.mp3", Sound.class);
        rotateFieldClip = assetManager.get("sfx/rotate.mp3", Sound.class);
        explosionClip = assetManager.get("sfx/explosion.mp3", Sound.class);
        powerupClip = assetManager.get("sfx/powerup2.mp3", Sound.class);
        // The listener is attached only after every clip field has been filled.
        GameEventListener.getInstance().addEventListener(new SoundEventListener());
    }

    /**
     * Synchronized so that two threads making the first call at once still share one instance.
     */
    public static synchronized SoundController getInstance() {
        if (instance == null) {
            instance = new SoundController();
        }
        return instance;
    }

    private void playClick() {
        playSound(clickClip);
    }

    private void playError() {
        playSound(errorClip);
    }

    private void playGameOver() {
        playSound(gameOverClip);
    }

    private void playHighStep() {
        playSound(stepHighClip);
    }

    private void playHighscore() {
        playSound(highscoreClip);
    }

    private void playHold() {
        playSound(holdClip);
    }

    private void playLock() {
        playSound(lockClip);
    }

    private void playPowerup() {
        playSound(powerupClip);
    }

    private void playRotateBlock() {
        playSound(rotateBlockClip);
    }

    private void playRotateField() {
        playSound(rotateFieldClip);
    }

    public final void playAchievement() {
        playSound(achievementClip);
    }

    public final void playBombExplosion() {
        playSound(explosionClip);
    }

    public final void playLevelUp() {
        playSound(levelUpClip);
    }

    public final void playRowsDone(int rows) {
        // Turns a row count into an array index: rows = 1 plays index 0 and rows = 4 plays index
        // 3, while 0, negative counts or counts above 4 fall outside the array and play nothing.
        int i = rows - 1;
        if (i >= 0 && i < rowsDoneClips.length) {
            Sound clip = rowsDoneClips[i];
            playSound(clip);
        }
    }

    public final void playSound(final Sound sound) {
        // Plays nothing when the sound setting is off or the clip is null, for instance a field
        // that loading has not yet filled.
        if (GameManager.getInstance().settingsController.settings.sound && sound != null) {
            // On the UI thread the clip plays at once; from any other thread Gdx.app.postRunnable
            // hands it to the render thread, so it plays on a later frame.
            if (RotatrisContext.isUIThread()) {
                sound.play();
            } else {
                Gdx.app.postRunnable(new Runnable() {
                    public final void run() {
                        sound.play();
                    }
                });
            }
        }
    }

    public final void playStep() {
        playSound(stepClip);
    }

    @Override
    public final void doDispose() {
        clear();
    }

    /**
     * Queues the sound assets for loading. The clips are fetched once loading has finished.
     */
    public final void startLoading() {
        // initialize sound resources
        GlobalAssetManager assetManager = GlobalAssetManager.getInstance();
        for (int i = 0; i < 4; i++) {
            String soundPath = "sfx/rows_" + (i+1) + ".mp3";
            assetManager.load(soundPath, Sound.class);
        }
        assetManager.load("sfx/level_up.mp3", Sound.class);
        assetManager.load("sfx/game_over.mp3", Sound.class);
        assetManager.load("sfx/error.mp3", Sound.class);
        assetManager.load("sfx/lock.mp3", Sound.class);
        assetManager.load("sfx/step.mp3", Sound.class);
        assetManager.load("sfx/step_high.mp3", Sound.class);
        assetManager.load("sfx/hold.mp3", Sound.class);
        assetManager.load("sfx/achievement.mp3", Sound.class);
        assetManager.load("sfx/click.mp3", Sound.class);
        assetManager.load("sfx/highscore.mp3", Sound.class);
        assetManager.load("sfx/rotate_block.mp3", Sound.class);
        assetManager.load("sfx/rotate.mp3", Sound.class);
        assetManager.load("sfx/explosion.mp3", Sound.class);
        assetManager.load("sfx/powerup2.mp3", Sound.class);

        // The callback runs finishedLoading once the manager reports loading done, so the clips
        // are fetched only after all the loads queued above.
        assetManager.register(new GlobalAssetManager.FinishedLoadingCallback() {
            public void finished() {
                finishedLoading();
            }
        });
    }

}
