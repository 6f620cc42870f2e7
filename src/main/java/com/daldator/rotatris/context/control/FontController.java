/*
 * Owns the text-rendering resources: three font shader programs, compiled when the single instance
 * is first made, and four maps from point size to BitmapFont, one map per font family. Each map is
 * filled from one distance-field font and its texture, and every listed size gets its own font
 * object scaled from the design size. createSplashFontList fills only the mont-b map;
 * createFontLists later fills the other three and keeps mont-b if it already exists. Lookups are
 * by exact size, and doDispose frees the shaders and fonts and drops the static instance.
 */
package com.daldator.rotatris.context.control;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.daldator.rotatris.context.helpers.Singleton;
import com.daldator.rotatris.context.helpers.SingletonController;
import com.daldator.rotatris.context.helpers.Values;

import java.util.HashMap;
import java.util.Map;

public final class FontController implements Singleton {

    /**
     * These are the shader modes for getFontShader. The *_SHADER names are aliases with the same
     * values 1 to 3, and values returns a copy so callers cannot change the shared array.
     */
    public static final class FONT_SHADER {
        public static final int SMALL = 1;
        public static final int NORMAL = 2;
        public static final int BIG = 3;
        public static final int SMALL_SHADER = SMALL;
        public static final int NORMAL_SHADER = NORMAL;
        public static final int BIG_SHADER = BIG;
        private static final int[] VALUES = {SMALL, NORMAL, BIG};

        public static int[] values() {
            return VALUES.clone();
        }
    }
    /**
     * A font of size s is scaled by s / 32 from its loaded glyphs, or by s / 28 for ubuntu-m.
     */
    private static final float DISTANCE_FIELD_FONT_SIZE = 32.0f;
    private static final float DISTANCE_FIELD_FONT_SIZE_UBUNTU_M = 28.0f;
    public static FontController instance;
    static final String montBName = "mont-b";
    static final String montRName = "mont-r";
    public static final String splashFontTexture = "fonts/mont-b.png";
    static final String ubuntuBName = "ubuntu-b";
    static final String ubuntuMName = "ubuntu-m";

    /**
     * Only the sizes in these arrays get entries. getMontB(185) finds a font, but a size that is
     * not listed, such as 70, returns null.
     */
    private final int[] sizesMontB = {200, 185, 150, 120, 100, 80, 72, 60, 50, 40};

    private final int[] sizesMontR = {120, 100, 80, 72, 60, 52, 50, 40, 30};
    private final int[] sizesUbuntuB = {80, 60, 50, 40};
    private final int[] sizesUbuntuM = {80, 72, 60, 55, 50, 40, 35};
    private static final float pointToPixel = 1.0f;
    public static final int MONT_B_BIG = 185;
    private final Map<Integer, BitmapFont> ubuntuB = new HashMap<>();
    private final Map<Integer, BitmapFont> ubuntuM = new HashMap<>();
    private final Map<Integer, BitmapFont> montB = new HashMap<>();
    private final Map<Integer, BitmapFont> montR = new HashMap<>();

    private ShaderProgram fontShader = null;
    private ShaderProgram fontShaderBig = null;
    private ShaderProgram fontShaderSmall = null;


    /**
     * A shader that fails to compile is reported through EventController but is still stored, and
     * construction carries on, so getFontShader can hand back an uncompiled program.
     */
    private FontController() {
        SingletonController.register(this);
        fontShader = new ShaderProgram(Gdx.files.internal("shader/font.vert"), Gdx.files.internal("shader/font.frag"));
        if (!fontShader.isCompiled()) {
            EventController.getInstance().onException(new Exception("error compiling shader: " + fontShader.getLog()));
        }
        fontShaderBig = new ShaderProgram(Gdx.files.internal("shader/font-big.vert"), Gdx.files.internal("shader/font-big.frag"));
        if (!fontShaderBig.isCompiled()) {
            EventController.getInstance().onException(new Exception("error compiling big shader: " + fontShaderBig.getLog()));
        }
        fontShaderSmall = new ShaderProgram(Gdx.files.internal("shader/font-small.vert"), Gdx.files.internal("shader/font-small.frag"));
        if (!fontShaderSmall.isCompiled()) {
            EventController.getInstance().onException(new Exception("error compiling small shader: " + fontShaderSmall.getLog()));
        }
    }


    /**
     * Checks every character against mont-b at size 72. It answers true when that font is not
     * built yet, when the text is empty, or when any exception occurs, so only a confirmed missing
     * glyph gives false.
     */
    private boolean canDisplay(String text) {
        try {
            BitmapFont font = getMontB(72);
            if ((font != null)) {
                for (char c : text.toCharArray()) {
                    if (!font.getData().hasGlyph(c)) {
                        return false;
                    }
                }
                return true;
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Runs the same glyph check against a given font, without the exception guard; a null font
     * counts as able to display the text.
     */
    private static boolean canDisplay(String text, BitmapFont font) {
        if ((font != null)) {
            for (char c : text.toCharArray()) {
                if (!font.getData().hasGlyph(c)) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * doDispose nulls the static instance, so the next getInstance builds a new controller and
     * compiles the shaders again.
     */
    private static void clear() {
        if (instance != null) {
            instance.doDispose();
        }
    }

    /**
     * Any fonts already in the map are disposed first, so calling this again replaces them. Each
     * size gets its own BitmapFont over the same texture, with integer positions turned off in
     * both the font and its cache so scaled text is not snapped to whole pixels. Example: size 72
     * with globalScale 1.5 gives 72 / 32 × 1.5 = 3.375.
     */
    private static void createFontList(Texture texture, String fileName, int[] sizeMap, Map<Integer, BitmapFont> fontMap, float distanceFieldFontSize) {
        disposeFontMap(fontMap);

        for (int size : sizeMap) {
            BitmapFont fontResult = new BitmapFont(Gdx.files.internal(fileName), new TextureRegion(texture));
            fontResult.setUseIntegerPositions(false);
            fontResult.getCache().setUseIntegerPositions(false);
            float n = (size / distanceFieldFontSize) * Values.getInstance().globalScale * pointToPixel;
            fontResult.getData().setScale(n, n);
            fontMap.put(size, fontResult);
        }
    }

    /**
     * Clearing the map after disposal leaves its size at 0, which lets createFontLists and
     * createSplashFontList build mont-b again.
     */
    private static void disposeFontMap(Map<Integer, BitmapFont> fontMap) {
        if (fontMap != null) {
            for (Map.Entry<Integer, BitmapFont> entry : fontMap.entrySet()) {
                entry.getValue().dispose();
            }
            fontMap.clear();
        }
    }

    /**
     * Builds the instance lazily. Because the first call compiles shaders, it must run where
     * libGDX graphics calls are allowed.
     */
    public static synchronized FontController getInstance() {
        if (instance == null) {
            instance = new FontController();
        }
        return instance;
    }

    // Nothing calls this private method; it stays as it was, outside the build.
    /*
    private void loadShaders() {
        fontShader = new ShaderProgram(Gdx.files.b("shader/font.vert"), Gdx.files.b("shader/font.frag"));
        // Same loading as the constructor; the programs built earlier are not disposed before
        // being replaced.
        if (!fontShader.d) {
            EventController.getInstance().onException(new Exception("error compiling shader: " + fontShader.a()));
        }
        fontShaderBig = new ShaderProgram(Gdx.files.b("shader/font-big.vert"), Gdx.files.b("shader/font-big.frag"));
        if (!fontShaderBig.d) {
            EventController.getInstance().onException(new Exception("error compiling big shader: " + fontShaderBig.a()));
        }
        fontShaderSmall = new ShaderProgram(Gdx.files.b("shader/font-small.vert"), Gdx.files.b("shader/font-small.frag"));
        if (!fontShaderSmall.d) {
            EventController.getInstance().onException(new Exception("error compiling small shader: " + fontShaderSmall.a()));
        }
    }
    */

    final synchronized void createFontLists() {
        // Mont-b is built only when its map is empty, so fonts made by createSplashFontList are
        // kept. The other three families are rebuilt on every call, and their old fonts are
        // disposed first.
        if (this.montB.size() == 0) {
            createFontList(GlobalAssetManager.getInstance().get(splashFontTexture, Texture.class), "fonts/mont-b.fnt", this.sizesMontB, this.montB, DISTANCE_FIELD_FONT_SIZE);
        }
        createFontList(GlobalAssetManager.getInstance().get("fonts/mont-r.png", Texture.class), "fonts/mont-r.fnt", this.sizesMontR, this.montR, DISTANCE_FIELD_FONT_SIZE);
        createFontList(GlobalAssetManager.getInstance().get("fonts/ubuntu-b.png", Texture.class), "fonts/ubuntu-b.fnt", this.sizesUbuntuB, this.ubuntuB, DISTANCE_FIELD_FONT_SIZE);
        createFontList(GlobalAssetManager.getInstance().get("fonts/ubuntu-m.png", Texture.class), "fonts/ubuntu-m.fnt", this.sizesUbuntuM, this.ubuntuM, DISTANCE_FIELD_FONT_SIZE_UBUNTU_M);
    }

    public final synchronized void createSplashFontList() {
        if (this.montB.size() == 0) {
            createFontList(GlobalAssetManager.getInstance().get(splashFontTexture, Texture.class), "fonts/mont-b.fnt", this.sizesMontB, this.montB, DISTANCE_FIELD_FONT_SIZE);
        }
    }

    @Override
    public final void doDispose() {
        // The static reference is cleared before anything is freed; afterwards every map is empty,
        // so every font getter returns null.
        instance = null;
        if (this.fontShaderSmall != null) {
            this.fontShaderSmall.dispose();
        }
        if (this.fontShader != null) {
            this.fontShader.dispose();
        }
        if (this.fontShaderBig != null) {
            this.fontShaderBig.dispose();
        }
        disposeFontMap(this.ubuntuB);
        disposeFontMap(this.ubuntuM);
        disposeFontMap(this.montB);
        disposeFontMap(this.montR);
    }

    /**
     * SMALL and BIG pick their own programs, while NORMAL and any other value fall back to the
     * main font shader.
     */
    public final ShaderProgram getFontShader(int mode) {
        switch (mode) {
            case FONT_SHADER.SMALL:
                return this.fontShaderSmall;
            case FONT_SHADER.BIG:
                return this.fontShaderBig;
            default:
                return this.fontShader;
        }
    }

    /**
     * Looks up the exact size only, so it returns null for a size missing from sizesMontB or
     * before the map has been filled.
     */
    public final BitmapFont getMontB(int size) {
        return this.montB.get(size);
    }

    public final BitmapFont getMontR(int size) {
        return this.montR.get(size);
    }

    public final BitmapFont getUbuntuM(int size) {
        return this.ubuntuM.get(size);
    }

    public final BitmapFont getUbuntuNumericBold(int size) {
        return this.ubuntuB.get(size);
    }
}
