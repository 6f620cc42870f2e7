/*
 * Builds, shows and retires the game's modal dialogs, and draws every dialog that is currently
 * open. Each show method follows the same pattern: it creates a dialog, wraps the caller's actions
 * in Runnables that first call dialog.close with a transition, lays out widgets and sets the size,
 * and then calls showDialog. showDialog only queues the dialog in dialogAddList; closed dialogs
 * are queued in dialogCloseList. render draws the current dialogList and then applies both queues.
 * Navigator.updateInput is called whenever a dialog is queued for showing or closing so that input
 * handling can follow the change.
 */
package com.daldator.rotatris.context.ui.managers;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Align;
import com.daldator.rotatris.context.RotatrisContext;
import com.daldator.rotatris.context.control.AdController;
import com.daldator.rotatris.context.control.DailyDealAndBonusController;
import com.daldator.rotatris.context.control.EventController;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.control.IAPController;
import com.daldator.rotatris.context.control.Navigator;
import com.daldator.rotatris.context.control.SessionController;
import com.daldator.rotatris.context.helpers.Singleton;
import com.daldator.rotatris.context.helpers.SingletonController;
import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.interfaces.StageSelectionInterface;
import com.daldator.rotatris.context.models.IAP;
import com.daldator.rotatris.context.models.Inventory;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.UI;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.CurrencyLabel;
import com.daldator.rotatris.context.ui.widgets.UnlockedTable;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;
import com.daldator.rotatris.context.ui.widgets.buttons.TextAndImageButton;
import com.daldator.rotatris.context.ui.widgets.dialogs.AchievementDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.DailyBonusDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.DailyDealDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.DescriptionDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.Dialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.FeedbackDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.FeedbackReplyDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.GiveUpDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.MessageDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.OneTimeOfferDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.RateDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.RecommendDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.RestoreDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.RewardVideoFinishedDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.SaveMeDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.SettingsDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.StageFinishedDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.StageInfoDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.StageSelectionDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.ViewShopOrMovieDialog;
import com.daldator.rotatris.context.ui.widgets.dialogs.WantRemoveAdsDialog;
import com.daldator.rotatris.controllers.BackendController;
import com.daldator.rotatris.models.Feedback;
import com.daldator.rotatris.models.ResponseObject;
import com.daldator.rotatris.models.game.Achievement;
import com.daldator.rotatris.models.globals.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton that owns the list of open dialogs. It registers with
 * SingletonController on construction and drops its static reference in doDispose.
 */
public final class PopupManager implements Singleton {
    private static PopupManager instance;

    /**
     * Dialogs drawn by render, in insertion order; the last entries are the most recently shown.
     * dialogCloseList and dialogAddList are staging queues that render folds into this list once
     * it has finished iterating, so dialogList itself never changes while it is being traversed.
     */
    public final List<Dialog> dialogList = new ArrayList<Dialog>();
    public final List<Dialog> dialogCloseList = new ArrayList<Dialog>();
    public final List<Dialog> dialogAddList = new ArrayList<Dialog>();


    // ---------------------------------------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------------------------------------

    private PopupManager() {
        // Runs on every construction, so a new instance created after doDispose is registered
        // again.
        SingletonController.register(this);
    }

    /**
     * Synchronized lazy creation means two threads calling this at the same moment still share one
     * instance. After doDispose clears the field, the next call builds a fresh manager with empty
     * lists.
     */
    public synchronized static PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }
        return instance;
    }

    public static boolean isVisible() {
        // Counts only dialogs already moved into dialogList by render, so a dialog passed to
        // showDialog reports as visible only after the next render. A dialog that is queued for
        // closing still counts until render removes it.
        return getInstance().dialogList.size() > 0;
    }

    private void onDialogClosed(Dialog dialog) {
        // The dialog is not removed here; render removes it after its drawing loop, so it is drawn
        // until that render completes.
        dialogCloseList.add(dialog);
        // Update input controller
        Navigator.getInstance().updateInput();
    }

    private static boolean setInputIfVisible() {
        boolean setDone = false;

        return setDone;
    }

    /**
     * Picks the dialog that should receive input. A dialog still waiting in dialogAddList wins,
     * and the newest such dialog is chosen. Otherwise the method walks dialogList from the end and
     * chooses the first dialog not queued for closing. It returns false when every dialog is
     * closing or no dialog exists.
     */
    private boolean setInputToTopDialog() {
        boolean setDone = false;
        if (dialogAddList.size() > 0) {
            dialogAddList.get(dialogAddList.size() - 1).setInputActive();
            return true;
        } else if (dialogList.size() > 0) {
            for (int i = 0; i < dialogList.size(); i++) {
                // Index size - 1 - i walks backwards. With three dialogs, i = 0, 1, 2 visits
                // indices 2, 1, 0, so the topmost live dialog is found first.
                Dialog dialog = dialogList.get(dialogList.size() - 1 - i);
                if (!dialogCloseList.contains(dialog)) {
                    dialog.setInputActive();
                    return true;
                }
            }
        }
        return setDone;
    }

    /**
     * Draws each open dialog once and then settles the pending queues. Removal runs before
     * insertion, so dialogCloseList can only take out dialogs that were already in dialogList.
     * Both helper lists are cleared at the end, so every request is applied exactly once.
     */
    public void render() {
        // Changes made during this loop, such as a close callback that opens another dialog, only
        // touch the helper lists. Adding to or removing from dialogList here would break the
        // for-each iteration over the ArrayList.
        for (final Dialog dialog : dialogList) {
            // Dialogs that are hidden or have no stage stay in the list but are skipped for
            // drawing.
            if (dialog.visisble && dialog.stage != null) {
                dialog.stage.act();
                dialog.stage.draw();
            }
        }
        //...and remove...
        dialogList.removeAll(dialogCloseList);
        //...insert new added dialogs...
        dialogList.addAll(dialogAddList);
        // and clear all helpers
        dialogAddList.clear();
        dialogCloseList.clear();
    }


    // ---------------------------------------------------------------------------------------------
    // Dialogs
    // ---------------------------------------------------------------------------------------------

    public void setupMessageDialog(final TransitionType transitionType, final String title, final String message, final String iconRegion,
                                   final String buttonText, final Runnable runAction) {
        // The message dialog gets two close paths. The button closes with transitionType and then
        // hands runAction to close. The second Runnable closes with no follow-up action.
        final MessageDialog dialog = new MessageDialog();
        AdvImage.Builder builder = new AdvImage.Builder();
        builder.drawable = SkinManager.getInstance().getDrawable(iconRegion);
        AdvImage image = builder.build();
        dialog.setup(title, message, image, buttonText, new Runnable() {
            @Override
            public void run() {
                dialog.close(transitionType, runAction);
            }
        }, new Runnable() {
            @Override
            public void run() {
                dialog.close(transitionType, null);
            }
        });

        showDialog(dialog, transitionType);
    }

    /**
     * The scale point set from x and y is the anchor that showDialog uses for the scalePoint
     * transition in both directions, so it must be set before showDialog runs.
     */
    private void setupAchievementPopup(float x, float y, Achievement achievement) {
        final AchievementDialog dialog = new AchievementDialog();
        dialog.setScalePoint(x, y);
        final Runnable closeAction = new PopupManager$14(this, dialog);
        // The achievement's shortName doubles as the region name for its icon.
        dialog.setup(achievement.name, achievement.description, SkinManager.findRegion(achievement.shortName), closeAction);
        showDialog(dialog, TransitionType.scalePoint);
    }

    private void showDailyBonus(final TransitionType transitionType, final int selectedDay,
                                final DailyBonusDialog.DailyBonusCollectCallback callback) {
        // The dialog is declared final so the anonymous callbacks below can close it.
        final DailyBonusDialog dialog = new DailyBonusDialog();

        // Runnable to collect bonus
        final DailyBonusDialog.DailyBonusCollectCallback onCollect = new PopupManager$22(this, dialog, transitionType, callback);

        // Title
        AdvLabel.Builder titleBuilder = new AdvLabel.Builder(LabelText.getInstance().get("daily_bonus"))
                .withFont(FontController.getInstance().getMontB(100)).withAlign(1, 1);
        // Only the title uses the BIG shader. The day tables and the button keep their own
        // styling.
        titleBuilder.shader = FontController.FONT_SHADER.BIG;
        AdvLabel title = titleBuilder.build();

        // Create bonus
        final DailyDealAndBonusController.Bonus bonus = DailyDealAndBonusController.getDailyBonus();
        // Create button
        AdvTextButton.Builder buttonBuilder = new AdvTextButton.Builder();
        buttonBuilder.skin = SkinManager.getInstance();
        buttonBuilder.styleName = "green_button";
        buttonBuilder.text = ButtonText.getInstance().get("collect");
        // The single bonus obtained from DailyDealAndBonusController.getDailyBonus is shared by
        // this listener and all three day tables, so they show the same reward the listener hands
        // to onCollect.
        AdvTextButton button = buttonBuilder.withListener(new com.daldator.rotatris.context.ui.widgets.dialogs.DailyBonusDialog$1(dialog, selectedDay, onCollect, bonus)).build();

        // Day tables
        Table daysTable = new Table();
        // First
        daysTable.add(dialog.createDayTable(1, selectedDay, bonus)).growX().height(Values.getInstance().globalScale * 160.0f).row();
        // Second
        daysTable.add(dialog.createDayTable(2, selectedDay, bonus)).growX().height(Values.getInstance().globalScale * 160.0f).row();
        // Third
        daysTable.add(dialog.createDayTable(3, selectedDay, bonus)).growX().height(Values.getInstance().globalScale * 160.0f).row();

        // Add title
        dialog.add(title).fillX().expandX().padBottom(Gdx.graphics.getHeight() * 0.02f).row();
        // Separator
        dialog.add().grow().row();
        // Add day tables
        dialog.add(daysTable).fillX().expandX().pad(0, dialog.pad, dialog.pad, dialog.pad).row();
        // Separator
        dialog.add().grow().row();
        // Add button
        dialog.add(button).width(Gdx.graphics.getWidth() * 0.7f).height(152.0f * Values.getInstance().globalScale).pad(0, dialog.pad, dialog.pad, dialog.pad).fillX().expandX().row();

        // The size has to be set before showDialog, because showDialog reads width and height to
        // compute the centered and off-screen start positions.
        dialog.setSize(Gdx.graphics.getWidth() * 0.8f, Gdx.graphics.getHeight() * 0.5f);

        // Show dialog
        showDialog(dialog, transitionType);
    }

    /**
     * Queues the dialog and puts it into the start state for its transition. The centered
     * position, scale 1 and full alpha are applied first, so each case in the first switch only
     * overrides what it animates. The second switch then adds the action that brings the dialog to
     * its final state. Transition types without a case stay centered and opaque with no movement
     * action.
     */
    public void showDialog(final Dialog dialog, final TransitionType transitionType) {
        // The dialog joins dialogList only at the end of the next render, not immediately.
        dialogAddList.add(dialog);
        dialog.transitionType = transitionType;
        // Set initial values
        dialog.visisble = true;
        // width and height are read from the dialog here, so it must already have its final size.
        // For example, with screenWidth 1080 and a dialog width of 864, the centered x is (1080 -
        // 864) / 2 = 108.
        float screenWidth = Gdx.graphics.getWidth();
        float screenHeight = Gdx.graphics.getHeight();
        // Set scale to 1
        dialog.setScale(1.0f);
        // Set center as origin
        dialog.setOrigin(1);
        // Set opacity to 1
        Color c = dialog.getColor();
        // Only the alpha is forced to 1; the dialog's existing RGB values are kept.
        dialog.setColor(c.r, c.g, c.b, 1.0f);
        // Set dialog back to initial position
        dialog.setPosition((screenWidth - dialog.getWidth()) / 2.0f, (screenHeight - dialog.getHeight()) / 2.0f);
        // Start positions lie outside the centered position. left starts at x = screenWidth and
        // right at x = -screenWidth, each with y centered. down starts at y = screenHeight and up
        // at y = -screenHeight, each with x centered. fade starts fully transparent. scale and
        // scalePoint start at scale 0, and scalePoint is also moved to dialog.scalePoint.
        switch (transitionType) {
            case left:
                dialog.setPosition(screenWidth, (screenHeight - dialog.getHeight()) / 2.0f);
                break;
            case right:
                dialog.setPosition(-screenWidth, (screenHeight - dialog.getHeight()) / 2.0f);
                break;
            case down:
                dialog.setPosition((screenWidth - dialog.getWidth()) / 2.0f, screenHeight);
                break;
            case up:
                dialog.setPosition((screenWidth - dialog.getWidth()) / 2.0f, -screenHeight);
                break;
            case fade:
                dialog.setColor(c.r, c.g, c.b, 0.0f);
                break;
            case scale:
                dialog.setScale(0.0f);
                break;
            case scalePoint:
                dialog.setScale(0.0f);
                // scalePoint is read here, so setScalePoint must be called before showDialog.
                // Dialogs that never set it start from whatever scalePoint holds by default.
                dialog.setPosition(dialog.scalePoint.x, dialog.scalePoint.y, Align.center);
                break;
            default:
                break;
        }
        // Transition opacity always
        dialog.opacity.addAction(Actions.alpha(0.9f, dialog.tweenDuration, Interpolation.pow2Out));
        // Show dialog with selected transition
        // After showing, set Input enabled
        switch (transitionType) {
            // left, right and up share one move back to the centered coordinates using
            // dialog.tweenDuration. down uses twice that duration and a different interpolation
            // from d.
            case left:
            case right:
            case up:
                // Transition back to center
                dialog.addAction(Actions.moveTo((screenWidth - dialog.getWidth()) / 2.0f, (screenHeight - dialog.getHeight()) / 2.0f, dialog.tweenDuration, Interpolation.elasticOut));
                break;
            case down:
                // Transition back to center
                dialog.addAction(Actions.moveTo((screenWidth - dialog.getWidth()) / 2.0f, (screenHeight - dialog.getHeight()) / 2.0f, dialog.tweenDuration * 2.0f, Interpolation.bounceOut));
                break;
            case fade:
                dialog.addAction(Actions.fadeIn(dialog.tweenDuration, Interpolation.pow2Out));
                break;
            case scale:
                dialog.addAction(Actions.scaleTo(1.0f, 1.0f, dialog.tweenDuration, Interpolation.pow2Out));
                break;
            // scalePoint runs two actions together: scaling back to (1, 1) and moving to
            // dialog.center. Both use the same duration so they finish at the same time.
            case scalePoint:
                dialog.addAction(Actions.parallel(Actions.scaleTo(1.0f, 1.0f, dialog.tweenDuration, Interpolation.pow2Out),
                        Actions.moveToAligned(dialog.center.x, dialog.center.y, Align.center, dialog.tweenDuration, Interpolation.pow2Out)));
                break;
            default:
                break;
        }
        // Called after queuing so that the input update already sees the new dialog in
        // dialogAddList.
        Navigator.getInstance().updateInput();
    }

    /**
     * Two transition types are used: type for opening, and transitionTypeOut for both the send
     * path and the plain close path.
     */
    public void showFeedbackDialog(final String title, final String conversationId,
                                   final int sequenceNumber, final TransitionType type,
                                   final TransitionType transitionTypeOut) {
        final FeedbackDialog dialog = new FeedbackDialog();
        final FeedbackDialog.SendFeedbackCallback onSend = new FeedbackDialog.SendFeedbackCallback() {
            @Override
            public void send(final Feedback feedback) {
                // Saving starts only in the Runnable handed to close, so the request is sent after
                // the dialog has started closing rather than while it is still showing.
                dialog.close(transitionTypeOut, new Runnable() {
                    @Override
                    public void run() {
                        BackendController.saveFeedbackAsync(feedback, new BackendController.BackendCallback() {
                            @Override
                            public void done(ResponseObject response, final boolean success) {
                                // The backend result is not acted on inside the callback itself.
                                // The toast work is passed through g.a.postRunnable, and only the
                                // captured success flag is used; the response object is ignored.
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Success shows a toast with the message_green_patch image
                                        // and two localized strings. Failure shows an error toast
                                        // with one localized string.
                                        if (success) {
                                            ToastMessageManager.getInstance().addToast("message_green_patch",
                                                    LabelText.getInstance().get("feedback_sent_title"),
                                                    LabelText.getInstance().get("feedback_sent_text"), null);
                                        } else {
                                            ToastMessageManager.addError(LabelText.getInstance().get("feedback_not_sent_text"));
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        };
        final Runnable onClose = new Runnable() {
            @Override
            public void run() {
                dialog.close(transitionTypeOut, null);
            }
        };
        // The conversationId and sequenceNumber are passed through unchanged. showRecommendDialog
        // passes null and -1 for a new conversation, while showFeedbackReplyDialog passes the
        // values of the feedback being answered.
        dialog.setup(title, conversationId, sequenceNumber, onSend, onClose);
        showDialog(dialog, type);
    }

    /**
     * Shows one received feedback item with two choices: close, or reply in a new FeedbackDialog.
     */
    private void showFeedbackReplyDialog(TransitionType type, final Feedback feedback) {
        final FeedbackReplyDialog dialog = new FeedbackReplyDialog();
        final TransitionType transitionType = type;
        final Runnable close = new PopupManager$10(this, dialog, transitionType);
        Runnable newReply = new PopupManager$11(this, dialog, feedback);
        dialog.setup(feedback, close, newReply);
        showDialog(dialog, transitionType);
    }

    /**
     * Asks the player to confirm giving up on a stage. Both buttons close via scalePoint back
     * toward (x, y). Only the yes path hands acceptedRunnable to close.
     */
    private void showGiveUpDialog(final float x, final float y, final int stage, final Runnable acceptedRunnable) {
        final GiveUpDialog dialog = new GiveUpDialog();
        dialog.setScalePoint(x, y);
        final Runnable giveUp = new PopupManager$29(this, dialog, acceptedRunnable);
        final Runnable denied = new PopupManager$30(this, dialog);

        AdvLabel text1 = new AdvLabel.Builder(LabelText.getInstance().format("give_up_1")).withAlign(2, 1).
                withWrap(Gdx.graphics.getWidth() * 0.6f).
                withFont(FontController.getInstance().getMontB(72)).
                build();
        // The stage number is shown by itself in a large font between two text labels.
        AdvLabel.Builder stageLabelBuilder = new AdvLabel.Builder(String.valueOf(stage)).
                withAlign(1, 1).
                withFont(FontController.getInstance().getMontB(200));
        stageLabelBuilder.shader = FontController.FONT_SHADER.BIG;
        AdvLabel stageLabel = stageLabelBuilder.build();
        AdvLabel.Builder text2Builder = new AdvLabel.Builder(LabelText.getInstance().
                format("give_up_2")).withAlign(1, 1).
                withWrap(Gdx.graphics.getWidth() * 0.3f);
        text2Builder.shader = FontController.FONT_SHADER.SMALL;
        AdvLabel text2 = text2Builder.withFont(FontController.getInstance().getMontR(52),
                Colors.Widgets.purpleLine).build();
        AdvLabel.Builder text3Builder = new AdvLabel.Builder(LabelText.getInstance().format("give_up_3")).
                withAlign(1, 1).
                withWrap(Gdx.graphics.getWidth() * 0.3f);
        text3Builder.shader = FontController.FONT_SHADER.SMALL;
        AdvLabel text3 = text3Builder.
                withFont(FontController.getInstance().getMontR(52), Colors.Widgets.purpleLine).
                build();

        AdvTextButton.Builder btn1Builder = new AdvTextButton.Builder();
        btn1Builder.text = ButtonText.getInstance().format("give_up_no");
        btn1Builder.skin = SkinManager.getInstance();
        btn1Builder.styleName = "purple_button";
        AdvTextButton btnNo = btn1Builder.withListener(new com.daldator.rotatris.context.ui.widgets.dialogs.GiveUpDialog$1(dialog, denied)).build();

        AdvTextButton.Builder btn2Builder = new AdvTextButton.Builder();
        btn2Builder.text = ButtonText.getInstance().format("give_up_yes");
        btn2Builder.skin = SkinManager.getInstance();
        btn2Builder.styleName = "green_button";
        AdvTextButton btnYes = btn2Builder.withListener(new com.daldator.rotatris.context.ui.widgets.dialogs.GiveUpDialog$2(dialog, giveUp)).build();

        // The padding is 3% of g.b.b(). For example, a value of 1920 gives 57.6 on the left,
        // bottom and right of each button, with no top padding.
        float buttonPad = 0.03f * Gdx.graphics.getHeight();
        dialog.add(text1).fillX().expandX().padBottom(Gdx.graphics.getHeight() * 0.02f).row();
        dialog.add(text2).fill().width(Gdx.graphics.getWidth() * 0.4f).row();
        dialog.add(stageLabel).height(Gdx.graphics.getHeight() * 0.1f).fillX().expandX().row();
        dialog.add(text3).width(Gdx.graphics.getWidth() * 0.4f).row();
        dialog.add().fill().expand().row();
        dialog.add(btnYes).width(Gdx.graphics.getWidth() * 0.7f).height(152.0f * Values.getInstance().globalScale).
                pad(0, buttonPad, buttonPad, buttonPad).
                fillX().expandX().row();
        // As the last row, the no button is not followed by m(), unlike every row above it.
        dialog.add(btnNo).width(Gdx.graphics.getWidth() * 0.7f).height(152.0f * Values.getInstance().globalScale).
                pad(0, buttonPad, buttonPad, buttonPad).
                fillX().expandX();
        // The height of 0.72 of g.b.b() is larger than most dialogs here, to fit the four text
        // rows and two buttons.
        dialog.setSize(Gdx.graphics.getWidth() * 0.8f, Gdx.graphics.getHeight() * 0.72f);

        // Show dialog
        showDialog(dialog, TransitionType.scalePoint);
    }

    /**
     * Both buttons close with the same transition used for opening. buyNowAction is handed to
     * close only on the buy path; deferring just closes.
     */
    private void showOneTimeOffer(TransitionType transitionType, final Runnable buyNowAction) {
        final TransitionType type = transitionType;
        final OneTimeOfferDialog dialog = new OneTimeOfferDialog();
        final Runnable buyNow = new PopupManager$24(this, dialog, type, buyNowAction);
        final Runnable defer = new PopupManager$25(this, dialog, type);
        dialog.setup(buyNow, defer);
        showDialog(dialog, type);
    }

    /**
     * The purchase callback goes straight to the dialog, so only the close path is handled here.
     * It uses the same transition type, anchored at (x, y).
     */
    public void showDailyDeal(final float x, final float y, final TransitionType transitionType,
                              final DailyDealDialog.BuyCallback callback) {
        final DailyDealDialog dialog = new DailyDealDialog();
        dialog.setScalePoint(x, y);
        dialog.setup(callback, new Runnable() {
            @Override
            public void run() {
                dialog.close(transitionType, null);
            }
        });
        showDialog(dialog, transitionType);
    }

    /**
     * Both answers close this dialog with fade, whatever requestedType was. requestedType is used
     * for opening this dialog and is passed on to the follow-up dialog.
     */
    public void showRecommendDialog(final TransitionType requestedType, final TransitionType transitionType) {
        final TransitionType type = TransitionType.fade;
        final RecommendDialog dialog = new RecommendDialog();

        // Final listener for yes answer
        final Runnable yesAction = new PopupManager$3(this, dialog, requestedType);
        // Final listener for no answer
        final Runnable noAction = new PopupManager$4(this, dialog, requestedType);

        // Text
        final String text1 = LabelText.getInstance().format("recommend");
        AdvLabel title = new AdvLabel.Builder(text1).withAlign(2, 1).
                withWrap(Gdx.graphics.getWidth() * 0.6f).
                withFont(FontController.getInstance().getMontB(72)).
                build();

        // Buttons
        AdvImage.Builder btnImage2Builder;
        // The yes and no button labels are the literal strings "yes" and "no"; they are not looked
        // up through LabelText.
        AdvLabel.Builder label2Builder = new AdvLabel.Builder("yes").
                withFont(FontController.getInstance().getMontR(50));
        btnImage2Builder = new AdvImage.Builder();
        btnImage2Builder.drawable = SkinManager.getInstance().getDrawable("thumbsup");
        btnImage2Builder.scale = Values.getInstance().getGlobalAssetScale();
        AdvImage.Builder btnImage2OABuilder = btnImage2Builder.withOriginAlign();
        // The up and checked states both use the plain purple patch, so a checked button looks the
        // same as an idle one.
        Drawable up2 = SkinManager.getInstance().getDrawable("ninepatch_purple_patch");
        Drawable down2 = SkinManager.getInstance().getDrawable("ninepatch_purple_pressed_patch");
        Drawable checked2 = SkinManager.getInstance().getDrawable("ninepatch_purple_patch");
        Drawable disabled2 = SkinManager.getInstance().getDrawable("ninepatch_purple_disabled_patch");
        com.daldator.rotatris.context.ui.widgets.dialogs.RecommendDialog$1 yesListener2 = new com.daldator.rotatris.context.ui.widgets.dialogs.RecommendDialog$1(dialog, yesAction);
        TextAndImageButton yesButton = new TextAndImageButton(label2Builder, btnImage2OABuilder, up2, down2, checked2, disabled2, yesListener2);

        AdvImage.Builder btnImageBuilder;
        AdvLabel.Builder labelBuilder = new AdvLabel.Builder("no").
                withFont(FontController.getInstance().getMontR(50));
        btnImageBuilder = new AdvImage.Builder();
        btnImageBuilder.drawable = SkinManager.getInstance().getDrawable("thumbsdown");
        btnImageBuilder.scale = Values.getInstance().getGlobalAssetScale();
        AdvImage.Builder btnImageOABuilder = btnImageBuilder.withOriginAlign();
        Drawable up = SkinManager.getInstance().getDrawable("ninepatch_purple_patch");
        Drawable down = SkinManager.getInstance().getDrawable("ninepatch_purple_pressed_patch");
        Drawable checked = SkinManager.getInstance().getDrawable("ninepatch_purple_patch");
        Drawable disabled = SkinManager.getInstance().getDrawable("ninepatch_purple_disabled_patch");
        com.daldator.rotatris.context.ui.widgets.dialogs.RecommendDialog$2 noListener = new com.daldator.rotatris.context.ui.widgets.dialogs.RecommendDialog$2(dialog, noAction);
        TextAndImageButton noButton = new TextAndImageButton(labelBuilder, btnImageOABuilder, up, down, checked, disabled, noListener);
        // Set image active
        yesButton.setImageActive();
        noButton.setImageActive();

        // Layout
        dialog.add(title).fillX().expandX().padBottom(Gdx.graphics.getHeight() * 0.02f).row();
        dialog.add().fill().expand().row();
        dialog.add(yesButton).width(Gdx.graphics.getWidth() * 0.4f).height(208.0f * Values.getInstance().globalScale).pad(0, dialog.pad, dialog.pad, dialog.pad).
                fillX().expandX().row();
        dialog.add(noButton).width(Gdx.graphics.getWidth() * 0.4f).height(208.0f * Values.getInstance().globalScale).pad(0, dialog.pad, dialog.pad, dialog.pad).
                fillX().expandX().row();
        dialog.add().fill().expand().row();
        dialog.setSize(Gdx.graphics.getWidth() * 0.8f, Gdx.graphics.getHeight() * 0.55f);

        // Show dialog
        showDialog(dialog, requestedType);
    }

    /**
     * Unlike the other show methods, this one returns the dialog, so a caller can keep a reference
     * to it while it is open.
     */
    private RestoreDialog showRestoreDialog(float scalePointX, float scalePointY,
                                            final TransitionType transitionType) {
        final RestoreDialog dialog = new RestoreDialog();
        dialog.setScalePoint(scalePointX, scalePointY);
        Runnable closeRunnable = new PopupManager$12(this, dialog, transitionType);
        dialog.setup(closeRunnable);
        showDialog(dialog, transitionType);
        return dialog;
    }

    /**
     * Tells the player a reward video has finished and offers a collect button.
     */
    public void showCustomInformationDialog(String amount, String textKey, String titleKey, String buttonKey, final Runnable rewardRunnable, boolean option, final TransitionType transitionType) {
        final RewardVideoFinishedDialog dialog = new RewardVideoFinishedDialog();

        // Collect runnable
        final Runnable collectRunnable = new Runnable() {
            @Override
            public void run() {
                // rewardRunnable is run right after close is called instead of being handed to
                // close, so the reward is granted at once rather than after the closing
                // transition.
                dialog.close(transitionType, null);
                rewardRunnable.run();
            }
        };

        AdvLabel.Builder builder1 = new AdvLabel.Builder(LabelText.getInstance().get("reward_video_complete_title")).
                withFont(FontController.getInstance().getMontB(100)).
                withAlign(1, 1).withWrap(Gdx.graphics.getWidth() * 0.6f);
        builder1.shader = FontController.FONT_SHADER.BIG;
        final AdvLabel title = builder1.build();

        AdvLabel.Builder builder2 = new AdvLabel.Builder(LabelText.getInstance().get("reward")).
                withFont(FontController.getInstance().getMontB(60));
        builder2.shader = FontController.FONT_SHADER.BIG;
        final AdvLabel text = builder2.withAlign(16, 16).build();

        // Create button
        AdvTextButton.Builder buttonBuilder = new AdvTextButton.Builder();
        buttonBuilder.skin = SkinManager.getInstance();
        buttonBuilder.styleName = "green_button";
        buttonBuilder.text = ButtonText.getInstance().get("collect");
        AdvTextButton button = buttonBuilder.withListener(new RewardVideoFinishedDialog.RewardVideoFinishedListener(dialog, collectRunnable)).build();

        // Reward
        CurrencyLabel reward = new CurrencyLabel(25,
                new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(FontController.getInstance().getUbuntuM(50), Colors.Widgets.green),
                FontController.FONT_SHADER.SMALL);
        // The reward row holds the text label aligned with 16, a spacer 20 units wide scaled by
        // globalScale, and the CurrencyLabel aligned with 8. The CurrencyLabel is given a constant
        // here, independent of what rewardRunnable grants.
        Table rewardTable = new Table();
        rewardTable.add(text).padBottom(10.0f * Values.getInstance().globalScale).align(16).growX();
        rewardTable.add().width(20.0f * Values.getInstance().globalScale);
        rewardTable.add(reward).align(8).growX();

        // Add title
        dialog.add(title).fillX().expandX().padBottom(Gdx.graphics.getHeight() * 0.02f).row();
        dialog.add().height(20.0f * Values.getInstance().globalScale).row();
        // Add reward table
        dialog.add(rewardTable).grow().row();
        // Add button
        dialog.add(button).width(Gdx.graphics.getWidth() * 0.7f).height(152.0f * Values.getInstance().globalScale).pad(0, dialog.pad, dialog.pad, dialog.pad).
                fillX().expandX().row();

        dialog.setSize(Gdx.graphics.getWidth() * 0.8f, Gdx.graphics.getHeight() * 0.4f);

        // Show dialog
        showDialog(dialog, transitionType);
    }

    /**
     * Each answer closes with the opening transition and then hands its own action to close, so
     * exactly one of saveMeAction or dontSaveMeAction is passed on per answer.
     */
    public void showSaveMeDialog(final Globals.STAGE stage, final Runnable saveMeAction,
                            final Runnable dontSaveMeAction) {
        final TransitionType transitionType = TransitionType.scale;
        final SaveMeDialog dialog = new SaveMeDialog();
        Runnable saveMe = new Runnable() {
            @Override
            public void run() {
                dialog.close(transitionType, saveMeAction);
            }
        };
        Runnable dontSaveMe = new Runnable() {
            @Override
            public void run() {
                dialog.close(transitionType, dontSaveMeAction);
            }
        };
        dialog.setup(stage, saveMe, dontSaveMe);
        showDialog(dialog, transitionType);
    }

    public void showSettingsDialog(boolean restored, float scalePointX, float scalePointY) {
        final SettingsDialog dialog = new SettingsDialog();
        // Scale from the right top button
        UI.Bounds buttonBounds = UI.getRightTopButtonBounds();
        // The anchor is the middle of the right-top button. For example, bounds x 900, w 120, y
        // 1700 and h 120 give the point (960, 1760).
        dialog.setScalePoint(buttonBounds.x + buttonBounds.w / 2.0f,
                buttonBounds.y + buttonBounds.h / 2.0f);
        // The dialog decides what runs after closing by passing its own Runnable to closeDialog;
        // this manager only supplies the scalePoint transition.
        dialog.setup(restored, new Dialog.CloseAction() {
            @Override
            public void closeDialog(Runnable closedRunnable) {
                dialog.close(TransitionType.scalePoint, closedRunnable);
            }
        });
        showDialog(dialog, TransitionType.scalePoint);
    }

    public void showStageFinishedDialog(final Globals.STAGE stage, final Runnable keepPlaying,
                                         final Runnable finishGame) {
        final StageFinishedDialog dialog = new StageFinishedDialog();
        final Runnable keepPlayingAction = new Runnable() {
            public void run() {
                // Both choices close with scale, matching the transition this dialog opens with at
                // its end.
                dialog.close(TransitionType.scale, keepPlaying);
            }
        };
        final Runnable finishGameAction = new Runnable() {
            public void run() {
                dialog.close(TransitionType.scale, finishGame);
            }
        };

        // Title label
        AdvLabel.Builder builder1 = new AdvLabel.Builder(LabelText.getInstance().format("stage_finished_title")).
                withAlign(2, 1).
                withWrap(Gdx.graphics.getWidth() * 0.6f);
        builder1.shader = FontController.FONT_SHADER.BIG;
        final AdvLabel text = builder1.withFont(FontController.getInstance().getMontB(80)).build();
        // Question label
        final AdvLabel questionLabel = new AdvLabel.Builder(LabelText.getInstance().format("stage_finished_text")).
                withAlign(1, 1).
                withWrap(Gdx.graphics.getWidth() * 0.5f).
                withFont(FontController.getInstance().getMontR(60), Colors.Widgets.purpleLight).build();
        // Stage label
        int fontSize = stage.equals(Globals.STAGE.SANDBOX) ? 100 : 185;
        // The label text is looked up using the stage name in lowercase as the key and then
        // uppercased. For example, STAGE.EASY looks up "easy".
        AdvLabel.Builder builder2 = new AdvLabel.Builder(LabelText.getInstance().
                format(stage.name().toLowerCase()).toUpperCase()).
                withAlign(1, 1).withFont(FontController.getInstance().getMontB(fontSize),
                Colors.Widgets.green);
        builder2.shader = FontController.FONT_SHADER.BIG;
        final AdvLabel stageLabel = builder2.build();

        // Level unlocked table
        UnlockedTable unlocked = new UnlockedTable();
        unlocked.setup(stage);

        // Button
        AdvTextButton.Builder btn1Builder = new AdvTextButton.Builder();
        btn1Builder.text = ButtonText.getInstance().format("finish_stage_no");
        btn1Builder.skin = SkinManager.getInstance();
        btn1Builder.styleName = "purple_button";
        AdvTextButton btnNo = btn1Builder.withListener(new StageFinishedDialog.NoListener(dialog, finishGameAction)).build();

        AdvTextButton.Builder btn2Builder = new AdvTextButton.Builder();
        btn2Builder.text = ButtonText.getInstance().format("finish_stage_yes");
        btn2Builder.skin = SkinManager.getInstance();
        btn2Builder.styleName = "green_button";
        AdvTextButton btnYes = btn2Builder.withListener(new StageFinishedDialog.YesListener(dialog, keepPlayingAction)).build();


        // Add widgets
        dialog.add(text).growX().row();
        dialog.add(stageLabel).growX().row();
        // This is the only row padded on all four sides; the rows below use zero top padding.
        dialog.add(unlocked).width(Gdx.graphics.getWidth() * 0.7f).pad(dialog.pad, dialog.pad, dialog.pad, dialog.pad).row();
        dialog.add(questionLabel).grow().pad(0, dialog.pad, dialog.pad, dialog.pad).row();
        dialog.add(btnYes).width(Gdx.graphics.getWidth() * 0.7f).height(152.0f * Values.getInstance().globalScale).
                pad(0, dialog.pad, dialog.pad, dialog.pad).
                fillX().expandX().row();
        // The no button ends the layout, so it has no trailing m().
        dialog.add(btnNo).width(Gdx.graphics.getWidth() * 0.7f).height(152.0f * Values.getInstance().globalScale).
                pad(0, dialog.pad, dialog.pad, dialog.pad).
                fillX().expandX();

        dialog.setSize(Gdx.graphics.getWidth() * 0.8f, Gdx.graphics.getHeight() * 0.7f);

        // Show dialog
        showDialog(dialog, TransitionType.scale);
    }

    public void showInfoDialog(final float sourceX, final float sourceY,
                                     final Globals.STAGE stage, final TransitionType transitionType) {
        final StageInfoDialog dialog = new StageInfoDialog();
        // The source point is the anchor used when transitionType is scalePoint. Other transition
        // types ignore it.
        dialog.setScalePoint(sourceX, sourceY);
        Runnable closeAction = new Runnable() {
            @Override
            public void run() {
                dialog.close(transitionType, null);
            }
        };
        dialog.setup(stage, closeAction);
        showDialog(dialog, transitionType);
    }

    private void showStageSelection(final float scalePointX, final float scalePointY,
                                    final StageSelectionInterface stageSelectionInterface) {
        final StageSelectionDialog dialog = new StageSelectionDialog();
        // Every button below, including close, uses scalePoint, which animates toward and away
        // from this point.
        dialog.setScalePoint(scalePointX, scalePointY);
        // The selected stage is not passed on after closing
        Runnable easyAction = new Runnable() {
            @Override
            public void run() {
                dialog.close(TransitionType.scalePoint, new Runnable() {
                    @Override
                    public void run() {
                        Globals.STAGE stage = Globals.STAGE.EASY;
                    }
                });
            }
        };
        Runnable mediumAction = new Runnable() {
            @Override
            public void run() {
                dialog.close(TransitionType.scalePoint, new Runnable() {
                    @Override
                    public void run() {
                        Globals.STAGE stage = Globals.STAGE.MEDIUM;
                    }
                });
            }
        };
        Runnable hardAction = new Runnable() {
            @Override
            public void run() {
                dialog.close(TransitionType.scalePoint, new Runnable() {
                    @Override
                    public void run() {
                        Globals.STAGE stage = Globals.STAGE.HARD;
                    }
                });
            }
        };
        Runnable closeAction = new Runnable() {
            @Override
            public void run() {
                dialog.close(TransitionType.scalePoint, null);
            }
        };
        // The Runnables are passed in the order easy, medium, hard, close.
        dialog.setup(easyAction, mediumAction, hardAction, closeAction);

        // Show dialog
        showDialog(dialog, TransitionType.scalePoint);
    }


    private void showWantRemoveAdsDialog() {
        final TransitionType transitionType = TransitionType.scale;
        final WantRemoveAdsDialog dialog = new WantRemoveAdsDialog();
        Runnable buyRemoveAds = new Runnable() {
            @Override
            public void run() {
                // The REMOVE_ADS purchase starts only from the close completion Runnable, after
                // the dialog has been told to close.
                dialog.close(transitionType, new Runnable() {
                    @Override
                    public void run() {
                        IAPController.getInstance().purchase(IAP.REMOVE_ADS);
                    }
                });
            }
        };
        Runnable noThanks = new Runnable() {
            @Override
            public void run() {
                dialog.close(transitionType, null);
            }
        };
        dialog.setup(buyRemoveAds, noThanks);
        showDialog(dialog, transitionType);
    }


    // ---------------------------------------------------------------------------------------------
    // Helper dialogs
    // ---------------------------------------------------------------------------------------------

    public void showItemDescription(float scaleX, float scaleY, Inventory.Item item) {
        final DescriptionDialog dialog = new DescriptionDialog();
        // The dialog scales out from and back to (scaleX, scaleY).
        dialog.setScalePoint(scaleX, scaleY);
        String title = item.getTitle();
        String description = item.getDescription();
        String icon = item.icon;
        Runnable closeAction = new Runnable() {
            @Override
            public void run() {
                dialog.close(TransitionType.scalePoint, null);
            }
        };
        // The item's icon field is used as the region name for the image.
        dialog.setup(title, description, SkinManager.findRegion(icon), closeAction);
        showDialog(dialog, TransitionType.scalePoint);
    }

    /**
     * rateTransitionType is used only for opening this dialog. transitionType is used for closing
     * on later and no, and for the thank-you message. The yes path always closes with fade.
     */
    public void showRateDialog(final TransitionType rateTransitionType, final TransitionType transitionType) {
        final TransitionType type = TransitionType.fade;
        final RateDialog dialog = new RateDialog();

        // Final listener for yes answer
        final Runnable yesAction = new Runnable() {
            @Override
            public void run() {
                // On yes, the rate step is marked DONE and the event is recorded before the market
                // app is requested. This dialog is closed afterwards, and the thank-you message is
                // queued once closing finishes.
                SessionController.getInstance().setAskForRate(SessionController.ASK_STEP.DONE);
                EventController.getInstance().onRateEvent("yes");
                RotatrisContext.showMarketApp();
                dialog.close(type, new Runnable() {
                    @Override
                    public void run() {
                        // Thank you message
                        setupMessageDialog(transitionType, "Thanks!",
                                "Thank you for helping Rotatris!", "thumbsup",
                                null, null);
                    }
                });
            }
        };
        // Final listener for later answer
        final Runnable laterAction = new Runnable() {
            @Override
            public void run() {
                EventController.getInstance().onRateEvent("later");
                // later stores ASK_LATER, while both yes and no store DONE.
                SessionController.getInstance().setAskForRate(SessionController.ASK_STEP.ASK_LATER);
                dialog.close(transitionType, null);
            }
        };
        // Final listener for no answer
        final Runnable noAction = new Runnable() {
            @Override
            public void run() {
                EventController.getInstance().onRateEvent("no");
                SessionController.getInstance().setAskForRate(SessionController.ASK_STEP.DONE);
                dialog.close(transitionType, null);
            }
        };

        // Stars
        Table starsTable = new Table();
        // Five identical star images are laid out in a row, each scaled by globalScale.
        for (int i = 0; i < 5; i++) {
            AdvImage star = new AdvImage.Builder().withRegion("star").build();
            starsTable.add(star).size(50.0f * Values.getInstance().globalScale, 50.0f * Values.getInstance().globalScale).expandY().pad(10.0f * Values.getInstance().globalScale);
        }

        // Text
        AdvLabel title = new AdvLabel.Builder(LabelText.getInstance().format("rate")).withAlign(2, 1).
                withWrap(Gdx.graphics.getWidth() * 0.6f).
                withFont(FontController.getInstance().getMontR(60)).
                build();

        AdvTextButton.Builder btn1Builder = new AdvTextButton.Builder();
        btn1Builder.text = ButtonText.getInstance().format("rate_no");
        btn1Builder.skin = SkinManager.getInstance();
        btn1Builder.styleName = "purple_button";
        AdvTextButton btnNo = btn1Builder.withListener(new RateDialog.NoListener(dialog, noAction)).build();

        AdvTextButton.Builder btn2Builder = new AdvTextButton.Builder();
        btn2Builder.text = ButtonText.getInstance().format("rate_yes");
        btn2Builder.skin = SkinManager.getInstance();
        btn2Builder.styleName = "green_button";
        AdvTextButton btnYes = btn2Builder.withListener(new RateDialog.YesListener(dialog, yesAction)).build();

        AdvTextButton.Builder btn3Builder = new AdvTextButton.Builder();
        btn3Builder.text = ButtonText.getInstance().format("rate_later");
        btn3Builder.skin = SkinManager.getInstance();
        btn3Builder.styleName = "orange_button";
        AdvTextButton btnLater = btn3Builder.withListener(new RateDialog.LaterListener(dialog, laterAction)).build();

        // The padding matches showGiveUpDialog: 3% of g.b.b() on the left, bottom and right of
        // each button.
        float buttonPad = 0.03f * Gdx.graphics.getHeight();
        dialog.add(starsTable).row();
        dialog.add(title).fillX().expandX().padBottom(Gdx.graphics.getHeight() * 0.02f).row();
        dialog.add().fill().expand().row();
        dialog.add(btnYes).width(Gdx.graphics.getWidth() * 0.7f).height(152.0f * Values.getInstance().globalScale).pad(0, buttonPad, buttonPad, buttonPad).fillX().expandX().row();
        dialog.add(btnNo).width(Gdx.graphics.getWidth() * 0.7f).height(152.0f * Values.getInstance().globalScale).pad(0, buttonPad, buttonPad, buttonPad).fillX().expandX().row();
        dialog.add(btnLater).width(Gdx.graphics.getWidth() * 0.7f).height(152.0f * Values.getInstance().globalScale).pad(0, buttonPad, buttonPad, buttonPad).fillX().expandX().row();
        dialog.add().fill().expand().row();
        dialog.setSize(Gdx.graphics.getWidth() * 0.8f, Gdx.graphics.getHeight() * 0.55f);

        // Show dialog
        showDialog(dialog, rateTransitionType);
    }

    /**
     * Offers three choices, all closing with scale: open the shop, watch a reward video, or just
     * close.
     */
    public void showViewShopOrWatchMovie() {
        final TransitionType transitionType = TransitionType.scale;
        final ViewShopOrMovieDialog dialog = new ViewShopOrMovieDialog();
        Runnable viewShop = new Runnable() {
            @Override
            public void run() {
                dialog.close(transitionType, new Runnable() {
                    @Override
                    public void run() {
                        // The shop is opened at half of the two values that showDialog uses as
                        // screen width and height.
                        Navigator.getInstance().showShop(Gdx.graphics.getWidth() / 2.0f, Gdx.graphics.getHeight() / 2.0f);
                    }
                });
            }
        };
        Runnable watchMovie = new Runnable() {
            @Override
            public void run() {
                dialog.close(transitionType, new Runnable() {
                    @Override
                    public void run() {
                        // The reward video is requested only after the close has been started,
                        // from the close completion Runnable.
                        AdController.getInstance().showRewardVideo();
                    }
                });
            }
        };
        Runnable noThanks = new Runnable() {
            @Override
            public void run() {
                dialog.close(transitionType, null);
            }
        };
        dialog.setup(viewShop, watchMovie, noThanks);
        showDialog(dialog, transitionType);
    }


    // ---------------------------------------------------------------------------------------------
    // Disposal
    // ---------------------------------------------------------------------------------------------

    @Override
    public void doDispose() {
        // Only the static reference is dropped; the old instance keeps its lists. The next
        // getInstance call creates a new manager with empty lists and registers it again.
        instance = null;
    }

}
