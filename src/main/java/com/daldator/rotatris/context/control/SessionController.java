/*
 * Keeps session-level state in a libGDX Preferences store and decides when to show ads, the rate
 * and recommend prompts, the daily deal, the one-time deal and the daily bonus. setup must run
 * first: it opens the preferences file, seeds the ask-next and first-session timestamps, loads the
 * session count, registers a SessionController$1 listener and starts a session. Most methods read
 * preferences, which stays null until then. A launch counts as a new session only when more than
 * five minutes have passed since the stored session end, and each new session raises the persisted
 * counter and advances or resets the daily bonus streak.
 */
package com.daldator.rotatris.context.control;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.daldator.rotatris.context.helpers.EventListenerAdapter;
import com.daldator.rotatris.context.helpers.Singleton;
import com.daldator.rotatris.context.helpers.SingletonController;
import com.daldator.rotatris.controllers.CalendarCalculations;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public final class SessionController implements Singleton {
    /**
     * Keys in the session preferences file. NEXT_AD_SHOW_TIME holds the earliest time at which the
     * next ad may show.
     */
    private static final String SESSION_COUNTER_NAME = "session_counter",
            LAST_SESSION_NAME = "last_session",
            SESSION_END_NAME = "session_end",
            LAST_REWARD_VIDEO_NAME = "last_reward_video",
            DAILY_BONUS_COUNTER = "daily_bonus_counter",
            DAILY_BONUS_COLLECTED = "daily_bonus_collected",
            HAS_REMOVE_ADS_NAME = "has_remove_ads",
            LAST_DAILY_DEAL_NAME = "last_daily_deal",
            SHOP_WATCH_POPUP_ASKED_NAME = "shop_watch_popup_asked",
            ONE_TIME_DEAL_DONE_NAME = "onetime_deal_done",
            SHOP_VIEWED_NAME = "shop_viewed",
            FIRST_SESSION_NAME = "first_session",
            GAME_COUNTER_NAME = "game_counter",
            ASK_NEXT_NAME = "ask_next",
            ASK_RATE_NAME = "ask_rate",
            ASK_RECOMMEND_NAME = "ask_recommend",
            SAVE_ME_THIS_GAME_NAME = "save_me_this_game",
            NEXT_AD_SHOW_TIME = "last_ad_show_time";
    /**
     * Millisecond durations are the 5 minute session timeout and the 26 hours after first launch
     * before rating. The counts are a bonus cycling 1 to 3, a one-time deal after 5 days and 10
     * sessions, and rating after 2 sessions.
     */
    private static final int SESSION_TIMEOUT = 1000 * 60 * 5,
            MAX_DAILY_BONUS = 3, ONE_TIME_DEAL_DAY = 5, ONE_TIME_DEAL_SESSION = 10, ASK_RATE_AFTER_TIME = 1000 * 60 * 60 * 26, ASK_RATE_AFTER_SESSIONS = 2;
    /**
     * Seconds of gameplay in this session, compared with currentSessionGameTime: 120 before any
     * ad, 600 for the normal rate check, and 1800 to force it.
     */
    private static final float MIN_GAMETIME_BEFORE_AD_SECONDS = 60 * 2, FORCE_ASK_RATE_AFTER_GAMETIME = 60 * 30, ASK_RATE_AFTER_GAMETIME = 60 * 10;

    private static SessionController instance;

    public static synchronized SessionController getInstance() {
        if (instance == null) {
            instance = new SessionController();
        }
        return instance;
    }

    private SessionController() {
        SingletonController.register(this);
    }

    /**
     * Seconds added by addGameTime and reset on each new session. It is not persisted, so it
     * starts at 0 on every launch.
     */
    float currentSessionGameTime = 0;
    /**
     * In-memory copy of the persisted session counter, loaded in setup and raised once per new
     * session.
     */
    public int sessionCount;
    public Preferences preferences;
    public int gamesPlayed = 0;
    public long sessionStart = 0;

    /**
     * Stored by name in preferences and read back with valueOf, so renaming a constant makes
     * stored values fail to parse.
     */
    public enum ASK_STEP {
        NOT_ASKED, ASK_LATER, DONE
    }

    /**
     * Limits ads to one per session; cleared when a new session starts.
     */
    boolean adShown = false;

    private void setup() {
        preferences = Gdx.app.getPreferences("com.daldator.rotatris.session");

        // Seeded to now only on first run, so the ask gate is open from the start.
        if (!preferences.contains(ASK_NEXT_NAME))
            preferences.putLong(ASK_NEXT_NAME, System.currentTimeMillis());

        // A missing key reads as 0, so a first install starts counting from 0.
        sessionCount = preferences.getInteger(SESSION_COUNTER_NAME);

        // getFirstSession reads 0 until set, so the install time is recorded once and never
        // changed.
        if (getFirstSession() == 0)
            preferences.putLong(FIRST_SESSION_NAME, System.currentTimeMillis());

        GameEventListener.getInstance().addEventListener(new SessionController$1(this));

        // Runs last so that the launch itself is counted as a session.
        sessionStart();
    }

    private void gamePlayed() {
        gamesPlayed += 1;
    }

    public boolean getShopViewed() {
        return preferences.getBoolean(SHOP_VIEWED_NAME);
    }

    private void setOneTimeDealDone() {
        preferences.putBoolean(ONE_TIME_DEAL_DONE_NAME, true);
        preferences.flush();
    }

    public void setShopViewed() {
        preferences.putBoolean(SHOP_VIEWED_NAME, true);
        preferences.flush();
    }

    public void setViewShopOrWatchMoviePopupViewed() {
        preferences.putBoolean(SHOP_WATCH_POPUP_ASKED_NAME, true);
        preferences.flush();
    }

    public boolean shouldShowViewShopOrWatchMoviePopup() {
        return !getShopViewed() && !preferences.getBoolean(SHOP_WATCH_POPUP_ASKED_NAME);
    }

    /**
     * Reports the games played and the milliseconds since sessionStart. It then stores the end
     * time that the next sessionStart compares against the timeout.
     */
    private void sessionEnd() {
        long timePlayed = System.currentTimeMillis() - sessionStart;
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("games", "" + gamesPlayed);
        attributes.put("time", "" + timePlayed);
        EventController.getInstance().onEvent("session_paused", attributes);
        preferences.putLong(SESSION_END_NAME, System.currentTimeMillis());
        preferences.flush();
    }

    /**
     * Example: session end stored at 12:00. Resuming at 12:03 is 3 minutes, within the timeout, so
     * counters are kept; resuming at 12:06 starts a new session. On first launch the stored end is
     * 0, so the session is always new.
     */
    public void sessionStart() {
        sessionStart = System.currentTimeMillis();
        long sessionEnd = preferences.getLong(SESSION_END_NAME);
        //new session
        if (System.currentTimeMillis() - sessionEnd > SESSION_TIMEOUT) {
            //reset session counters
            currentSessionGameTime = 0;
            adShown = false;

            sessionCount += 1;
            preferences.putInteger(SESSION_COUNTER_NAME, sessionCount);
            new StringBuilder("new session, count: ").append(sessionCount);

            new StringBuilder("daily bonus is: ").append(getDailyBonusCounter());

            // Read before the end of this method overwrites the key with now, so it still holds
            // the previous session's time.
            long lastSession = preferences.getLong(LAST_SESSION_NAME);

            //first session of the day (not on the very first day): advance or reset the daily bonus
            if (!CalendarCalculations.isToday(getFirstSession()) && !CalendarCalculations.isToday(lastSession)) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, -1); //now it's yesterday
                Calendar last = CalendarCalculations.fromTimestamp(lastSession);
                //check if last session is the day before
                if (CalendarCalculations.sameDay(calendar, last)) {
                    //last session was yesterday
                    int nextBonus = getDailyBonusCounter() + 1;
                    // Example: counter 2 with last session yesterday becomes 3 and uncollected.
                    // The next day 4 exceeds 3, so it wraps to 1 and the controller's bonus is
                    // reset. Skipping a day gives 0 instead.
                    if (nextBonus > MAX_DAILY_BONUS) {
                        //set back to 1
                        nextBonus = 1;
                        DailyDealAndBonusController.resetBonus();
                    }
                    preferences.putInteger(DAILY_BONUS_COUNTER, nextBonus);
                    preferences.putBoolean(DAILY_BONUS_COLLECTED, false);
                } else {
                    //last launch was not yesterday, reset bonus
                    preferences.putInteger(DAILY_BONUS_COUNTER, 0);
                    DailyDealAndBonusController.resetBonus();
                }
                new StringBuilder("daily bonus updated to: ").append(getDailyBonusCounter());
            }

            // Sets the new-session flag on Navigator.
            Navigator.getInstance().newSession = true;
        }
        // Written on every call, new or resumed, so tomorrow's bonus check sees today.
        preferences.putLong(LAST_SESSION_NAME, System.currentTimeMillis());
        preferences.flush();
    }

    private void setLastDailyDealNow() {
        preferences.putLong(LAST_DAILY_DEAL_NAME, System.currentTimeMillis());
        preferences.flush();
    }

    public int getGameCount() {
        return preferences.getInteger(GAME_COUNTER_NAME);
    }

    public void incrementGameCount() {
        preferences.putInteger(GAME_COUNTER_NAME, getGameCount() + 1);
        preferences.flush();
    }

    /**
     * ASK_LATER also moves ASK_NEXT two days ahead (172,800,000 ms), which holds back both the
     * rate and recommend prompts.
     */
    public void setAskForRate(ASK_STEP step) {
        if (step.equals(ASK_STEP.ASK_LATER)) {
            preferences.putLong(ASK_NEXT_NAME, System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 2);
            preferences.flush();
        }
        preferences.putString(ASK_RATE_NAME, step.name());
        preferences.flush();
    }

    public void setAskForRecommend(ASK_STEP step) {
        preferences.putString(ASK_RECOMMEND_NAME, step.name());
        preferences.flush();
    }

    /**
     * Returns false inside the ask-later window. Otherwise, once the timing check passes, it
     * returns true unless the stored step is DONE. An empty string means never asked, and any
     * other unknown string makes valueOf throw.
     */
    public boolean checkAndPopulateRateMessage() {
        if (preferences.getLong(ASK_NEXT_NAME) > System.currentTimeMillis())
            return false;

        if (checkTimeForRate()) {
            String value = preferences.getString(ASK_RATE_NAME);
            if (value == null || value.equals(""))
                return true;
            ASK_STEP step = ASK_STEP.valueOf(value);
            return !step.equals(ASK_STEP.DONE);
        }
        return false;
    }

    /**
     * Either 1800 s of play this session, or all three of: at least 2 sessions, 26 hours since
     * first launch and 600 s of play. Example: 3 sessions, installed 30 hours ago, 700 s played
     * gives true; with 500 s played it gives false.
     */
    final boolean checkTimeForRate() {
        boolean forceAsk = currentSessionGameTime >= FORCE_ASK_RATE_AFTER_GAMETIME;
        if (forceAsk)
            return true;
        return sessionCount >= ASK_RATE_AFTER_SESSIONS &&
                System.currentTimeMillis() >= getFirstSession() + ASK_RATE_AFTER_TIME &&
                currentSessionGameTime >= ASK_RATE_AFTER_GAMETIME;
    }

    /**
     * Same gates as the rate prompt, but true only while the step is NOT_ASKED. A stored ASK_LATER
     * or DONE keeps it hidden, because setAskForRecommend does not move ASK_NEXT.
     */
    public boolean checkAndPopulateRecommendMessage() {
        if (preferences.getLong(ASK_NEXT_NAME) > System.currentTimeMillis())
            return false;

        if (checkTimeForRate()) {
            String value = preferences.getString(ASK_RECOMMEND_NAME);
            if (value == null || value.equals(""))
                return true;

            ASK_STEP step = ASK_STEP.valueOf(value);
            return step.equals(ASK_STEP.NOT_ASKED);
        }
        return false;
    }

    /**
     * Applies the same two-day delay that setAskForRate uses for ASK_LATER.
     */
    private void calculateNextAsk() {
        preferences.putLong(ASK_NEXT_NAME, System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 2); // ask again after 2 days
        preferences.flush();
    }

    /**
     * True until usedSaveMe sets the flag for the current game; startNewGame clears it again.
     */
    private boolean shouldShowSaveMe() {
        return !preferences.getBoolean(SAVE_ME_THIS_GAME_NAME);
    }

    private void addGameTime(float time) {
        currentSessionGameTime += time;
    }

    /**
     * Checks run in order: remove-ads purchase, one ad per session, 120 s of play. The first time
     * all pass, it only schedules the next time 24 hours ahead and returns false. After that it
     * shows an ad once that time has passed and pushes the next one 10 minutes (600,000 ms) ahead.
     */
    private boolean shouldShowAd() {
        if (hasRemoveAds())
            return false;
        if (adShown)
            return false;
        if (currentSessionGameTime < MIN_GAMETIME_BEFORE_AD_SECONDS)
            return false;

        long nextAd = preferences.getLong(NEXT_AD_SHOW_TIME);
        if (nextAd == 0) {
            preferences.putLong(NEXT_AD_SHOW_TIME, System.currentTimeMillis() + (1000 * 60 * 60 * 24));
            preferences.flush();
            return false;
        }

        if (nextAd < System.currentTimeMillis()) {
            adShown = true;
            preferences.putLong(NEXT_AD_SHOW_TIME, System.currentTimeMillis() + (1000 * 60 * 10));
            preferences.flush();
            return true;
        }

        return false;
    }

    private void setDailyBonusCollected() {
        preferences.putBoolean(DAILY_BONUS_COLLECTED, true);
        preferences.flush();
    }

    public boolean hasRemoveAds() {
        return preferences.getBoolean(HAS_REMOVE_ADS_NAME);
    }

    final int getDailyBonusCounter() {
        return preferences.getInteger(DAILY_BONUS_COUNTER);
    }

    /**
     * The bonus day 1 to 3 still to offer, or null once collected or when the streak is 0.
     */
    private Integer getDailyBonusDay() {
        return !preferences.getBoolean(DAILY_BONUS_COLLECTED) && getDailyBonusCounter() != 0 ? getDailyBonusCounter() : null;
    }

    public long getFirstSession() {
        return preferences.getLong(FIRST_SESSION_NAME);
    }

    private void setHasRemoveAds() {
        preferences.putBoolean(HAS_REMOVE_ADS_NAME, true);
        preferences.flush();
    }

    /**
     * Applies the new-session reset without checking the timeout; unlike sessionStart, it does not
     * write the last-session time or flush.
     */
    private void newSession() {
        currentSessionGameTime = 0;
        adShown = false;

        sessionCount += 1;
        preferences.putInteger(SESSION_COUNTER_NAME, sessionCount);
        new StringBuilder("new session, count: ").append(sessionCount);

        new StringBuilder("daily bonus is: ").append(getDailyBonusCounter());

        long lastSession = preferences.getLong(LAST_SESSION_NAME);

        //first session of the day (not on the very first day): advance or reset the daily bonus
        if (!CalendarCalculations.isToday(getFirstSession()) && !CalendarCalculations.isToday(lastSession)) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, -1); //now it's yesterday
            Calendar last = CalendarCalculations.fromTimestamp(lastSession);
            //check if last session is the day before
            if (CalendarCalculations.sameDay(calendar, last)) {
                //last session was yesterday
                int nextBonus = getDailyBonusCounter() + 1;
                if (nextBonus > MAX_DAILY_BONUS) {
                    //set back to 1
                    nextBonus = 1;
                    DailyDealAndBonusController.resetBonus();
                }
                preferences.putInteger(DAILY_BONUS_COUNTER, nextBonus);
                preferences.putBoolean(DAILY_BONUS_COLLECTED, false);
            } else {
                //last launch was not yesterday, reset bonus
                preferences.putInteger(DAILY_BONUS_COUNTER, 0);
                DailyDealAndBonusController.resetBonus();
            }
            new StringBuilder("daily bonus updated to: ").append(getDailyBonusCounter());
        }

        Navigator.getInstance().newSession = true;
    }

    /**
     * Needs the shop viewed, a day other than the install day, more than one game played and no
     * deal shown today.
     */
    private boolean shouldShowDailyDeal() {
        return getShopViewed() &&
                !CalendarCalculations.isToday(getFirstSession()) &&
                getGameCount() > 1 &&
                !CalendarCalculations.isToday(preferences.getLong(LAST_DAILY_DEAL_NAME));
    }

    private boolean shouldShowOneTimeDeal() {
        if (getShopViewed() &&
                getSessionCount() >= ONE_TIME_DEAL_SESSION) {
            long first = getFirstSession();
            // Whole days by integer division of milliseconds by 86,400,000, so 4.9 days counts as
            // 4 and does not reach ONE_TIME_DEAL_DAY.
            int days = (int) ((System.currentTimeMillis() - first) / (1000 * 60 * 60 * 24));
            return days >= ONE_TIME_DEAL_DAY && !preferences.getBoolean(ONE_TIME_DEAL_DONE_NAME);
        }
        return false;
    }

    public boolean getLastRewardVideoToday() {
        return CalendarCalculations.isToday(preferences.getLong(LAST_REWARD_VIDEO_NAME));
    }

    private void setLastRewardVideoNow() {
        preferences.putLong(LAST_REWARD_VIDEO_NAME, System.currentTimeMillis());
        preferences.flush();
    }

    private long getLastSession() {
        return preferences.getLong(LAST_SESSION_NAME);
    }

    private long getLastDailyDeal() {
        return preferences.getLong(LAST_DAILY_DEAL_NAME);
    }

    /**
     * Same streak rule as a new session, without counting a session or flushing.
     */
    private void updateDailyBonus() {
        new StringBuilder("daily bonus is: ").append(getDailyBonusCounter());

        long lastSession = preferences.getLong(LAST_SESSION_NAME);

        //first session of the day (not on the very first day): advance or reset the daily bonus
        if (!CalendarCalculations.isToday(getFirstSession()) && !CalendarCalculations.isToday(lastSession)) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, -1); //now it's yesterday
            Calendar last = CalendarCalculations.fromTimestamp(lastSession);
            //check if last session is the day before
            if (CalendarCalculations.sameDay(calendar, last)) {
                //last session was yesterday
                int nextBonus = getDailyBonusCounter() + 1;
                if (nextBonus > MAX_DAILY_BONUS) {
                    //set back to 1
                    nextBonus = 1;
                    DailyDealAndBonusController.resetBonus();
                }
                preferences.putInteger(DAILY_BONUS_COUNTER, nextBonus);
                preferences.putBoolean(DAILY_BONUS_COLLECTED, false);
            } else {
                //last launch was not yesterday, reset bonus
                preferences.putInteger(DAILY_BONUS_COUNTER, 0);
                DailyDealAndBonusController.resetBonus();
            }
            new StringBuilder("daily bonus updated to: ").append(getDailyBonusCounter());
        }
    }

    private boolean getOneTimeDealDone() {
        return preferences.getBoolean(ONE_TIME_DEAL_DONE_NAME);
    }

    /**
     * Counts the game first, then clears the save-me flag for the new game.
     */
    private void startNewGame() {
        //increment the total game count
        incrementGameCount();

        //reset all game specific stuff
        fullResetSaveMe();

    }

    private void fullResetSaveMe() {
        setSaveMeThisGame(false);
    }

    private void usedSaveMe() {
        setSaveMeThisGame(true);
    }

    /**
     * Persisted and flushed, so the save-me state survives a restart in the middle of a game.
     */
    final void setSaveMeThisGame(boolean value) {
        preferences.putBoolean(SAVE_ME_THIS_GAME_NAME, value);
        preferences.flush();
    }

    public boolean didSaveMeThisGame() {
        return preferences.getBoolean(SAVE_ME_THIS_GAME_NAME);
    }

    private int getSessionCount() {
        return sessionCount;
    }

    /**
     * The next getInstance constructs and registers a new controller, whose preferences stay null
     * until setup runs.
     */
    @Override
    public void doDispose() {
        instance = null;
    }
}
