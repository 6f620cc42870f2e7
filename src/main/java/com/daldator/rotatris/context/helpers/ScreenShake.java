/*
 * Moves a camera and the cameras of the given stages by a random offset that fades out as a shake
 * ends. A fixed table of random samples is built once; update advances a looping timer through
 * that table and interpolates between neighbouring samples. Shake starts a shake by setting its
 * length and strength, update then counts the length down, and cancel ends it by putting every
 * camera back to its resting place. The falloff factor scales each offset down over the final
 * second.
 */
package com.daldator.rotatris.context.helpers;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Tools for screen shake
 *
 */
public final class ScreenShake
{
    /** List of stages to shake */
    List<Stage> stageList;
    /** Length of the sample cycle in seconds */
    public int duration;
    /** Samples */
    public float[] samples;
    /** Number of samples */
    public int sampleCount;
    /** Values sampled per second */
    private final int frequency = 30;
    /** Internal shake timer */
    public float internalTimer = 0f;
    /** Shake duration */
    public float shakeDuration = 0f;
    /** The magnitude of the shake */
    private float amplitude;
    /** Whether to fade the shake out during its last second */
    private boolean falloff;

    /** Constructor that takes a list of stage to shake */
    public ScreenShake(Stage... shakeStages)
    {
        // The stages are copied into a new list, so later changes to the passed array have no
        // effect.
        stageList = new ArrayList<Stage>();
        for(Stage stage : shakeStages)
            stageList.add(stage);
        duration = 10;
        // Default strength, scaled by the global scale; shake replaces it with the strength it is
        // given.
        amplitude = 25* Values.getInstance().globalScale;
        falloff = true; // default
        Random ran = new Random();
        // 10 seconds at 30 samples per second gives 300 samples, each in the range -1 to 1.
        sampleCount = this.duration*this.frequency;
        samples = new float[sampleCount];
        for (int i = 0; i < sampleCount; i++)
            samples[i] = ran.nextFloat()*2 - 1;
    }

    /** Cancel a shake */
    private void cancel(Camera camera, Vector2 position)
    {
        shakeDuration = 0f;
        setCameraPosition(camera, position, 0f, 0f);
    }

    /** Update a shake */
    private void update(float deltaTime, Camera camera, Vector2 position)
    {
        internalTimer += deltaTime;
        // The timer wraps every 10 seconds, so the sample table repeats instead of running past
        // its end.
        if (internalTimer > duration) internalTimer -= (float)duration;
        if (shakeDuration > 0) {
            shakeDuration -= deltaTime;
            // Example: a timer of 1.25 seconds gives 37.5 samples, so sample0 is 37 and alpha is
            // 0.5, half way between samples 37 and 38.
            float alpha = ((internalTimer *frequency) % 1);
            int sample0 = (int) (internalTimer * frequency) % sampleCount;
            int sample1 = (sample0 + 1) % sampleCount;
            int sample2 = (sample0 + 2) % sampleCount;
            float x = samples[sample0] *(1 - alpha) + samples[sample1] *alpha;
            // The y offset reads from one sample further on than x, so the two axes move
            // differently even though they share the table.
            float y = samples[sample1] *(1 - alpha) + samples[sample2] *alpha;
            setCameraPosition(camera, position, x, y);
        }
    }

    /** Set the camera position */
    public void setCameraPosition(Camera camera, Vector2 position, float x, float y)
    {
        // With falloff, min(shakeDuration, 1) keeps full strength until the last second, then
        // shrinks the offset linearly to zero; at 0.25 seconds left only a quarter remains.
        camera.position.x =
                position.x + x *amplitude* (falloff ? java.lang.Math.min(shakeDuration, 1f) : 1f);
        camera.position.y =
                position.y + y *amplitude* (falloff ? java.lang.Math.min(shakeDuration, 1f) : 1f);
        camera.update();

        for(Stage stage : stageList)
        {
            // Stage cameras rest at the screen centre instead of at the given position, and
            // receive the same offset as the main camera.
            stage.getViewport().getCamera().position.x =
                    Gdx.graphics.getWidth() / 2.0f +
                    x *amplitude* (falloff ? java.lang.Math.min(shakeDuration, 1f) : 1f);
            stage.getViewport().getCamera().position.y =
                    Gdx.graphics.getHeight() / 2.0f +
                    y *amplitude* (falloff ? java.lang.Math.min(shakeDuration, 1f) : 1f);
            stage.getViewport().getCamera().update();
        }
    }

    /** Shake */
    public void shake(float seconds, float strength)
    {
        // A new shake replaces any running one instead of adding to it, and falloff is always
        // switched back on.
        this.shakeDuration = seconds;
        this.amplitude = strength;
        falloff = true;
    }
}
