/*
 * Turns game events into in-game currency and scales each payout so a player's reward rate per
 * hour stays near an expected rate. A listener on GameEventListener maps achievements, level-ups
 * and special scores to base amounts, and it adds passed game time to a running total. Each base
 * amount is multiplied by getRewardScale and then added to the inventory. Game time and total
 * reward are loaded from preferences when the object is built. save writes them back and sends the
 * current scale to EventController as an analytics event.
 */
package com.daldator.rotatris.context.control;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.daldator.rotatris.context.helpers.EventListenerAdapter;
import com.daldator.rotatris.context.helpers.Singleton;
import com.daldator.rotatris.context.helpers.SingletonController;
import com.daldator.rotatris.models.game.Achievement;
import com.daldator.rotatris.models.score.SpecialScore;

import java.util.HashMap;
import java.util.Map;

import static com.daldator.rotatris.models.score.SpecialScore.TYPE.*;

public final class CurrencyRewardController implements Singleton {
    private final static String GAMETIME_NAME = "gametime";
    private final static String TOTALREWARD_NAME = "totalamount";

    // constants
    private final static float secondToHour = 1f/3600f;

    private static CurrencyRewardController instance;
    public Preferences preferences;
    /**
     * Counted in seconds, as the hour conversion shows; it grows through onGameTimePassed.
     */
    public float gameTime;

    /**
     * The sum of scaled rewards that were actually granted; it drives the scale calculation.
     */
    public long totalReward;


    private CurrencyRewardController() {
        // Preferences must exist before load reads them. The gameTime reset to 0 is overwritten by
        // load, which also yields 0 when nothing has been saved.
        preferences = Gdx.app.getPreferences("com.daldator.rotatris.rate");
        gameTime = 0;
        SingletonController.register(this);
        register();
        load();
    }

    private void addReward(int amount) {
        int scaledReward = getScaledReward(amount);
        // totalReward grows only when the inventory accepts the currency, so the scale reflects
        // only what was granted.
        if (InventoryController.getInstance().addCurrency(scaledReward)) {
            totalReward += scaledReward;
        }
    }

    private void addToGameTime(float time) {
        gameTime += time;
    }

    // I am a signleton
    public static synchronized CurrencyRewardController getInstance() {
        if (instance == null) {
            instance = new CurrencyRewardController();
        }
        return instance;
    }

    private int getScaledReward(int amount) {
        // The product is truncated, so small amounts can vanish: 1 × 0.5 gives 0, and 10 × 0.5
        // gives 5.
        return (int)((float)amount * getRewardScale(true));
    }

    private void load() {
        gameTime = preferences.getFloat(GAMETIME_NAME);
        totalReward = preferences.getLong(TOTALREWARD_NAME);
    }

    private void register() {
        GameEventListener.getInstance().addEventListener(new EventListenerAdapter() {
            @Override
            public void onAchievementUnlocked(Achievement.ID achievement) {



                int reward = 0;
                switch (achievement) {
                    case EASY:
                        reward = 5;
                        break;
                    case MEDIUM:
                        reward = 10;
                        break;
                    case HARD:
                        reward = 15;
                        break;
                    case BLOCKS_100:
                    case BLOCKS_1000:
                        reward = 1;
                        break;
                    case BLOCKS_5000:
                        reward = 2;
                        break;
                    case BLOCKS_10000:
                        reward = 5;
                        break;
                    case POINTS_1000:
                    case POINTS_5000:
                    case POINTS_10000:
                        reward = 1;
                        break;
                    case POINTS_20000:
                    case POINTS_100000:
                        reward = 2;
                        break;
                    case POINTS_200000:
                        reward = 5;
                        break;
                    case POINTS_500000:
                        reward = 10;
                        break;
                    case POINTS_1000000:
                        reward = 20;
                        break;
                    case POINTS_31415_EXACT:
                        reward = 10;
                        break;
                    case FORM_O_100:
                    case FORM_T_100:
                    case FORM_L_100:
                    case FORM_J_100:
                    case FORM_S_100:
                    case FORM_Z_100:
                    case FORM_I_100:
                        reward = 1;
                        break;
                    case FORM_O_1000:
                    case FORM_T_1000:
                    case FORM_L_1000:
                    case FORM_J_1000:
                    case FORM_S_1000:
                    case FORM_Z_1000:
                    case FORM_I_1000:
                        reward = 2;
                        break;
                    // Achievements not listed grant nothing and return before addReward is called.
                    default:
                        return;
                }
                addReward(reward);
            }

            @Override
            public void onGameTimePassed(float deltaGameTime) {
                addToGameTime(deltaGameTime);
            }

            @Override
            public void onLevelUp(int level) {
                // Levels 1–3 pay 1, 4–8 pay 2, 9–10 pay 5, 11–12 pay 2, 13–15 pay 5, and later
                // levels pay half the level rounded down, for example 17 pays 8.
                int reward;
                if (level <= 3) {
                    reward = 1;
                } else if (level <= 5) {
                    reward = 2;
                } else if (level <= 8) {
                    reward = 2;
                } else if (level <= 10) {
                    reward = 5;
                } else if (level <= 12) {
                    reward = 2;
                } else if (level <= 15) {
                    reward = 5;
                } else {
                    reward = level / 2;
                }
                addReward(reward);
            }

            @Override
            public void onSpecialScore(SpecialScore score) {

                // Types not listed keep reward at 0, and addReward still runs with 0.
                int reward = 0;
                switch (score.type) {
                    case TSPIN:
                    case NO_360_PLUS:
                    case RPM_100:
                    case LEFT_ROTATION_ONLY:
                    case RIGHT_ROTATION_ONLY:
                    case ROYAL_ROTATRIS:
                    case TOWER:
                        reward = 2;
                        break;
                    case SINGLE_COLORED_ROW:
                        reward = 5;
                        break;
                    case CLEANUP:
                        reward = 10;
                        break;
                }
                addReward(reward);
            }
        });
    }

    private void save() {
        preferences.putFloat(GAMETIME_NAME, gameTime);
        preferences.putLong(TOTALREWARD_NAME, totalReward);
        preferences.flush();

        Map<String, String> comp = new HashMap<>();

        comp.put("gametime_hours", (gameTime * secondToHour) + "");
        // The unclamped scale is reported as a whole percentage. A scale of 0.5 becomes 50 and
        // falls in "normal", because only values below 50 count as "low" and 150 or more counts as
        // "high".
        int rewardScale = (int) (100f * getRewardScale(false));
        comp.put("expected_reward", getExpectedReward() + "");
        comp.put("reward_scale", rewardScale + "");
        comp.put("reward_scale_ballpark", rewardScale < 50 ? "low" : rewardScale < 150 ? "normal" : "high");


        EventController.getInstance().onEvent("reward_scale", comp);
    }

    @Override
    public final void doDispose() {
        instance = null;
    }

    public final int getExpectedReward() {
        // The whole number of hours played is truncated, so 1.9 hours counts as 1 and gives 52.
        return (50 + (2 * (int)(gameTime * secondToHour)));
    }

    public final float getRewardScale(boolean withCheck) {
        float scale;
        // With nothing rewarded yet, the ratio is left out and the scale is neutral.
        if (totalReward == 0) {
            scale = 1f; // very fair user
        } else {
            float expected = getExpectedReward();
            float rewarded = totalReward;
            float hours = (gameTime * secondToHour);
            // Expected reward divided by the actual reward per hour. For 2 hours (7200 s),
            // expected = 54, and totalReward 216 gives 108 per hour, so the scale is 0.5. A player
            // earning less than expected gets a scale above 1.
            scale = expected / (rewarded / hours);
            scale = Math.max(Math.min(scale, 5f), 0.2f);
            // For reporting, the clamped value is replaced by the raw ratio, so it can fall
            // outside 0.2–5.
            if (!withCheck) {
                scale = expected / (rewarded / hours);
            }
        }
        return scale;
    }

}
