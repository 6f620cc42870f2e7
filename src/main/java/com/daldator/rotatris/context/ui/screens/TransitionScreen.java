/*
 * Animates a switch from one AbstractScreen to another. Each screen is rendered between a c() call
 * on its buffer and c_2.d(), and the buffer's region is then shown as an AdvImage on this screen's
 * own stage. The two images are moved, scaled or faded according to the TransitionType. A finish
 * runnable then gives the game to next and calls current.postHide. setTransition must run before
 * show, because show reads current, next, the type and the origin. If the buffers cannot be
 * created or useTransitions is false, show switches at once with no animation.
 */
package com.daldator.rotatris.context.ui.screens;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.SizeToAction;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.math.Interpolation;
import com.daldator.rotatris.context.control.EventController;
import com.daldator.rotatris.context.control.Navigator;
import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;

public final class TransitionScreen extends AbstractScreen {
    
    private TextureRegion nextRegion;
    private FrameBuffer nextBuffer;
    private TextureRegion currentRegion;
    private FrameBuffer currentBuffer;
    private AdvImage currentScreenActor;
    private AdvImage nextScreenActor;
    /**
     * Chooses which image animates and their stacking order: true slides next in over current,
     * false moves current away to reveal next beneath it.
     */
    private boolean animateFirst = true;
    /**
     * Every animation uses this duration; the scaled slide phases use duration / 2 or duration /
     * 1.2.
     */
    private float duration = 0.5f;
    private boolean useTransitions;
    /**
     * No shown code sets this to false, so slide transitions always add the 90% shrink or grow
     * effect.
     */
    private boolean useScaling;
    
    final Game game;
    AbstractScreen next;
    
    /**
     * current and next are set by setTransition and read both in show and later by the finish
     * runnable.
     */
    AbstractScreen current;
    private TransitionType transitionType;
    private float originX, originY;
    
    public TransitionScreen(Game game) {
        super(true);
        this.useTransitions = true;
        this.useScaling = true;
    
        this.game = game;
        
        this.useTransitions = true;
        
        // Buffers are created only when missing; any exception is reported to EventController and
        // turns transitions off, so show falls back to the instant switch.
        try {
            if (nextBuffer == null) {
                nextBuffer = new FrameBuffer(Pixmap.Format.RGB565, Gdx.graphics.getWidth(),
                        Gdx.graphics.getHeight(), false);
                nextRegion = new TextureRegion(nextBuffer.getColorBufferTexture(), 0, 0, nextBuffer.getWidth(), nextBuffer.getHeight());
                nextRegion.flip(false, true);
            }
            if (currentBuffer == null) {
                currentBuffer = new FrameBuffer(Pixmap.Format.RGB565, Gdx.graphics.getWidth(),
                        Gdx.graphics.getHeight(), false);
                currentRegion = new TextureRegion(currentBuffer.getColorBufferTexture(), 0, 0, currentBuffer.getWidth(), currentBuffer.getHeight());
                currentRegion.flip(false, true);
            }
        } catch (Exception e) {
            EventController.getInstance().onException(e);
            
            useTransitions = false;
        }
    }
    
    /**
     * Same allocation as the constructor: fills in only null buffers and turns transitions off on
     * failure.
     */
    private void create() {
        try {
            if (nextBuffer == null) {
                nextBuffer = new FrameBuffer(Pixmap.Format.RGB565, Gdx.graphics.getWidth(),
                        Gdx.graphics.getHeight(), false);
                nextRegion = new TextureRegion(nextBuffer.getColorBufferTexture(), 0, 0, nextBuffer.getWidth(), nextBuffer.getHeight());
                nextRegion.flip(false, true);
            }
            if (currentBuffer == null) {
                currentBuffer = new FrameBuffer(Pixmap.Format.RGB565, Gdx.graphics.getWidth(),
                        Gdx.graphics.getHeight(), false);
                currentRegion = new TextureRegion(currentBuffer.getColorBufferTexture(), 0, 0, currentBuffer.getWidth(), currentBuffer.getHeight());
                currentRegion.flip(false, true);
            }
        } catch (Exception e) {
            EventController.getInstance().onException(e);
            
            useTransitions = false;
        }
    }
    
    @Override
    public boolean backKeyPressed() {
        // Back is consumed and ignored while a transition is running.
        return true;
    }
    
    /**
     * Nulling the buffers after dispose lets enableTransitions or create build fresh ones later.
     */
    private void disableTransitions() {
        useTransitions = false;
        if (nextBuffer != null) {
            nextBuffer.dispose();
            nextBuffer = null;
        }
        if (currentBuffer != null) {
            currentBuffer.dispose();
            currentBuffer = null;
        }
    }
    
    @Override
    public void dispose() {
        // Turning transitions off first means a later show on this instance takes the instant path
        // instead of using the freed buffers.
        useTransitions = false;
        if (nextBuffer != null) {
            nextBuffer.dispose();
            nextBuffer = null;
        }
        if (currentBuffer != null) {
            currentBuffer.dispose();
            currentBuffer = null;
        }
    }
    
    private void enableTransitions() {
        // The flag is set before allocation so that a failure below can set it back to false.
        useTransitions = true;
        try {
            if (nextBuffer == null) {
                nextBuffer = new FrameBuffer(Pixmap.Format.RGB565, Gdx.graphics.getWidth(),
                        Gdx.graphics.getHeight(), false);
                nextRegion = new TextureRegion(nextBuffer.getColorBufferTexture(), 0, 0, nextBuffer.getWidth(), nextBuffer.getHeight());
                nextRegion.flip(false, true);
            }
            if (currentBuffer == null) {
                currentBuffer = new FrameBuffer(Pixmap.Format.RGB565, Gdx.graphics.getWidth(),
                        Gdx.graphics.getHeight(), false);
                currentRegion = new TextureRegion(currentBuffer.getColorBufferTexture(), 0, 0, currentBuffer.getWidth(), currentBuffer.getHeight());
                currentRegion.flip(false, true);
            }
        } catch (Exception e) {
            EventController.getInstance().onException(e);
            
            useTransitions = false;
        }
    }
    
    @Override
    public void render(float delta) {
        // Clears to all-zero colour before drawing the stage that holds the two screen images.
        Gdx.gl.glClearColor(0, 0, 0, 0);
        
        // 16384 is the color buffer bit
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
        actAndDrawStage();
    }
    
    /**
     * Convenience overload with origin 0, 0; only the scale transition reads the origin.
     */
    private void setTransition(AbstractScreen current, AbstractScreen next, TransitionType transitionType,
                               boolean animateFirst) {
        setTransition(current, next, transitionType, animateFirst, 0, 0);
    }
    
    public void setTransition(AbstractScreen current, AbstractScreen next, TransitionType transitionType,
                              boolean animateFirst, float originX, float originY) {
        this.current = current;
        this.next = next;
        this.transitionType = transitionType;
        this.originX = originX;
        this.originY = originY;
        this.animateFirst = animateFirst;
    }
    
    @Override
    public void show() {
        Navigator.getInstance().updateInput();
        // Instant path order: next.preShow, setScreen, next.setInputActive, then current.postHide.
        if (transitionType == TransitionType.none || !useTransitions) {
            next.preShow();
            game.setScreen(next);
            next.setInputActive();
            current.postHide();
        } else {
            // next.preShow runs before next is rendered into its buffer, so the captured image
            // shows its prepared state.
            next.preShow();
            Runnable finish = new Runnable() {
                @Override
                public void run() {
                    Navigator.getInstance().updateInput();
                    game.setScreen(next);
                    current.postHide();
                }
            };
            
            // next is rendered with g.b.e() as the delta.
            nextBuffer.begin();
            next.render(Gdx.graphics.getDeltaTime());
            nextBuffer.end();
            
            float endX = 0;
            float endY = 0;
            
            float width = Gdx.graphics.getWidth();
            float height = Gdx.graphics.getHeight();
            
            nextScreenActor = new AdvImage(nextRegion);
            
            // Next starts one full screen away on the side opposite endX/endY; for left it starts
            // at x = width and current's target is x = -width.
            if (transitionType == TransitionType.left) {
                endX = -width;
                nextScreenActor.setPosition(width, 0);
            } else if (transitionType == TransitionType.right) {
                endX = width;
                nextScreenActor.setPosition(-width, 0);
            } else if (transitionType == TransitionType.down) {
                endY = -height;
                nextScreenActor.setPosition(0, height);
            } else if (transitionType == TransitionType.up) {
                endY = height;
                nextScreenActor.setPosition(0, -height);
            } else if (transitionType == TransitionType.fade) {
                nextScreenActor.setPosition(0, 0);
                nextScreenActor.setAlpha(0);
            } else if (transitionType == TransitionType.scale) {
                // Scale starts next at zero size at the origin passed to setTransition and grows
                // it to full size.
                nextScreenActor.setSize(0,0);
                nextScreenActor.setPosition(originX, originY);
            }
            
            currentBuffer.begin();
            current.render(Gdx.graphics.getDeltaTime());
            currentBuffer.end();
            
            currentScreenActor = new AdvImage(currentRegion);
            currentScreenActor.setPosition(0, 0);
            currentScreenActor.setSize(width, height);
            
            stage.clear();
            
            // Fade always adds next last so it fades in on top; otherwise animateFirst decides
            // which image is added last.
            if(animateFirst || transitionType == TransitionType.fade) {
                stage.addActor(currentScreenActor);
                stage.addActor(nextScreenActor);
            }
            else {
                stage.addActor(nextScreenActor);
                stage.addActor(currentScreenActor);
            }
            
            
            if (transitionType == TransitionType.fade)
                nextScreenActor.addAction(Actions.sequence(Actions.fadeIn(duration,
                        Interpolation.pow2), Actions.run(finish)));
            else if(transitionType == TransitionType.scale)
                nextScreenActor.addAction(Actions.sequence(Actions.parallel(Actions.sizeTo(width, height, duration, Interpolation.pow2),
                        Actions.moveTo(0, 0, duration,
                        Interpolation.pow2)), Actions.run(finish)));
            else {
                // current shrinks to 90% and moves to a 5% offset, keeping it centred (0.05 + 0.9
                // + 0.05 = 1; at width 1080 that is 972 wide at x 54), while next slides to 0, 0
                // and then runs finish.
                if (animateFirst) {
                    if (useScaling){
                        SizeToAction shrinkAction = Actions.sizeTo(width * 0.9f, height * 0.9f, duration / 2.0f, Interpolation.pow2Out);
                        MoveToAction moveAction = Actions.moveTo(width * 0.05f, height * 0.05f, duration / 2.0f, Interpolation.pow2Out);
                        SequenceAction moveGroup = Actions.action(SequenceAction.class);
                        moveGroup.addAction(moveAction);
                        currentScreenActor.addAction(Actions.parallel(shrinkAction, moveGroup));
                    }
                    nextScreenActor.addAction(Actions.sequence(Actions.moveTo(0, 0, duration, Interpolation.pow2Out), Actions.run(finish)));
                }
                else {
                    // This overrides next's start position from above: next waits at 0, 0 beneath
                    // current, which slides to endX/endY and then runs finish.
                    nextScreenActor.setPosition(0, 0);
                    currentScreenActor.addAction(Actions.sequence(Actions.moveTo(endX, endY, duration, Interpolation.pow2Out), Actions.run(finish)));
                    if (useScaling) {
                        // With scaling, next starts at 90% centred and grows to full size at 0, 0
                        // over duration / 1.2, ending before current finishes sliding.
                        nextScreenActor.setPosition(width * 0.05f, height * 0.05f);
                        nextScreenActor.setSize(width * 0.9f, height * 0.9f);
                        nextScreenActor.addAction(Actions.parallel(Actions.sizeTo(width, height, duration / 1.2f, Interpolation.pow2In), Actions.moveTo(0, 0, duration / 1.2f, Interpolation.pow2In)));
                    }
                }
            }
        }
    }
}
