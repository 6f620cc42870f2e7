/*
 * A TableButton laid out as one row: an image cell of fixed size, then a nested table holding a
 * centered label above a padding cell. The constructors choose the image size and pass it to
 * setup, which builds the cells. That size is either given directly or taken from the region's
 * pixel size, and in some constructors it is multiplied by the global asset scale. setText refits
 * the label font to the space left beside the image and resizes the padding cell to match.
 * setDisabled tints the image and label before delegating.
 */
package com.daldator.rotatris.context.ui.widgets.buttons;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;

public final class LogoTextButton extends TableButton  {

    public AdvLabel label;
    public Cell padCell;
    private AdvImage image;
    public float imageWidth;

    public GlyphLayout layout = new GlyphLayout();

    private void setText(String s){
        layout.setText(label.getStyle().font, s);
        // The space for text is the button's width minus the image width recorded by setup, so the
        // result depends on the button's current size.
        float targetWidth = this.getWidth() - imageWidth;
        float targetHeight = this.getHeight();
        // Text is fitted to 70% of the free width or height, whichever is tighter. For example,
        // 300 free width with a 300-wide layout gives 0.7, and 100 height with a 50-high layout
        // gives 1.4. So 0.7 wins, and because it is below 0.75 the small shader is chosen.
        float fittingScale = Math.min(targetWidth * 0.7f / layout.width, targetHeight * 0.7f / layout.height);
        // Growth is capped at 1.2, and the result is multiplied by the font's own X scale.
        float fontScale = Math.min(fittingScale, 1.2f) * label.getStyle().font.getData().scaleX;
        if (fittingScale < 0.75f)
            label.setShader(FontController.FONT_SHADER.SMALL);
        else
            label.setShader(FontController.FONT_SHADER.NORMAL);

        label.setFontScale(fontScale, fontScale);
        label.setText(s);
        // Keeps the gap under the label proportional to the text size.
        padCell.height(10.0f * fontScale * Values.getInstance().globalScale);
    }

    private void setImage(TextureRegion region){
        image.setTexture(region);
    }

    private LogoTextButton(Drawable up, TextureRegion region, String text){
        super(up);
        setup(region, text, region.getRegionWidth(), region.getRegionHeight());
    }

    public LogoTextButton(Drawable up, TextureRegion region, String text, float width, float height){
        super(up);
        setup(region, text, width, height);
    }

    public LogoTextButton(Drawable up, Drawable down, Drawable disabled, TextureRegion region, String text){
        super(up, down, disabled);
        setup(region, text,  region.getRegionWidth() * Values.getInstance().getGlobalAssetScale(), region.getRegionHeight() * Values.getInstance().getGlobalAssetScale());
    }

    private LogoTextButton(Drawable up, Drawable down, Drawable disabled, TextureRegion region, String text, float width, float height){
        super(up, down, disabled);
        setup(region, text,  width * Values.getInstance().getGlobalAssetScale(), height * Values.getInstance().getGlobalAssetScale());
    }

    private void setup(TextureRegion region, String text, float width, float height){
        this.imageWidth = width;

        AdvImage.Builder builder = new AdvImage.Builder();
        builder.withRegion(region);
        image = builder.build();
        add(image).width(width).height(height);

        AdvLabel.Builder labelBuilder = new AdvLabel.Builder(text);
        labelBuilder.withAlign(1, 1);

        FontController fontController = FontController.getInstance();
        labelBuilder.withFont(fontController.getMontR(60));
        label = labelBuilder.build();

        Table table = new Table();
        table.add(label).expand().row();
        // The first gap below the label is a fifth of the label's built height; setText later
        // replaces it.
        padCell = table.add().height(0.2f * label.getHeight());
        add(table).expand();
    }

    public void setDisabled(boolean disabled){
        if (disabled){
            image.setColor(Colors.Widgets.disabledFont);
            label.setColor(Colors.Widgets.disabledFont);
        } else {
            image.setColor(com.badlogic.gdx.graphics.Color.WHITE);
            label.setColor(com.badlogic.gdx.graphics.Color.WHITE);
        }
        super.setDisabled(disabled);
    }
}
