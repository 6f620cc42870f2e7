/*
 * Holds one achievement's display texts, Play Games settings and progress, read from a JSON object
 * and tagged with an ID constant. Progress is count measured against countNeeded; getFinished and
 * getAlmostFinished classify it, and the text and color getters choose one of three variants from
 * that result. The unlocked flag and count are separate state, but unlock sets both, and
 * getFinished writes countNeeded into count whenever it returns true.
 */
package com.daldator.rotatris.models.game;

import com.badlogic.gdx.graphics.Color;

import org.json.JSONObject;

public final class Achievement {
    public static final int NON_INCREMENTAL_LOCKED = -1;
    public static final int NON_INCREMENTAL_UNLOCKED = -2;
    String baseImageURL = "http://games.example/rotatris/achievements/images/";
    private ID id;
    public String shortName;
    public String name;
    public String description;
    public String notFinishedText;
    public String almostFinishedText;
    public String finishedText;
    public int countNeeded;
    public boolean playGamesIncremental;
    public String playGamesID;
    public int count = 0;
    public boolean unlocked = false;
    public enum ID {
        FIRST_BLOCK(),
        SANDBOX_MODE(),
        EASY(),
        MEDIUM(),
        HARD(),
        ROWS_1(),
        ROWS_2(),
        ROWS_3(),
        ROWS_4(),
        BLOCKS_100(),
        BLOCKS_1000(),
        BLOCKS_5000(),
        BLOCKS_10000(),
        POINTS_1000(),
        POINTS_5000(),
        POINTS_10000(),
        POINTS_20000(),
        POINTS_100000(),
        POINTS_200000(),
        POINTS_500000(),
        POINTS_1000000(),
        LEVEL_1(),
        LEVEL_2(),
        LEVEL_3(),
        LEVEL_5(),
        LEVEL_10(),
        LEVEL_20(),
        LEVEL_25(),
        SINGLE_COLORED_ROW(),
        CLEANUP(),
        TSPIN(),
        NO_360_PLUS(),
        LEFT_ROTATION_ONLY(),
        RIGHT_ROTATION_ONLY(),
        ROYAL_ROTATRIS(),
        POINTS_31415_EXACT(),
        RPM_100(),
        TOWER(),
        ROWS_1_10(),
        ROWS_2_10(),
        ROWS_3_10(),
        ROWS_4_10(),
        ROWS_4_20(),
        ROWS_4_50(),
        FORM_O_100(),
        FORM_T_100(),
        FORM_L_100(),
        FORM_J_100(),
        FORM_S_100(),
        FORM_Z_100(),
        FORM_I_100(),
        FORM_O_1000(),
        FORM_T_1000(),
        FORM_L_1000(),
        FORM_J_1000(),
        FORM_S_1000(),
        FORM_Z_1000(),
        FORM_I_1000(),
    }

    /**
     * A missing key or a wrong type makes the org.json getter throw, and rethrow passes that on
     * unchanged. Progress always starts at zero and locked, whatever the JSON holds.
     */
    public Achievement(ID id, JSONObject iAchievementJSON) {
        super();
        this.id = id;
        try {
            shortName = iAchievementJSON.getString("short_name");
            name = iAchievementJSON.getString("name");
            description = iAchievementJSON.getString("description");
            finishedText = iAchievementJSON.getString("finished_text");
            notFinishedText = iAchievementJSON.getString("not_finished_text");
            almostFinishedText = iAchievementJSON.getString("almost_finished_text");
            countNeeded = iAchievementJSON.getInt("count_needed");
            playGamesID = iAchievementJSON.getString("play_games_id");
            playGamesIncremental = iAchievementJSON.getBoolean("play_games_incremental");
            unlocked = false;
            count = 0;
        } catch (Throwable thr) {
            throw rethrow(thr);
        }
    }

    private String getAchievementText() {
        // Finished is tested first, so a finished achievement never shows the almost-finished
        // text.
        return getFinished() ? finishedText : getAlmostFinished() ? almostFinishedText : notFinishedText;
    }

    private int getCount() {
        return count;
    }

    private int getCountNeeded() {
        return countNeeded;
    }

    private String getDescription() {
        return description;
    }

    /**
     * Parameters come finished, not finished, almost finished, which differs from the order in
     * which the cases are tested.
     */
    private Color getFinishedTextColor(Color colorFinished, Color colorNotFinished, Color colorAlmostFinished) {
        return getFinished() ? colorFinished : getAlmostFinished() ? colorAlmostFinished : colorNotFinished;
    }

    private String getImageLocation() {
        return "achievements/" + shortName + ".png";
    }

    private String getImageName() {
        return shortName;
    }

    private String getImageUrl() {
        return baseImageURL + shortName + ".html";
    }

    private String getName() {
        return name;
    }

    private String getPlayGamesID() {
        return playGamesID;
    }

    private boolean getRawUnlocked() {
        return unlocked;
    }

    private String getShortName() {
        return shortName;
    }

    /**
     * Unlike getRawUnlocked, this is also true when count has reached countNeeded while the flag
     * is unset.
     */
    private boolean getUnlocked() {
        return getFinished();
    }

    private void increment() {
        ++count;
    }

    /**
     * Never lowers progress: with count 5, an initial value of 3 keeps 5 and an initial value of 8
     * gives 8.
     */
    private void initializeCount(int iInitialValue) {
        count = Math.max(iInitialValue, count);
    }

    private boolean isPlayGamesIncremental() {
        return playGamesIncremental;
    }

    private void loadCount(int iInitialValue) {
        count = iInitialValue;
    }

    private void unlock() {
        count = countNeeded;
        unlocked = true;
    }

    public final boolean getAlmostFinished() {
        // True only strictly between 69% and 100%. With countNeeded 100, count 70 is true, 69 is
        // not above 0.69f, and 100 is false. The float casts keep the ratio from truncating to 0.
        return count < countNeeded && (float) count / (float) countNeeded > 0.69f;
    }

    public final boolean getFinished() {
        // The unlocked flag alone is enough: an unlocked achievement with count 3 of 10 returns
        // true and raises count to 10.
        if (count < countNeeded && !unlocked) {
            return false;
        }
        // a finished achievement is clamped to its needed count
        count = countNeeded;
        return true;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the constructor needs no throws
        // clause.
        throw (T) thrown;
    }

}
