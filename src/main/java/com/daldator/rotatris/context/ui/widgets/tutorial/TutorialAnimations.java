package com.daldator.rotatris.context.ui.widgets.tutorial;

import com.badlogic.gdx.f.a.a.a_2;
import com.badlogic.gdx.f.a.h;
import com.badlogic.gdx.g;
import com.badlogic.gdx.math.d;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.models.globals.Settings;

/**
 * Renders the animations we need for the tutorial
 */
public final class TutorialAnimations {
    public AdvImage hand, touch;
    AdvImage arrowCurved, arrowStraight;

    public TutorialAnimations(final h stage) {
        AdvImage.Builder handBuilder
                = new AdvImage.Builder()
                .withRegion(SkinManager
                        .getInstance()
                        .getRegion("hand"));
        handBuilder.scale = Values.getInstance().getGlobalAssetScale();
        handBuilder.alpha = 0f;
        hand = handBuilder.build();
        // The origin is at the bottom centre, so scaling and rotating keep the hand's base in
        // place.
        hand.setOrigin(hand.width / 2f, 0f);

        AdvImage.Builder arrowCurvedBuilder
                = new AdvImage.Builder()
                .withRegion(SkinManager
                        .getInstance()
                        .getRegion("swipe_arrow"));
        arrowCurvedBuilder.scale = Values.getInstance().getGlobalAssetScale();
        arrowCurvedBuilder.alpha = 0f;
        arrowCurved = arrowCurvedBuilder.build();

        AdvImage.Builder arrowStraightBuilder
                = new AdvImage.Builder()
                .withRegion(SkinManager
                        .getInstance()
                        .getRegion("swipe_arrow_straight"));
        arrowStraightBuilder.scale = Values.getInstance().getGlobalAssetScale();
        arrowStraightBuilder.alpha = 0f;
        arrowStraight = arrowStraightBuilder.build();

        AdvImage.Builder touchBuilder
                = new AdvImage.Builder()
                .withRegion(SkinManager
                        .getInstance()
                        .getRegion("tap"));
        touchBuilder.scale = Values.getInstance().getGlobalAssetScale();
        touchBuilder.alpha = 0f;
        touch = touchBuilder.build();

        // Every image starts invisible and shows only when an animation fades it in.
        hand.setAlpha(0f);
        touch.setAlpha(0f);
        arrowStraight.setAlpha(0f);
        arrowCurved.setAlpha(0f);

        hand.setScale(Values.getInstance().getGlobalAssetScale());
        touch.setScale(Values.getInstance().getGlobalAssetScale());
        arrowStraight.setScale(Values.getInstance().getGlobalAssetScale());
        arrowCurved.setScale(Values.getInstance().getGlobalAssetScale());

        // Centred horizontally using the scaled width. For example, a 1080 px screen, a 200 px
        // image and scale 1.5 give x = (1080 − 300) / 2 = 390.
        hand.setPosition((g.b.a() - (hand.width * Values.getInstance().getGlobalAssetScale())) / 2f, Values.getInstance().globalScale * 1260f);
        arrowCurved.setPosition((g.b.a() - (arrowCurved.width * Values.getInstance().getGlobalAssetScale())) / 2f, Values.getInstance().globalScale * 1390f);
        arrowStraight.setPosition((g.b.a() - (arrowStraight.width * Values.getInstance().getGlobalAssetScale())) / 2f, Values.getInstance().globalScale * 1390f);

        touch.setPosition(-110 * Values.getInstance().globalScale, 385 * Values.getInstance().globalScale);

        stage.a(hand);
        stage.a(arrowCurved);
        stage.a(arrowStraight);
        stage.a(touch);
    }

    /**
     * Returns every image to the state the constructor leaves it in, so both places must be kept
     * in step.
     */
    private void reset() {
        hand.setAlpha(0f);
        touch.setAlpha(0f);
        arrowStraight.setAlpha(0f);
        arrowCurved.setAlpha(0f);

        hand.setScale(Values.getInstance().getGlobalAssetScale());
        touch.setScale(Values.getInstance().getGlobalAssetScale());
        arrowStraight.setScale(Values.getInstance().getGlobalAssetScale());
        arrowCurved.setScale(Values.getInstance().getGlobalAssetScale());

        hand.setPosition((g.b.a() - (hand.width * Values.getInstance().getGlobalAssetScale())) / 2f, Values.getInstance().globalScale * 1260f);
        arrowCurved.setPosition((g.b.a() - (arrowCurved.width * Values.getInstance().getGlobalAssetScale())) / 2f, Values.getInstance().globalScale * 1390f);
        arrowStraight.setPosition((g.b.a() - (arrowStraight.width * Values.getInstance().getGlobalAssetScale())) / 2f, Values.getInstance().globalScale * 1390f);

        touch.setPosition(-110 * Values.getInstance().globalScale, 385 * Values.getInstance().globalScale);
    }

    private void showTap() {

        hand.setScale(Values.getInstance().getGlobalAssetScale());
        touch.setScale(Values.getInstance().getGlobalAssetScale());

        // This x uses the unscaled hand width, unlike the x of touch on the next line.
        hand.setPosition((g.b.a() - hand.width) / 2f, Values.getInstance().globalScale * 230f);
        hand.setRotation(0f);
        // The tap mark sits 230 scaled units above the hand's y.
        touch.setPosition((g.b.a() - hand.width * Values.getInstance().getGlobalAssetScale()) / 2f, hand.y + (230f * Values.getInstance().globalScale));

        // The hand fades in over 0.2 s. It then pulses three times between 90% and 100% of the
        // asset scale, 0.3 s each way, followed by a 1 s pause.
        hand.addAction(a_2.a(a_2.b(0.2f, d.h), a_2.a(a_2.a(a_2.a(3, a_2.a(a_2.e(0.9f * Values.getInstance().getGlobalAssetScale(), 0.9f * Values.getInstance().getGlobalAssetScale(), 0.3f, null), a_2.e(Values.getInstance().getGlobalAssetScale(), Values.getInstance().getGlobalAssetScale(), 0.3f, null))), a_2.a(1f)))));
        // The 0.2 s delay matches the hand's fade-in. The tap mark then blinks on and off three
        // times at the same 0.3 s pace as the hand's pulse.
        touch.addAction(a_2.a(a_2.a(0.2f), a_2.a(a_2.a(a_2.a(3, a_2.a(a_2.b(1f, 0.3f, null), a_2.b(0f, 0.3f, null))), a_2.a(1f)))));
    }

    public final void showRotateField$4bc3f8f7(final int rotationMode) {
        // The swipe distance is a third of the screen width. The hand is placed by its centre,
        // using half its width and height.
        final float localOffset = g.b.a() / 3f;
        final float originX = hand.width/2f;
        final float originY = hand.height/2f;
        final float bottomOffset = Values.getInstance().globalScale * -122f;

        hand.setRotation(0f);
        // Any earlier hand animation is cleared so it cannot run at the same time as the new one.
        hand.clearActions();

        if (rotationMode == Settings.ROTATION_MODE.SENSITIVE$34617f6c
                || rotationMode == Settings.ROTATION_MODE.CIRCULAR$34617f6c) {

                // The hand starts centred on x and one localOffset above the middle of the screen.
                hand.setX(g.b.a()/2f - originX);
                hand.setY(g.b.b()/2f + localOffset - originY + bottomOffset);

                // Shows the curved arrow and hides the straight one, fading each over 0.3 s.
                arrowCurved.addAction(a_2.b(1f, 0.3f, null));
                arrowStraight.addAction(a_2.b(0f, 0.3f, null));
                // Four legs of 1 s each tilt the hand to −25, 0, 25 and 0 degrees. Each leg also
                // moves it by ±localOffset on x and y, and the moves add up to zero on both axes.
                // The loop therefore ends where it started and can repeat without drift.
                hand.addAction(a_2
                        .a(a_2
                                .b(1f, 0.5f, null), a_2
                                .a(a_2
                                        .a(a_2
                                                .b(a_2
                                                        .a(-25f, 1f, d.x), a_2
                                                        .c(localOffset, 0f, 1f, d.x), a_2
                                                        .c(0f, -localOffset, 1f, d.w)), a_2
                                                .b(a_2
                                                        .a(0f, 1f, d.w), a_2
                                                        .c(-localOffset, 0f, 1f, d.w), a_2
                                                        .c(0f, -localOffset, 1f, d.x)), a_2
                                                .b(a_2
                                                        .a(25f, 1f, d.x), a_2
                                                        .c(-localOffset, 0f, 1f, d.x), a_2
                                                        .c(0f, localOffset, 1f, d.w)), a_2
                                                .b(a_2
                                                        .a(0f, 1f, d.w), a_2
                                                        .c(localOffset, 0f, 1f, d.w), a_2
                                                        .c(0f, localOffset, 1f, d.x))))));
        } else if (rotationMode == Settings.ROTATION_MODE.LINEAR$34617f6c) {
                // The hand starts one localOffset left of the centre, so the ±2·localOffset moves
                // sweep it out to the same distance on the right.
                hand.setX(g.b.a()/2f - localOffset - originX);
                hand.setY(g.b.b()/2f - localOffset - originY + bottomOffset);

                arrowCurved.addAction(a_2.b(0f, 0.3f, null));
                arrowStraight.addAction(a_2.b(1f, 0.3f, null));
                // Each 2 s sweep tilts the hand for 1 s, then levels it for 1 s. The rightward and
                // leftward moves cancel, so the loop stays in place.
                hand.addAction(a_2
                        .a(a_2
                                .b(1f, 0.5f, null), a_2
                                .a(a_2
                                        .a(a_2
                                                .b(a_2
                                                .a(a_2
                                                        .a(-25f, 1f, d.x), a_2
                                                        .a(0f, 1f, d.w)), a_2
                                                .c(localOffset * 2f, 0f, 2f, d.v)), a_2
                                        .b(a_2
                                                .a(a_2
                                                        .a(25f, 1f, d.x), a_2
                                                        .a(0f, 1f, d.w)), a_2
                                                .c(localOffset * -2f, 0f, 2f, d.v))))));
        }
    }

    public final void stopAll() {
        // Actions are cleared before the fades are added, so no running loop can raise alpha again
        // during the 0.5 s fade-out.
        hand.clearActions();
        arrowCurved.clearActions();
        arrowStraight.clearActions();
        touch.clearActions();

        hand.addAction(a_2.b(0f, 0.5f, null));
        arrowCurved.addAction(a_2.b(0f, 0.5f, null));
        arrowStraight.addAction(a_2.b(0f, 0.5f, null));
        touch.addAction(a_2.b(0f, 0.5f, null));
    }
}
