package com.daldator.rotatris.context.control;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.daldator.rotatris.context.RotatrisContext;
import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.models.IAP;
import com.daldator.rotatris.context.ui.managers.PopupManager;
import com.daldator.rotatris.context.ui.managers.PopupManager$10;
import com.daldator.rotatris.context.ui.managers.PopupManager$11;
import com.daldator.rotatris.context.ui.managers.PopupManager$22;
import com.daldator.rotatris.context.ui.managers.PopupManager$24;
import com.daldator.rotatris.context.ui.managers.PopupManager$25;
import com.daldator.rotatris.context.ui.managers.PopupManager$3;
import com.daldator.rotatris.context.ui.managers.PopupManager$4;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.managers.ToastMessageManager;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;
import com.daldator.rotatris.context.ui.widgets.buttons.TextAndImageButton;
import com.daldator.rotatris.context.ui.widgets.dialogs.DailyBonusDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.DailyBonusDialog$1;
import com.daldator.rotatris.context.ui.widgets.dialogs.DailyDealDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.FeedbackReplyDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.OneTimeOfferDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.RecommendDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.RecommendDialog$1;
import com.daldator.rotatris.context.ui.widgets.dialogs.RecommendDialog$2;
import com.daldator.rotatris.controllers.BackendController;
import com.daldator.rotatris.controllers.CalendarCalculations;
import com.daldator.rotatris.models.Feedback;
import com.daldator.rotatris.models.ResponseObject;
import com.daldator.rotatris.models.globals.Globals;

import java.util.List;

public final class MessageController {

    /**
     * Shows at most one launch popup, checked in this order: daily bonus, then daily deal, then
     * one time offer. The feedback reply check always runs afterwards, whichever popup was shown.
     */
    public static void runLaunchMessageIfNeeded(TransitionType transitionType) {
        SessionController stats = SessionController.getInstance();
        Integer dailyBonusCounter = null;
        boolean showShopPopup = false;

        // The bonus dialog is offered only while "daily_bonus_collected" is false. A counter of 0
        // is treated as no bonus, so the code falls through to the deal and offer checks.
        if (!stats.preferences.getBoolean("daily_bonus_collected")) {
            dailyBonusCounter = stats.getDailyBonusCounter() != 0 ? stats.getDailyBonusCounter() : null;
        }

        if (dailyBonusCounter != null) {
            // show the daily bonus dialog
            PopupManager popupManager = PopupManager.getInstance();
            int bonusDay = dailyBonusCounter;
            DailyBonusDialog.DailyBonusCollectCallback collectCallback = new DailyBonusDialog.DailyBonusCollectCallback() {
                @Override public void collect(int coins, DailyDealAndBonusController.Bonus bonus) {
                    if (coins != 0) {
                        InventoryController.getInstance().addCurrency(coins);
                    }
                    if (bonus != null) {
                        InventoryController.getInstance().addItem(bonus.item, bonus.count);
                    }
                    // The collected flag is set only after the collect callback runs. Closing the
                    // dialog without collecting leaves the flag false, so the bonus is offered
                    // again on the next launch.
                    SessionController session = SessionController.getInstance();
                    session.preferences.putBoolean("daily_bonus_collected", true);
                    // The no-argument preferences call comes after every put in this class.
                    // Removing it risks losing the stored flag or time on exit.
                    session.preferences.flush();
                }
            };
            DailyBonusDialog dialog = new DailyBonusDialog();
            // The collect handler wraps the callback, so the reward is granted through it rather
            // than directly by the button listener.
            PopupManager$22 onCollect = new PopupManager$22(popupManager, dialog, transitionType, collectCallback);
            AdvLabel.Builder titleBuilder = new AdvLabel.Builder(LabelText.getInstance().get("daily_bonus"))
                    .withFont(FontController.getInstance().getMontB(100)).withAlign(1, 1);
            titleBuilder.shader = FontController.FONT_SHADER.BIG;
            AdvLabel title = titleBuilder.build();
            DailyDealAndBonusController.Bonus dailyBonus = DailyDealAndBonusController.getDailyBonus();
            AdvTextButton.Builder buttonBuilder = new AdvTextButton.Builder();
            buttonBuilder.skin = SkinManager.getInstance();
            buttonBuilder.styleName = "green_button";
            buttonBuilder.text = ButtonText.getInstance().get("collect");
            AdvTextButton collectButton = buttonBuilder
                    .withListener(new DailyBonusDialog$1(dialog, bonusDay, onCollect, dailyBonus))
                    .build();
            Table dayTable = new Table();
            // Three day cells are laid out whatever the bonus day is. Each is 160 units scaled by
            // globalScale, so at a scale of 0.5 a cell is 80 pixels.
            dayTable.add(dialog.createDayTable(1, bonusDay, dailyBonus)).growX().height(Values.getInstance().globalScale * 160.0F).row();
            dayTable.add(dialog.createDayTable(2, bonusDay, dailyBonus)).growX().height(Values.getInstance().globalScale * 160.0F).row();
            dayTable.add(dialog.createDayTable(3, bonusDay, dailyBonus)).growX().height(Values.getInstance().globalScale * 160.0F).row();
            dialog.add(title).fillX().expandX().padBottom(Gdx.graphics.getHeight() * 0.02F).row();
            dialog.add().grow().row();
            dialog.add(dayTable).fillX().expandX().pad(0.0F, dialog.pad, dialog.pad, dialog.pad).row();
            dialog.add().grow().row();
            dialog.add(collectButton).width(0.7F * Gdx.graphics.getWidth()).height(152.0F * Values.getInstance().globalScale)
                    .pad(0.0F, dialog.pad, dialog.pad, dialog.pad).fillX().expandX().row();
            // The dialog takes 80% of the screen width and 50% of the height. It is sized after
            // its cells are added.
            dialog.setSize(0.8F * Gdx.graphics.getWidth(), 0.5F * Gdx.graphics.getHeight());
            popupManager.showDialog(dialog, transitionType);
        } else if (stats.getShopViewed() && !CalendarCalculations.isToday(stats.getFirstSession())
                && stats.getGameCount() > 1
                && !CalendarCalculations.isToday(stats.preferences.getLong("last_daily_deal"))) {
            // show daily deal
            PopupManager.getInstance().showDailyDeal(0.0F, 0.0F, transitionType, new DailyDealDialog.BuyCallback() {
                @Override public void buy(DailyDealAndBonusController.Deal deal) {
                    // When the purchase fails, the view-shop or watch-movie popup is preferred,
                    // but only while the session still allows it. After that the player gets an
                    // error toast instead.
                    if (!InventoryController.getInstance().buy(deal)) {
                        if (SessionController.getInstance().shouldShowViewShopOrWatchMoviePopup()) {
                            SessionController.getInstance().setViewShopOrWatchMoviePopupViewed();
                            PopupManager.getInstance().showViewShopOrWatchMovie();
                        } else {
                            ToastMessageManager.addError(LabelText.getInstance().get("error_no_currency_title"),
                                    LabelText.getInstance().get("error_no_currency_text"));
                        }
                    }
                }
            });
            SessionController session = SessionController.getInstance();
            // The deal time is stored right after the dialog is shown, not when something is
            // bought. Dismissing the deal still counts as today's deal.
            session.preferences.putLong("last_daily_deal", System.currentTimeMillis());
            session.preferences.flush();
        } else {
            // the one time offer needs a viewed shop, 10 sessions and 5 days since the first session
            if (stats.getShopViewed() && stats.sessionCount >= 10) {
                long firstSession = stats.getFirstSession();
                // Whole days since the first session, using integer division by the number of
                // milliseconds in a day. For example, 4.9 days counts as 4, so the offer is not
                // shown yet.
                if ((int) ((System.currentTimeMillis() - firstSession) / 86400000L) >= 5
                        && !stats.preferences.getBoolean("onetime_deal_done")) {
                    showShopPopup = true;
                }
            }
            if (showShopPopup) {
                // show one time offer
                PopupManager popupManager = PopupManager.getInstance();
                Runnable purchase = new Runnable() {
                    @Override public void run() {
                        IAPController.getInstance().purchase(IAP.ONE_TIME_OFFER);
                    }
                };
                OneTimeOfferDialog dialog = new OneTimeOfferDialog();
                dialog.setup(new PopupManager$24(popupManager, dialog, transitionType, purchase),
                        new PopupManager$25(popupManager, dialog, transitionType));
                popupManager.showDialog(dialog, transitionType);
                SessionController session = SessionController.getInstance();
                // The offer is marked done as soon as it is shown, so it appears at most once
                // whether or not it is bought.
                session.preferences.putBoolean("onetime_deal_done", true);
                session.preferences.flush();
            }
        }

        // check for feedback reply
        BackendController.readFeedbackAsync(RotatrisContext.getId(), new BackendController.BackendCallback() {

            @Override public void done(ResponseObject response, boolean success) {
                final ResponseObject responseObject = response;
                final boolean readSuccess = success;
                Gdx.app.postRunnable(new Runnable() {
                    @Override public void run() {
                        try {
                            // Replies are never shown during an active game. One that is skipped
                            // then stays unmarked and can show on a later launch.
                            if (!GameManager.getInstance().getController().gameActive && readSuccess) {
                                // show the first feedback reply, if there is one
                                List<Feedback> list = ((ResponseObject.FeebackResponse) responseObject).data;
                                if (list != null && list.size() > 0) {
                                    Feedback feedback = list.get(0);
                                    PopupManager popupManager = PopupManager.getInstance();
                                    TransitionType scale = TransitionType.scale;
                                    FeedbackReplyDialog dialog = new FeedbackReplyDialog();
                                    dialog.setup(feedback, new PopupManager$10(popupManager, dialog, scale),
                                            new PopupManager$11(popupManager, dialog, feedback));
                                    popupManager.showDialog(dialog, scale);
                                    // Only the first reply in the list is shown. It is marked
                                    // received and saved so it does not come back, and the save
                                    // result is ignored.
                                    feedback.received = true;
                                    BackendController.saveFeedbackAsync(feedback, null);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        });
    }

    /**
     * Returns true when a popup was shown. Sandbox stages skip the recommend and rate prompts and
     * go straight to the tutorial checks.
     */
    // Nothing calls this private method; it stays as it was, outside the build.
    /*
    private static boolean runTriggeredMessageIfNeeded(TransitionType transitionType) {
        if (!GameManager.getInstance().stage.equals(Globals.STAGE.SANDBOX)) {
            SessionController session = SessionController.getInstance();
            boolean shouldRecommend;
            // Both prompts need the "ask_next" time to have passed and checkTimeForRate to be
            // true.
            if (session.preferences.e("ask_next") <= System.currentTimeMillis() && session.checkTimeForRate()) {
                String recommendStep = session.preferences.b("ask_recommend");
                // Recommend is asked when the step is missing, empty or NOT_ASKED. A stored name
                // that matches no ASK_STEP makes valueOf throw IllegalArgumentException.
                shouldRecommend = !(recommendStep != null && !recommendStep.equals("")
                        && !SessionController.ASK_STEP.valueOf(recommendStep).equals(SessionController.ASK_STEP.NOT_ASKED));
            } else {
                shouldRecommend = false;
            }

            // ask the player to recommend the game
            if (shouldRecommend) {
                PopupManager popupManager = PopupManager.getInstance();
                RecommendDialog dialog = new RecommendDialog();
                PopupManager$3 onYes = new PopupManager$3(popupManager, dialog, transitionType);
                PopupManager$4 onNo = new PopupManager$4(popupManager, dialog, transitionType);
                String text = LabelText.getInstance().format("recommend");
                AdvLabel label = new AdvLabel.Builder(text).withAlign(2, 1).withWrap(Gdx.graphics.a() * 0.6F)
                        .withFont(FontController.getInstance().getMontB(72)).build();
                AdvLabel.Builder yesLabel = new AdvLabel.Builder("yes")
                        .withFont(FontController.getInstance().getMontR(50));
                AdvImage.Builder yesImageBuilder = new AdvImage.Builder();
                yesImageBuilder.drawable = SkinManager.getInstance().getDrawable("thumbsup");
                yesImageBuilder.scale = Values.getInstance().getGlobalAssetScale();
                AdvImage.Builder yesImage = yesImageBuilder.withOriginAlign();
                f yesUp = SkinManager.getInstance().getDrawable("ninepatch_purple_patch");
                f yesDown = SkinManager.getInstance().getDrawable("ninepatch_purple_pressed_patch");
                f yesChecked = SkinManager.getInstance().getDrawable("ninepatch_purple_patch");
                f yesDisabled = SkinManager.getInstance().getDrawable("ninepatch_purple_disabled_patch");
                RecommendDialog$1 yesListener = new RecommendDialog$1(dialog, onYes);
                TextAndImageButton yesButton = new TextAndImageButton(yesLabel, yesImage, yesUp, yesDown, yesChecked,
                        yesDisabled, yesListener);
                AdvLabel.Builder noLabel = new AdvLabel.Builder("no")
                        .withFont(FontController.getInstance().getMontR(50));
                AdvImage.Builder noImageBuilder = new AdvImage.Builder();
                noImageBuilder.drawable = SkinManager.getInstance().getDrawable("thumbsdown");
                noImageBuilder.scale = Values.getInstance().getGlobalAssetScale();
                AdvImage.Builder noImage = noImageBuilder.withOriginAlign();
                f noUp = SkinManager.getInstance().getDrawable("ninepatch_purple_patch");
                f noDown = SkinManager.getInstance().getDrawable("ninepatch_purple_pressed_patch");
                f noChecked = SkinManager.getInstance().getDrawable("ninepatch_purple_patch");
                f noDisabled = SkinManager.getInstance().getDrawable("ninepatch_purple_disabled_patch");
                RecommendDialog$2 noListener = new RecommendDialog$2(dialog, onNo);
                TextAndImageButton noButton = new TextAndImageButton(noLabel, noImage, noUp, noDown, noChecked,
                        noDisabled, noListener);
                yesButton.setImageActive();
                noButton.setImageActive();
                dialog.add(label).c().i().f(Gdx.graphics.b() * 0.02F).m();
                // Empty expanding cells above and below the buttons keep them vertically centred.
                dialog.add(null).b().h().m();
                dialog.add(yesButton).b(0.4F * Gdx.graphics.a()).c(208.0F * Values.getInstance().globalScale)
                        .a(0.0F, dialog.pad, dialog.pad, dialog.pad).c().i().m();
                dialog.add(noButton).b(0.4F * Gdx.graphics.a()).c(208.0F * Values.getInstance().globalScale)
                        .a(0.0F, dialog.pad, dialog.pad, dialog.pad).c().i().m();
                dialog.add(null).b().h().m();
                dialog.setSize(0.8F * Gdx.graphics.a(), 0.55F * Gdx.graphics.b());
                popupManager.showDialog(dialog, transitionType);
                return true;
            }

            SessionController rateSession = SessionController.getInstance();
            boolean shouldAskForRate;
            if (rateSession.preferences.e("ask_next") <= System.currentTimeMillis() && rateSession.checkTimeForRate()) {
                String rateStep = rateSession.preferences.b("ask_rate");
                // Unlike recommend, rating is asked for any step except DONE, so a player who said
                // no earlier is asked again.
                shouldAskForRate = !(rateStep != null && !rateStep.equals("")
                        && SessionController.ASK_STEP.valueOf(rateStep).equals(SessionController.ASK_STEP.DONE));
            } else {
                shouldAskForRate = false;
            }

            if (shouldAskForRate) {
                // The same transition is passed for both parameters.
                PopupManager.getInstance().showRateDialog(transitionType, transitionType);
                return true;
            } else {
                // check if we should run any message
                return showTriggeredMessage();
            }
        }

        // check if we should run any message
        return showTriggeredMessage();
    }
    */

    private static void showRetryTutorial(String title, String text, String highlightBlockName) {
        PopupManager.getInstance().setupMessageDialog(TransitionType.scale, title, text, highlightBlockName,
                ButtonText.getInstance().get("replay_tutorial"), new Runnable() {
                    @Override public void run() {
                        Navigator.getInstance().startTutorial();
                    }
                });
    }

    private static void showRetryTutorialLowScore() {
        String title = LabelText.getInstance().get("popup_tutorial_lowscore_title");
        String text = LabelText.getInstance().get("popup_tutorial_lowscore_text");

        showRetryTutorial(title, text, "left_rotation_only");
    }

    private static void showRetryTutorialNoDrop() {
        String title = LabelText.getInstance().get("popup_tutorial_nodrop_title");
        String text = LabelText.getInstance().get("popup_tutorial_nodrop_text");

        PopupManager.getInstance().setupMessageDialog(TransitionType.scale,
                title,
                text,
                "first_block",
                ButtonText.getInstance().get("try_again"),
                new Runnable() {
                    @Override
                    public void run() {
                        Navigator.getInstance().startTutorial();
                    }
                });
    }

    private static void showRetryTutorialNoRotation() {
        String title = LabelText.getInstance().get("popup_tutorial_noblockrotatrion_title");
        String text = LabelText.getInstance().get("popup_tutorial_noblockrotatrion_text");

        showRetryTutorial(title, text, "hand");
    }

    private static void showRetryTutorialNoRows() {
        String title = LabelText.getInstance().get("popup_tutorial_norows_title");
        String text = LabelText.getInstance().get("popup_tutorial_norows_text");

        showRetryTutorial(title, text, "single_colored_row");
    }

    /**
     * Applies only during the first five sessions. The checks run in priority order and at most
     * one tutorial hint is shown per call.
     */
    public static boolean showTriggeredMessage() {
        // check if we should run any message
        if (SessionController.getInstance().sessionCount <= 5) {
            if (!TriggeredMessageDataController.isBlockRotatrionUsed()) {
                showRetryTutorialNoRotation();
                return true;
            } else if (TriggeredMessageDataController.getRowsCleared() == 0) {
                showRetryTutorialNoRows();
                return true;
            } else if (TriggeredMessageDataController.getScore() < 250) {
                showRetryTutorialLowScore();
                return true;
            } else if (!TriggeredMessageDataController.isDropUsed()) {
                showRetryTutorialNoDrop();
                return true;
            } else {
                // The tracked data is reset only when every check passes. While any hint fires,
                // the tracked data is kept.
                TriggeredMessageDataController.reset();
            }
        }

        return false;
    }

    private static void showTryAgain(String title, String text, String highlightBlockName) {
        PopupManager.getInstance().setupMessageDialog(TransitionType.scale, title, text, highlightBlockName,
                ButtonText.getInstance().get("try_again"), new Runnable() {
                    @Override public void run() {
                        Navigator.getInstance().startTutorial();
                    }
                });
    }

}
