/*
 * Keeps a sprite centered on screen, shifted vertically by centerOffsetY, with linear filtering,
 * and draws it at a scale that depends on how open the aperture is. part is the opening, where 1
 * means fully open at the smallest size, and scale is the maximum scale passed in. update
 * recomputes the sprite scale each call and draws only while visible.
 */
package com.daldator.rotatris.context.ui.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.Batch;

public final class Aperture {
    public boolean visible = true;
    public float part = 1f;
    public float scale;
    public Sprite pinhole;
    static final float pinhole_start_scale = 0.175f;
    static final float pinhole_max_scale = 10.5f;

    public Aperture(Sprite pinhole, float maxScale, float centerOffsetY) {
        this.scale = maxScale;
        this.pinhole = pinhole;
        this.pinhole.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.pinhole.setPosition((Gdx.graphics.getWidth() - this.pinhole.getWidth()) / 2,
                (Gdx.graphics.getHeight() - this.pinhole.getHeight()) / 2 + centerOffsetY);
        this.pinhole.setOriginCenter();
    }

    private void setOpening(float open) {
        part = open;
    }

    private void setVisible(boolean isVisible) {
        visible = isVisible;
    }

    private void update(Batch batch) {
        // part 1 gives 0.175 * scale. part 0 gives (10.5 + 1) * 0.175 = 2.0125 times scale. The
        // origin set to the center in the constructor makes the sprite grow about the screen
        // point.
        pinhole.setScale(((1f - part) * pinhole_max_scale + 1) * pinhole_start_scale * scale);
        if (visible) {
            // update begins and ends the batch itself, so it must not be called while the batch is
            // already drawing.
            batch.begin();
            pinhole.draw(batch);
            batch.end();
        }
    }
}
