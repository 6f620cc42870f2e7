package com.daldator.rotatris.context.ui.widgets.buttons;

import com.badlogic.gdx.f.a.b.c_2;
import com.badlogic.gdx.f.a.b.j;
import com.badlogic.gdx.f.a.c.f;
import com.badlogic.gdx.graphics.g2d.d;
import com.badlogic.gdx.graphics.g2d.m;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;

/**
 * Table button with an image on the left and a label on the right whose font scale is fitted to
 * the space left over.
 */
public final class LogoTextButton extends TableButton  {

    public AdvLabel label;
    public c_2 padCell;
    private AdvImage image;
    public float imageWidth;

    public d layout = new d();

    private void setText(String s){
        layout.a(label.style.a, s);
        float targetWidth = this.width - imageWidth;
        float targetHeight = this.height;
        // Scale that fits the laid-out text into 70% of the free width and height; e.g. 200 free
        // width and text 400 wide gives 0.35 on width.
        float fittingScale = Math.min(targetWidth * 0.7f / layout.b, targetHeight * 0.7f / layout.c);
        // Capped at 1.2 so short text does not grow without bound, then multiplied by the font's
        // current scale.
        float fontScale = Math.min(fittingScale, 1.2f) * label.style.a.data.n;
        // Below 0.75 the small-text shader is chosen so heavily shrunk glyphs stay legible.
        if (fittingScale < 0.75f)
            label.setShader$79ea602e(FontController.FONT_SHADER.SMALL$59baa113);
        else
            label.setShader$79ea602e(FontController.FONT_SHADER.NORMAL$59baa113);

        label.setFontScale(fontScale, fontScale);
        label.setText(s);
        // The spacer under the label grows with the font scale so the text stays vertically
        // balanced.
        padCell.c(10.0f * fontScale * Values.getInstance().globalScale);
    }

    private void setImage(m region){
        image.setTexture(region);
    }

    private LogoTextButton(f up, m region, String text){
        super(up);
        setup(region, text, region.q, region.r);
    }

    public LogoTextButton(f up, m region, String text, float width, float height){
        super(up);
        setup(region, text, width, height);
    }

    public LogoTextButton(f up, f down, f disabled, m region, String text){
        super(up, down, disabled);
        // Size comes from the region's own dimensions times the global asset scale.
        setup(region, text,  (float) region.q * Values.getInstance().getGlobalAssetScale(), (float) region.r * Values.getInstance().getGlobalAssetScale());
    }

    private LogoTextButton(f up, f down, f disabled, m region, String text, float width, float height){
        super(up, down, disabled);
        // The given width and height are treated as unscaled and multiplied by the global asset
        // scale.
        setup(region, text,  width * Values.getInstance().getGlobalAssetScale(), height * Values.getInstance().getGlobalAssetScale());
    }

    /**
     * imageWidth is kept so setText can subtract it from the button width when fitting text.
     */
    private void setup(m region, String text, float width, float height){
        this.imageWidth = width;

        AdvImage.Builder builder = new AdvImage.Builder();
        builder.withRegion(region);
        image = builder.build();
        add(image).b(width).c(height);

        AdvLabel.Builder labelBuilder = new AdvLabel.Builder(text);
        labelBuilder.withAlign(1, 1);

        FontController fontController = FontController.getInstance();
        labelBuilder.withFont(fontController.getMontR(60));
        label = labelBuilder.build();

        j table = new j();
        table.add(label).h().m();
        // Spacer cell kept in padCell so setText can resize it later.
        padCell = table.add(null).c(0.2f * label.height);
        add(table).h();
    }

    public void setDisabled(boolean disabled){
        if (disabled){
            image.setColor(Colors.Widgets.disabledFont);
            label.setColor(Colors.Widgets.disabledFont);
        } else {
            image.setColor(com.badlogic.gdx.graphics.b_2.c);
            label.setColor(com.badlogic.gdx.graphics.b_2.c);
        }
        // Colors are set before the base class updates the disabled state.
        super.setDisabled(disabled);
    }
}
