/*
 * Declares the contract for an ad provider: initialize registers a Callback for reward and
 * interstitial events, then the cache methods preload ads and the show methods report a boolean
 * result.
 */
package com.daldator.rotatris.context.interfaces;

public interface AdInterface {

    interface Callback {
        void onRewardComplete();
        void onRewardInComplete();
        void onAvailableInterstitial();
        void onFailedToFetchInterstitial();
        void onHideInterstial();
        void onShowInterstitial();
        void onFailedToShowInterstitial();
        void onClickInterstitial();
    }

    void initialize(Callback callback);

    void cacheInterstitial();
    void cacheRewardVideo();

    boolean showInterstitial();
    boolean showRewardVideo();
}
