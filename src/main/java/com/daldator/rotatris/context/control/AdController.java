/*
 * Keeps a single ad helper that decides when an interstitial may appear and reacts to the
 * AdInterface callbacks. Each failed fetch, failed show, hide or finished reward video asks the
 * interface to cache a new ad, so one is ready for the next request. The show decision reads
 * SessionController state and a due time saved in its preferences. A completed reward video stores
 * a timestamp and opens a popup that grants currency. adInterface must be set before any show
 * method or callback runs, because they call it without a null check.
 */
package com.daldator.rotatris.context.control;

import com.daldator.rotatris.context.helpers.Singleton;
import com.daldator.rotatris.context.helpers.SingletonController;
import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.interfaces.AdInterface;
import com.daldator.rotatris.context.ui.managers.PopupManager;
import com.daldator.rotatris.context.ui.managers.ToastMessageManager;
import com.daldator.rotatris.context.ui.text.LabelText;

public final class AdController implements Singleton, AdInterface.Callback {

    private static final boolean FORCE_ADS = false;
    /**
     * Set lazily by getInstance and cleared by doDispose, so the next getInstance builds a fresh
     * controller.
     */
    private static AdController instance;
    public AdInterface adInterface;

    private AdController() {
        SingletonController.register(this);
    }

    public static synchronized AdController getInstance() {
        if (instance == null) {
            instance = new AdController();
        }
        return instance;
    }

    /**
     * Registers this object for callbacks before asking for ads, so a failed first fetch already
     * reaches onFailedToFetchInterstitial and is cached again.
     */
    private void setup(AdInterface adInterface) {
        this.adInterface = adInterface;
        adInterface.initialize(this);
        adInterface.cacheRewardVideo();
        adInterface.cacheInterstitial();
    }

    private boolean showInterstitial() {
        boolean success = true;
        // A refused show means no ad is ready, so a new one is cached right away.
        if (!adInterface.showInterstitial()) {
            success = false;
            adInterface.cacheInterstitial();
        }
        return success;
    }

    @Override
    public final void doDispose() {
        instance = null;
    }

    public final boolean maybeShowInterstitial() {
        boolean success = false;

        // a very simple algorithm that shows an interstitial if the following is true:
        // 1. user doesn't have remove ads
        // 2. no ad has been shown this session
        // 3. have played for at least 2 minutes
        // 4. the waiting time since the last ad has passed

        SessionController sessionController = SessionController.getInstance();

        // Any one of these blocks the ad: remove-ads owned, an ad already shown this session, or
        // session game time below 120.
        boolean preCondition = sessionController.hasRemoveAds()
                || sessionController.adShown
                || sessionController.currentSessionGameTime < 120;

        boolean show = false;

        if (!preCondition) {
            long last_ad_show_time = sessionController.preferences.getLong("last_ad_show_time");
            // libGDX Preferences return 0 for a missing long, so 0 marks a first run; the due time
            // then moves 86400000 ms (one day) ahead and this call shows nothing.
            if (last_ad_show_time == 0L) {
                // ensure this fails the next time for new users
                sessionController.preferences.putLong("last_ad_show_time", System.currentTimeMillis()+86400000L);
                sessionController.preferences.flush();
            } else if (last_ad_show_time < System.currentTimeMillis()) {
                show = true;
                sessionController.adShown = true;
                // an ad is due, reset timer
                sessionController.preferences.putLong("last_ad_show_time", System.currentTimeMillis()+600000L);
                sessionController.preferences.flush();
            }
        }

        if (show) {
            if (!adInterface.showInterstitial()) {
                adInterface.cacheInterstitial();
            } else {
                success = true;
            }
        }

        return success;
    }

    @Override
    public final void onAvailableInterstitial() {

    }

    @Override
    public final void onClickInterstitial() {

    }

    @Override
    public final void onFailedToFetchInterstitial() {
        adInterface.cacheInterstitial();
    }

    @Override
    public final void onFailedToShowInterstitial() {
        adInterface.cacheInterstitial();
    }

    @Override
    public final void onHideInterstial() {
        adInterface.cacheInterstitial();
    }

    /**
     * Called when a reward video finishes, and it caches the next video first.
     */
    @Override
    public final void onRewardComplete() {
        adInterface.cacheRewardVideo();
        int rewardAmount = 25;

        // set some statistics
        SessionController.getInstance().preferences.putLong("last_reward_video", System.currentTimeMillis());
        SessionController.getInstance().preferences.flush();

        // The 25 units are added inside the Runnable passed to the dialog rather than here, so
        // currency is granted only when the dialog runs that action.
        PopupManager.getInstance().showCustomInformationDialog(
                rewardAmount + "",
                "reward",
                "reward_video_complete_title",
                "collect",
                new Runnable() {
                    @Override
                    public void run() {
                        InventoryController.getInstance().addCurrency(rewardAmount);
                    }
                },
                true,
                TransitionType.scale);
    }

    @Override
    public final void onRewardInComplete() {
        adInterface.cacheRewardVideo();
    }

    @Override
    public final void onShowInterstitial() {

    }

    public final boolean showRewardVideo() {
        boolean success = true;
        // When a reward video was already watched today, an error toast is shown and no video
        // is requested.
        if (SessionController.getInstance().getLastRewardVideoToday()) {
            ToastMessageManager.addError(
                    LabelText.getInstance().get("reward_video_done_title"),
                    LabelText.getInstance().get("reward_video_done_text"));
            return false;
        }

        // False here means the interface could not play a video, and the caller gets false along
        // with an error toast.
        if (!adInterface.showRewardVideo()) {
            success = false;
            ToastMessageManager.addError(
                    LabelText.getInstance().get("error_no_reward_video_title"),
                    LabelText.getInstance().get("error_no_reward_video_text"));
        }
        return success;
    }
}
