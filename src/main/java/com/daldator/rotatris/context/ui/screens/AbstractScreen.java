/*
 * Base for the game's screens. Each instance takes its own Stage from StageManager when it is
 * constructed, with or without a background. It keeps an active flag that show and resume set and
 * hide and pause clear. Subclasses call actAndDrawStage from render and call setInputActive when
 * they take over input; preShow, postHide and dispose are empty hooks to override.
 */
package com.daldator.rotatris.context.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.daldator.rotatris.context.input.BackButtonProcessor;
import com.daldator.rotatris.context.ui.managers.StageManager;

public abstract class AbstractScreen extends BackButtonProcessor implements Screen {

    boolean active;
    Stage stage;

    public AbstractScreen() {
        this.stage = StageManager.getInstance().getNewStage(false);
    }

    public AbstractScreen(boolean addBackground) {
        this.stage = StageManager.getInstance().getNewStage(addBackground);
    }

    private Stage getStage() {
        return stage;
    }

    private boolean isActive() {
        return active;
    }

    public void resize(int width, int height) {
    }

    private void setInputActive(InputProcessor... processors) {
        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(this);
        multiplexer.addProcessor(this.stage);
        // only the first extra processor is added
        multiplexer.addProcessor(processors[0]);
        Gdx.input.setInputProcessor(multiplexer);
    }

    /**
     * Runs the stage's actions before drawing, so each frame is drawn with that frame's updates
     * already applied. The method is final so subclasses cannot change this order.
     */
    public final void actAndDrawStage() {
        stage.act();
        stage.draw();
    }

    public void dispose() {
        //override if needed
    }

    @Override
    public void hide() {
        this.active = false;
    }

    @Override
    public void pause() {
        this.active = false;
    }

    public void postHide() {
        //override if needed
    }

    public void preShow() {
        //override if needed
    }

    @Override
    public void resume() {
        this.active = true;
    }

    /**
     * Replaces whatever input processor was set before. The screen is asked before its stage, so
     * any event it reports as handled never reaches the stage's actors.
     */
    public void setInputActive() {
        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(this);
        multiplexer.addProcessor(this.stage);
        Gdx.input.setInputProcessor(multiplexer);
    }

    @Override
    public void show() {
        active = true;
    }

}
