/*
 * Computes layout scale factors from two Gdx.graphics values read once in the constructor,
 * measured against a 1080 by 1920 base layout, and picks an asset folder and asset scale from the
 * second value. Callers reach the numbers through a lazily built singleton, and doDispose clears
 * it so the next getInstance recomputes everything. Two static calendar helpers test a timestamp
 * against the start of today and count whole hours until the next midnight.
 */
package com.daldator.rotatris.context.helpers;

import com.badlogic.gdx.Gdx;

import java.util.Calendar;
import java.util.Date;

public final class Values implements Singleton {

    public static final String FOLDER_1920 = "1920";
    public static final String FOLDER_960 = "960";

    public static final float PI = 3.14159265f;
    public static final float DEG_TO_RAD = 0.017453292f;

    private static final float baseWidth = 1080;
    private static final float baseHeight = 1920;

    private static final float startRadiusValue = 158;
    private static final float startBlockHeight = 270 / 6.75f;
    private static final int centerOffsetTop = 1082;
    private static final int centerOffset = -122;
    private static final int LOW_RESOLUTION_THRESHOLD = 1024;
    public static final float opacityAlpha = 0.9f;
    public float halfWidthOffset;

    public float globalScale;
    private float rowHeight;
    public float partAngle;
    private float widthOffset;
    private float avatarHeight;
    public float startRadius;
    public float blockHeight;

    public float assetScale;
    public String useResolution;

    private static Values instance = null;

    /**
     * Synchronized so that concurrent first calls cannot build two instances. The first call needs
     * Gdx.graphics to be set, because the constructor reads it.
     */
    public synchronized static Values getInstance() {
        if (instance == null) {
            instance = new Values();
        }
        return instance;
    }

    @Override
    public void doDispose() {
        // Only drops the reference, so the next getInstance builds a new object from the graphics
        // values current at that time.
        instance = null;
    }

    private Values() {
        super();
        SingletonController.register(this);
        float screenWidth = Gdx.graphics.getWidth();
        float screenHeight = Gdx.graphics.getHeight();
        // Every size below scales by height alone. With screenHeight 960, globalScale is 0.5,
        // rowHeight is (int)(960/7) = 137, avatarHeight is 80, startRadius is 79 and blockHeight
        // is 40 × 0.5 = 20.
        globalScale = screenHeight / baseHeight;
        rowHeight = (int) (screenHeight / 7);
        partAngle = 22.5f;
        // With screenWidth 600 and globalScale 0.5 this is 600 - 540 = 60, which is 30 per side.
        // It goes negative when screenWidth is below 1080 × globalScale.
        widthOffset = screenWidth - baseWidth * globalScale;
        halfWidthOffset = widthOffset / 2;
        avatarHeight = (int) (160 * globalScale);
        startRadius = startRadiusValue * globalScale;
        blockHeight = startBlockHeight * globalScale;

        // With screenHeight 1920 or 960, getGlobalAssetScale comes out 1 either way (1 × 1 or 0.5
        // × 2). A screenHeight of exactly 1024 takes the 960 folder.
        if (screenHeight > LOW_RESOLUTION_THRESHOLD) {
            useResolution = FOLDER_1920;
            assetScale = 1;
        } else {
            assetScale = 2;
            useResolution = FOLDER_960;
        }
    }

    private float getAssetScale() {
        return assetScale;
    }

    public float getGlobalAssetScale() {
        return globalScale * getAssetScale();
    }

    private float getCenterOffset() {
        return centerOffset * getGlobalScale();
    }

    private static float getStartBlockHeight() {
        return startBlockHeight;
    }

    private float getGlobalScale() {
        return globalScale;
    }

    private float getBlockHeight() {
        return blockHeight;
    }

    private float getStartRadius() {
        return startRadius;
    }

    private float getAvatarHeight() {
        return avatarHeight;
    }

    private float getHalfWidthOffset() {
        return halfWidthOffset;
    }

    private float getWidthOffset() {
        return widthOffset;
    }

    private String getUseResolution() {
        return useResolution;
    }

    public float getCenterOffsetBottom() {
        // Reads Gdx.graphics.b() on every call, while globalScale stays as it was at construction.
        // When b() returns 1920 the result is 1920 - 1082 = 838.
        return Gdx.graphics.getHeight() - centerOffsetTop * globalScale;
    }

    private float getCenterOffsetTop() {
        return centerOffsetTop * getGlobalScale();
    }

    private float getRowHeight() {
        return rowHeight;
    }

    private float getPartAngle() {
        return partAngle;
    }

    private static float getScreenWidth() {
        return Gdx.graphics.getWidth();
    }

    private static float getScreenHeight() {
        return Gdx.graphics.getHeight();
    }

    private static float gs() {
        return getInstance().getGlobalScale();
    }

    private static float gas() {
        return getInstance().getGlobalAssetScale();
    }

    /**
     * Uses the default Calendar time zone. todayStart keeps the current millisecond, and the
     * comparison is strict, so any time after that point returns true, including future times; a
     * time from yesterday returns false.
     */
    private static boolean isDateToday(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        Date entryDate = calendar.getTime();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date todayStart = calendar.getTime();
        return entryDate.compareTo(todayStart) > 0;
    }

    private static int hoursUntilTomorrow() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long tomorrowTimestamp = calendar.getTimeInMillis();
        long nowTimestamp = System.currentTimeMillis();
        long tilTomorrow = tomorrowTimestamp - nowTimestamp;
        // Integer division truncates, so at 22:30 the result is 1, and in the last hour before
        // midnight it is 0.
        int hours = (int) (tilTomorrow / 3600000L);
        return hours;
    }
}
