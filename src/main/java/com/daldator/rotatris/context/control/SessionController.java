package com.daldator.rotatris.context.control;

import com.badlogic.gdx.g;
import com.badlogic.gdx.o;
import com.daldator.rotatris.context.helpers.EventListenerAdapter;
import com.daldator.rotatris.context.helpers.Singleton;
import com.daldator.rotatris.context.helpers.SingletonController;
import com.daldator.rotatris.controllers.CalendarCalculations;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public final class SessionController implements Singleton {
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
     * All durations are in milliseconds: 5 minutes of inactivity starts a new session, and 26
     * hours must pass after the first session before asking to rate.
     */
    private static final int SESSION_TIMEOUT = 1000 * 60 * 5,
            MAX_DAILY_BONUS = 3, ONE_TIME_DEAL_DAY = 5, ONE_TIME_DEAL_SESSION = 10, ASK_RATE_AFTER_TIME = 1000 * 60 * 60 * 26, ASK_RATE_AFTER_SESSIONS = 2;
    /**
     * These limits are in seconds of game time, compared with currentSessionGameTime fed by
     * onGameTimePassed, not with wall clock time.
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

    float currentSessionGameTime = 0;
    public int sessionCount;
    public o preferences;
    public int gamesPlayed = 0;
    public long sessionStart = 0;

    public enum ASK_STEP {
        NOT_ASKED, ASK_LATER, DONE
    }

    boolean adShown = false;

    private void setup() {
        preferences = g.a.getPreferences("com.daldator.rotatris.session");

        // Seeding ask_next with the current time on the first run makes the first rating prompt
        // depend only on checkTimeForRate.
        if (!preferences.h(ASK_NEXT_NAME))
            preferences.a(ASK_NEXT_NAME, System.currentTimeMillis());

        sessionCount = preferences.a(SESSION_COUNTER_NAME);

        // A zero first-session time means no first session was stored yet, so the current time
        // becomes the first session.
        if (getFirstSession() == 0)
            preferences.a(FIRST_SESSION_NAME, System.currentTimeMillis());

        GameEventListener.getInstance().addEventListener(new EventListenerAdapter() {
            @Override
            public void onGameTimePassed(float time) {
                addGameTime(time);
            }
        });

        // setup counts the launch itself as a session start, so it must run after sessionCount has
        // been loaded from preferences.
        sessionStart();
    }

    private void gamePlayed() {
        gamesPlayed += 1;
    }

    public boolean getShopViewed() {
        return preferences.c(SHOP_VIEWED_NAME);
    }

    private void setOneTimeDealDone() {
        preferences.a(ONE_TIME_DEAL_DONE_NAME, true);
        preferences.a();
    }

    private void setShopViewed() {
        preferences.a(SHOP_VIEWED_NAME, true);
        preferences.a();
    }

    public void setViewShopOrWatchMoviePopupViewed() {
        preferences.a(SHOP_WATCH_POPUP_ASKED_NAME, true);
        preferences.a();
    }

    public boolean shouldShowViewShopOrWatchMoviePopup() {
        return !getShopViewed() || !preferences.c(SHOP_WATCH_POPUP_ASKED_NAME);
    }

    private void sessionEnd() {
        long timePlayed = System.currentTimeMillis() - sessionStart;
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("games", "" + gamesPlayed);
        attributes.put("time", "" + timePlayed);
        EventController.getInstance().onEvent("session_paused", attributes);
        // The end time is saved so that sessionStart can tell a short pause from a new session;
        // e.g. resuming 4 minutes later keeps the same session.
        preferences.a(SESSION_END_NAME, System.currentTimeMillis());
        preferences.a();
    }

    public void sessionStart() {
        sessionStart = System.currentTimeMillis();
        long sessionEnd = preferences.e(SESSION_END_NAME);
        //new session
        if (System.currentTimeMillis() - sessionEnd > SESSION_TIMEOUT) {
            //reset session counters
            currentSessionGameTime = 0;
            adShown = false;

            sessionCount += 1;
            preferences.a(SESSION_COUNTER_NAME, sessionCount);
            new StringBuilder("new session, count: ").append(sessionCount);

            new StringBuilder("daily bonus is: ").append(getDailyBonusCounter());

            long lastSession = preferences.e(LAST_SESSION_NAME);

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
                    preferences.a(DAILY_BONUS_COUNTER, nextBonus);
                    preferences.a(DAILY_BONUS_COLLECTED, false);
                } else {
                    //last launch was not yesterday, reset bonus
                    preferences.a(DAILY_BONUS_COUNTER, 0);
                    DailyDealAndBonusController.resetBonus();
                }
                new StringBuilder("daily bonus updated to: ").append(getDailyBonusCounter());
            }

            Navigator.getInstance().newSession = true;
        }
        // The last session time is written after the daily bonus check, which needs the previous
        // value to decide whether yesterday was played.
        preferences.a(LAST_SESSION_NAME, System.currentTimeMillis());
        preferences.a();
    }

    private void setLastDailyDealNow() {
        preferences.a(LAST_DAILY_DEAL_NAME, System.currentTimeMillis());
        preferences.a();
    }

    public int getGameCount() {
        return preferences.d(GAME_COUNTER_NAME);
    }

    private void incrementGameCount() {
        preferences.a(GAME_COUNTER_NAME, getGameCount() + 1);
        preferences.a();
    }

    public void setAskForRate(ASK_STEP step) {
        if (step.equals(ASK_STEP.ASK_LATER)) {
            // Asking later postpones both the rating and recommend prompts by 2 days, since both
            // check ask_next.
            preferences.a(ASK_NEXT_NAME, System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 2);
            preferences.a();
        }
        preferences.a(ASK_RATE_NAME, step.name());
        preferences.a();
    }

    public void setAskForRecommend(ASK_STEP step) {
        preferences.a(ASK_RECOMMEND_NAME, step.name());
        preferences.a();
    }

    private boolean askForRate() {
        if (preferences.e(ASK_NEXT_NAME) > System.currentTimeMillis())
            return false;

        if (checkTimeForRate()) {
            String value = preferences.b(ASK_RATE_NAME);
            // A missing or empty stored step means the user was never asked, so the prompt may be
            // shown.
            if (value == null || value.equals(""))
                return true;
            ASK_STEP step = ASK_STEP.valueOf(value);
            return !step.equals(ASK_STEP.DONE);
        }
        return false;
    }

    final boolean checkTimeForRate() {
        // Thirty minutes of game time in one session triggers the prompt even before the session
        // count and 26 hour conditions are met.
        boolean forceAsk = currentSessionGameTime >= FORCE_ASK_RATE_AFTER_GAMETIME;
        if (forceAsk)
            return true;
        return sessionCount >= ASK_RATE_AFTER_SESSIONS &&
                System.currentTimeMillis() >= getFirstSession() + ASK_RATE_AFTER_TIME &&
                currentSessionGameTime >= ASK_RATE_AFTER_GAMETIME;
    }

    private boolean askForRecommend() {
        if (preferences.e(ASK_NEXT_NAME) > System.currentTimeMillis())
            return false;

        if (checkTimeForRate()) {
            String value = preferences.b(ASK_RECOMMEND_NAME);
            if (value == null || value.equals(""))
                return true;

            ASK_STEP step = ASK_STEP.valueOf(value);
            // Unlike rating, the recommend prompt shows only while the step is NOT_ASKED, so
            // ASK_LATER stops it too.
            return step.equals(ASK_STEP.NOT_ASKED);
        }
        return false;
    }

    private void calculateNextAsk() {
        preferences.a(ASK_NEXT_NAME, System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 2); // ask again after 2 days
        preferences.a();
    }

    private boolean shouldShowSaveMe() {
        return !preferences.c(SAVE_ME_THIS_GAME_NAME);
    }

    private void addGameTime(float time) {
        currentSessionGameTime += time;
    }

    private boolean shouldShowAd() {
        if (hasRemoveAds())
            return false;
        if (adShown)
            return false;
        if (currentSessionGameTime < MIN_GAMETIME_BEFORE_AD_SECONDS)
            return false;

        long nextAd = preferences.e(NEXT_AD_SHOW_TIME);
        // The first time an ad would qualify, no ad is shown and the first one is scheduled 24
        // hours later.
        if (nextAd == 0) {
            preferences.a(NEXT_AD_SHOW_TIME, System.currentTimeMillis() + (1000 * 60 * 60 * 24));
            preferences.a();
            return false;
        }

        if (nextAd < System.currentTimeMillis()) {
            // After an ad the next one is allowed 10 minutes later, and adShown limits it to one
            // ad per session.
            adShown = true;
            preferences.a(NEXT_AD_SHOW_TIME, System.currentTimeMillis() + (1000 * 60 * 10));
            preferences.a();
            return true;
        }

        return false;
    }

    private void setDailyBonusCollected() {
        preferences.a(DAILY_BONUS_COLLECTED, true);
        preferences.a();
    }

    public boolean hasRemoveAds() {
        return preferences.c(HAS_REMOVE_ADS_NAME);
    }

    final int getDailyBonusCounter() {
        return preferences.d(DAILY_BONUS_COUNTER);
    }

    private Integer getDailyBonusDay() {
        return !preferences.c(DAILY_BONUS_COLLECTED) && getDailyBonusCounter() != 0 ? getDailyBonusCounter() : null;
    }

    public long getFirstSession() {
        return preferences.e(FIRST_SESSION_NAME);
    }

    private void setHasRemoveAds() {
        preferences.a(HAS_REMOVE_ADS_NAME, true);
        preferences.a();
    }

    private void newSession() {
        currentSessionGameTime = 0;
        adShown = false;

        sessionCount += 1;
        preferences.a(SESSION_COUNTER_NAME, sessionCount);
        new StringBuilder("new session, count: ").append(sessionCount);

        new StringBuilder("daily bonus is: ").append(getDailyBonusCounter());

        long lastSession = preferences.e(LAST_SESSION_NAME);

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
                preferences.a(DAILY_BONUS_COUNTER, nextBonus);
                preferences.a(DAILY_BONUS_COLLECTED, false);
            } else {
                //last launch was not yesterday, reset bonus
                preferences.a(DAILY_BONUS_COUNTER, 0);
                DailyDealAndBonusController.resetBonus();
            }
            new StringBuilder("daily bonus updated to: ").append(getDailyBonusCounter());
        }

        Navigator.getInstance().newSession = true;
    }

    private boolean shouldShowDailyDeal() {
        return getShopViewed() &&
                !CalendarCalculations.isToday(getFirstSession()) &&
                getGameCount() > 1 &&
                !CalendarCalculations.isToday(preferences.e(LAST_DAILY_DEAL_NAME));
    }

    private boolean shouldShowOneTimeDeal() {
        if (getShopViewed() &&
                getSessionCount() >= ONE_TIME_DEAL_SESSION) {
            long first = getFirstSession();
            // Whole days since the first session, rounded down; e.g. 4.9 days counts as 4 and does
            // not yet reach the five day threshold.
            int days = (int) ((System.currentTimeMillis() - first) / (1000 * 60 * 60 * 24));
            return days >= ONE_TIME_DEAL_DAY && !preferences.c(ONE_TIME_DEAL_DONE_NAME);
        }
        return false;
    }

    public boolean getLastRewardVideoToday() {
        return CalendarCalculations.isToday(preferences.e(LAST_REWARD_VIDEO_NAME));
    }

    private void setLastRewardVideoNow() {
        preferences.a(LAST_REWARD_VIDEO_NAME, System.currentTimeMillis());
        preferences.a();
    }

    private long getLastSession() {
        return preferences.e(LAST_SESSION_NAME);
    }

    private long getLastDailyDeal() {
        return preferences.e(LAST_DAILY_DEAL_NAME);
    }

    private void updateDailyBonus() {
        new StringBuilder("daily bonus is: ").append(getDailyBonusCounter());

        long lastSession = preferences.e(LAST_SESSION_NAME);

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
                preferences.a(DAILY_BONUS_COUNTER, nextBonus);
                preferences.a(DAILY_BONUS_COLLECTED, false);
            } else {
                //last launch was not yesterday, reset bonus
                preferences.a(DAILY_BONUS_COUNTER, 0);
                DailyDealAndBonusController.resetBonus();
            }
            new StringBuilder("daily bonus updated to: ").append(getDailyBonusCounter());
        }
    }

    private boolean getOneTimeDealDone() {
        return preferences.c(ONE_TIME_DEAL_DONE_NAME);
    }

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

    final void setSaveMeThisGame(boolean value) {
        preferences.a(SAVE_ME_THIS_GAME_NAME, value);
        preferences.a();
    }

    private boolean getSaveMeThisGame() {
        return preferences.c(SAVE_ME_THIS_GAME_NAME);
    }

    private int getSessionCount() {
        return sessionCount;
    }

    @Override
    public void doDispose() {
        instance = null;
    }
}
