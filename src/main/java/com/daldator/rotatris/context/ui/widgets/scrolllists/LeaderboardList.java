/*
 * Shows a leaderboard as a scrolling list that fills itself one page at a time as the user scrolls
 * down. When the view reaches the end, addPartialList appends 30 placeholder rows with spinning
 * logos, asks the score backend for the next page starting at the current row count, and hands the
 * rows to a callback from handleResult. That callback runs on the render thread and turns each
 * placeholder into a score row or removes the unused ones. Avatars are loaded from local files
 * named after country and player name, or downloaded and saved there first.
 */
package com.daldator.rotatris.context.ui.widgets.scrolllists;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.daldator.rotatris.context.RotatrisContext;
import com.daldator.rotatris.context.control.EventController;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.control.GameDataController;
import com.daldator.rotatris.context.helpers.PixmapTools;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.managers.ToastMessageManager;
import com.daldator.rotatris.context.ui.widgets.BorderedImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.controllers.BackendController;
import com.daldator.rotatris.controllers.HighscoreController;
import com.daldator.rotatris.controllers.ImageDownloadController;
import com.daldator.rotatris.models.globals.Globals;
import com.daldator.rotatris.models.score.HighScore;

import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class LeaderboardList extends LazyList {
    /**
     * Checked only before a new page starts, so with full pages the list can grow to 1020 rows:
     * 990 is still below the cap, and one more page of 30 is added.
     */
    private static final int MAX_ROWS = 1000;
    private static final int LOAD_STEP = 30;
    /**
     * Set once the backend returns fewer than a full page or gives up after retries; it stops
     * further pages until clear() resets it.
     */
    private boolean allLoaded = false;
    /**
     * True from the moment a page is requested until the first of its rows is filled or the
     * request fails after retries. It keeps draw from requesting the same page again on every
     * frame.
     */
    boolean loading = false;
    TYPE type;
    /**
     * Fixed at construction from the global scale and used only to estimate the scroll position
     * where the list ends. At scale 1 each row counts as 200 units.
     */
    private float rowHeight = 200 * Values.getInstance().globalScale;

    ImageDownloadController downloadController = new ImageDownloadController();
    PixmapTools pixmapTools = new PixmapTools();
    /** One handle per avatar path, shared by both lists, so their downloads lock on the same object. */
    private static final java.util.Map<String, FileHandle> AVATAR_FILES = new java.util.HashMap<String, FileHandle>();

    public enum TYPE {
        WEEKLY,
        PUBLIC
    }

    public LeaderboardList(TYPE type) {
        setClamp(false);
        this.type = type;
    }

    /**
     * Resets both paging flags before the rows are dropped, so the next draw can start again from
     * rank 1.
     */
    @Override
    public final void clear() {
        allLoaded = false;
        loading = false;
        super.clear();
    }

    /**
     * Builds the callback for one page request; rows holds exactly LOAD_STEP placeholders, in rank
     * order.
     */
    private HighscoreController.Callback handleResult(final List<LazyRow> rows) {
        return new HighscoreController.Callback() {
            @Override
            public final void done(final Exception e, final List<HighScore> highScores) {
                if (e != null) {
                    // On these connection errors nothing is posted, so the placeholders keep
                    // spinning and loading stays true, which blocks further pages until clear().
                    if (e instanceof SocketTimeoutException ||
                            e instanceof UnknownHostException ||
                            e instanceof BackendController.OfflineTestingException) {
                        // connection errors are ignored
                    } else if (e instanceof HighscoreController.MaxTriesException) {
                        // List changes are posted to the render thread because the callback may
                        // arrive on another thread.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // Removes all 30 placeholders of the failed page.
                                for (int i = 0; i < LOAD_STEP; i++) {
                                    rows.get(i).remove();
                                }
                                rows.clear();
                                // The toast shows only if paging had not already ended, so a list
                                // that is already complete does not report the failure again.
                                if (!allLoaded) {
                                    ToastMessageManager.addError("Check connection", "Could not load scores. Check your connection.");
                                }
                                allLoaded = true;
                                loading = false;
                            }
                        });
                    } else {
                        // Any other error is passed to the global handler, and the placeholders
                        // are left in place.
                        EventController.getInstance().onException(e);
                    }
                } else {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public final void run() {
                            // Fills rows in order until the scores run out. For example, 12 scores
                            // fill rows 0 to 11, remove rows 12 to 29 and mark the list complete,
                            // while exactly 30 scores leave paging open.
                            for (int i = 0; i < LOAD_STEP; i++) {
                                if (i < highScores.size()) {
                                    LazyRow row = rows.get(i);
                                    row.update(highScores.get(i));
                                } else {
                                    allLoaded = true;
                                    for (int j = i; j < LOAD_STEP; j++) {
                                        rows.get(j).remove();
                                    }
                                    break;
                                }
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Does nothing while a page is in flight, after the end was reached, or once the cap is met.
     */
    private void addPartialList() {
        if (!loading) {
            // The current row count is the backend offset and the base for rank numbers.
            final int size = getListSize();
            if (size < MAX_ROWS && !allLoaded) {
                final TextureRegion separator = SkinManager.getInstance().getRegion("purple_drawable");
                loading = true;
                final List<LazyRow> rows = new ArrayList<>(LOAD_STEP);
                // Each placeholder gets its own widgets, captured by the row's update, so filling
                // one row never touches another.
                for (int i = 0; i < LOAD_STEP; i++) {
                    final AdvImage loadingImage = new AdvImage.Builder().withRegion(SkinManager.getInstance().getRegion("rotatris_logo")).build();
                    // Rotates around the centre of the 160 by 160 cell the image is given below.
                    loadingImage.setOrigin(80 * Values.getInstance().globalScale, 80 * Values.getInstance().globalScale);
                    // The name is cut with dots at 53% of the screen width, and narrowed further
                    // for recent scores.
                    final AdvLabel name = new AdvLabel.Builder("name").withFont(FontController.getInstance().getUbuntuM(60)).withFormatWithDots(Gdx.graphics.getWidth() * 0.53f).build();
                    final AdvLabel score = new AdvLabel.Builder("score").withFont(FontController.getInstance().getUbuntuM(50), Colors.Widgets.green).build();
                    final TextureRegion avatarRegion = SkinManager.getInstance().getRegion("avatar_small");
                    final BorderedImage avatar = new BorderedImage(avatarRegion, 160 * Values.getInstance().globalScale, 160 * Values.getInstance().globalScale, 2 * Values.getInstance().globalScale);
                    avatar.setBorderColor(Colors.Widgets.purple);
                    // Ranks are 1-based and continue from earlier pages: with 30 rows already
                    // shown, i = 0 gives rank 31.
                    final String n = String.valueOf(size + i + 1);
                    final AdvLabel rank = new AdvLabel.Builder(n).withAlign(1, 1).withFont(FontController.getInstance().getUbuntuM(50), Colors.Widgets.background).build();
                    // update is called by the page callback on the render thread with a HighScore.
                    // It replaces the spinner with the full score layout.
                    LazyRow row = new LazyRow() {
                        @Override
                        final void update(Object object) {
                            // The first filled row of a page releases the loading flag, which lets
                            // the next page be requested.
                            loading = false;
                            loadingImage.clearActions();
                            clear();
                            Table temp = new Table();
                            HighScore highScore = (HighScore) object;
                            score.setText(highScore.score + "");
                            Table rankTable = new Table();
                            rankTable.setSkin(SkinManager.getInstance());
                            rankTable.setBackground("same_background");
                            // The rank font shrinks with the square root of the label width. At
                            // scale 1, a width of 49 gives scale 1, and a width of 196 gives 0.5.
                            float fontScale = (float) (7f * Values.getInstance().globalScale / Math.sqrt(rank.getWidth()));
                            rank.setFontScale(fontScale, fontScale);
                            // The player's own entry gets a purple row, a dark rank badge, a
                            // purple rank text and a white avatar border.
                            if (highScore.ownerId != null && highScore.ownerId.equals(RotatrisContext.getId())) {
                                setBackground(SkinManager.getInstance().getDrawable("purple_drawable"));
                                rankTable.setBackground(SkinManager.getInstance().getDrawable("same_background_dark"));
                                rank.setStyle(new Label.LabelStyle(FontController.getInstance().getUbuntuM(50), Colors.Widgets.purple));
                                avatar.setBorderColor(com.badlogic.gdx.graphics.Color.WHITE);
                            }
                            // A score counts as recent if it is under 24*60*60*1000 old on the
                            // weekly board, or under 259200000 (three times that) on the public
                            // board. Recent scores get the wider "new" badge, a narrower name and
                            // a 90-unit spacer.
                            if (type.equals(TYPE.WEEKLY) && (Globals.now() - highScore.timestamp) < 24 * 60 * 60 * 1000l ||
                                    type.equals(TYPE.PUBLIC) && (Globals.now() - highScore.timestamp) < 259200000) {
                                rankTable.setBackground("new_background");
                                name.setWidth(Gdx.graphics.getWidth() * 0.45f);
                                rankTable.setWidth(170 * Values.getInstance().globalScale);
                                rankTable.add().width(90 * Values.getInstance().globalScale);
                                rank.setStyle(new Label.LabelStyle(FontController.getInstance().getUbuntuM(50), Colors.Widgets.background));
                            } else {
                                rankTable.setWidth(80 * Values.getInstance().globalScale);
                            }
                            name.setText(highScore.name);
                            rankTable.add(rank).align(1).grow().row();
                            rankTable.add().height(8 * Values.getInstance().globalScale);
                            Table nameTable = new Table();
                            nameTable.add(name).growX().row();
                            nameTable.add(score).growX();
                            // Path separators in country and name are replaced, so the file always
                            // lands directly in local storage.
                            String avatarPath = "rounded_avatar_" + fileNamePart(highScore.country) + "_" + fileNamePart(highScore.name) + ".png";
                            // Reusing one FileHandle per path makes the synchronized blocks below
                            // exclude each other for every row showing the same avatar.
                            final FileHandle file = AVATAR_FILES.computeIfAbsent(avatarPath, path -> Gdx.files.local(path));
                            // Cached avatars load at once. Otherwise the default avatar stays
                            // until the download finishes.
                            if (file.exists()) {
                                avatar.setImage(new TextureRegion(new Texture(file)));
                            } else {
                                ImageDownloadController.Callback callback = new ImageDownloadController.Callback() {
                                    @Override
                                    public void done(Exception e, byte[] bytes) {
                                        if (e != null) {
                                            EventController.getInstance().onException(e);
                                        } else {
                                            // Runs on the download thread. The exists check under
                                            // the lock means that when two rows request the same
                                            // avatar, the file is written only once.
                                            synchronized (file) {
                                                if (!file.exists()) {
                                                    pixmapTools.pngToFile(file, bytes);
                                                }
                                            }
                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // Reading under the same lock keeps the texture from
                                                        // being built from a file that is still being
                                                        // written. Any load failure leaves the current
                                                        // image.
                                                        synchronized (file) {
                                                            avatar.setImage(new TextureRegion(new Texture(file)));
                                                        }
                                                    } catch (Exception e) {
                                                        // keep the current image if the file cannot be loaded
                                                    }
                                                }
                                            });
                                        }
                                    }
                                };
                                // The base address can be overridden by the rotatris.avatars
                                // system property. Country and name are UTF-8 URL-encoded, and a
                                // null value is sent as the text "null".
                                String url = System.getProperty("rotatris.avatars", "http://images.example/index.php") + "?size=256" +
                                        "&country=" + URLEncoder.encode(String.valueOf(highScore.country), StandardCharsets.UTF_8) +
                                        "&text=" + URLEncoder.encode(String.valueOf(highScore.name), StandardCharsets.UTF_8);
                                downloadController.addJob(url, callback);
                            }
                            // Row layout from left to right is margin, avatar, gap, name and
                            // score, flexible space, gap, rank badge, margin. Each margin is 10%
                            // of the screen width.
                            temp.add().width(0.1f * Gdx.graphics.getWidth());
                            temp.add(avatar).width(160 * Values.getInstance().globalScale).height(160 * Values.getInstance().globalScale);
                            temp.add().width(40 * Values.getInstance().globalScale);
                            temp.add(nameTable);
                            temp.add().expand();
                            temp.add().width(40 * Values.getInstance().globalScale);
                            temp.add(rankTable).width(rankTable.getWidth()).height(80 * Values.getInstance().globalScale);
                            temp.add().width(0.1f * Gdx.graphics.getWidth());
                            // Vertical padding and the separator are the same as in the
                            // placeholder, so the row height does not change when it is filled.
                            add().height(20 * Values.getInstance().globalScale).row();
                            add(temp).growX().row();
                            add().height(20 * Values.getInstance().globalScale).row();
                            add(new AdvImage.Builder().withRegion(separator).build()).height(4 * Values.getInstance().globalScale).width(0.8f * Gdx.graphics.getWidth()).row();
                        }
                    };
                    // The placeholder is the spinning logo between two 20-unit gaps, followed by
                    // the separator line.
                    row.add().height(20 * Values.getInstance().globalScale).row();
                    row.add(loadingImage).width(160 * Values.getInstance().globalScale).height(160 * Values.getInstance().globalScale).row();
                    row.add().height(20 * Values.getInstance().globalScale).row();
                    row.add(new AdvImage.Builder().withRegion(separator).build()).height(4 * Values.getInstance().globalScale).width(0.8f * Gdx.graphics.getWidth()).row();
                    // Every 0.1 seconds the logo turns by partAngle until update clears its
                    // actions.
                    loadingImage.addAction(Actions.forever(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                        @Override
                        public final void run() {
                            loadingImage.setRotation(loadingImage.getRotation() - Values.getInstance().partAngle);
                        }
                    }))));
                    rows.add(row);
                }
                // The request is only started here. Its results are posted to a later
                // render-thread frame, so addItems below always appends the rows before any of
                // them are filled.
                switch (type) {
                    case PUBLIC:
                        GameDataController.getInstance().loadNewScores(size, handleResult(rows));
                        break;
                    case WEEKLY:
                        GameDataController.getInstance().loadNewWeeklyScores(size, handleResult(rows));
                        break;
                }
                addItems(rows);
            }
        }
    }

    /**
     * The end check compares the scroll offset with the estimated content height. At scale 1, 30
     * rows and a 1000-unit view, a scroll position past 5000 triggers the next page.
     */
    @Override
    public final void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        // load the next batch once the list is scrolled to its end
        if (getScrollY() > ((getListSize()) * rowHeight) - getHeight() && !loading) {
            addPartialList();
        }
        super.draw(batch, parentAlpha);
    }

    /**
     * String.valueOf turns null into "null", and both slash kinds become underscores, so the
     * result is always a single file-name segment.
     */
    private static String fileNamePart(String value) {
        return String.valueOf(value).replace('/', '_').replace('\\', '_');
    }

    /**
     * Requests a page from the type's own highscore controller at the given offset, with the same
     * callback handling as addPartialList.
     */
    private void loadScores(List<LazyRow> rows, int offset) {
        switch (type) {
            case PUBLIC:
                GameDataController.getInstance().highscoreController.load(offset, handleResult(rows));
                break;
            case WEEKLY:
                GameDataController.getInstance().weeklyHighscoreController.load(offset, handleResult(rows));
                break;
        }
    }
}
