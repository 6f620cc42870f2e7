/*
 * Animates a switch from one AbstractScreen to another. Each screen is rendered between a c() call
 * on its buffer and c_2.d(), and the buffer's region is then shown as an AdvImage on this screen's
 * own stage. The two images are moved, scaled or faded according to the TransitionType. A finish
 * runnable then gives the game to next and calls current.postHide. setTransition must run before
 * show, because show reads current, next, the type and the origin. If the buffers cannot be
 * created or useTransitions is false, show switches at once with no animation.
 */
package com.daldator.rotatris.context.ui.screens;

import com.badlogic.gdx.f.a.a.a_2;
import com.badlogic.gdx.f.a.a.p;
import com.badlogic.gdx.f.a.a.q;
import com.badlogic.gdx.f_2;
import com.badlogic.gdx.g;
import com.badlogic.gdx.graphics.g2d.m;
import com.badlogic.gdx.graphics.glutils.c_2;
import com.badlogic.gdx.graphics.l;
import com.badlogic.gdx.graphics.n;
import com.badlogic.gdx.math.d;
import com.daldator.rotatris.context.control.EventController;
import com.daldator.rotatris.context.control.Navigator;
import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;

public final class TransitionScreen extends AbstractScreen {
    
    private m nextRegion;
    private c_2 nextBuffer;
    private m currentRegion;
    private c_2 currentBuffer;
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
    
    final f_2 game;
    AbstractScreen next;
    
    /**
     * current and next are set by setTransition and read both in show and later by the finish
     * runnable.
     */
    AbstractScreen current;
    private TransitionType transitionType;
    private float originX, originY;
    
    public TransitionScreen(f_2 game) {
        super(true);
        this.useTransitions = true;
        this.useScaling = true;
    
        this.game = game;
        
        this.useTransitions = true;
        
        // Buffers are created only when missing; any exception is reported to EventController and
        // turns transitions off, so show falls back to the instant switch.
        try {
            if (nextBuffer == null) {
                nextBuffer = new c_2(l.b_2.RGB565, g.b.a(),
                        g.b.b());
                nextRegion = new m((n) nextBuffer.e(), 0, 0, nextBuffer.g(), nextBuffer.f());
                nextRegion.a(false, true);
            }
            if (currentBuffer == null) {
                currentBuffer = new c_2(l.b_2.RGB565, g.b.a(),
                        g.b.b());
                currentRegion = new m((n) currentBuffer.e(), 0, 0, currentBuffer.g(), currentBuffer.f());
                currentRegion.a(false, true);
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
                nextBuffer = new c_2(l.b_2.RGB565, g.b.a(),
                        g.b.b());
                nextRegion = new m((n) nextBuffer.e(), 0, 0, nextBuffer.g(), nextBuffer.f());
                nextRegion.a(false, true);
            }
            if (currentBuffer == null) {
                currentBuffer = new c_2(l.b_2.RGB565, g.b.a(),
                        g.b.b());
                currentRegion = new m((n) currentBuffer.e(), 0, 0, currentBuffer.g(), currentBuffer.f());
                currentRegion.a(false, true);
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
                nextBuffer = new c_2(l.b_2.RGB565, g.b.a(),
                        g.b.b());
                nextRegion = new m((n) nextBuffer.e(), 0, 0, nextBuffer.g(), nextBuffer.f());
                nextRegion.a(false, true);
            }
            if (currentBuffer == null) {
                currentBuffer = new c_2(l.b_2.RGB565, g.b.a(),
                        g.b.b());
                currentRegion = new m((n) currentBuffer.e(), 0, 0, currentBuffer.g(), currentBuffer.f());
                currentRegion.a(false, true);
            }
        } catch (Exception e) {
            EventController.getInstance().onException(e);
            
            useTransitions = false;
        }
    }
    
    @Override
    public void render(float delta) {
        // Clears to all-zero colour before drawing the stage that holds the two screen images.
        g.g.glClearColor(0, 0, 0, 0);
        
        // 16384 is the color buffer bit
        g.g.glClear(16384);
        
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
            nextBuffer.c();
            next.render(g.b.e());
            c_2.d();
            
            float endX = 0;
            float endY = 0;
            
            float width = g.b.a();
            float height = g.b.b();
            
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
            
            currentBuffer.c();
            current.render(g.b.e());
            c_2.d();
            
            currentScreenActor = new AdvImage(currentRegion);
            currentScreenActor.setPosition(0, 0);
            currentScreenActor.setSize(width, height);
            
            stage.c();
            
            // Fade always adds next last so it fades in on top; otherwise animateFirst decides
            // which image is added last.
            if(animateFirst || transitionType == TransitionType.fade) {
                stage.a(currentScreenActor);
                stage.a(nextScreenActor);
            }
            else {
                stage.a(nextScreenActor);
                stage.a(currentScreenActor);
            }
            
            
            if (transitionType == TransitionType.fade)
                nextScreenActor.addAction(a_2.a(a_2.b(duration,
                        d.f), a_2.a(finish)));
            else if(transitionType == TransitionType.scale)
                nextScreenActor.addAction(a_2.a(a_2.b(a_2.d(width, height, duration, d.f),
                        a_2.a(0, 0, duration,
                        d.f)), a_2.a(finish)));
            else {
                // current shrinks to 90% and moves to a 5% offset, keeping it centred (0.05 + 0.9
                // + 0.05 = 1; at width 1080 that is 972 wide at x 54), while next slides to 0, 0
                // and then runs finish.
                if (animateFirst) {
                    if (useScaling){
                        q shrinkAction = a_2.d(width * 0.9f, height * 0.9f, duration / 2.0f, d.h);
                        com.badlogic.gdx.f.a.a.g moveAction = a_2.a(width * 0.05f, height * 0.05f, duration / 2.0f, d.h);
                        p moveGroup = a_2.a(p.class);
                        moveGroup.a(moveAction);
                        currentScreenActor.addAction(a_2.b(shrinkAction, moveGroup));
                    }
                    nextScreenActor.addAction(a_2.a(a_2.a(0, 0, duration, d.h), a_2.a(finish)));
                }
                else {
                    // This overrides next's start position from above: next waits at 0, 0 beneath
                    // current, which slides to endX/endY and then runs finish.
                    nextScreenActor.setPosition(0, 0);
                    currentScreenActor.addAction(a_2.a(a_2.a(endX, endY, duration, d.h), a_2.a(finish)));
                    if (useScaling) {
                        // With scaling, next starts at 90% centred and grows to full size at 0, 0
                        // over duration / 1.2, ending before current finishes sliding.
                        nextScreenActor.setPosition(width * 0.05f, height * 0.05f);
                        nextScreenActor.setSize(width * 0.9f, height * 0.9f);
                        nextScreenActor.addAction(a_2.b(a_2.d(width, height, duration / 1.2f, d.g), a_2.a(0, 0, duration / 1.2f, d.g)));
                    }
                }
            }
        }
    }
}
