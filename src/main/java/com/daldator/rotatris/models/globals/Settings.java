/*
 * Mutable player preferences and progress flags. By default rotation is circular, sound is on, no
 * stage is unlocked or finished, and Play Games is logged in. The fields are public while the
 * accessors are private, so other code reads and writes the fields directly. ROTATION_MODE
 * supplies the int codes stored in rotationMode.
 */
package com.daldator.rotatris.models.globals;

public class Settings {

    /**
     * Holds one of the ROTATION_MODE codes. Neither the field nor its setter checks the range, so
     * any int can be stored.
     */
    public int rotationMode = ROTATION_MODE.CIRCULAR;
    public boolean sound = true;
    public boolean tutorialFinished = false;
    public boolean sandboxFinished = false;
    public boolean easyUnlocked = false;
    public boolean mediumUnlocked = false;
    public boolean hardUnlocked = false;

    /**
     * Starts as true, before any sign-in has taken place.
     */
    public boolean playGamesLoggedIn = true;

    private int getRotationMode() {
        return rotationMode;
    }

    private boolean isEasyUnlocked() {
        return easyUnlocked;
    }

    private boolean isHardUnlocked() {
        return hardUnlocked;
    }

    private boolean isMediumUnlocked() {
        return mediumUnlocked;
    }

    private boolean isPlayGamesLoggedIn() {
        return playGamesLoggedIn;
    }

    private boolean isSandboxFinished() {
        return sandboxFinished;
    }

    private boolean isSound() {
        return sound;
    }

    private boolean isTutorialFinished() {
        return tutorialFinished;
    }

    private void setEasyUnlocked(boolean easyUnlocked) {
        this.easyUnlocked = easyUnlocked;
    }

    private void setHardUnlocked(boolean hardUnlocked) {
        this.hardUnlocked = hardUnlocked;
    }

    private void setMediumUnlocked(boolean mediumUnlocked) {
        this.mediumUnlocked = mediumUnlocked;
    }

    private void setPlayGamesLoggedIn(boolean playGamesLoggedIn) {
        this.playGamesLoggedIn = playGamesLoggedIn;
    }

    private void setRotationMode(int rotationMode) {
        this.rotationMode = rotationMode;
    }

    private void setSandboxFinished(boolean sandboxFinished) {
        this.sandboxFinished = sandboxFinished;
    }

    private void setSound(boolean sound) {
        this.sound = sound;
    }

    private void setTutorialFinished(boolean tutorialFinished) {
        this.tutorialFinished = tutorialFinished;
    }

    /**
     * Plain int codes 1 to 3 rather than an enum, so they compare and store as ints.
     */
    public static final class ROTATION_MODE {
        public static final int CIRCULAR = 1;
        public static final int SENSITIVE = 2;
        public static final int LINEAR = 3;
    }
}
