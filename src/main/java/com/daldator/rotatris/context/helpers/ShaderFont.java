package com.daldator.rotatris.context.helpers;

import com.badlogic.gdx.graphics.g2d.b_2;
import com.badlogic.gdx.graphics.g2d.d;
import com.badlogic.gdx.graphics.glutils.q;
import com.daldator.rotatris.context.control.FontController;

/**
 * Class needed to replace the shader used for a font.
 *
 */
public final class ShaderFont extends b_2 {
    int shader;

    public ShaderFont(int shaderIndex, b_2 fontTemp, com.badlogic.gdx.graphics.b_2 color) {
        // Builds a new font from the template's data and regions; only the shader index and cache
        // colour differ.
        super(fontTemp.data, fontTemp.regions.c(), false);
        this.shader = shaderIndex;
        // The cache colour sets the tint for text drawn through the cache path.
        this.cache.g.a(color);
    }

    @Override
    public final void draw(
            com.badlogic.gdx.graphics.g2d.a_2 spriteBatch,
            d glyphLayout,
            float x,
            float y) {
        // The batch shader is swapped for this font's shader and always restored, so later draws
        // are unaffected.
        q originalShader = spriteBatch.g();
        spriteBatch.a(FontController.getInstance().getFontShader(this.shader));
        super.draw(spriteBatch, glyphLayout, x, y);
        spriteBatch.a(originalShader);
    }

    @Override
    public final d draw$145785c0(
            com.badlogic.gdx.graphics.g2d.a_2 spriteBatch,
            CharSequence str,
            float x,
            float y,
            int end,
            float targetWidth,
            int halign,
            String truncate) {
        // Clears the cache first so only this string is drawn.
        this.cache.a();
        d layout = this.cache.a(
                str,
                x,
                y,
                0,
                end,
                targetWidth,
                halign,
                false,
                truncate
        );
        // Drawing the cache under the font shader follows the same save and restore order as the
        // other draw.
        q originalShader = spriteBatch.g();
        spriteBatch.a(FontController.getInstance().getFontShader(this.shader));
        this.cache.a(spriteBatch);
        spriteBatch.a(originalShader);
        return layout;
    }
}
