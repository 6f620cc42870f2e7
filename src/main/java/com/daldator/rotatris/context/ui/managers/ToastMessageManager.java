/*
 * Shows notification banners ("toasts") one at a time on a dedicated stage, sliding a shared table
 * down from above the screen, holding it, then sliding it back out. Callers queue a Toast through
 * addToast or addError, which posts the work to the render thread; there the toast is appended to
 * a FIFO queue and, if nothing is on screen, the queue head is polled and shown. Toast.show
 * rebuilds the shared title label, message label and image inside the shared table, and the end of
 * its action sequence clears the visible flag and shows the next queued toast. The visible flag
 * and the queue are the state tying these steps together. setup must run before any toast is
 * shown, since it creates the widgets and adds the table to the stage, and it subscribes to
 * achievement and special-score events that queue green and blue toasts.
 */
package com.daldator.rotatris.context.ui.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.control.GameEventListener;
import com.daldator.rotatris.context.helpers.EventListenerAdapter;
import com.daldator.rotatris.context.helpers.Singleton;
import com.daldator.rotatris.context.helpers.SingletonController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.controllers.AchievementList;
import com.daldator.rotatris.models.game.Achievement;
import com.daldator.rotatris.models.score.SpecialScore;
import static com.daldator.rotatris.models.score.SpecialScore.TYPE.*;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Lazily created singleton owning one table and one set of widgets that every toast reuses, so
 * only one toast can be displayed at a time.
 */
public final class ToastMessageManager implements Singleton {

    /**
     * Data for one notification: message text, title, optional image region, and the name of a
     * skin drawable used as the background.
     */
    public static final class Toast {
        TextureRegion image;

        String message, title, color;

        public Toast(String message, String title, TextureRegion image, String color) {
            this.message = message;
            this.title = title;
            this.image = image;
            this.color = color;
        }

        /**
         * Returns false and changes nothing if a toast is already visible; otherwise rebuilds the
         * layout, starts the slide animation and returns true.
         */
        private boolean show() {
            if (!getInstance().visible) {
                final ToastMessageManager instance = getInstance();

                new StringBuilder().append("setup toast: ").append(message);
                // Parks the table above the top edge so the slide-in starts off-screen.
                instance.table.setY(Gdx.graphics.getHeight() + instance.table.getHeight() * 0.5f);

                // A fresh inner table per toast, so title and message rows from the previous toast
                // do not pile up.
                Table inner = new Table();

                // With a null title no title row is added; the shared label keeps its old text but
                // is not placed in the layout.
                if (title != null) {
                    inner.add(instance.title).growX().row();
                    instance.title.setText(title);
                }

                if (message != null) {
                    Label message = instance.text;
                    String str = this.message;
                    float width = 500.0f * Values.getInstance().globalScale;
                    GlyphLayout glyphs = new GlyphLayout();
                    // Measures the message wrapped at 500 * globalScale. The scale is capped at
                    // the base font scale and shrinks in proportion once the wrapped height passes
                    // 100 * globalScale; e.g. globalScale 1, base scale 1 and a measured height of
                    // 200 give min(1, 100 / 200 * 1) = 0.5.
                    glyphs.setText(message.getStyle().font, str, Color.WHITE, width, Align.center, true);
                    // scale the font down so the wrapped message stays within the toast
                    float scale = Math.min(getFontScale(), ((100.0f * Values.getInstance().globalScale) / glyphs.height) * getFontScale());
                    instance.text.setFontScale(scale, scale);

                    inner.add(instance.text).grow().row();

                    // Empty spacer row below the message; its 20 pixel height is not multiplied by
                    // globalScale.
                    inner.add().height(20.0f);
                    instance.text.setText(this.message);
                }

                // Removes the previous toast's cells and actors, including the image actor that
                // was added outside the cell layout.
                instance.table.clearChildren();
                if (image != null) {
                    // The image is added as a free actor rather than a cell, so its position is
                    // set by hand over the first spacer column below.
                    instance.table.addActor(instance.image);
                    instance.image.setTexture(image);
                    instance.image.setScaling(Scaling.fit);

                    float imgWidth = image.getRegionWidth() * Values.getInstance().getGlobalAssetScale();
                    float imgHeight = image.getRegionHeight() * Values.getInstance().getGlobalAssetScale();

                    // fit the image inside a 160 x 160 box, keeping its aspect ratio
                    float finalW, finalH;
                    // Example at globalScale 1 and asset scale 1: a 320 x 160 region is wider than
                    // tall and wider than 160, so it becomes 160 x 80. In the else branch (square
                    // regions, or neither side above 160) the actor gets the full 160 box and
                    // Scaling.fit scales the drawn region within it.
                    if (imgWidth > imgHeight && imgWidth > 160.0f * Values.getInstance().globalScale) {
                        finalW = 160.0f * Values.getInstance().globalScale;
                        finalH = (imgHeight / imgWidth) * 160.0f * Values.getInstance().globalScale;
                    } else if (imgWidth < imgHeight && imgHeight > 160.0f * Values.getInstance().globalScale) {
                        finalH = 160.0f * Values.getInstance().globalScale;
                        finalW = (imgWidth / imgHeight) * 160.0f * Values.getInstance().globalScale;
                    } else {
                        finalW = 160.0f * Values.getInstance().globalScale;
                        finalH = 160.0f * Values.getInstance().globalScale;
                    }
                    instance.image.setSize(finalW, finalH);
                    // Centres the image in a 200 x 200 square at the table's bottom-left; a 160 x
                    // 80 image lands at (20, 60) when globalScale is 1.
                    instance.image.setPosition(
                            ((200 * Values.getInstance().globalScale) - instance.image.getWidth()) * 0.5f,
                            ((200 * Values.getInstance().globalScale) - instance.image.getHeight()) * 0.5f);
                    // Column widths are 200 (image) or 100, then 500 for the text, then 100: 800
                    // or 700 at globalScale 1, against the 800-wide table from setup.
                    instance.table.add().width(200 * Values.getInstance().globalScale);
                } else {
                    instance.table.add().width(100 * Values.getInstance().globalScale);
                }
                instance.table.add(inner).width(500 * Values.getInstance().globalScale);
                instance.table.add().width(100 * Values.getInstance().globalScale);

                // color is a drawable name, as with the green, blue and purple constants.
                instance.table.setBackground(SkinManager.getInstance().getDrawable(color));

                // Set before the animation starts, so later addToast runnables queue their toast
                // instead of showing it over this one.
                instance.visible = true;

                // move the toast in and back out, then show the next queued toast
                instance.table.addAction(Actions.sequence(
                        Actions.moveTo(instance.table.getX(), Gdx.graphics.getHeight() - (instance.table.getHeight() + 20 * Values.getInstance().globalScale), 0.5f, null),
                        Actions.delay(3.0f),
                        Actions.moveTo(instance.table.getX(), Gdx.graphics.getHeight() + instance.table.getHeight() * 0.5f, 0.5f, null),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Cleared before polling so that the next toast's show() passes
                                // its visibility check; in the other order that toast would be
                                // dropped, since it is already polled off the queue.
                                instance.visible = false;
                                // On an empty queue poll returns null and the chain ends; the next
                                // addToast starts a new one.
                                ToastMessageManager.Toast toast = instance.list.poll();
                                if (toast != null)
                                    toast.show();
                            }
                        })
                ));

                return true;
            }
            return false;
        }
    }


    /**
     * Reset to null by doDispose, so the next getInstance builds a fresh manager, which needs
     * setup again.
     */
    private static ToastMessageManager instance;

    /**
     * Synchronized so that simultaneous first calls still create a single instance.
     */
    public static synchronized ToastMessageManager getInstance() {
        if (instance == null) {
            instance = new ToastMessageManager();
        }
        return instance;
    }

    /**
     * Pending toasts in arrival order; adds and polls happen inside posted runnables or action
     * callbacks on the render thread.
     */
    Queue<Toast> list;

    public Stage stage;
    public Table table;

    public AdvLabel text;
    public AdvLabel title;
    public AdvImage image;

    /**
     * Background drawable names: green for achievements, blue for special scores and purple for
     * errors, as used in this class.
     */
    public final static String green = "message_green_patch";
    public final static String blue = "message_blue_patch";
    public final static String purple = "message_purple_patch";

    /**
     * Only builds the queue, stage and empty table and registers with SingletonController; labels
     * and image are not created until setup.
     */
    private ToastMessageManager() {
        list = new LinkedBlockingQueue<Toast>();

        stage = StageManager.getInstance().getNewStage(false);
        table = new Table();

        SingletonController.register(this);
    }

    /**
     * Sizes the table to 800 x 200 scaled, centres it horizontally and parks it above the screen.
     */
    public void setup() {
        table.setSize(800 * Values.getInstance().globalScale, 200 * Values.getInstance().globalScale);
        table.setX(0.5f * (Gdx.graphics.getWidth() - table.getWidth()));
        table.setY(Gdx.graphics.getHeight() + table.getHeight() * 0.5f);

        AdvLabel.Builder titleBuilder = new AdvLabel.Builder("title")
                .withFont(FontController.getInstance().getMontR(52))
                .withAlign(1, 1);
        titleBuilder.shader = FontController.FONT_SHADER.SMALL;
        title = titleBuilder.withWrap(600 * Values.getInstance().globalScale)
                .build();

        // The placeholder text is replaced by setText before any toast is displayed.
        AdvLabel.Builder textBuilder = new AdvLabel.Builder("very long text should be wrapped")
                .withFont(FontController.getInstance().getMontR(40));
        textBuilder.shader = FontController.FONT_SHADER.SMALL;
        text = textBuilder.withWrap(600 * Values.getInstance().globalScale)
                .withAlign(1, 1)
                .build();

        // Starts with the "alpha" region; each toast with an image swaps in its own texture.
        image = new AdvImage.Builder()
                .withRegion(SkinManager.getInstance().getRegion("alpha"))
                .withSize(Values.getInstance().globalScale * 160, Values.getInstance().globalScale * 160)
                .build();

        stage.addActor(table);

        // The culling area spans the screen size, in the table's coordinates.
        table.setCullingArea(new com.badlogic.gdx.math.Rectangle(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
        GameEventListener.getInstance().addEventListener(new EventListenerAdapter() {
            @Override
            public void onAchievementUnlocked(Achievement.ID achievement) {
                // Achievement toast: the achievement's name is the title, "Achievement unlocked!"
                // the message, and the region named by its shortName the icon.
                Achievement a = AchievementList.getInstance().get(achievement);
                ToastMessageManager.getInstance().addToast(ToastMessageManager.green, a.name, "Achievement unlocked!", SkinManager.getInstance().getRegion(a.shortName));
            }

            @Override
            public void onSpecialScore(SpecialScore score) {
                // Each listed special-score type maps to the achievement of the same ID, whose
                // shortName picks the icon region.
                String shortName = null;

                switch (score.type) {
                    case SINGLE_COLORED_ROW:
                        shortName = AchievementList.getInstance().get(Achievement.ID.SINGLE_COLORED_ROW).shortName;
                        break;
                    case CLEANUP:
                        shortName = AchievementList.getInstance().get(Achievement.ID.CLEANUP).shortName;
                        break;
                    case TSPIN:
                        shortName = AchievementList.getInstance().get(Achievement.ID.TSPIN).shortName;
                        break;
                    case NO_360_PLUS:
                        shortName = AchievementList.getInstance().get(Achievement.ID.NO_360_PLUS).shortName;
                        break;
                    case RPM_100:
                        shortName = AchievementList.getInstance().get(Achievement.ID.RPM_100).shortName;
                        break;
                    case LEFT_ROTATION_ONLY:
                        shortName = AchievementList.getInstance().get(Achievement.ID.LEFT_ROTATION_ONLY).shortName;
                        break;
                    case RIGHT_ROTATION_ONLY:
                        shortName = AchievementList.getInstance().get(Achievement.ID.RIGHT_ROTATION_ONLY).shortName;
                        break;
                    case ROYAL_ROTATRIS:
                        shortName = AchievementList.getInstance().get(Achievement.ID.ROYAL_ROTATRIS).shortName;
                        break;
                    case TOWER:
                        shortName = AchievementList.getInstance().get(Achievement.ID.TOWER).shortName;
                        break;
                }

                String type = null;
                switch (score.type) {
                    case SINGLE_COLORED_ROW:
                        type = "Single colored row";
                        break;
                    case CLEANUP:
                        type = "Cleanup";
                        break;
                    case TSPIN:
                        type = "T-Spin";
                        break;
                    case NO_360_PLUS:
                        type = "< 360 degrees";
                        break;
                    case RPM_100:
                        type = "High RPM";
                        break;
                    case LEFT_ROTATION_ONLY:
                        type = "Left rotation only";
                        break;
                    case RIGHT_ROTATION_ONLY:
                        type = "Right rotation only";
                        break;
                    case ROYAL_ROTATRIS:
                        type = "Royal Rotatris";
                        break;
                    case TOWER:
                        type = "Tower";
                        break;
                }

                // The message reads "label: value"; e.g. a TSPIN score with value 400 gives
                // "T-Spin: 400".
                ToastMessageManager.getInstance().addToast(blue, "Special Score!", type + ": " + score.value, SkinManager.getInstance().getRegion(shortName));
            }
        });
    }

    /**
     * Builds the same layout that Toast.show() builds, but without starting the animation or
     * checking visible.
     */
    // Nothing calls this private method; it stays as it was, outside the build.
    /*
    private ToastMessageManager setupToast(Toast toast) {
        new StringBuilder().append("setup toast: ").append(toast.message);
        table.setY(Gdx.graphics.b() + table.height * 0.5f);

        Table inner = new Table();

        if (toast.title != null) {
            inner.add(title).f().m();
            title.setText(toast.title);
        }

        if (toast.message != null) {
            Label message = text;
            String str = toast.message;
            float width = 500.0f * Values.getInstance().globalScale;
            GlyphLayout glyphs = new GlyphLayout();
            glyphs.a(message.style.font, str, Color.c, width, 1);
            // scale the font down so the wrapped message stays within the toast
            float scale = Math.min(ToastMessageManager.getFontScale(), ((100.0f * Values.getInstance().globalScale) / glyphs.c) * ToastMessageManager.getFontScale());
            text.setFontScale(scale, scale);

            inner.add(text).e().m();

            inner.add().c(20.0f);
            text.setText(toast.message);
        }

        table.clearChildren();
        if (toast.image != null) {
            table.addActor(image);
            image.setTexture(toast.image);
            image.setScaling(Scaling.fit);

            float imgWidth = toast.image.regionWidth * Values.getInstance().getGlobalAssetScale();
            float imgHeight = toast.image.regionHeight * Values.getInstance().getGlobalAssetScale();

            // fit the image inside a 160 x 160 box, keeping its aspect ratio
            float finalW, finalH;
            if (imgWidth > imgHeight && imgWidth > 160.0f * Values.getInstance().globalScale) {
                finalW = 160.0f * Values.getInstance().globalScale;
                finalH = (imgHeight / imgWidth) * 160.0f * Values.getInstance().globalScale;
            } else if (imgWidth < imgHeight && imgHeight > 160.0f * Values.getInstance().globalScale) {
                finalH = 160.0f * Values.getInstance().globalScale;
                finalW = (imgWidth / imgHeight) * 160.0f * Values.getInstance().globalScale;
            } else {
                finalW = 160.0f * Values.getInstance().globalScale;
                finalH = 160.0f * Values.getInstance().globalScale;
            }
            image.setSize(finalW, finalH);
            image.setPosition(
                    ((200 * Values.getInstance().globalScale) - image.width) * 0.5f,
                    ((200 * Values.getInstance().globalScale) - image.height) * 0.5f);
            table.add().b(200 * Values.getInstance().globalScale);
        } else {
            table.add().b(100 * Values.getInstance().globalScale);
        }
        table.add(inner).b(500 * Values.getInstance().globalScale);
        table.add().b(100 * Values.getInstance().globalScale);

        table.setBackground(SkinManager.getInstance().getDrawable(toast.color));

        return this;
    }
    */

    private void show() {
        // Replays the slide-in, hold and slide-out sequence on the table's current layout without
        // rebuilding it, then advances the queue the same way Toast.show does.
        visible = true;

        // move the toast in and back out, then show the next queued toast
        table.addAction(Actions.sequence(
                Actions.moveTo(table.getX(), Gdx.graphics.getHeight() - (table.getHeight() + 20 * Values.getInstance().globalScale), 0.5f, null),
                Actions.delay(3.0f),
                Actions.moveTo(table.getX(), Gdx.graphics.getHeight() + table.getHeight() * 0.5f, 0.5f, null),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        visible = false;
                        Toast toast = list.poll();
                        if (toast != null)
                            toast.show();
                    }
                })
        ));
    }

    /**
     * Cancels the running sequence, including its final runnable, and parks the table above the
     * screen; queued toasts stay in the queue until the next addToast finds nothing visible.
     */
    private void stop() {
        if (visible) {
            table.clearActions();
            table.setY(Gdx.graphics.getHeight() + table.getHeight() * 0.5f);
            visible = false;
        }
    }

    /**
     * Stage.act() with no argument advances actions by the frame delta, which is what moves the
     * table.
     */
    private void render() {
        if (stage != null) {
            stage.act();
            stage.draw();
        }
    }

    /**
     * Parameter order here is color, title, message, image, unlike the Toast constructor. The
     * queue and flag work is posted to run on the render thread before the next frame, so this can
     * be called from other threads.
     */
    public final void addToast(final String color, final String title, final String message, final TextureRegion image) {
        final Toast toast = new Toast(message, title, image, color);

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                list.add(toast);
                // When idle, the queue head is shown at once; it may be this toast or one queued
                // earlier.
                if (!visible) {
                    Toast t = list.poll();
                    if (t != null)
                        t.show();
                }
            }
        });
    }

    /**
     * True from the moment a toast starts showing until its sequence's final runnable or stop()
     * clears it; read and written on the render thread.
     */
    boolean visible;

    private boolean isVisible() {
        return visible;
    }

    /**
     * Error toasts use the purple background and no image.
     */
    public static void addError(String title, String message) {
        getInstance().addToast(purple, title, message, null);
    }

    public static void addError(String message) {
        // The title comes from the LabelText entry keyed "error".
        getInstance().addToast(purple, LabelText.getInstance().get("error"), message, null);
    }

    /**
     * Same queue-and-show step as the public addToast, for an already built Toast.
     */
    private void addToast(final Toast toast) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                list.add(toast);
                if (!visible) {
                    Toast t = list.poll();
                    if (t != null)
                        t.show();
                }
            }
        });
    }

    /**
     * Current scaleX of the size-40 font's data; it caps the message scale, so a short message is
     * never drawn larger than this.
     */
    static float getFontScale() {
        return FontController.getInstance().getMontR(40).getData().scaleX;
    }

    /**
     * Only drops the static reference; the stage, table and registered listener are not touched
     * here.
     */
    @Override
    public final void doDispose() {
        instance = null;
    }
}
