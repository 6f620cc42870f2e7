package com.daldator.rotatris.desktop;

import com.badlogic.gdx.Gdx;
import com.daldator.rotatris.context.interfaces.AdInterface;

/**
 * Stand-in for the ad network, which a desktop host does not have: caching marks an ad ready,
 * showing one reports to the game's callback on the render thread as a finished ad would.
 */
public class DesktopAds implements AdInterface {
    private Callback callback;
    private boolean interstitialReady;
    private boolean rewardVideoReady;

    @Override
    public void initialize(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void cacheInterstitial() {
        interstitialReady = true;
    }

    @Override
    public void cacheRewardVideo() {
        rewardVideoReady = true;
    }

    @Override
    public boolean showInterstitial() {
        if (!interstitialReady) return false;
        interstitialReady = false;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                callback.onShowInterstitial();
                callback.onHideInterstial();
            }
        });
        return true;
    }

    @Override
    public boolean showRewardVideo() {
        if (!rewardVideoReady) return false;
        rewardVideoReady = false;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                callback.onRewardComplete();
            }
        });
        return true;
    }
}
