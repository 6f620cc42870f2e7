/*
 * Base for screens shown over another screen. On show it draws the background screen into
 * backgroundBuffer and puts the result on a full-screen actor. It then animates a dimming image
 * and the content group movableStage into place according to transitionType. Subclasses add
 * content through addActor, so it moves with the transition, and may call addBackButton to leave
 * via Navigator. hideAndRun and tweenOut play the reverse animation and run a callback once the
 * content group has finished moving.
 */
package com.daldator.rotatris.context.ui.screens;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.daldator.rotatris.context.control.EventController;
import com.daldator.rotatris.context.control.Navigator;
import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.ui.UI;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImageButton;

public abstract class OverlayScreen extends AbstractScreen {

    /**
     * Target alpha of the dimming image. Entry animations fade it from 0 up to this value.
     */
    private static final float OPACITY_ALPHA = 0.9f;

    /**
     * group that contains elements which are moved and scaled to cause the transition effects. The
     * {@link #opacityActor} is added to it first, so that elements that are added later appear
     * above it.
     */
    public WidgetGroup movableStage = new WidgetGroup();

    /**
     * if false, the back button will not be added, thus the screen won't
     * be left by going back
     */
    boolean allowBack = true;

    /**
     * the transition used to show and hide this screen
     */
    public TransitionType transitionType;
    /**
     * Duration of every tween here; the constructor raises it to 1 for the fade transition.
     */
    public float tweenDuration = .5f;

    /**
     * in case of scale transition, the point to scale to and from
     */
    public Vector2 scalePoint = new Vector2((Gdx.graphics.getWidth()) / 2.0F, (Gdx.graphics.getHeight()) / 2.0F);
    /**
     * Fixed at construction. The scalePoint transition moves the group from scalePoint to this
     * point, and back again on exit.
     */
    private final Vector2 center = new Vector2((Gdx.graphics.getWidth()) / 2.0F, (Gdx.graphics.getHeight()) / 2.0F);
    /**
     * Must be set before show for the snapshot to be redrawn; if null, drawBackground reuses what
     * the buffer already holds.
     */
    public AbstractScreen background;
    public AdvImage opacityActor;
    private AdvImage backgroundActor;
    /**
     * Stays null if creation throws in the constructor; drawBackground then does nothing and
     * backgroundActor gets no texture.
     */
    private FrameBuffer backgroundBuffer;

    public OverlayScreen(boolean allowBack, TransitionType transition) {
        // Calls equals on transition, so a null transition throws here.
        if (transition.equals(TransitionType.fade)) {
            tweenDuration = 1f;
        }

        this.allowBack = allowBack;
        transitionType = transition;

        // A failure is reported to EventController and construction continues without a buffer.
        try {
            if (this.backgroundBuffer == null) {
                this.backgroundBuffer = new FrameBuffer(Pixmap.Format.RGB565, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);
            }
        } catch (Exception e) {
            EventController.getInstance().onException(e);
        }

        UI.Bounds screenBounds = UI.getScreenBounds();

        AdvImage.Builder opacityBuilder = new AdvImage.Builder();
        opacityBuilder.drawable = SkinManager.getInstance().getDrawable("opacity");
        opacityBuilder.alpha = OPACITY_ALPHA;
        opacityBuilder.bounds = screenBounds;
        opacityActor = opacityBuilder.build();

        AdvImage.Builder backgroundBuilder = new AdvImage.Builder();
        backgroundBuilder.bounds = screenBounds;
        backgroundActor = backgroundBuilder.build();

        movableStage.setBounds(screenBounds.x, screenBounds.y, screenBounds.w, screenBounds.h);
        // The origin is put at the group's centre, so the scale transitions grow and shrink around
        // its middle.
        movableStage.setOrigin(movableStage.getWidth() / 2, movableStage.getHeight() / 2);
        movableStage.addActor(opacityActor);

        stage.addActor(backgroundActor);
        stage.addActor(movableStage);
    }

    /**
     * Content goes into movableStage rather than the stage, so it slides, scales and fades with
     * the transition.
     */
    protected final void addActor(Actor actor) {
        movableStage.addActor(actor);
    }

    /**
     * Does nothing when allowBack is false at call time. The listener checks allowBack again, so
     * clearing it later disables the button.
     */
    protected final void addBackButton() {
        if (allowBack) {
            AdvImageButton.Builder backButton = new AdvImageButton.Builder();
            backButton.imageUp = SkinManager.getInstance().getDrawable("back_button");
            backButton.imageDown = SkinManager.getInstance().getDrawable("back_button_pressed");
            backButton.bounds = UI.getLeftTopImageButtonBounds(120f, 120f);
            backButton.withListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (allowBack) {
                        // Passes this screen and its background so the navigator knows what to
                        // hide and what to return to.
                        Navigator.getInstance().backFromOverlay(OverlayScreen.this, background);
                    }
                    super.clicked(event, x, y);
                }
            });

            AdvImageButton backButtonWidget = backButton.build();
            movableStage.addActor(backButtonWidget);
        }
    }

    @Override
    public void render(float delta) {
    }

    /**
     * renders the background screen to the background texture
     */
    private void drawBackground() {
        if (backgroundBuffer != null) {
            if (background != null) {
                backgroundBuffer.begin();
                background.render(Gdx.graphics.getDeltaTime());
                backgroundBuffer.end();
            }

            // Runs even when background is null, rebuilding the texture from the buffer's current
            // contents on every call.
            TextureRegion backgroundTexture = new TextureRegion(backgroundBuffer.getColorBufferTexture());
            backgroundTexture.flip(false, true);

            backgroundActor.setTexture(backgroundTexture);
        }
    }

    /**
     * draws the background and starts the transition animations, then calls the super implementation
     */
    @Override
    public final void show() {
        drawBackground();

        // Resetting alpha to 0 first makes every entry start from an undimmed view, whatever the
        // last exit left.
        opacityActor.setAlpha(0f);
        opacityActor.addAction(Actions.alpha(OPACITY_ALPHA, tweenDuration, Interpolation.pow4Out));

        Action action;
        // Each directional case sets the start position and slides the group to (0, 0). For
        // example, left starts it at x = g.b.a(), and up starts it at y = -g.b.b().
        switch (transitionType) {
            case fade:
                movableStage.addAction(Actions.sequence(
                        Actions.alpha(0f, 0f, null),
                        Actions.fadeIn(tweenDuration, Interpolation.pow4Out)));
                break;
            case left:
                movableStage.setX(Gdx.graphics.getWidth());
                movableStage.addAction(Actions.moveTo(0f, 0f, tweenDuration, Interpolation.pow4Out));
                break;
            case right:
                movableStage.setX(-Gdx.graphics.getWidth());
                movableStage.addAction(Actions.moveTo(0f, 0f, tweenDuration, Interpolation.pow4Out));
                break;
            case down:
                movableStage.setY(Gdx.graphics.getHeight());
                movableStage.addAction(Actions.moveTo(0f, 0f, tweenDuration, Interpolation.pow4Out));
                break;
            case up:
                movableStage.setY(-Gdx.graphics.getHeight());
                movableStage.addAction(Actions.moveTo(0f, 0f, tweenDuration, Interpolation.pow4Out));
                break;
            // Starts at scale 0 and grows to 1 about the centre origin.
            case scale:
                movableStage.setScale(0);
                action = Actions.scaleTo(1f, 1f, tweenDuration, Interpolation.swingOut);
                movableStage.addAction(action);
                break;
            // The group is centred on scalePoint at scale 0, then scales to 1 and moves to center,
            // both over tweenDuration.
            case scalePoint:
                movableStage.setScale(0);
                // 1 = center alignment
                movableStage.setPosition(scalePoint.x, scalePoint.y, Align.center);
                action = Actions.parallel(
                        Actions.scaleTo(1f, 1f, tweenDuration, Interpolation.swingOut),
                        Actions.moveToAligned(center.x, center.y, Align.center, tweenDuration, Interpolation.swingOut)
                );
                movableStage.addAction(action);
                break;
        }

        // The super implementation is called only after all start positions and actions are in
        // place.
        super.show();
    }

    /**
     * Plays the exit that mirrors show: each case targets the position or scale the entry started
     * from. For example, left moves the group to (g.b.a(), 0), and scale shrinks it to 0. For any
     * other transitionType, r runs at once with no animation.
     */
    // Nothing calls this private method; it stays as it was, outside the build.
    /*
    private void hideAndRun(Runnable r) {
        a_2 action;
        switch (transitionType) {
            case fade:
                action = com.badlogic.gdx.f.a.a.a_2.a(tweenDuration, d.r);
                break;
            case left:
                action = com.badlogic.gdx.f.a.a.a_2.a(g.b.a(), 0, tweenDuration, d.r);
                break;
            case right:
                action = com.badlogic.gdx.f.a.a.a_2.a(-g.b.a(), 0, tweenDuration, d.r);
                break;
            case down:
                action = com.badlogic.gdx.f.a.a.a_2.a(0, g.b.b(), tweenDuration, d.r);
                break;
            case up:
                action = com.badlogic.gdx.f.a.a.a_2.a(0, -g.b.b(), tweenDuration, d.r);
                break;
            case scale:
                action = com.badlogic.gdx.f.a.a.a_2.e(0, 0, tweenDuration, d.l);
                break;
            case scalePoint:
                action = com.badlogic.gdx.f.a.a.a_2.b(
                        com.badlogic.gdx.f.a.a.a_2.e(0f, 0f, tweenDuration, d.l),
                        com.badlogic.gdx.f.a.a.a_2.b(scalePoint.d, scalePoint.e, tweenDuration, d.l)
                );
                break;
            default:
                if (r != null) {
                    r.run();
                }
                return;
        }

        // The dimming image fades out over the same duration as the group's motion.
        opacityActor.addAction(com.badlogic.gdx.f.a.a.a_2.a(tweenDuration, d.h));
        // r is chained after the group's action, so the callback fires only when the exit motion
        // is over.
        movableStage.addAction(com.badlogic.gdx.f.a.a.a_2.a(
                action,
                com.badlogic.gdx.f.a.a.a_2.a(r)));
    }
    */

    private void setBackground(AbstractScreen screen) {
        background = screen;
    }

    private void setScalePoint(float x, float y) {
        // Changes scalePoint in place, which affects the next scalePoint entry and exit.
        scalePoint.set(x, y);
    }

    /**
     * Repeats the entry animation of show without redrawing the background snapshot or calling the
     * super implementation.
     */
    // Nothing calls this private method; it stays as it was, outside the build.
    /*
    private void tweenIn() {
        opacityActor.setAlpha(0f);
        opacityActor.addAction(com.badlogic.gdx.f.a.a.a_2.b(OPACITY_ALPHA, tweenDuration, d.r));

        a_2 action;
        switch (transitionType) {
            case fade:
                movableStage.addAction(com.badlogic.gdx.f.a.a.a_2.a(
                        com.badlogic.gdx.f.a.a.a_2.b(0f, 0f, null),
                        com.badlogic.gdx.f.a.a.a_2.b(tweenDuration, d.r)));
                break;
            case left:
                movableStage.setX(g.b.a());
                movableStage.addAction(com.badlogic.gdx.f.a.a.a_2.a(0, 0, tweenDuration, d.r));
                break;
            case right:
                movableStage.setX(-g.b.a());
                movableStage.addAction(com.badlogic.gdx.f.a.a.a_2.a(0, 0, tweenDuration, d.r));
                break;
            case down:
                movableStage.setY(g.b.b());
                movableStage.addAction(com.badlogic.gdx.f.a.a.a_2.a(0, 0, tweenDuration, d.r));
                break;
            case up:
                movableStage.setY(-g.b.b());
                movableStage.addAction(com.badlogic.gdx.f.a.a.a_2.a(0, 0, tweenDuration, d.r));
                break;
            case scale:
                movableStage.setScale(0f);
                action = com.badlogic.gdx.f.a.a.a_2.e(1f, 1f, tweenDuration, d.M);
                movableStage.addAction(action);
                break;
            case scalePoint:
                movableStage.setScale(0);
                movableStage.setPosition(scalePoint.d, scalePoint.e, 1);
                action = com.badlogic.gdx.f.a.a.a_2.b(
                        com.badlogic.gdx.f.a.a.a_2.e(1f, 1f, tweenDuration, d.M),
                        com.badlogic.gdx.f.a.a.a_2.b(center.d, center.e, tweenDuration, d.M)
                );
                movableStage.addAction(action);
                break;
        }
    }
    */

    /**
     * Same exit animation and callback order as hideAndRun: other transition types run r
     * immediately, and otherwise r follows the group's action.
     */
    // Nothing calls this private method; it stays as it was, outside the build.
    /*
    private void tweenOut(Runnable r) {
        a_2 action;
        switch (transitionType) {
            case fade:
                action = com.badlogic.gdx.f.a.a.a_2.a(tweenDuration, d.r);
                break;
            case left:
                action = com.badlogic.gdx.f.a.a.a_2.a(g.b.a(), 0, tweenDuration, d.r);
                break;
            case right:
                action = com.badlogic.gdx.f.a.a.a_2.a(-g.b.a(), 0, tweenDuration, d.r);
                break;
            case down:
                action = com.badlogic.gdx.f.a.a.a_2.a(0, g.b.b(), tweenDuration, d.r);
                break;
            case up:
                action = com.badlogic.gdx.f.a.a.a_2.a(0, -g.b.b(), tweenDuration, d.r);
                break;
            case scale:
                action = com.badlogic.gdx.f.a.a.a_2.e(0, 0, tweenDuration, d.l);
                break;
            case scalePoint:
                action = com.badlogic.gdx.f.a.a.a_2.b(
                        com.badlogic.gdx.f.a.a.a_2.e(0f, 0f, tweenDuration, d.l),
                        com.badlogic.gdx.f.a.a.a_2.b(scalePoint.d, scalePoint.e, tweenDuration, d.l)
                );
                break;
            default:
                if (r != null) {
                    r.run();
                }
                return;
        }

        opacityActor.addAction(com.badlogic.gdx.f.a.a.a_2.a(tweenDuration, d.h));
        movableStage.addAction(com.badlogic.gdx.f.a.a.a_2.a(
                action,
                com.badlogic.gdx.f.a.a.a_2.a(r)));
    }
    */
}
