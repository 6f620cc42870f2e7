/*
 * Runs the splash sequence as a step machine driven by render. Each frame it draws the background,
 * updates the GlobalAssetManager and, for the current STEP, tries once to build that step's actors
 * from the textures queued in the constructor. A try method returns false until its asset is
 * loaded, so the same step is retried on later frames; its flag then stops it from being built
 * again. The two logo steps advance through nextStep from a Runnable at the end of their action
 * chain, while the image and text steps call nextStep as soon as their actors are added. The
 * loading label's action chain finally sets Navigator.splashFinished and may show the start menu.
 */
package com.daldator.rotatris.context.ui.screens;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.control.GlobalAssetManager;
import com.daldator.rotatris.context.control.Navigator;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.drawers.BackgroundDrawer;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;

/**
 * Shows the logos one after another, then the splashT with the rotatris logo and the title
 * with an animated loading text.
 */
public final class SplashScreen extends AbstractScreen {
    private static final float splashTOffsetScale = 1.4f;
    private static final float rotatrisLogoScale = 0.7f;

    private static final float rotationStepTime = 0.3f;
    private static final float delayTime = 0f;
    private static final float fadeInTime = 0.4f;
    private static final float fadeOutTime = 0.2f;

    private static final float minimalLoadingTime = 0.0f;

    /**
     * Current stage of the sequence; only nextStep changes it, moving through STREEF_GAMES, NIFTY,
     * LOADING, TEXT and FINISHED in that order.
     */
    STEP step = STEP.STREEF_GAMES;

    /**
     * Each flag is set true once the matching step's actors were built, so render does not call
     * that try method again while the step's actions are still running.
     */
    boolean daldaTorLogo;
    boolean niftyLogo;
    boolean title;
    boolean loadingImages;
    boolean loadingText;

    public SplashScreen() {
        // Queues all four splash textures up front, so the later ones can load while the earlier
        // logos are shown; the try methods then poll them with isLoaded.
        GlobalAssetManager.getInstance().loadLinTexture(daldaTorFilename());
        GlobalAssetManager.getInstance().loadLinTexture(niftyProFilename());
        GlobalAssetManager.getInstance().loadLinTexture(splashTFilename());
        GlobalAssetManager.getInstance().loadLinTexture(rotatrisLogoFilename());
    }

    private static String niftyProFilename() {
        return "textures/" + Values.getInstance().useResolution + "/splash/nifty.png";
    }

    private static String rotatrisLogoFilename() {
        return "textures/" + Values.getInstance().useResolution + "/splash/rotatris_logo_med.png";
    }

    private static String splashTFilename() {
        return "textures/" + Values.getInstance().useResolution + "/splash/splash_t.png";
    }

    private static String daldaTorFilename() {
        return "textures/" + Values.getInstance().useResolution + "/splash/daldator.png";
    }

    /**
     * Returns false and changes nothing until both the rotatris logo and splashT textures are
     * loaded; otherwise it adds both images, starts their actions and moves step from LOADING to
     * TEXT.
     */
    private boolean tryLoadLoadingImages() {
        boolean loadingDone = true;

        GlobalAssetManager am = GlobalAssetManager.getInstance();
        if (!am.isLoaded(rotatrisLogoFilename())) {
            loadingDone = false;
        } else if (!am.isLoaded(splashTFilename())) {
            loadingDone = false;
        } else {
            Image splashT = new Image(am.getTexture(splashTFilename()));
            Texture rotatrisLogoTex = am.getTexture(rotatrisLogoFilename());
            // The logo texture is also registered in SkinManager under "rotatris_logo", and
            // postHide does not unload it.
            SkinManager.getInstance().add("rotatris_logo", rotatrisLogoTex);

            Image rotatrisLogo = new Image(rotatrisLogoTex);
            float assetScaleFact = Values.getInstance().getGlobalAssetScale();

            splashT.setWidth(splashT.getWidth() * assetScaleFact);
            splashT.setHeight(splashT.getHeight() * assetScaleFact);
            // The logo is scaled by the global asset scale times rotatrisLogoScale (0.7), while
            // splashT gets only the global asset scale.
            rotatrisLogo.setWidth(rotatrisLogo.getWidth() * assetScaleFact * rotatrisLogoScale);
            rotatrisLogo.setHeight(rotatrisLogo.getHeight() * assetScaleFact * rotatrisLogoScale);

            rotatrisLogo.setOrigin(1);
            // x is half of what g.b.a() leaves after the logo's scaled width; y puts the logo's
            // vertical middle at getCenterOffsetBottom().
            rotatrisLogo.setPosition(
                    (Gdx.graphics.getWidth() - rotatrisLogo.getWidth() * rotatrisLogo.getScaleX()) / 2.0f,
                    Values.getInstance().getCenterOffsetBottom()
                            - rotatrisLogo.getHeight() * rotatrisLogo.getScaleY() / 2.0f);

            // Distance from the logo's middle to where splashT is placed above it: for a logo 200
            // high and a splashT 140 high, 200/2 + 140/1.4 = 200.
            float rotatrisOffset = (rotatrisLogo.getHeight() / 2.0f + splashT.getHeight() / splashTOffsetScale);

            // rotate the splashT around the center of the rotatris logo
            splashT.setOrigin(1);
            // splashT's y is raised by rotatrisOffset below while its originY drops by the same
            // amount, so the pivot stays at the logo's middle height instead of splashT's own
            // middle.
            splashT.setOriginY(splashT.getOriginY() - rotatrisOffset);
            splashT.setPosition(
                    (Gdx.graphics.getWidth() - splashT.getWidth() / 1.0f) / 2.0f,
                    rotatrisOffset + (Values.getInstance().getCenterOffsetBottom() - splashT.getHeight() / 2.0f)
            );
            stage.addActor(splashT);
            stage.addActor(rotatrisLogo);


            // splashT and the logo get the same action pattern, with partAngle of opposite sign.
            splashT.addAction(Actions.forever(Actions.sequence(Actions.delay(rotationStepTime),
                    Actions.rotateBy(-Values.getInstance().partAngle, 0f))));
            rotatrisLogo.addAction(Actions.forever(Actions.sequence(Actions.delay(rotationStepTime),
                    Actions.rotateBy(Values.getInstance().partAngle, 0f))));

            // Moves step to TEXT in this same frame; render picks up the text step on the next
            // frame.
            nextStep();
        }
        return loadingDone;
    }

    /**
     * Waits only for "fonts/mont-b.png"; once that is loaded it builds the splash fonts, the title
     * and the loading label, then moves step from TEXT to FINISHED.
     */
    private boolean tryLoadText() {
        boolean loadingDone = true;

        GlobalAssetManager am = GlobalAssetManager.getInstance();
        if (am.isLoaded("fonts/mont-b.png")) {
            FontController.getInstance().createSplashFontList();

            // -- create the title and the animated loading label
            // main title
            AdvLabel.Builder titleBuilder = new AdvLabel.Builder(
                    LabelText.getInstance().get("rotatris").toUpperCase())
                    .withFont(FontController.getInstance().getMontB(185), Color.WHITE);
            // with big shader
            titleBuilder.shader = FontController.FONT_SHADER.BIG;
            // The title is centred at half of g.b.a() and 300 scaled units below g.b.b().
            AdvLabel.Builder centeredTitleBuilder = titleBuilder.withCenter(Gdx.graphics.getWidth() / 2.0f,
                    Gdx.graphics.getHeight() - 300.0f * Values.getInstance().globalScale);
            // Both labels start with alpha 0 and become visible only through their actions.
            centeredTitleBuilder.alpha = 0f;
            AdvLabel title = centeredTitleBuilder.build();
            stage.addActor(title);

            title.addAction(Actions.alpha(1f, fadeInTime, null));

            AdvLabel.Builder loadingBuilder = new AdvLabel.Builder(
                    LabelText.getInstance().get("loading") + "..")
                    .withFont(FontController.getInstance().getMontB(72))
                    .withCenter(Gdx.graphics.getWidth() / 2.0f,
                            200.0f * Values.getInstance().globalScale);
            loadingBuilder.alpha = 0f;
            final AdvLabel loadingText = loadingBuilder.build();
            stage.addActor(loadingText);

            loadingText.addAction(
                    Actions.parallel(Actions.alpha(1f, fadeInTime, null),
                            Actions.parallel(Actions.sequence(Actions.delay(0f), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    Navigator nav = Navigator.getInstance();
                                    // splashFinished is set only once; the start menu is shown
                                    // here only if Navigator already reports loadingFinished,
                                    // otherwise this only records that the splash is done.
                                    if (!nav.splashFinished) {
                                        nav.splashFinished = true;
                                        if (nav.loadingFinished) {
                                            nav.showStartMenu();
                                        }
                                    }
                                }
                            })),
                                    Actions.forever(Actions.sequence(Actions.delay(0.6f), Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            String loadingCutted = LabelText.getInstance().get("loading");
                                            // "..." must be tested before "..", and ".." before
                                            // ".", because a longer run contains the shorter ones;
                                            // the cycle goes three dots, none, one, two. The
                                            // checks scan the whole text, so they assume the
                                            // "loading" text has no dots of its own.
                                            if (loadingText.getText().toString().contains("...")) {
                                                loadingText.setText(loadingCutted);
                                            } else if (loadingText.getText().toString().contains("..")) {
                                                loadingText.setText(loadingCutted + "...");
                                            } else if (loadingText.getText().toString().contains(".")) {
                                                loadingText.setText(loadingCutted + "..");
                                            } else {
                                                loadingText.setText(loadingCutted + ".");
                                            }
                                        }
                                    }))))));

            nextStep();
        } else {
            loadingDone = false;
        }
        return loadingDone;
    }

    /**
     * Returns false while the texture is not loaded, so render retries on the next frame; once it
     * is loaded, the logo is added invisible, scaled and centred, and its actions start.
     */
    private boolean tryShowLogo(String filename) {
        boolean loadingDone = true;

        GlobalAssetManager am = GlobalAssetManager.getInstance();
        if (!am.isLoaded(filename)) {
            loadingDone = false;
        } else {
            final Image logo = new Image(
                    am.getTexture(filename));
            stage.addActor(logo);

            logo.setWidth(logo.getWidth() * Values.getInstance().getGlobalAssetScale());
            logo.setHeight(logo.getHeight() * Values.getInstance().getGlobalAssetScale());
            // Keeps the first three colour components and sets the fourth to 0, so the logo starts
            // invisible.
            logo.setColor(logo.getColor().r, logo.getColor().g, logo.getColor().b, 0f);

            logo.setOrigin(1);
            // Centred: half of what g.b.a() and g.b.b() leave after the logo's width and height.
            logo.setPosition(
                    (Gdx.graphics.getWidth() - logo.getWidth()) / 2.0f,
                    (Gdx.graphics.getHeight() - logo.getHeight()) / 2.0f);

            SequenceAction fadeInAndOut = Actions.sequence(Actions.alpha(1f, fadeInTime, null),
                    Actions.delay(delayTime), Actions.alpha(0f, fadeOutTime, null));

            ScaleByAction scaleUp = Actions.action(ScaleByAction.class);
            scaleUp.setAmountX(fadeOutTime);
            scaleUp.setAmountY(fadeOutTime);
            scaleUp.setDuration(0.6f);
            scaleUp.setInterpolation(null);

            // remove the logo and continue with the next step when done
            logo.addAction(Actions.sequence(
                    Actions.parallel(fadeInAndOut, scaleUp),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            logo.remove();
                            nextStep();
                        }
                    })
            ));
        }
        return loadingDone;
    }

    /**
     * Same setup and action chain as tryShowLogo, but for an image that is already built and with
     * no load check.
     */
    // Nothing calls this private method; it stays as it was, outside the build.
    /*
    private void tweenInLogo(final d logo) {
        stage.a(logo);

        logo.setWidth(logo.width * Values.getInstance().getGlobalAssetScale());
        logo.setHeight(logo.height * Values.getInstance().getGlobalAssetScale());
        logo.setColor(logo.color.I, logo.color.J, logo.color.K, 0f);

        logo.setOrigin(1);
        logo.setPosition(
                (g.b.a() - logo.width) / 2.0f,
                (g.b.b() - logo.height) / 2.0f);

        // define the tweening actions
        p fadeOut = a_2.a(a_2.b(1f, fadeInTime, null),
                a_2.a(delayTime), a_2.b(0f, fadeOutTime, null));

        com.badlogic.gdx.f.a.a.n ea = a_2.a(com.badlogic.gdx.f.a.a.n.class);
        ea.d = fadeOutTime;
        ea.e = fadeOutTime;
        ea.g = 0.6f;
        ea.h = null;

        logo.addAction(a_2.a(
                a_2.b(fadeOut, ea),
                a_2.a(new Runnable() {
                    @Override
                    public void run() {
                        logo.remove();
                        nextStep();
                    }
                })
        ));
    }
    */

    @Override
    public boolean backKeyPressed() {
        return false;
    }

    @Override
    public void postHide() {
        stage.clear();

        // clean up splash assets
        GlobalAssetManager.getInstance().unload(daldaTorFilename());
        GlobalAssetManager.getInstance().unload(niftyProFilename());
        GlobalAssetManager.getInstance().unload(splashTFilename());

        // The base postHide runs only after the daldator, nifty and splashT textures are
        // unloaded.
        super.postHide();
    }

    /**
     * Moves step one stage on; FINISHED falls into default and stays there, so extra calls after
     * the sequence change nothing.
     */
    final void nextStep() {
        switch (step) {
            case STREEF_GAMES:
                step = STEP.NIFTY;
                break;
            case NIFTY:
                // load the title, splashT and fonts
                step = STEP.LOADING;
                break;
            case LOADING:
                step = STEP.TEXT;
                // load the loading text
                break;
            case TEXT:
                step = STEP.FINISHED;
                break;
            default:
                break;
        }
    }

    @Override
    public void render(float delta) {
        BackgroundDrawer.getInstance().drawBackground();

        // The asset manager update gets true only once step has reached FINISHED.
        boolean loadLoadingText = false;
        if (step == STEP.FINISHED) {
            loadLoadingText = true;
        }

        GlobalAssetManager.getInstance().update(loadLoadingText);

        // Each case calls its try method only while its flag is false, and the flag takes the
        // return value, so a false result means the step is retried on the next frame.
        switch (step) {
            case STREEF_GAMES:
                if (!daldaTorLogo) {
                    daldaTorLogo = tryShowLogo(daldaTorFilename());
                }
                break;
            case NIFTY:
                if (!niftyLogo) {
                    niftyLogo = tryShowLogo(niftyProFilename());
                }
                break;
            case LOADING:
                if (!loadingImages) {
                    loadingImages = tryLoadLoadingImages();
                }
                break;
            case TEXT:
                if (!loadingText) {
                    loadingText = tryLoadText();
                }
                break;
            default:
                break;
        }

        // Acts and draws the stage on every frame, even while a step is still waiting for assets,
        // so running actions keep going.
        actAndDrawStage();
    }

    enum STEP {
        STREEF_GAMES,
        NIFTY,
        LOADING,
        TEXT,
        FINISHED
    }
}
