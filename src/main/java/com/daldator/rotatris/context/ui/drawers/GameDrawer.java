/*
 * Draws a radial block-stacking board with one libGDX SpriteBatch, turning each cell's column into
 * an angle and its row into a radius, so columns are sectors around a circle and rows are rings
 * growing outward. Each frame, draw() applies screen shake to the camera, then draws the grid, the
 * middle circle, the settled field cells, the ghost and the falling piece, and any running
 * explosion, all between one begin/end. When the current piece rotates, a Tween Engine timeline
 * cross-fades two sprite copies per cell from the old place to the new one; while animationActive
 * is true those copies are drawn instead of the piece. Listeners registered in the constructor
 * turn game events into shakes and BlockExplosion objects, which draw() advances and drops once
 * they report done. getBlockScreenPosition returns one shared Vector2, so callers copy its values
 * before the next call.
 */
package com.daldator.rotatris.context.ui.drawers;

import aurelienribon.tweenengine.equations.Quad;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.BaseTween;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.daldator.rotatris.context.control.GameEventListener;
import com.daldator.rotatris.context.control.GameManager;
import com.daldator.rotatris.context.helpers.EventListenerAdapter;
import com.daldator.rotatris.context.helpers.ScreenShake;
import com.daldator.rotatris.context.helpers.SpriteTween;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.controllers.GameController;
import com.daldator.rotatris.models.game.Block;
import com.daldator.rotatris.models.game.Field;
import com.daldator.rotatris.models.game.Point;
import com.daldator.rotatris.models.globals.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that takes care of drawing after e.g. a block move
 */
public final class GameDrawer {

    /**
     * displayBlock draws into this batch without calling begin, so it may only run between
     * draw()'s begin and end, as drawField, drawBlocks and the explosion callbacks do.
     */
    public final SpriteBatch batch = new SpriteBatch();
    public Sprite grid;
    public Sprite middleCircle;
    public BlockExplosion explosion;
    /**
     * One template sprite per row index 0..17, so the sprite shape depends on the ring;
     * displayBlock reuses the same template for every cell in a row by repositioning and
     * recolouring it before each draw.
     */
    public Sprite[] blockList = new Sprite[18];
    public OrthographicCamera camera;
    /**
     * Camera rest position handed to ScreenShake.setCameraPosition; shake offsets are applied
     * relative to it, and cancel() returns the camera here with zero offsets.
     */
    public Vector2 center = new Vector2(0, 0);
    /**
     * True from the start of a rotation timeline until its final callback; while it is true,
     * drawBlocks draws the animation copies instead of the current block.
     */
    public boolean animationActive = false;
    /**
     * Scratch vector returned by getBlockScreenPosition; every call overwrites it, which is why
     * drawBlocks copies x and y into locals right after each call.
     */
    private Vector2 _pos = new Vector2();
    public ScreenShake screenShake;
    /**
     * Copies fading out from the old rotation (start) and fading in toward the new one (end);
     * drawBlocks replaces both lists each time a new rotation animation begins.
     */
    public List<Sprite> animationBlocksStart = new ArrayList<Sprite>();
    public List<Sprite> animationBlocksEnd = new ArrayList<Sprite>();
    /**
     * Advanced only in drawBlocks by the frame delta; killAll runs before a new rotation, so an
     * interrupted animation stops moving its old copies.
     */
    public TweenManager tweenManager = new TweenManager();

    /**
     * Creates a new GameDrawer
     *
     * @param stages Stages handed to the screen shake
     */
    public GameDrawer(Stage... stages) {
        screenShake = new ScreenShake(stages);

        // Register our sprite Accessor to the Tween Engine
        Tween.registerAccessor(Sprite.class, new SpriteTween());

        // Load our two main components (Middle circle and the big behind-blocks
        // grid
        middleCircle = SkinManager.getInstance().getSprite("middle_circle");
        // The grid is wrapped in a new Sprite while the middle circle uses the returned sprite
        // directly, so scaling and positioning the grid leave the sprite SkinManager returned
        // unchanged.
        grid = new Sprite(SkinManager.getInstance().getSprite("grid"));

        middleCircle.setScale(Values.getInstance().getGlobalAssetScale());
        grid.setScale(Values.getInstance().getGlobalAssetScale());

        // The camera spans the screen in pixels and sits at the world origin, so (0,0) is the
        // screen centre; the grid is centred by offsetting it by half its size.
        camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        // The downward shift of -(80 + 42) * globalScale matches the one getBlockScreenPosition
        // adds to every cell, which keeps the rings of cells concentric with the circle.
        middleCircle.setPosition(-middleCircle.getWidth() / 2, -middleCircle.getHeight() / 2 + -(80 + 42) * Values.getInstance().globalScale);
        grid.setPosition(-grid.getWidth() / 2, -grid.getHeight() / 2);

        // Init all 18 block sprites
        for (int i = 0; i < 18; i++) {
            blockList[i] = SkinManager.getInstance().getSprite(String.valueOf(i));
            // The origin is the bottom centre, so setRotation(-angle) and the scale pivot about
            // the inner edge's midpoint, which is the point getBlockScreenPosition places on the
            // circle.
            blockList[i].setOrigin(blockList[i].getWidth() / 2, 0);
            blockList[i].setScale(Values.getInstance().globalScale);
            // Linear filtering smooths the edges of sprites that are drawn rotated and scaled.
            blockList[i].getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        registerListener();
    }

    /**
     * Cancels the current screen shake and explosion (if necessary)
     */
    public final void cancel() {
        // A zero shakeDuration stops the shake branch in draw(), and the camera is put back at
        // center with no offset.
        if (screenShake != null) {
            screenShake.shakeDuration = 0;
            screenShake.setCameraPosition(camera, center, 0, 0);
        }
        if (explosion != null) {
            // Every explosion point gets its y set to explosion.maxHeight; the explosion object
            // itself stays, and draw() drops it only once its draw() returns false.
            for (Point p : explosion.pointList) {
                p.y = explosion.maxHeight;
            }
        }
    }

    /**
     * Column x becomes the angle partAngle * x and row y picks the ring; if partAngle were 10, x =
     * 3 would place the cell at 30 degrees clockwise from straight up.
     */
    public final void displayBlock(int x, int y, Color color, float alpha) {
        final float angle = Values.getInstance().partAngle * x;

        // Rows outside blockList's range 0..17 are skipped without drawing, so callers may pass
        // any row value.
        if (y < 0 || y >= blockList.length)
            return;

        Sprite block = blockList[y];
        Vector2 pos = getBlockScreenPosition(y, block, angle);

        // getBlockScreenPosition uses sin for x and cos for y, so angle 0 points up and larger
        // angles turn clockwise; the sprite's rotation is counter-clockwise, hence the negation.
        block.setRotation(-angle);

        block.setPosition(pos.x, pos.y);
        // The alpha argument replaces color.a, which lets explosions fade cells with their own
        // opacity.
        block.setColor(color.r, color.g, color.b, alpha);

        block.draw(batch);
    }

    /**
     * Draws a block on the current field.
     *
     * @param block      Block to display
     * @param controller GameController of the current game (needed for the
     *                   working field)
     * @param isGhost    Whether this block is just a ghost block or not
     */
    public final void drawBlock(Block block, GameController controller, boolean isGhost) {
        Field field = controller.state.field;

        int index = block.form.index;
        // A power-up piece takes a new Block.getRandomIndex() colour on every call, so its colour
        // may change from frame to frame; the ghost always uses the ghost colour.
        Color color = Colors.getColorForIndex(block.powerUp != null ? Block.getRandomIndex() : index);
        if (isGhost) {
            color = Colors.Blocks.ghost;
        }

        for (int b = 0; b < 4; b++) {
            Point point = block.getBlockPosition(b);
            // Each of the four cells has its column normalised against field.width before drawing;
            // this writes into the Point that getBlockPosition returned.
            point.x = Field.normalizedRotation(point.x, field.width);
            displayBlock(point.x, point.y, color, 1f);
        }
    }

    /**
     * distance = startRadius + blockHeight * y - extraHeight; e.g. startRadius 100, blockHeight
     * 30, y 2, scaleY 1 and sprite height 60 give extraHeight 20 and distance 140, and at angle 90
     * the result is x = 140 - width/2, y = -122 * globalScale.
     */
    public final Vector2 getBlockScreenPosition(int y, Sprite block, float angle) {
        Values values = Values.getInstance();
        _pos.x = 0;
        _pos.y = 0;

        // extraHeight depends on the sprite passed in, so two sprites copied from different row
        // templates get different positions for the same row.
        final float extraHeight = block.getScaleY() * (block.getHeight() - (50f - 10f));

        float distance = (values.startRadius + values.blockHeight * y) - extraHeight;
        // degrees to radians
        _pos.x = (float) Math.sin(angle * MathUtils.degreesToRadians) * distance - block.getWidth() / 2;
        _pos.y = (float) Math.cos(angle * MathUtils.degreesToRadians) * distance + -(80 + 42) * values.globalScale;
        return _pos;
    }

    private void drawField(GameController controller) {
        Field field = controller.state.field;
        for (int row = 0; row < field.height; row++) {
            for (int column = 0; column < field.width; column++) {
                // Stored values are colour indexes, and negative values mark empty cells; the
                // loops stay within width and height for the unchecked read.
                final int pos = field.getFieldValueUnchecked(column, row);
                if (pos < 0) {
                    // This Block is not set, yet
                    continue;
                }

                Color filledColor = Colors.getColorForIndex(pos);
                // Columns are drawn shifted by field.rotation, so the settled board turns on
                // screen as a whole while the stored columns stay fixed.
                displayBlock(column - field.rotation, row, filledColor, 1f);
            }
        }
    }

    /**
     * Draws the current block together with its ghost block, animating its
     * rotation if it has been rotated
     *
     * @param controller GameController whose game state is checked
     */
    private void drawBlocks(GameController controller) {
        // Game over returns before tweenManager.update, so no piece, ghost or rotation animation
        // is drawn or advanced afterwards.
        if (controller.gameOver) {
            return;
        }

        Block block = controller.state.currentBlock;

        if (block == null) {
            return;
        }

        // ghost block
        Field field = controller.state.field;

        Block ghostBlock;
        if (block == null) {
            ghostBlock = null;
        } else {
            // The ghost is created once and kept on the field; on later frames
            // Block.setGhostValues refreshes it from the current block.
            if (field.ghost == null) {
                field.ghost = new Block(block, block.position);
            } else {
                Block.setGhostValues(block, field.ghost);
            }

            // Drop the block as long as possible
            while (!field.isOccupied(field.ghost, -1)) {
                field.ghost.lower();
            }
            ghostBlock = field.ghost;
        }

        // The ghost is drawn first, so the real piece, drawn later in this method, appears on top
        // of it.
        drawBlock(ghostBlock, controller, true);
        // end of ghost block

        float timePassed = controller.getBlockTimeStep() / 6f;

        if (controller.slowMotion) {
            timePassed = controller.getBlockTimeStep() / 12f;
        }

        if (GameManager.getInstance().stage.equals(Globals.STAGE.TUTORIAL)) {
            timePassed = controller.getBlockTimeStep() / 4f;
        }
        Block blockToRotate = controller.state.currentBlock;
        boolean rotationAnimate = blockToRotate != null && blockToRotate.lastRotation != blockToRotate.rotation;

        if (rotationAnimate) {
            tweenManager.killAll();

            animationBlocksStart = new ArrayList<>();
            animationBlocksEnd = new ArrayList<>();

            animationActive = true;

            Color color = Colors.getColorForIndex(blockToRotate.form.index);

            Timeline timeline = Timeline.createParallel();

            // For each of the four cells, pos is the new cell and the old cell is rebuilt from the
            // form's offsets at lastRotation, moved up by block.position rows; the block's
            // blockPosLast serves as scratch space.
            for (int i = 0; i < 4; i++) {
                Point pos = blockToRotate.getBlockPosition(i);
                pos.x = Field.normalizedRotation(pos.x, controller.state.field.width);

                Point lastPos = blockToRotate.form.getOffsets(blockToRotate.lastRotation, i);

                blockToRotate.blockPosLast.x = lastPos.x;
                blockToRotate.blockPosLast.y = lastPos.y + blockToRotate.position;
                blockToRotate.blockPosLast.x = Field.normalizedRotation(blockToRotate.blockPosLast.x, controller.state.field.width);


                float angleEnd = pos.x * Values.getInstance().partAngle;
                float angleStart = blockToRotate.blockPosLast.x * Values.getInstance().partAngle;

                // Cells whose old or new row lies outside blockList get no copies, so fewer than
                // four cells may be animated.
                if (blockToRotate.blockPosLast.y >= 0 && pos.y >= 0
                        && blockToRotate.blockPosLast.y < blockList.length && pos.y < blockList.length) {
                    // Copies are made so the tweens never change the shared row templates that
                    // displayBlock uses; each copy takes the shape of its own row.
                    Sprite mBlockEnd = new Sprite(blockList[pos.y]);
                    Sprite mBlockStart = new Sprite(blockList[blockToRotate.blockPosLast.y]);

                    animationBlocksEnd.add(mBlockEnd);
                    animationBlocksStart.add(mBlockStart);

                    // Mapping angles over 180 to negative values keeps the turn short: an old
                    // angle of 350 becomes -10, so a move to 10 tweens rotation from 10 to -10
                    // instead of from -350 to -10.
                    if (angleStart > 180) {
                        angleStart -= 360;
                    }

                    mBlockEnd.setRotation(-angleStart);
                    mBlockStart.setRotation(-angleStart);

                    // Both copies start at the old place and end at the new one, but their
                    // positions are computed separately because each copy's height changes
                    // extraHeight; each result is read at once because _pos is shared.
                    Vector2 lastPosEnd = getBlockScreenPosition(blockToRotate.blockPosLast.y, mBlockEnd, angleStart);
                    float endLastX = lastPosEnd.x;
                    float endLastY = lastPosEnd.y;

                    Vector2 lastPosStart = getBlockScreenPosition(blockToRotate.blockPosLast.y, mBlockStart, angleStart);
                    float startLastX = lastPosStart.x;
                    float startLastY = lastPosStart.y;

                    Vector2 posEnd = getBlockScreenPosition(pos.y, mBlockEnd, angleEnd);
                    float endX = posEnd.x;
                    float endY = posEnd.y;

                    Vector2 posStart = getBlockScreenPosition(pos.y, mBlockStart, angleEnd);
                    float startX = posStart.x;
                    float startY = posStart.y;

                    mBlockStart.setPosition(startLastX, startLastY);
                    mBlockEnd.setPosition(endLastX, endLastY);

                    // The end copy starts invisible and the start copy opaque; together they
                    // cross-fade.
                    mBlockEnd.setColor(color.r, color.g, color.b, 0);
                    mBlockStart.setColor(color.r, color.g, color.b, 1);

                    // Wrapping angleEnd only after the positions are computed is harmless, since
                    // sin and cos repeat every 360 degrees; it only affects the rotation target.
                    if (angleEnd > 180) {
                        angleEnd -= 360;
                    }

                    // rotation
                    Tween rotateEnd = Tween.to(mBlockEnd, SpriteTween.ROTATE, timePassed).target(-angleEnd);
                    rotateEnd.ease(Quad.INOUT);
                    timeline.push(rotateEnd);

                    Tween rotateStart = Tween.to(mBlockStart, SpriteTween.ROTATE, timePassed).target(-angleEnd);
                    rotateStart.ease(Quad.INOUT);
                    timeline.push(rotateStart);

                    // position
                    Tween moveEnd = Tween.to(mBlockEnd, SpriteTween.POS_XY, timePassed).target(endX, endY);
                    moveEnd.ease(Quad.INOUT);
                    timeline.push(moveEnd);

                    Tween moveStart = Tween.to(mBlockStart, SpriteTween.POS_XY, timePassed).target(startX, startY);
                    moveStart.ease(Quad.INOUT);
                    timeline.push(moveStart);

                    // opacity
                    Tween fadeInEnd = Tween.to(mBlockEnd, SpriteTween.ALPHA, timePassed).target(1);
                    fadeInEnd.ease(Quad.OUT);
                    timeline.push(fadeInEnd);

                    Tween fadeOutStart = Tween.to(mBlockStart, SpriteTween.ALPHA, timePassed).target(0);
                    fadeOutStart.ease(Quad.IN);
                    timeline.push(fadeOutStart);
                }
            }

            // The sequence runs the parallel timeline first and then a callback that clears
            // animationActive, which hands drawing back to drawBlock.
            Timeline sequence = Timeline.createSequence();

            // Push the rotation timeline into the sequence
            sequence.push(timeline);

            sequence.push(Tween.call(new TweenCallback() {
                @Override
                public final void onEvent(int type, BaseTween<?> source) {
                    animationActive = false;
                }
            }));

            // Starting only registers the timeline; it moves when tweenManager.update runs below.
            sequence.start(tweenManager);

            blockToRotate.lastRotation = blockToRotate.rotation;
        }

        // The update runs every frame, not only when a rotation starts, so a running animation
        // keeps moving by the frame delta.
        tweenManager.update(Gdx.graphics.getDeltaTime());

        // The real (other) block
        if (animationActive) {
            // Start copies are drawn before end copies, so the fading-in copies sit on top; the
            // real piece is not drawn during the animation.
            for (Sprite mBlockStart : animationBlocksStart) {
                mBlockStart.draw(batch);
            }

            for (Sprite mBlockEnd : animationBlocksEnd) {
                mBlockEnd.draw(batch);
            }
        } else {
            drawBlock(block, controller, false);
        }
    }

    /**
     * Draws the game: screen shake, grid, field, blocks and the explosion (if
     * there is any)
     * <p/>
     * Also sets {@link #explosion} to null if the explosion is done.
     */
    public void draw(GameController controller) {
        ScreenShake s = screenShake;
        final float delta = Gdx.graphics.getDeltaTime();

        // Camera movement (screen shake) if necessary
        s.internalTimer += delta;
        // Subtracting once keeps the timer cycling through duration as long as one frame's delta
        // is smaller than duration.
        if (s.internalTimer > s.duration)
            s.internalTimer -= s.duration;

        if (s.shakeDuration > 0) {
            s.shakeDuration -= delta;

            // The sample table is read at 30 samples per timer second, blending linearly between
            // neighbours; e.g. internalTimer 0.25 with 20 samples gives shakeTimer 7.5, samples 7,
            // 8 and 9, and amtStart 0.5, so x averages samples 7 and 8 and y averages 8 and 9.
            float shakeTimer = s.internalTimer * 30f;
            int sampleStart = (int) shakeTimer % s.sampleCount;
            int sampleEnd = (sampleStart + 1) % s.sampleCount;
            int sampleNext = (sampleStart + 2) % s.sampleCount;
            float amtStart = shakeTimer - (int) shakeTimer;

            float beginX = s.samples[sampleStart] * (1 - amtStart) + s.samples[sampleEnd] * amtStart;
            float beginY = s.samples[sampleEnd] * (1 - amtStart) + s.samples[sampleNext] * amtStart;

            s.setCameraPosition(camera, center, beginX, beginY);
        }

        // The projection matrix is set every frame so shake offsets on the camera take effect.
        batch.setProjectionMatrix(camera.combined);
        batch.begin();

        // Draw order sets the layering: grid, circle, settled field, ghost and piece, then the
        // explosion on top.
        grid.draw(batch);
        middleCircle.draw(batch);

        drawField(controller);
        drawBlocks(controller);

        if (explosion != null) {
            // explosion.draw() returns false once the explosion is finished; it is then dropped so
            // later frames skip it.
            boolean isDone = !explosion.draw();

            if (isDone) {
                explosion = null;
            }
        }

        batch.end();
    }

    /**
     * Registers an event listener for this drawer
     */
    private void registerListener() {
        // Each game event maps to a shake or an explosion; onSandboxLevelUp's second shake
        // argument grows by 20 per level, so 3 levels give shake(1f, 60).
        GameEventListener.getInstance().addEventListener(new EventListenerAdapter() {
            @Override
            public final void onBlocksRemoved(List<Point> cleared, boolean bigExplosion) {
                GameDrawer.this.onBlockExplosion(cleared, bigExplosion);
            }

            @Override
            public final void onInvalidMove() {
                screenShake.shake(0.5f, 10);
            }

            @Override
            public final void onLevelUp(int level) {
                GameDrawer.this.screenShake.shake(1f, 50);
            }

            @Override
            public final void onRowsDone(int rowsCompleted) {
                GameDrawer.this.onExplosion(rowsCompleted);
            }

            @Override
            public final void onSandboxLevelUp(int sandboxLevelUpAmount) {
                screenShake.shake(1f, sandboxLevelUpAmount * 20);
            }
        });
    }

    /**
     * Starts the explosion of the removed blocks and shakes the screen if
     * requested.
     *
     * @param cleared List of blocks that have exploded
     */
    public final void onBlockExplosion(List<Point> cleared, boolean bigExplosion) {
        // 25 cleared cells give 0.2 * 5 = 1.0, so shake(1.5, 40); the cap of 2 is reached at 100
        // cells, giving shake(2.5, 40).
        if (bigExplosion) {
            // grows with the number of cleared blocks, capped at 2f
            final float shakePower = Math.min((float) (0.2 * Math.sqrt(cleared.size())), 2f);
            this.screenShake.shake(shakePower + 0.5f, 40);
        }

        // The height comes from GameManager's current controller, so an active controller is
        // required; the new explosion replaces any running one.
        final int maxHeight = GameManager.getInstance().getController().state.field.height;
        GameDrawer.this.explosion = new BlockExplosion(maxHeight, cleared, new BlockExplosion.ExplosionBlockCallback() {
            @Override
            public final void doDrawBlock(int x, int y, Color color, float opacity) {
                // Explosion cells go through displayBlock, so they use the same polar mapping and
                // the same row bounds as the board.
                GameDrawer.this.displayBlock(x, y, color, opacity);
            }
        });
    }

    /**
     * Triggers the explosion (visually) for the rows that have been completed
     * by the player's last move.
     *
     * @param rowsCompleted Number of rows that were cleared by the player
     */
    public final void onExplosion(int rowsCompleted) {
        // The shake scales with rows, e.g. 2 rows give shake(0.6f, 10); it is also called for 0
        // rows, with 0f.
        final float shakeValue = 0.3f * rowsCompleted;
        this.screenShake.shake(shakeValue, 10);

        BlockExplosion temp = null;
        final int maxHeight = GameManager.getInstance().getController().state.field.height;
        if (rowsCompleted != 0) {
            List<Point> blocks = new ArrayList<Point>();

            for (int row = 0; row < rowsCompleted; row++) {
                // 16 points per row at y = 0, -2, -4 and so on; 2 rows give 32 points, at y 0 and
                // y -2.
                for (int column = 0; column < 16; column++) {
                    blocks.add(new Point(column, row * -2));
                }
            }

            temp = new BlockExplosion(maxHeight, blocks, new BlockExplosion.ExplosionBlockCallback() {
                @Override
                public final void doDrawBlock(int x, int y, Color color, float opacity) {
                    GameDrawer.this.displayBlock(x, y, color, opacity);
                }
            });
        }

        GameDrawer.this.explosion = temp;
    }

    /**
     * Starts the same rotation cross-fade that drawBlocks starts, but neither advances
     * tweenManager nor draws; the tweens move only when tweenManager.update is called elsewhere.
     */
    private void startAnimationIfNeeded(GameController controller) {
        float timePassed = controller.getBlockTimeStep() / 6f;

        if (controller.slowMotion) {
            timePassed = controller.getBlockTimeStep() / 12f;
        }

        if (GameManager.getInstance().stage.equals(Globals.STAGE.TUTORIAL)) {
            timePassed = controller.getBlockTimeStep() / 4f;
        }

        Block blockToRotate = controller.state.currentBlock;
        boolean rotationAnimate = blockToRotate != null && blockToRotate.lastRotation != blockToRotate.rotation;

        if (rotationAnimate) {

            tweenManager.killAll();

            animationBlocksStart = new ArrayList<Sprite>();
            animationBlocksEnd = new ArrayList<Sprite>();

            animationActive = true;

            Color color = Colors.getColorForIndex(blockToRotate.form.index);

            Timeline timeline = Timeline.createParallel();

            for (int i = 0; i < 4; i++) {
                Point pos = blockToRotate.getBlockPosition(i);
                pos.x = Field.normalizedRotation(pos.x, controller.state.field.width);

                Point lastPos = blockToRotate.form.getOffsets(blockToRotate.lastRotation, i);

                blockToRotate.blockPosLast.x = lastPos.x;
                blockToRotate.blockPosLast.y = lastPos.y + blockToRotate.position;
                blockToRotate.blockPosLast.x = Field.normalizedRotation(blockToRotate.blockPosLast.x, controller.state.field.width);


                float angleEnd = pos.x * Values.getInstance().partAngle;
                float angleStart = blockToRotate.blockPosLast.x * Values.getInstance().partAngle;

                // Copies are made here only when both rows are non-negative; the angle wrapping
                // and tween setup that follow match drawBlocks.
                if (blockToRotate.blockPosLast.y >= 0 && pos.y >= 0) {
                    Sprite mBlockEnd = new Sprite(blockList[pos.y]);
                    Sprite mBlockStart = new Sprite(blockList[blockToRotate.blockPosLast.y]);

                    animationBlocksEnd.add(mBlockEnd);
                    animationBlocksStart.add(mBlockStart);

                    if (angleStart > 180) {
                        angleStart -= 360;
                    }

                    mBlockEnd.setRotation(-angleStart);
                    mBlockStart.setRotation(-angleStart);

                    Vector2 lastPosEnd = getBlockScreenPosition(blockToRotate.blockPosLast.y, mBlockEnd, angleStart);
                    float endLastX = lastPosEnd.x;
                    float endLastY = lastPosEnd.y;

                    Vector2 lastPosStart = getBlockScreenPosition(blockToRotate.blockPosLast.y, mBlockStart, angleStart);
                    float startLastX = lastPosStart.x;
                    float startLastY = lastPosStart.y;

                    Vector2 posEnd = getBlockScreenPosition(pos.y, mBlockEnd, angleEnd);
                    float endX = posEnd.x;
                    float endY = posEnd.y;

                    Vector2 posStart = getBlockScreenPosition(pos.y, mBlockStart, angleEnd);
                    float startX = posStart.x;
                    float startY = posStart.y;

                    mBlockStart.setPosition(startLastX, startLastY);
                    mBlockEnd.setPosition(endLastX, endLastY);

                    mBlockEnd.setColor(color.r, color.g, color.b, 0);
                    mBlockStart.setColor(color.r, color.g, color.b, 1);

                    if (angleEnd > 180) {
                        angleEnd -= 360;
                    }

                    // rotation
                    Tween rotateEnd = Tween.to(mBlockEnd, SpriteTween.ROTATE, timePassed).target(-angleEnd);
                    rotateEnd.ease(Quad.INOUT);
                    timeline.push(rotateEnd);

                    Tween rotateStart = Tween.to(mBlockStart, SpriteTween.ROTATE, timePassed).target(-angleEnd);
                    rotateStart.ease(Quad.INOUT);
                    timeline.push(rotateStart);

                    // position
                    Tween moveEnd = Tween.to(mBlockEnd, SpriteTween.POS_XY, timePassed).target(endX, endY);
                    moveEnd.ease(Quad.INOUT);
                    timeline.push(moveEnd);

                    Tween moveStart = Tween.to(mBlockStart, SpriteTween.POS_XY, timePassed).target(startX, startY);
                    moveStart.ease(Quad.INOUT);
                    timeline.push(moveStart);

                    // opacity
                    Tween fadeInEnd = Tween.to(mBlockEnd, SpriteTween.ALPHA, timePassed).target(1);
                    fadeInEnd.ease(Quad.OUT);
                    timeline.push(fadeInEnd);

                    Tween fadeOutStart = Tween.to(mBlockStart, SpriteTween.ALPHA, timePassed).target(0);
                    fadeOutStart.ease(Quad.IN);
                    timeline.push(fadeOutStart);
                }
            }

            Timeline sequence = Timeline.createSequence();

            // Push the rotation timeline into the sequence
            sequence.push(timeline);

            sequence.push(Tween.call(new TweenCallback() {
                @Override
                public final void onEvent(int type, BaseTween<?> source) {
                    animationActive = false;
                }
            }));

            sequence.start(tweenManager);

            // Syncing lastRotation means this rotation does not start its animation again on the
            // next call.
            blockToRotate.lastRotation = blockToRotate.rotation;
        }
    }
}
