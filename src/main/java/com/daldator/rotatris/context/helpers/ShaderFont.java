/*
 * Draws a bitmap font with one of FontController's font shaders in place of the batch's current
 * shader. It shares the glyph data and texture region of an existing font and colours its cache
 * with the given colour. Each draw looks up the shader by the stored index, swaps it onto the
 * batch, draws, then puts the earlier shader back so later drawing is unaffected. The text-drawing
 * overload lays the text out in this font's own cache and draws that cache.
 */
package com.daldator.rotatris.context.helpers;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.daldator.rotatris.context.control.FontController;

/**
 * Class needed to replace the shader used for a font.
 *
 */
public final class ShaderFont extends BitmapFont {
    int shader;

    public ShaderFont(int shaderIndex, BitmapFont fontTemp, com.badlogic.gdx.graphics.Color color) {
        // Reuses the glyph data and texture region of the given font rather than loading them
        // again; false leaves glyph positions unrounded.
        super(fontTemp.getData(), fontTemp.getRegion(), false);
        this.shader = shaderIndex;
        this.getCache().setColor(color);
    }

    @Override
    public final void draw(
            com.badlogic.gdx.graphics.g2d.Batch spriteBatch,
            GlyphLayout glyphLayout,
            float x,
            float y) {
        // The batch's shader is saved before the swap and restored after drawing, so only this
        // font's glyphs use the font shader.
        ShaderProgram originalShader = spriteBatch.getShader();
        spriteBatch.setShader(FontController.getInstance().getFontShader(this.shader));
        super.draw(spriteBatch, glyphLayout, x, y);
        spriteBatch.setShader(originalShader);
    }

    @Override
    public final GlyphLayout draw(
            com.badlogic.gdx.graphics.g2d.Batch spriteBatch,
            CharSequence str,
            float x,
            float y,
            int start,
            int end,
            float targetWidth,
            int halign,
            boolean wrap,
            String truncate) {
        // Emptying the cache first leaves only this text in it, so drawing the cache shows nothing
        // from earlier calls.
        this.getCache().clear();
        // Lays the text out at x and y, from the first character up to end, within targetWidth and
        // the given alignment, without wrapping.
        GlyphLayout layout = this.getCache().addText(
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
        ShaderProgram originalShader = spriteBatch.getShader();
        spriteBatch.setShader(FontController.getInstance().getFontShader(this.shader));
        this.getCache().draw(spriteBatch);
        spriteBatch.setShader(originalShader);
        return layout;
    }
}
