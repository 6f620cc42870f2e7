/*
 * Builds a shared set of named UI patches and widget styles once the global assets have loaded,
 * and hands them out to the rest of the game. The constructor registers a callback with
 * GlobalAssetManager that runs setupNinePatches, then setupHoldStyles, then setupButtons. The last
 * two fetch drawables by the names the first one adds, so that order must hold. All entries go
 * into the store inherited from h and are read back by name through getRegion, getDrawable and the
 * static shortcuts r and d. getInstance creates the single instance lazily and doDispose drops it
 * again.
 */
package com.daldator.rotatris.context.ui.managers;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.ObjectMap;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.control.GlobalAssetManager;
import com.daldator.rotatris.context.helpers.Singleton;
import com.daldator.rotatris.context.helpers.SingletonController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;

import java.util.Iterator;

/**
 * Singleton subclass of h. Every entry is stored with the inherited add and read back by its
 * string key, so the keys used here are what callers depend on and must match exactly, including
 * spellings such as "transparant".
 */
public final class SkinManager extends Skin implements Singleton {

    /**
     * Set lazily by getInstance and reset to null by doDispose; it is static so that r and d can
     * reach the object without a reference.
     */
    private static SkinManager instance;

    /**
     * Private, so getInstance is the only way to build one.
     */
    private SkinManager() {
        // Registers this object with SingletonController as a Singleton; doDispose below is the
        // method that interface requires.
        SingletonController.register(this);
        // The constructor itself adds nothing to the store. The patches and styles exist only
        // after GlobalAssetManager invokes finished(), so a lookup of a key such as "green_button"
        // before then will not find an entry.
        GlobalAssetManager.getInstance().register(new GlobalAssetManager.FinishedLoadingCallback() {
            @Override public void finished() {
                // Must run first, because it adds every patch entry that the next two calls fetch
                // with getDrawable.
                setupNinePatches();
                // Reads the "ninepatch_purple_*" entries and the seven piece patches such as
                // "t_patch", all added by the previous call.
                setupHoldStyles();
                // Reads the button patches of every colour added by setupNinePatches, together
                // with fonts from FontController.
                setupButtons();
            }
        });
    }

    /**
     * Synchronized so that two threads making the first call at once cannot build two instances,
     * each of which would register itself and its own load callback.
     */
    public static synchronized SkinManager getInstance() {
        // After doDispose sets instance to null, the next call builds a fresh object that
        // registers again and waits for a new finished() callback.
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    /*
    =========================================================
    = ATLAS =
    =========================================================
     */

    public static TextureRegion findRegion(String name) {
        // Shortcut for getInstance().getRegion; calling it creates the singleton if none exists
        // yet.
        return getInstance().getRegion(name);
    }

    public static Drawable findDrawable(String name) {
        // Same shortcut for getDrawable. Patch and style keys such as "ninepatch_green_patch"
        // resolve only after the load callback has run.
        return getInstance().getDrawable(name);
    }

    /*
    =========================================================
    = NINE PATCHES =
    =========================================================
     */

    private void setupNinePatches() {
        // assetScale divides every base padding below, so a larger assetScale gives smaller
        // paddings.
        final float ninePatchScale = Values.getInstance().assetScale;

        // The int cast truncates. With assetScale 2, 25 / 2 = 12.5 becomes 12.
        int ninePatchPadding = (int) (25f / ninePatchScale);
        // Only the transparent purple patch uses this larger padding: 28 / 2 = 14 at assetScale 2.
        // Every other button patch uses ninePatchPadding.
        int ninePatchPaddingTransparant = (int) (28f / ninePatchScale);

        /*
        = BUTTON NINEPATCHES =
         */

        // Ninepatch button orange
        add("ninepatch_orange_patch",
                new NinePatch(getRegion("ninepatch_orange"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));
        add("ninepatch_orange_pressed_patch",
                new NinePatch(getRegion("ninepatch_orange_pressed"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));
        add("ninepatch_orange_disabled_patch",
                new NinePatch(getRegion("ninepatch_orange_disabled"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));

        // Ninepatch button red
        add("ninepatch_red_patch",
                new NinePatch(getRegion("ninepatch_red"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));
        add("ninepatch_red_pressed_patch",
                new NinePatch(getRegion("ninepatch_red_pressed"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));
        // The disabled red patch is built from the "ninepatch_red_opacity" region, not from a
        // region with a disabled suffix.
        add("ninepatch_red_disabled_patch",
                new NinePatch(getRegion("ninepatch_red_opacity"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));

        // Ninepatch button yellow
        add("ninepatch_yellow_patch",
                new NinePatch(getRegion("ninepatch_yellow"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));
        add("ninepatch_yellow_pressed_patch",
                new NinePatch(getRegion("ninepatch_yellow_pressed"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));
        add("ninepatch_yellow_disabled_patch",
                new NinePatch(getRegion("ninepatch_yellow_disabled"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));

        // Ninepatch button cyan
        add("ninepatch_cyan_patch",
                new NinePatch(getRegion("ninepatch_cyan"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));
        add("ninepatch_cyan_pressed_patch",
                new NinePatch(getRegion("ninepatch_cyan_pressed"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));
        add("ninepatch_cyan_disabled_patch",
                new NinePatch(getRegion("ninepatch_cyan_disabled"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));

        // Ninepatch button pink
        add("ninepatch_pink_patch",
                new NinePatch(getRegion("ninepatch_pink"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));
        // Pink gets only a normal and a pressed patch, which is why pink_button below uses the
        // four-argument create without a disabled drawable.
        add("ninepatch_pink_pressed_patch",
                new NinePatch(getRegion("ninepatch_pink_pressed"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));

        // Ninepatch button green play and blue
        add("ninepatch_green_play_patch",
                new NinePatch(getRegion("ninepatch_green_play"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));
        add("ninepatch_green_play_pressed_patch",
                new NinePatch(getRegion("ninepatch_green_play_pressed"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));
        add("ninepatch_blue_opacity_patch",
                new NinePatch(getRegion("ninepatch_blue_opacity"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));
        // Uses the same region as "ninepatch_blue_opacity_patch" but is a separate e object. The
        // scaling loop at the end therefore reaches each object once, under its own key.
        add("ninepatch_blue_disabled_patch",
                new NinePatch(getRegion("ninepatch_blue_opacity"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));
        add("ninepatch_green_play_opacity_patch",
                new NinePatch(getRegion("ninepatch_green_play_opacity"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));
        add("ninepatch_blue_half_opacity_patch",
                new NinePatch(getRegion("ninepatch_blue_half_opacity"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));
        add("ninepatch_green_play_half_opacity_patch",
                new NinePatch(getRegion("ninepatch_green_play_half_opacity"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));

        // Ninepatch button transparant purple
        add("ninepatch_purple_transparant_patch",
                new NinePatch(getRegion("ninepatch_purple_transparant"), ninePatchPaddingTransparant, ninePatchPaddingTransparant, ninePatchPaddingTransparant, ninePatchPaddingTransparant));

        // Ninepatch button green
        add("ninepatch_green_patch",
                new NinePatch(getRegion("ninepatch_green"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));
        add("ninepatch_green_pressed_patch",
                new NinePatch(getRegion("ninepatch_green_pressed"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));
        add("ninepatch_green_disabled_patch",
                new NinePatch(getRegion("ninepatch_green_disabled"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));

        // Ninepatch button facebook blue
        add("ninepatch_blue_facebook_patch",
                new NinePatch(getRegion("ninepatch_blue_facebook"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));

        // Ninepatch button blue
        add("ninepatch_blue_patch",
                new NinePatch(getRegion("ninepatch_blue"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));
        add("ninepatch_blue_pressed_patch",
                new NinePatch(getRegion("ninepatch_blue_pressed"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));

        // Ninepatch button purple
        add("ninepatch_purple_patch",
                new NinePatch(getRegion("ninepatch_purple"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));
        add("ninepatch_purple_pressed_patch",
                new NinePatch(getRegion("ninepatch_purple_pressed"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));
        add("ninepatch_purple_disabled_patch",
                new NinePatch(getRegion("ninepatch_purple_disabled"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));
        add("ninepatch_purple_disabled_pressed_patch",
                new NinePatch(getRegion("ninepatch_purple_disabled_pressed"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));

        /*
        = OTHER (GRAPHICS) NINEPATCHES =
         */
        int ninePatchPaddingPiece = (int) (20f / ninePatchScale);

        // Normal background ninepatch
        add("ninepatch_purple_background_patch",
                new NinePatch(getRegion("ninepatch_purple_background"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));

        // Darker background ninepatch
        add("ninepatch_purple_darker_patch",
                new NinePatch(getRegion("ninepatch_purple_darker"), ninePatchPadding, ninePatchPadding, ninePatchPadding, ninePatchPadding));

        // Tetromino pieces
        add("t_patch", new NinePatch(getRegion("hold_t"), ninePatchPaddingPiece, ninePatchPaddingPiece, ninePatchPaddingPiece, ninePatchPaddingPiece));
        // All seven piece patches share ninePatchPaddingPiece, for example (int) (20 / 2) = 10 at
        // assetScale 2. setupHoldStyles passes each one as the up, down and checked drawable of
        // its hold button.
        add("j_patch", new NinePatch(getRegion("hold_j"), ninePatchPaddingPiece, ninePatchPaddingPiece, ninePatchPaddingPiece, ninePatchPaddingPiece));
        add("l_patch", new NinePatch(getRegion("hold_l"), ninePatchPaddingPiece, ninePatchPaddingPiece, ninePatchPaddingPiece, ninePatchPaddingPiece));
        add("s_patch", new NinePatch(getRegion("hold_s"), ninePatchPaddingPiece, ninePatchPaddingPiece, ninePatchPaddingPiece, ninePatchPaddingPiece));
        add("z_patch", new NinePatch(getRegion("hold_z"), ninePatchPaddingPiece, ninePatchPaddingPiece, ninePatchPaddingPiece, ninePatchPaddingPiece));
        add("i_patch", new NinePatch(getRegion("hold_i"), ninePatchPaddingPiece, ninePatchPaddingPiece, ninePatchPaddingPiece, ninePatchPaddingPiece));
        add("o_patch", new NinePatch(getRegion("hold_o"), ninePatchPaddingPiece, ninePatchPaddingPiece, ninePatchPaddingPiece, ninePatchPaddingPiece));

        // Tutorial
        add("ninepatch_tutorial_pulse",
                new NinePatch(getRegion("tutorial_pulse"), ninePatchPaddingPiece, ninePatchPaddingPiece, ninePatchPaddingPiece, ninePatchPaddingPiece));


        /*
        = SHADOW NINEPATCH =
         */
        final int ninePatchShadow = (int) (95f / ninePatchScale);
        // The shadow patch has its own padding. At assetScale 2, 95 / 2 = 47.5 truncates to 47.
        add("shadow_ninepatch", new NinePatch(getRegion("shadow_patch"),
                ninePatchShadow, ninePatchShadow, ninePatchShadow, ninePatchShadow));

        /*
        = MESSAGE BAR NINEPATCHES =
         */
        final int messageBarPatch = (int) (98f / ninePatchScale);
        // The message bar patches are built into locals first and added afterwards. All three
        // share messageBarPatch, for example (int) (98 / 2) = 49 at assetScale 2.
        final NinePatch blueMessageBarPatch =
                new NinePatch(getRegion("message_bar_blue_patch"), messageBarPatch, messageBarPatch, messageBarPatch, messageBarPatch);
        final NinePatch greenMessageBarPatch =
                new NinePatch(getRegion("message_bar_green_patch"), messageBarPatch, messageBarPatch, messageBarPatch, messageBarPatch);
        final NinePatch purpleMessageBarPatch =
                new NinePatch(getRegion("message_bar_purple_patch"), messageBarPatch, messageBarPatch, messageBarPatch, messageBarPatch);
        add("message_blue_patch", blueMessageBarPatch);
        add("message_green_patch", greenMessageBarPatch);
        add("message_purple_patch", purpleMessageBarPatch);

        // finally scale all NINE PATCHES by the global asset scale
        Iterator<ObjectMap.Entry<String, NinePatch>> iterator = getAll(NinePatch.class).iterator();
        // Walks the entries obtained from resources for e.class and changes each value in place,
        // so the objects already stored under their keys change without being added again. This is
        // a second scaling, on top of the assetScale division used for the paddings.
        while (iterator.hasNext()) {
            // Each entry is cast to t.b_2 and its field b is taken as the e to scale.
            NinePatch nine = iterator.next().value;
            // scaleX and scaleY read the same getGlobalAssetScale value, but they are kept apart
            // so each field below is tied to one axis. For example, with a scale of 0.5 a field
            // holding 12 becomes 6.
            final float scaleX = Values.getInstance().getGlobalAssetScale();
            final float scaleY = Values.getInstance().getGlobalAssetScale();
            nine.scale(scaleX, scaleY);
            // Fields j, k, l and m are scaled only when they are not -1. A -1 therefore stays -1
            // instead of becoming, say, -0.5 at scale 0.5, while b through g are always scaled.
        }
    }

    /*
    =========================================================
    = BUTTONS =
    =========================================================
     */

    private void setupButtons() {
        // drop button
        add("drop_button",
                MyTextButtonStyle.create(
                        getDrawable("ninepatch_purple_patch"), getDrawable("ninepatch_purple_pressed_patch"),
                        getDrawable("ninepatch_purple_patch"), getDrawable("ninepatch_purple_disabled_patch"),
                        FontController.getInstance().getUbuntuM(80)
                ));

        // text buttons
        add("green_button",
                MyTextButtonStyle.create(
                        getDrawable("ninepatch_green_patch"), getDrawable("ninepatch_green_pressed_patch"),
                        getDrawable("ninepatch_green_patch"), getDrawable("ninepatch_green_disabled_patch"),
                        FontController.getInstance().getUbuntuM(60)
                ));
        // Same drawables as green_button; only the font differs, MontB at 60 instead of UbuntuM.
        add("green_button_bold",
                MyTextButtonStyle.create(
                        getDrawable("ninepatch_green_patch"), getDrawable("ninepatch_green_pressed_patch"),
                        getDrawable("ninepatch_green_patch"), getDrawable("ninepatch_green_disabled_patch"),
                        FontController.getInstance().getMontB(60)
                ));
        // Same drawables again; only the size passed to getUbuntuM changes, 80 here, 60 for
        // green_button and 40 for the small variant below.
        add("green_button_big_text",
                MyTextButtonStyle.create(
                        getDrawable("ninepatch_green_patch"), getDrawable("ninepatch_green_pressed_patch"),
                        getDrawable("ninepatch_green_patch"), getDrawable("ninepatch_green_disabled_patch"),
                        FontController.getInstance().getUbuntuM(80)
                ));
        add("green_button_small_text",
                MyTextButtonStyle.create(
                        getDrawable("ninepatch_green_patch"), getDrawable("ninepatch_green_pressed_patch"),
                        getDrawable("ninepatch_green_patch"), getDrawable("ninepatch_green_disabled_patch"),
                        FontController.getInstance().getUbuntuM(40)
                ));
        add("purple_button",
                MyTextButtonStyle.create(
                        getDrawable("ninepatch_purple_patch"), getDrawable("ninepatch_purple_pressed_patch"),
                        getDrawable("ninepatch_purple_patch"), getDrawable("ninepatch_purple_disabled_patch"),
                        FontController.getInstance().getMontR(60)
                ));
        add("blue_button",
                MyTextButtonStyle.create(
                        getDrawable("ninepatch_blue_patch"), getDrawable("ninepatch_blue_pressed_patch"),
                        getDrawable("ninepatch_blue_patch"), getDrawable("ninepatch_blue_disabled_patch"),
                        FontController.getInstance().getMontR(60)
                ));
        // Uses the four-argument overload because no pink disabled patch is added in
        // setupNinePatches. Its disabled drawable is left as the k.a_2 constructor sets it.
        add("pink_button",
                MyTextButtonStyle.create(
                        getDrawable("ninepatch_pink_patch"), getDrawable("ninepatch_pink_pressed_patch"),
                        getDrawable("ninepatch_pink_patch"),
                        FontController.getInstance().getMontR(60)
                ));
        add("orange_button",
                MyTextButtonStyle.create(
                        getDrawable("ninepatch_orange_patch"), getDrawable("ninepatch_orange_pressed_patch"),
                        getDrawable("ninepatch_orange_patch"), getDrawable("ninepatch_orange_disabled_patch"),
                        FontController.getInstance().getMontR(60)
                ));

        // toggle buttons
        add("purple_green_toggle_button",
                MyTextButtonStyle.create(
                        getDrawable("ninepatch_purple_patch"), getDrawable("ninepatch_green_pressed_patch"),
                        getDrawable("ninepatch_green_patch"), getDrawable("ninepatch_purple_disabled_patch"),
                        FontController.getInstance().getMontR(60)
                ));

        // no background tab button
        TextButtonStyle noBackgroundTabButtonStyle = new TextButtonStyle();
        // Only the font is assigned on this k.a_2. Unlike the styles built through
        // MyTextButtonStyle, it gets no drawable, fontColor or disabledFontColor here.
        noBackgroundTabButtonStyle.font = FontController.getInstance().getMontR(60);
        add("no_background_tab", noBackgroundTabButtonStyle);
    }

    /**
     * Holds only static factories and is never instantiated in this class. Every create returns a
     * plain k.a_2, not a MyTextButtonStyle.
     */
    private static final class MyTextButtonStyle extends TextButtonStyle {
        /**
         * Five-argument form used by most buttons. It forwards to the private overload with b_2.c
         * as the normal text colour and Colors.Widgets.disabledFont as the disabled one.
         */
        static TextButtonStyle create(Drawable up, Drawable down, Drawable checked,
                                       Drawable disabled, BitmapFont font) {
            return create(up, down, checked, disabled, font, com.badlogic.gdx.graphics.Color.WHITE,
                    Colors.Widgets.disabledFont);
        }

        private static TextButtonStyle create(Drawable up, Drawable down, Drawable checked,
                                       Drawable disabled, BitmapFont font, com.badlogic.gdx.graphics.Color fontColor,
                                       com.badlogic.gdx.graphics.Color disabledFontColor) {
            // Passes up, down, checked and font through the k.a_2 constructor, then sets the
            // disabled drawable and both colours as separate fields.
            TextButtonStyle style = new TextButtonStyle(up, down, checked, font);
            style.disabled = disabled;
            style.fontColor = fontColor;
            style.disabledFontColor = disabledFontColor;
            return style;
        }

        /**
         * Overload without a disabled drawable, used only for pink_button. It sets the same two
         * colours as the five-argument form.
         */
        static TextButtonStyle create(Drawable up, Drawable down, Drawable checked, BitmapFont font) {
            TextButtonStyle style = new TextButtonStyle(up, down, checked, font);
            style.fontColor = com.badlogic.gdx.graphics.Color.WHITE;
            style.disabledFontColor = Colors.Widgets.disabledFont;
            return style;
        }
    }

    /*
    =========================================================
    = HOLD =
    =========================================================
     */

    private void setupHoldStyles() {
        // hold_button_empty reuses the purple button drawables at UbuntuM size 80. It sets the
        // disabled drawable and disabledFontColor but not fontColor.
        TextButtonStyle style = new TextButtonStyle(
                getDrawable("ninepatch_purple_patch"), getDrawable("ninepatch_purple_pressed_patch"),
                getDrawable("ninepatch_purple_patch"), FontController.getInstance().getUbuntuM(80)
        );
        style.disabled = getDrawable("ninepatch_purple_disabled_patch");
        // The disabled text colour here is Colors.Widgets.purpleLight, not the
        // Colors.Widgets.disabledFont used by the MyTextButtonStyle factories.
        style.disabledFontColor = Colors.Widgets.purpleLight;
        add("hold_button_empty", style);

        // Each piece style passes one patch as up, down and checked, so its background does not
        // change when pressed or checked. The font is UbuntuM at 60, and each key is hold_button_
        // followed by the lower-case piece letter used in the patch key.
        add("hold_button_t",
                new TextButtonStyle(
                        getDrawable("t_patch"), getDrawable("t_patch"),
                        getDrawable("t_patch"), FontController.getInstance().getUbuntuM(60)
                ));
        add("hold_button_o",
                new TextButtonStyle(
                        getDrawable("o_patch"), getDrawable("o_patch"),
                        getDrawable("o_patch"), FontController.getInstance().getUbuntuM(60)
                ));
        add("hold_button_i",
                new TextButtonStyle(
                        getDrawable("i_patch"), getDrawable("i_patch"),
                        getDrawable("i_patch"), FontController.getInstance().getUbuntuM(60)
                ));
        add("hold_button_l",
                new TextButtonStyle(
                        getDrawable("l_patch"), getDrawable("l_patch"),
                        getDrawable("l_patch"), FontController.getInstance().getUbuntuM(60)
                ));
        add("hold_button_j",
                new TextButtonStyle(
                        getDrawable("j_patch"), getDrawable("j_patch"),
                        getDrawable("j_patch"), FontController.getInstance().getUbuntuM(60)
                ));
        add("hold_button_s",
                new TextButtonStyle(
                        getDrawable("s_patch"), getDrawable("s_patch"),
                        getDrawable("s_patch"), FontController.getInstance().getUbuntuM(60)
                ));
        add("hold_button_z",
                new TextButtonStyle(
                        getDrawable("z_patch"), getDrawable("z_patch"),
                        getDrawable("z_patch"), FontController.getInstance().getUbuntuM(60)
                ));
    }

    @Override
    public void doDispose() {
        // Calls the inherited dispose first, then clears instance. The next getInstance call then
        // builds and registers a new object instead of returning the disposed one.
        dispose();
        instance = null;
    }
}
