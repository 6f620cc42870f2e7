package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.daldator.rotatris.context.control.Navigator;
import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.input.BackButtonProcessor;
import com.daldator.rotatris.context.ui.UI;
import com.daldator.rotatris.context.ui.managers.PopupManager;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.managers.StageManager;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImageButton;

/**
 * Base for modal popups. Each instance owns a fresh stage holding a full-screen backdrop image and
 * then the dialog itself, so the backdrop always draws beneath the dialog.
 */
public abstract class Dialog extends Table {
    public AdvImage opacity;
    public float pad = 0.03f * Gdx.graphics.getHeight();
    boolean allowBackToClose;
    public TransitionType transitionType;
    public boolean visisble = false;
    public float tweenDuration = 0.5f;
    public Vector2 scalePoint = new Vector2(Gdx.graphics.getWidth() / 2.0f, Gdx.graphics.getHeight() / 2.0f);
    public final Vector2 center = new Vector2(Gdx.graphics.getWidth() / 2.0f, Gdx.graphics.getHeight() / 2.0f);
    public Stage stage = null;
    private boolean closing = false;

    public Dialog() {
        this(true);
    }

    /**
     * The flag both lets a backdrop tap close the dialog and lets the back key close it; false
     * makes the dialog dismissible only through its own controls.
     */
    public Dialog(final boolean closable) {
        allowBackToClose = closable;
        this.setTransform(true);
        super.setBackground(SkinManager.getInstance().getDrawable("ninepatch_purple_disabled_patch"));
        this.setTouchable(Touchable.enabled);
        // The stage is created here and kept for the dialog's lifetime; render and setInputActive
        // both depend on it.
        stage = StageManager.getInstance().getNewStage(false);

        final AdvImage.Builder builder = new AdvImage.Builder();
        builder.drawable = SkinManager.getInstance().getDrawable("opacity");
        // The backdrop starts fully transparent so it can be faded in by show; it covers screen
        // bounds plus a margin.
        builder.bounds = UI.getScreenBoundsPlus();
        builder.alpha = 0f;
        builder.listeners.add(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Closes with whatever transition the dialog was shown with, so the exit mirrors
                // the entry.
                if (closable) close(transitionType, null);
            }
        });

        opacity = builder.build();
        // Added before the dialog so that it is drawn behind it and catches taps outside the
        // dialog.
        stage.addActor(opacity);
        stage.addActor(this);
    }


    /**
     * Places the dialog at its start state for the chosen transition, then tweens it to the screen
     * centre. Scale and alpha are reset first so a dialog reused after a scale or fade close
     * starts visible.
     */
    // Nothing calls this private method; it stays as it was, outside the build.
    /*
    private void show(TransitionType transition) {
        transitionType = transition;
        visisble = true;
        float width = g.b.a();
        float height = g.b.b();

        this.setScale(1.0f);
        this.setOrigin(1);
        b_2 c = this.color;
        this.setColor(c.I, c.J, c.K, 1.0f);

        // Centred default, used by fade and scale; the slide cases overwrite it with an off-screen
        // start.
        this.setPosition((width - this.width) / 2f, (height - this.height) / 2f);

        switch (transition) {
            case up:
                this.setPosition((width - this.width) / 2f, -height);
                break;
            case right:
                this.setPosition(-width, (height - this.height) / 2f);
                break;
            case left:
                this.setPosition(width, (height - this.height) / 2f);
                break;
            case down:
                this.setPosition((width - this.width) / 2f, height);
                break;
            case fade:
                this.setColor(c.I, c.J, c.K, 0.0f);
                break;
            case scale:
                this.setScale(0.0f);
                break;
            case scalePoint:
                this.setScale(0f);
                // Centres the dialog on scalePoint, which setScalePoint may have moved before
                // showing.
                this.setPosition(scalePoint.d, scalePoint.e, 1);
                break;
        }

        opacity.addAction(a_2.b(0.9f, tweenDuration, com.badlogic.gdx.math.d.h));

        switch (transition) {
            case up:
            case right:
            case left:
                this.addAction(a_2.a((width - this.width) / 2f, (height - this.height) / 2f, tweenDuration, com.badlogic.gdx.math.d.J));
                break;
            case down:
                // The down entry runs for twice tweenDuration, 1.0 s at the default 0.5, with a
                // different easing from the other slides.
                this.addAction(a_2.a((width - this.width) / 2f, (height - this.height) / 2f, tweenDuration * 2f, com.badlogic.gdx.math.d.P));
                break;
            case fade:
                this.addAction(a_2.b(tweenDuration, com.badlogic.gdx.math.d.h));
                break;
            case scale:
                this.addAction(a_2.e(1f, 1f, tweenDuration, com.badlogic.gdx.math.d.h));
                break;
            case scalePoint:
                this.addAction(a_2.b(a_2.e(1f, 1f, tweenDuration, com.badlogic.gdx.math.d.h), a_2.b(center.d, center.e, tweenDuration, com.badlogic.gdx.math.d.h)));
                break;
        }
    }
    */

    private static void onClose() {
    }

    /**
     * Guarded by closing so repeated taps or back presses start only one exit animation. The flag
     * clears only when the backdrop fade finishes.
     */
    public final void close(TransitionType transition, final Runnable postAnimation) {
        if (closing) return;

        float width = Gdx.graphics.getWidth();
        float height = Gdx.graphics.getHeight();

        closing = true;
        // once the backdrop has faded out, queue the dialog for removal and restore input
        opacity.addAction(Actions.sequence(Actions.fadeOut(tweenDuration, com.badlogic.gdx.math.Interpolation.pow2In), Actions.run(new Runnable() {
            public void run() {
                visisble = false;
                closing = false;
                PopupManager.getInstance().dialogCloseList.add(Dialog.this);
                Navigator.getInstance().updateInput();
            }
        })));

        com.badlogic.gdx.scenes.scene2d.Action action = null;
        switch (transition) {
            case up:
                action = Actions.moveTo((width - this.getWidth()) / 2f, -height, tweenDuration, com.badlogic.gdx.math.Interpolation.elasticIn);
                break;
            case right:
                action = Actions.moveTo(-width, (height - this.getHeight()) / 2f, tweenDuration, com.badlogic.gdx.math.Interpolation.elasticIn);
                break;
            case left:
                action = Actions.moveTo(width, (height - this.getHeight()) / 2f, tweenDuration, com.badlogic.gdx.math.Interpolation.elasticIn);
                break;
            case down:
                // Down exits downward to -height, the same as up, not back through the top edge it
                // entered from.
                action = Actions.moveTo((width - this.getWidth()) / 2f, -height, tweenDuration, com.badlogic.gdx.math.Interpolation.pow5In);
                break;
            case fade:
                action = Actions.fadeOut(tweenDuration, com.badlogic.gdx.math.Interpolation.pow2In);
                break;
            case scale:
                action = Actions.scaleTo(0f, 0f, tweenDuration, com.badlogic.gdx.math.Interpolation.pow2In);
                break;
            case scalePoint:
                action = Actions.parallel(Actions.scaleTo(0f, 0f, tweenDuration, com.badlogic.gdx.math.Interpolation.pow2In), Actions.moveToAligned(scalePoint.x, scalePoint.y, 1, tweenDuration, com.badlogic.gdx.math.Interpolation.pow2In));
                break;
        }

        // With neither an exit action nor a callback nothing is added. With only a callback it
        // runs at once; with both, the callback runs after the exit animation.
        if (action != null || postAnimation != null) {
            if (action != null && postAnimation != null) {
                action = Actions.sequence(action, Actions.run(postAnimation));
            } else if (postAnimation != null) {
                action = Actions.run(postAnimation);
            }
            this.addAction(action);
        }
    }

    private boolean allowBackToClose() {
        return allowBackToClose;
    }

    private void render() {
        if (visisble && stage != null) {
            stage.act();
            stage.draw();
        }
    }

    /**
     * Replaces the global input processor. The stage sees events first and the back key is handled
     * after it.
     */
    public final void setInputActive() {
        com.badlogic.gdx.InputMultiplexer pauseMultiplexer = new com.badlogic.gdx.InputMultiplexer();
        pauseMultiplexer.addProcessor(stage);
        pauseMultiplexer.addProcessor(new BackButtonProcessor() {
            @Override
            public boolean backKeyPressed() {
                if (allowBackToClose()) {
                    close(transitionType, null);
                    // Returning true consumes the back key; false lets it fall through.
                    return true;
                }
                return false;
            }
        });
        Gdx.input.setInputProcessor(pauseMultiplexer);
    }

    public final void setScalePoint(float x, float y) {
        scalePoint.set(x, y);
    }

    protected final void setupCloseButton(Runnable action) {
        setupCloseButton(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                action.run();
            }
        });
    }

    protected final void setupCloseButton(ClickListener action) {
        WidgetGroup buttonGroup = new WidgetGroup();

        float ratio = Values.getInstance().globalScale;
        UI.Pad pad = UI.getDefaultButtonPad();
        AdvImageButton.Builder closeButtonBuilder = new AdvImageButton.Builder();
        closeButtonBuilder.pad = pad;
        closeButtonBuilder = closeButtonBuilder.withListener(action);
        closeButtonBuilder.imageUp = SkinManager.getInstance().getDrawable("close_button");
        closeButtonBuilder.imageDown = SkinManager.getInstance().getDrawable("close_button_pressed");
        AdvImageButton closeButton = closeButtonBuilder.build();
        buttonGroup.addActor(closeButton);

        // Puts the button at the top-right corner, 62 units scaled by globalScale in from the
        // edges. It uses the current width and height, so call it after setSize.
        closeButton.setPosition(
                -pad.left + getWidth() - 62f * ratio,
                -pad.bottom + getHeight() - 62f * ratio
        );
        addActor(buttonGroup);
    }

    public interface CloseAction {
        void closeDialog(Runnable postClose);
    }

    public interface ActionCallback {
        void run();
    }
}
