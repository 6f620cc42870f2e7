/*
 * Builds four tutorial hint images (hand, tap mark, curved arrow and straight arrow), places them
 * invisible on the given stage, and animates them with scene2d actions. showRotateField loops the
 * hand along a path that depends on the rotation mode and cross-fades the two arrows to match.
 * stopAll cancels every running action and fades all four images out. The images stay on the
 * stage, so they can be shown and hidden again without being rebuilt.
 */
package com.daldator.rotatris.context.ui.widgets.tutorial;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.models.globals.Settings;

/**
 * Renders the animations we need for the tutorial
 */
public final class TutorialAnimations {
    /**
     * hand and touch are public so other code can reach them; the arrows are driven only through
     * showRotateField and stopAll.
     */
    public AdvImage hand, touch;
    AdvImage arrowCurved, arrowStraight;

    public TutorialAnimations(final Stage stage) {
        AdvImage.Builder handBuilder
                = new AdvImage.Builder()
                .withRegion(SkinManager
                        .getInstance()
                        .getRegion("hand"));
        // Every image takes the global asset scale, so its size follows the screen resolution;
        // builder alpha 0 keeps it hidden until an action fades it in.
        handBuilder.scale = Values.getInstance().getGlobalAssetScale();
        handBuilder.alpha = 0f;
        hand = handBuilder.build();
        // The pivot sits at the bottom centre of the hand, so the rotateTo actions in
        // showRotateField tilt it about its lower edge and not its middle.
        hand.setOrigin(hand.getWidth() / 2f, 0f);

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

        // Alpha and scale are set again on the built actors, so each image starts invisible and
        // scaled whatever the builder did with those fields.
        hand.setAlpha(0f);
        touch.setAlpha(0f);
        arrowStraight.setAlpha(0f);
        arrowCurved.setAlpha(0f);

        hand.setScale(Values.getInstance().getGlobalAssetScale());
        touch.setScale(Values.getInstance().getGlobalAssetScale());
        arrowStraight.setScale(Values.getInstance().getGlobalAssetScale());
        arrowCurved.setScale(Values.getInstance().getGlobalAssetScale());

        // Horizontal centring halves the screen width minus the scaled image width; for example, a
        // 1080-wide screen, a 200-wide image and scale 1.5 give x = (1080 - 300) / 2 = 390. The y
        // values are design-space heights multiplied by globalScale.
        hand.setPosition((Gdx.graphics.getWidth() - (hand.getWidth() * Values.getInstance().getGlobalAssetScale())) / 2f, Values.getInstance().globalScale * 1260f);
        arrowCurved.setPosition((Gdx.graphics.getWidth() - (arrowCurved.getWidth() * Values.getInstance().getGlobalAssetScale())) / 2f, Values.getInstance().globalScale * 1390f);
        arrowStraight.setPosition((Gdx.graphics.getWidth() - (arrowStraight.getWidth() * Values.getInstance().getGlobalAssetScale())) / 2f, Values.getInstance().globalScale * 1390f);

        // A negative x puts the tap mark to the left of the stage origin until something moves it.
        touch.setPosition(-110 * Values.getInstance().globalScale, 385 * Values.getInstance().globalScale);

        // Actors are drawn in the order they are added, so the tap mark is drawn over the arrows,
        // and the arrows over the hand.
        stage.addActor(hand);
        stage.addActor(arrowCurved);
        stage.addActor(arrowStraight);
        stage.addActor(touch);
    }

    private void reset() {
        hand.setAlpha(0f);
        touch.setAlpha(0f);
        arrowStraight.setAlpha(0f);
        arrowCurved.setAlpha(0f);

        hand.setScale(Values.getInstance().getGlobalAssetScale());
        touch.setScale(Values.getInstance().getGlobalAssetScale());
        arrowStraight.setScale(Values.getInstance().getGlobalAssetScale());
        arrowCurved.setScale(Values.getInstance().getGlobalAssetScale());

        hand.setPosition((Gdx.graphics.getWidth() - (hand.getWidth() * Values.getInstance().getGlobalAssetScale())) / 2f, Values.getInstance().globalScale * 1260f);
        arrowCurved.setPosition((Gdx.graphics.getWidth() - (arrowCurved.getWidth() * Values.getInstance().getGlobalAssetScale())) / 2f, Values.getInstance().globalScale * 1390f);
        arrowStraight.setPosition((Gdx.graphics.getWidth() - (arrowStraight.getWidth() * Values.getInstance().getGlobalAssetScale())) / 2f, Values.getInstance().globalScale * 1390f);

        touch.setPosition(-110 * Values.getInstance().globalScale, 385 * Values.getInstance().globalScale);
    }

    private void showTap() {

        hand.setScale(Values.getInstance().getGlobalAssetScale());
        touch.setScale(Values.getInstance().getGlobalAssetScale());

        hand.setPosition((Gdx.graphics.getWidth() - hand.getWidth()) / 2f, Values.getInstance().globalScale * 230f);
        hand.setRotation(0f);
        touch.setPosition((Gdx.graphics.getWidth() - hand.getWidth() * Values.getInstance().getGlobalAssetScale()) / 2f, hand.getY() + (230f * Values.getInstance().globalScale));

        hand.addAction(Actions.sequence(Actions.fadeIn(0.2f, Interpolation.pow2Out), Actions.forever(Actions.sequence(Actions.repeat(3, Actions.sequence(Actions.scaleTo(0.9f * Values.getInstance().getGlobalAssetScale(), 0.9f * Values.getInstance().getGlobalAssetScale(), 0.3f, null), Actions.scaleTo(Values.getInstance().getGlobalAssetScale(), Values.getInstance().getGlobalAssetScale(), 0.3f, null))), Actions.delay(1f)))));
        touch.addAction(Actions.sequence(Actions.delay(0.2f), Actions.forever(Actions.sequence(Actions.repeat(3, Actions.sequence(Actions.alpha(1f, 0.3f, null), Actions.alpha(0f, 0.3f, null))), Actions.delay(1f)))));
    }

    /**
     * localOffset is a third of the screen width and acts as the radius, or half-span, of the
     * hand's path; with a 1080-wide screen it is 360. bottomOffset moves the whole path down by
     * 122 scaled units.
     */
    public final void showRotateField(final int rotationMode) {
        final float localOffset = Gdx.graphics.getWidth() / 3f;
        final float originX = hand.getWidth()/2f;
        final float originY = hand.getHeight()/2f;
        final float bottomOffset = Values.getInstance().globalScale * -122f;

        // Clearing the hand's actions stops an earlier forever loop from stacking with the new
        // one, and the rotation reset removes any tilt left from it. The arrows are not cleared;
        // they only get new fade actions.
        hand.setRotation(0f);
        hand.clearActions();

        // A mode that matches no branch leaves the hand upright and still, wherever it was, with
        // its alpha and the arrows unchanged.
        if (rotationMode == Settings.ROTATION_MODE.SENSITIVE
                || rotationMode == Settings.ROTATION_MODE.CIRCULAR) {

                // The hand starts at the top of a circle whose centre is the screen centre plus
                // bottomOffset; originX and originY are half the unscaled size, so the middle of
                // the image lands on that point.
                hand.setX(Gdx.graphics.getWidth()/2f - originX);
                hand.setY(Gdx.graphics.getHeight()/2f + localOffset - originY + bottomOffset);

                // The curved arrow fades in and the straight arrow fades out over 0.3 s.
                arrowCurved.addAction(Actions.alpha(1f, 0.3f, null));
                arrowStraight.addAction(Actions.alpha(0f, 0.3f, null));
                // After a 0.5 s fade-in, each loop runs four 1 s legs: top to right (+L, -L),
                // right to bottom (-L, -L), bottom to left (-L, +L) and left to top (+L, +L), with
                // L = localOffset. sineOut on one axis and sineIn on the other bends each straight
                // move into a quarter arc. The four moves add up to zero, so the loop repeats
                // without drift. The tilt is -25 degrees at the right point, 0 at the bottom, 25
                // at the left and 0 at the top.
                hand.addAction(Actions
                        .sequence(Actions
                                .alpha(1f, 0.5f, null), Actions
                                .forever(Actions
                                        .sequence(Actions
                                                .parallel(Actions
                                                        .rotateTo(-25f, 1f, Interpolation.sineOut), Actions
                                                        .moveBy(localOffset, 0f, 1f, Interpolation.sineOut), Actions
                                                        .moveBy(0f, -localOffset, 1f, Interpolation.sineIn)), Actions
                                                .parallel(Actions
                                                        .rotateTo(0f, 1f, Interpolation.sineIn), Actions
                                                        .moveBy(-localOffset, 0f, 1f, Interpolation.sineIn), Actions
                                                        .moveBy(0f, -localOffset, 1f, Interpolation.sineOut)), Actions
                                                .parallel(Actions
                                                        .rotateTo(25f, 1f, Interpolation.sineOut), Actions
                                                        .moveBy(-localOffset, 0f, 1f, Interpolation.sineOut), Actions
                                                        .moveBy(0f, localOffset, 1f, Interpolation.sineIn)), Actions
                                                .parallel(Actions
                                                        .rotateTo(0f, 1f, Interpolation.sineIn), Actions
                                                        .moveBy(localOffset, 0f, 1f, Interpolation.sineIn), Actions
                                                        .moveBy(0f, localOffset, 1f, Interpolation.sineOut))))));
        } else if (rotationMode == Settings.ROTATION_MODE.LINEAR) {
                // The hand starts at the left end of a horizontal line, one localOffset left of
                // centre and one localOffset below the circular path's centre.
                hand.setX(Gdx.graphics.getWidth()/2f - localOffset - originX);
                hand.setY(Gdx.graphics.getHeight()/2f - localOffset - originY + bottomOffset);

                // This is the reverse cross-fade: the straight arrow shows and the curved arrow
                // hides.
                arrowCurved.addAction(Actions.alpha(0f, 0.3f, null));
                arrowStraight.addAction(Actions.alpha(1f, 0.3f, null));
                // Each loop moves 2L to the right over 2 s, tilting to -25 degrees and back, then
                // 2L to the left while tilting to 25 degrees and back. The two moves cancel, so
                // the hand swings back and forth on one line; with L = 360 it travels 720 each
                // way.
                hand.addAction(Actions
                        .sequence(Actions
                                .alpha(1f, 0.5f, null), Actions
                                .forever(Actions
                                        .sequence(Actions
                                                .parallel(Actions
                                                .sequence(Actions
                                                        .rotateTo(-25f, 1f, Interpolation.sineOut), Actions
                                                        .rotateTo(0f, 1f, Interpolation.sineIn)), Actions
                                                .moveBy(localOffset * 2f, 0f, 2f, Interpolation.sine)), Actions
                                        .parallel(Actions
                                                .sequence(Actions
                                                        .rotateTo(25f, 1f, Interpolation.sineOut), Actions
                                                        .rotateTo(0f, 1f, Interpolation.sineIn)), Actions
                                                .moveBy(localOffset * -2f, 0f, 2f, Interpolation.sine))))));
        }
    }

    /**
     * The clear calls must come first, because a forever loop still queued would keep setting
     * alpha and position and cancel out the fade-out.
     */
    public final void stopAll() {
        hand.clearActions();
        arrowCurved.clearActions();
        arrowStraight.clearActions();
        touch.clearActions();

        // All four images fade to alpha 0 over 0.5 s; their positions, scale and rotation are left
        // as they are.
        hand.addAction(Actions.alpha(0f, 0.5f, null));
        arrowCurved.addAction(Actions.alpha(0f, 0.5f, null));
        arrowStraight.addAction(Actions.alpha(0f, 0.5f, null));
        touch.addAction(Actions.alpha(0f, 0.5f, null));
    }
}
