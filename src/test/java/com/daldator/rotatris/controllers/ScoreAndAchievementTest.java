/*
 * Tests the score and achievement controllers directly, with their callbacks captured by a
 * Recorder, and the CalendarCalculations helpers for durations and days. The score test adds
 * specials with float factors and checks the truncated values and the totals. The achievement test
 * raises a count to its target and past it. The calendar tests compare times within one day and
 * across a year.
 */
package com.daldator.rotatris.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daldator.rotatris.models.game.Achievement;
import com.daldator.rotatris.models.game.AchievementState;
import com.daldator.rotatris.models.game.ScoreState;
import com.daldator.rotatris.models.globals.Globals;
import com.daldator.rotatris.models.score.SpecialScore;

import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Special scores, achievement counting and the calendar helpers the daily features rely on. */
class ScoreAndAchievementTest {

    @Test
    void specialScoresAreTruncatedPerFactorAndAddedToEveryTotal() {
        Recorder heard = new Recorder();
        ScoreController scores = new ScoreController(heard.as(ScoreController.SpecialScoreCallback.class), new ScoreState());
        // 6050 equals 1.21 × 5000 and 1388 equals 0.5555 × 2500 with the fraction dropped; the
        // unknown type 99 adds a zero entry but is still reported to the callback.
        scores.addSpecialScore(SpecialScore.TYPE.TSPIN, 1.21f);
        scores.addSpecialScore(SpecialScore.TYPE.ROYAL_ROTATRIS, 0.5555f);
        scores.addSpecialScore(99, 2f);
        ScoreState s = scores.state;
        assertEquals(List.of(6050, 1388, 0), s.specialScoreList.stream().map(x -> x.value).toList());
        // The sum 6050 + 1388 = 7438 goes into the total, the special total and the added score
        // alike.
        assertEquals(List.of(7438, 7438, 7438), List.of(s.totalScore, s.specialScoreTotal, s.addedScore));
        assertEquals(3, heard.count("onSpecialScore"));
    }

    @Test
    void achievementUnlocksOnceWhenItsCountIsReached() {
        // Disposes the achievement singleton first so BLOCKS_100 is counted on a freshly created
        // list.
        AchievementList.getInstance();
        AchievementList.dispose();
        Recorder heard = new Recorder();
        AchievementController achievements = new AchievementController(heard.as(AchievementController.UnlockCallback.class), new AchievementState());
        // 99 increments stay below the target; the 100th unlocks BLOCKS_100, and the 101st unlocks
        // nothing more and leaves the count at 100.
        for (int i = 0; i < 99; i++) {
            achievements.incrementCount(Achievement.ID.BLOCKS_100);
        }
        assertEquals(0, heard.count("onUnlock"));
        achievements.incrementCount(Achievement.ID.BLOCKS_100);
        achievements.incrementCount(Achievement.ID.BLOCKS_100);
        assertEquals(List.of(Achievement.ID.BLOCKS_100), heard.of("onUnlock"));
        assertEquals(100, AchievementList.getInstance().get(Achievement.ID.BLOCKS_100).count);
        // Finishing the tutorial unlocks nothing, while finishing Hard unlocks HARD.
        achievements.stageDone(Globals.STAGE.TUTORIAL);
        achievements.stageDone(Globals.STAGE.HARD);
        assertEquals(List.of(Achievement.ID.BLOCKS_100, Achievement.ID.HARD), heard.of("onUnlock"));
    }

    @Test
    void durationsFormatAsHoursMinutesSeconds() {
        // 3725000 ms is 3725 s, that is 1 h, 2 min and 5 s; hours are not wrapped at 24 or cut to
        // two digits, and a negative duration shows as all zeros.
        assertEquals("01:02:05", CalendarCalculations.getHourMinSecString(3725000L));
        assertEquals("100:00:00", CalendarCalculations.getHourMinSecString(100L * 3600 * 1000));
        assertEquals("00:00:00", CalendarCalculations.getHourMinSecString(-1L));
    }

    @Test
    void daysCompareByCalendarDayNotByTime() {
        Calendar morning = Calendar.getInstance();
        // Calendar.set with year to minute keeps the current seconds and milliseconds, which
        // cannot move either time off March 5.
        morning.set(2024, Calendar.MARCH, 5, 0, 1);
        Calendar evening = Calendar.getInstance();
        evening.set(2024, Calendar.MARCH, 5, 23, 59);
        // Cloned so that adding a year does not change morning.
        Calendar nextYear = (Calendar) morning.clone();
        nextYear.add(Calendar.YEAR, 1);
        assertTrue(CalendarCalculations.sameDay(morning, evening));
        assertFalse(CalendarCalculations.sameDay(morning, nextYear));
        // Now is today and two days ago never is; a timestamp one minute ahead leaves a positive
        // time until it.
        assertTrue(CalendarCalculations.isToday(System.currentTimeMillis()));
        assertFalse(CalendarCalculations.isToday(System.currentTimeMillis() - 2L * 24 * 3600 * 1000));
        assertTrue(CalendarCalculations.getTimeUntil(CalendarCalculations.fromTimestamp(System.currentTimeMillis() + 60000)) > 0);
    }
}
