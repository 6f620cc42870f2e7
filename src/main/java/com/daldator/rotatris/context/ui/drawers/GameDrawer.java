package com.daldator.rotatris.context.ui.drawers;

import a.a.a.a_2;
import a.a.c_2;
import a.a.d;
import a.a.f;
import a.a.h;

import com.badlogic.gdx.g;
import com.badlogic.gdx.graphics.b_2;
import com.badlogic.gdx.graphics.g2d.j;
import com.badlogic.gdx.graphics.g2d.k;
import com.badlogic.gdx.graphics.n;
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
     * One sprite batch serves every draw call; draw() opens and closes it once per frame.
     */
    public final k batch = new k();
    public j grid;
    public j middleCircle;
    public BlockExplosion explosion;
    /**
     * One sprite per row, indexed by y. displayBlock rejects any y outside 0..17, so this length
     * is also the number of rows that can be drawn.
     */
    public j[] blockList = new j[18];
    public com.badlogic.gdx.graphics.k camera;
    public com.badlogic.gdx.math.k center = new com.badlogic.gdx.math.k(0, 0);
    public boolean animationActive = false;
    /**
     * Scratch vector that getBlockScreenPosition returns on every call. Callers must copy its
     * fields before the next call, or the earlier result is overwritten.
     */
    private com.badlogic.gdx.math.k _pos = new com.badlogic.gdx.math.k();
    public ScreenShake screenShake;
    /**
     * Copies of the row sprites that drawBlocks draws instead of the current block while
     * animationActive is true.
     */
    public List<j> animationBlocksStart = new ArrayList<j>();
    public List<j> animationBlocksEnd = new ArrayList<j>();
    public h tweenManager = new h();

    /**
     * Creates a new GameDrawer
     *
     * @param stages Stages handed to the screen shake
     */
    public GameDrawer(com.badlogic.gdx.f.a.h... stages) {
        // The stages go only to the screen shake; the camera below is separate.
        screenShake = new ScreenShake(stages);

        // Register our sprite Accessor to the Tween Engine
        d.a(j.class, new SpriteTween());

        // Load our two main components (Middle circle and the big behind-blocks
        // grid
        middleCircle = SkinManager.getInstance().getSprite("middle_circle");
        grid = new j(SkinManager.getInstance().getSprite("grid"));

        middleCircle.d(Values.getInstance().getGlobalAssetScale());
        grid.d(Values.getInstance().getGlobalAssetScale());

        camera = new com.badlogic.gdx.graphics.k(g.b.a(), g.b.b());

        // The circle is lifted by the same -(80 + 42) * globalScale offset that
        // getBlockScreenPosition adds to every block's y, so blocks and circle share one origin.
        middleCircle.b(-middleCircle.d() / 2, -middleCircle.e() / 2 + -(80 + 42) * Values.getInstance().globalScale);
        grid.b(-grid.d() / 2, -grid.e() / 2);

        // Init all 18 block sprites
        for (int i = 0; i < 18; i++) {
            blockList[i] = SkinManager.getInstance().getSprite(String.valueOf(i));
            blockList[i].d(blockList[i].d() / 2, 0);
            blockList[i].d(Values.getInstance().globalScale);
            // Set for every row sprite, and carried into the animation copies made from these
            // sprites.
            blockList[i].l.b(n.a_2.Linear, n.a_2.Linear);
        }

        // Registered last, so events only reach the drawer once all sprites exist.
        registerListener();
    }

    /**
     * Cancels the current screen shake and explosion (if necessary)
     */
    public final void cancel() {
        if (screenShake != null) {
            // Setting shakeDuration to 0 stops draw() from moving the camera again, and the camera
            // is put back at the center at once.
            screenShake.shakeDuration = 0;
            screenShake.setCameraPosition(camera, center, 0, 0);
        }
        if (explosion != null) {
            for (Point p : explosion.pointList) {
                // Moves every explosion point to maxHeight. The explosion object stays in place
                // until its own draw() returns false.
                p.y = explosion.maxHeight;
            }
        }
    }

    /**
     * The row sprite is shared, so its rotation, position and color are overwritten on each call.
     * The x value is not range-checked here; it only sets the angle.
     */
    public final void displayBlock(int x, int y, b_2 color, float alpha) {
        final float angle = Values.getInstance().partAngle * x;

        // Rows below 0 or above 17 have no sprite and are skipped. This covers blocks still above
        // the field during spawn.
        if (y < 0 || y >= blockList.length)
            return;

        j block = blockList[y];
        com.badlogic.gdx.math.k pos = getBlockScreenPosition(y, block, angle);

        block.c(-angle);

        block.b(pos.d, pos.e);
        block.b(color.I, color.J, color.K, alpha);

        block.a(batch);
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
        // A power-up block gets a random color index on every call, so its color changes each
        // frame.
        b_2 color = Colors.getColorForIndex(block.powerUp != null ? Block.getRandomIndex() : index);
        if (isGhost) {
            color = Colors.Blocks.ghost;
        }

        for (int b = 0; b < 4; b++) {
            Point point = block.getBlockPosition(b);
            // Wraps x into the field width before it is turned into an angle.
            point.x = Field.normalizedRotation(point.x, field.width);
            displayBlock(point.x, point.y, color, 1f);
        }
    }

    public final com.badlogic.gdx.math.k getBlockScreenPosition(int y, j block, float angle) {
        Values values = Values.getInstance();
        _pos.d = 0;
        _pos.e = 0;

        // The distance is reduced when block.f is non-zero, in proportion to how far block.e()
        // exceeds 40.
        final float extraHeight = block.f * (block.e() - (50f - 10f));

        // Row y sits at startRadius + y * blockHeight from the center. For example, with
        // startRadius 100 and blockHeight 20, row 3 is 160 out.
        float distance = (values.startRadius + values.blockHeight * y) - extraHeight;
        // degrees to radians
        _pos.d = (float) Math.sin(angle * 0.017453292F) * distance - block.d() / 2;
        _pos.e = (float) Math.cos(angle * 0.017453292F) * distance + -(80 + 42) * values.globalScale;
        return _pos;
    }

    private void drawField(GameController controller) {
        Field field = controller.state.field;
        for (int row = 0; row < field.height; row++) {
            for (int column = 0; column < field.width; column++) {
                // A negative value means the cell is empty.
                final int pos = field.getFieldValueUnchecked(column, row);
                if (pos < 0) {
                    // This Block is not set, yet
                    continue;
                }

                b_2 filledColor = Colors.getColorForIndex(pos);
                // Subtracting field.rotation turns the stored column into the column shown on
                // screen.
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
            if (field.ghost == null) {
                // The ghost is created once and then reused in later frames; only its values are
                // refreshed from the current block.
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
        // An animation starts only when the rotation changed since the last one. lastRotation is
        // updated at the end of this branch, so each change animates once.
        boolean rotationAnimate = blockToRotate != null && blockToRotate.lastRotation != blockToRotate.rotation;

        if (rotationAnimate) {
            h manager = tweenManager;
            // Flags every tween still running before the new animation is built.
            for (int i = 0; i < manager.a.size(); i++) {
                a.a.a_2 tween = manager.a.get(i);
                tween.f = true;
            }

            // New lists replace the old ones, so copies from an earlier animation are no longer
            // drawn.
            animationBlocksStart = new ArrayList<>();
            animationBlocksEnd = new ArrayList<>();

            animationActive = true;

            b_2 color = Colors.getColorForIndex(blockToRotate.form.index);

            c_2 timeline = c_2.k();

            for (int i = 0; i < 4; i++) {
                Point pos = blockToRotate.getBlockPosition(i);
                pos.x = Field.normalizedRotation(pos.x, controller.state.field.width);

                Point lastPos = blockToRotate.form.getOffsets(blockToRotate.lastRotation, i);

                blockToRotate.blockPosLast.x = lastPos.x;
                blockToRotate.blockPosLast.y = lastPos.y + blockToRotate.position;
                blockToRotate.blockPosLast.x = Field.normalizedRotation(blockToRotate.blockPosLast.x, controller.state.field.width);


                float angleEnd = pos.x * Values.getInstance().partAngle;
                float angleStart = blockToRotate.blockPosLast.x * Values.getInstance().partAngle;

                // A part whose old or new row is above the field is not animated; only the parts
                // that can be drawn are added to the lists.
                if (blockToRotate.blockPosLast.y >= 0 && pos.y >= 0) {
                    // These are copies, so the tweens never change the shared row sprites. The end
                    // copy uses the new row's sprite and the start copy the old row's sprite.
                    j mBlockEnd = new j(blockList[pos.y]);
                    j mBlockStart = new j(blockList[blockToRotate.blockPosLast.y]);

                    animationBlocksEnd.add(mBlockEnd);
                    animationBlocksStart.add(mBlockStart);

                    // Maps angles in 180..360 to -180..0. For example, 300 becomes -60. This keeps
                    // the start and end values close when the block crosses 0 degrees.
                    if (angleStart > 180) {
                        angleStart -= 360;
                    }

                    mBlockEnd.c(-angleStart);
                    mBlockStart.c(-angleStart);

                    com.badlogic.gdx.math.k lastPosEnd = getBlockScreenPosition(blockToRotate.blockPosLast.y, mBlockEnd, angleStart);
                    float endLastX = lastPosEnd.d;
                    float endLastY = lastPosEnd.e;

                    com.badlogic.gdx.math.k lastPosStart = getBlockScreenPosition(blockToRotate.blockPosLast.y, mBlockStart, angleStart);
                    float startLastX = lastPosStart.d;
                    float startLastY = lastPosStart.e;

                    com.badlogic.gdx.math.k posEnd = getBlockScreenPosition(pos.y, mBlockEnd, angleEnd);
                    float endX = posEnd.d;
                    float endY = posEnd.e;

                    com.badlogic.gdx.math.k posStart = getBlockScreenPosition(pos.y, mBlockStart, angleEnd);
                    float startX = posStart.d;
                    float startY = posStart.e;

                    // Both copies start at the old position. Each uses its own sprite size,
                    // because the sprite size changes the result of getBlockScreenPosition.
                    mBlockStart.b(startLastX, startLastY);
                    mBlockEnd.b(endLastX, endLastY);

                    // The end copy starts invisible and the start copy fully visible; the opacity
                    // tweens below swap them over the same time.
                    mBlockEnd.b(color.I, color.J, color.K, 0);
                    mBlockStart.b(color.I, color.J, color.K, 1);

                    if (angleEnd > 180) {
                        angleEnd -= 360;
                    }

                    // rotation
                    d t = d.a(mBlockEnd, 6, timePassed).c(-angleEnd);
                    t.l = a_2.c;
                    c_2 tRotEnd = timeline.a(t);

                    d t2 = d.a(mBlockStart, 6, timePassed).c(-angleEnd);
                    t2.l = a_2.c;
                    c_2 tRotStart = tRotEnd.a(t2);

                    // position
                    d t3 = d.a(mBlockEnd, 1, timePassed).a(endX, endY);
                    t3.l = a_2.c;
                    c_2 tPosEnd = tRotStart.a(t3);

                    d t4 = d.a(mBlockStart, 1, timePassed).a(startX, startY);
                    t4.l = a_2.c;
                    c_2 tPosStart = tPosEnd.a(t4);

                    // opacity
                    d t5 = d.a(mBlockEnd, 4, timePassed).c(1);
                    t5.l = a_2.b;
                    c_2 tOpEnd = tPosStart.a(t5);

                    d t6 = d.a(mBlockStart, 4, timePassed).c(0);
                    t6.l = a_2.a;
                    tOpEnd.a(t6);
                }
            }

            c_2 tickFinished = c_2.j();

            // Push the rotation timeline into the sequence
            if (tickFinished.p) {
                throw new RuntimeException("You can't push anything to a timeline once it is started");
            }
            if (timeline.n != timeline) {
                throw new RuntimeException("You forgot to call a few 'end()' statements in your pushed timeline");
            }
            timeline.o = tickFinished.n;
            tickFinished.n.m.add(timeline);

            // The callback runs after the rotation timeline. It clears animationActive, so the
            // real block is drawn again from then on.
            a.a.a_2 sequence = tickFinished.a(d.a(new f() {
                @Override
                public final void onEvent$7fab59b3() {
                    animationActive = false;
                }
            }));

            h manager2 = tweenManager;
            // The sequence is added only if it is not already present, so it is never updated
            // twice per frame.
            if (!manager2.a.contains(sequence)) {
                manager2.a.add(sequence);
            }

            if (sequence.j_2) {
                sequence.c();
            }

            // Marks this rotation as handled, so the next frame does not start the animation
            // again.
            blockToRotate.lastRotation = blockToRotate.rotation;
        }

        // Advanced by the frame delta on every frame, including frames with no new rotation.
        tweenManager.a(g.b.e());

        // The real (other) block
        if (animationActive) {
            // During the animation, the copies replace the current block. Start copies are drawn
            // first, so fading-in end copies are drawn over them.
            for (j mBlockStart : animationBlocksStart) {
                mBlockStart.a(batch);
            }

            for (j mBlockEnd : animationBlocksEnd) {
                mBlockEnd.a(batch);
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
    private void draw(GameController controller) {
        ScreenShake s = screenShake;
        final float delta = g.b.e();
        final com.badlogic.gdx.graphics.k camera = this.camera;
        final com.badlogic.gdx.math.k center = this.center;

        // Camera movement (screen shake) if necessary
        s.internalTimer += delta;
        // Wraps the timer back into 0..duration, assuming one frame never spans more than one
        // duration.
        if (s.internalTimer > s.duration)
            s.internalTimer -= s.duration;

        if (s.shakeDuration > 0) {
            s.shakeDuration -= delta;

            // Moves at 30 samples per second and blends neighbouring samples. For example, with
            // shakeTimer 7.25 and sampleCount 10, X mixes samples 7 and 8, Y mixes samples 8 and
            // 9, and the weight is 0.25.
            float shakeTimer = s.internalTimer * 30f;
            int sampleStart = (int) shakeTimer % s.sampleCount;
            int sampleEnd = (sampleStart + 1) % s.sampleCount;
            int sampleNext = (sampleStart + 2) % s.sampleCount;
            float amtStart = shakeTimer - (int) shakeTimer;

            float beginX = s.samples[sampleStart] * amtStart + s.samples[sampleEnd] * (1 - amtStart);
            float beginY = s.samples[sampleEnd] * amtStart + s.samples[sampleNext] * (1 - amtStart);

            s.setCameraPosition(camera, center, beginX, beginY);
        }

        // The projection is set before begin, so any shake offset applied above is used for this
        // frame.
        batch.a(camera.f);
        batch.a();

        // Draw order sets layering: grid, circle, settled field, current block, then explosion on
        // top.
        grid.a(batch);
        middleCircle.a(batch);

        drawField(controller);
        drawBlocks(controller);

        if (explosion != null) {
            // draw() returning false means the explosion has finished, so it is dropped.
            boolean isDone = !explosion.draw();

            if (isDone) {
                explosion = null;
            }
        }

        batch.b();
    }

    /**
     * Registers an event listener for this drawer
     */
    private void registerListener() {
        GameEventListener.getInstance().addEventListener(new EventListenerAdapter() {
            @Override
            public final void onBlocksRemoved(List<Point> cleared, boolean rowCompleted) {
                GameDrawer.this.onBlockExplosion(cleared, rowCompleted);
            }

            @Override
            public final void onInvalidMove() {
                // Small shake: power 0.5 with argument 10. A level up uses power 1 with argument
                // 50.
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
                // The second argument grows by 20 for each sandbox level gained.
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
        if (bigExplosion) {
            // grows with the number of cleared blocks, capped at 2f
            final float shakePower = Math.min((float) (0.2 * Math.sqrt(cleared.size())), 2f);
            this.screenShake.shake(shakePower + 0.5f, 40);
        }

        final int maxHeight = GameManager.getInstance().getController().state.field.height;
        // Replaces any explosion still running.
        GameDrawer.this.explosion = new BlockExplosion(maxHeight, cleared, new BlockExplosion.ExplosionBlockCallback() {
            @Override
            public final void doDrawBlock(int x, int y, b_2 color, float opacity) {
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
        // The shake is called even for 0 rows, with power 0.
        final float shakeValue = 0.3f * rowsCompleted;
        this.screenShake.shake(shakeValue, 10);

        BlockExplosion temp = null;
        final int maxHeight = GameManager.getInstance().getController().state.field.height;
        if (rowsCompleted != 0) {
            List<Point> blocks = new ArrayList<Point>();

            for (int row = 0; row < rowsCompleted; row++) {
                // Always 16 columns, placed at y = 0, -2, -4 and so on, one per completed row.
                for (int column = 0; column < 16; column++) {
                    blocks.add(new Point(column, row * -2));
                }
            }

            temp = new BlockExplosion(maxHeight, blocks, new BlockExplosion.ExplosionBlockCallback() {
                @Override
                public final void doDrawBlock(int x, int y, b_2 color, float opacity) {
                    GameDrawer.this.displayBlock(x, y, color, opacity);
                }
            });
        }

        // With 0 rows the result is null, which also ends any running explosion.
        GameDrawer.this.explosion = temp;
    }

    /**
     * Same rotation-animation setup as in drawBlocks, but the tween manager is not advanced and
     * nothing is drawn. Changes to one copy must be made in the other too.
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
            h manager = tweenManager;

            for (int i = 0; i < manager.a.size(); i++) {
                a.a.a_2 tween = manager.a.get(i);
                tween.f = true;
            }

            animationBlocksStart = new ArrayList<j>();
            animationBlocksEnd = new ArrayList<j>();

            animationActive = true;

            b_2 color = Colors.getColorForIndex(blockToRotate.form.index);

            c_2 timeline = c_2.k();

            for (int i = 0; i < 4; i++) {
                Point pos = blockToRotate.getBlockPosition(i);
                pos.x = Field.normalizedRotation(pos.x, controller.state.field.width);

                Point lastPos = blockToRotate.form.getOffsets(blockToRotate.lastRotation, i);

                blockToRotate.blockPosLast.x = lastPos.x;
                blockToRotate.blockPosLast.y = lastPos.y + blockToRotate.position;
                blockToRotate.blockPosLast.x = Field.normalizedRotation(blockToRotate.blockPosLast.x, controller.state.field.width);


                float angleEnd = pos.x * Values.getInstance().partAngle;
                float angleStart = blockToRotate.blockPosLast.x * Values.getInstance().partAngle;

                if (blockToRotate.blockPosLast.y >= 0 && pos.y >= 0) {
                    j mBlockEnd = new j(blockList[pos.y]);
                    j mBlockStart = new j(blockList[blockToRotate.blockPosLast.y]);

                    animationBlocksEnd.add(mBlockEnd);
                    animationBlocksStart.add(mBlockStart);

                    if (angleStart > 180) {
                        angleStart -= 360;
                    }

                    mBlockEnd.c(-angleStart);
                    mBlockStart.c(-angleStart);

                    com.badlogic.gdx.math.k lastPosEnd = getBlockScreenPosition(blockToRotate.blockPosLast.y, mBlockEnd, angleStart);
                    float endLastX = lastPosEnd.d;
                    float endLastY = lastPosEnd.e;

                    com.badlogic.gdx.math.k lastPosStart = getBlockScreenPosition(blockToRotate.blockPosLast.y, mBlockStart, angleStart);
                    float startLastX = lastPosStart.d;
                    float startLastY = lastPosStart.e;

                    com.badlogic.gdx.math.k posEnd = getBlockScreenPosition(pos.y, mBlockEnd, angleEnd);
                    float endX = posEnd.d;
                    float endY = posEnd.e;

                    com.badlogic.gdx.math.k posStart = getBlockScreenPosition(pos.y, mBlockStart, angleEnd);
                    float startX = posStart.d;
                    float startY = posStart.e;

                    mBlockStart.b(startLastX, startLastY);
                    mBlockEnd.b(endLastX, endLastY);

                    mBlockEnd.b(color.I, color.J, color.K, 0);
                    mBlockStart.b(color.I, color.J, color.K, 1);

                    if (angleEnd > 180) {
                        angleEnd -= 360;
                    }

                    // rotation
                    d t = d.a(mBlockEnd, 6, timePassed).c(-angleEnd);
                    t.l = a_2.c;
                    c_2 tRotEnd = timeline.a(t);

                    d t2 = d.a(mBlockStart, 6, timePassed).c(-angleEnd);
                    t2.l = a_2.c;
                    c_2 tRotStart = tRotEnd.a(t2);

                    // position
                    d t3 = d.a(mBlockEnd, 1, timePassed).a(endX, endY);
                    t3.l = a_2.c;
                    c_2 tPosEnd = tRotStart.a(t3);

                    d t4 = d.a(mBlockStart, 1, timePassed).a(startX, startY);
                    t4.l = a_2.c;
                    c_2 tPosStart = tPosEnd.a(t4);

                    // opacity
                    d t5 = d.a(mBlockEnd, 4, timePassed).c(1);
                    t5.l = a_2.b;
                    c_2 tOpEnd = tPosStart.a(t5);

                    d t6 = d.a(mBlockStart, 4, timePassed).c(0);
                    t6.l = a_2.a;
                    tOpEnd.a(t6);
                }
            }

            c_2 tickFinished = c_2.j();

            // Push the rotation timeline into the sequence
            if (tickFinished.p) {
                throw new RuntimeException("You can't push anything to a timeline once it is started");
            }
            if (timeline.n != timeline) {
                throw new RuntimeException("You forgot to call a few 'end()' statements in your pushed timeline");
            }
            timeline.o = tickFinished.n;
            tickFinished.n.m.add(timeline);

            a.a.a_2 sequence = tickFinished.a(d.a(new f() {
                @Override
                public final void onEvent$7fab59b3() {
                    animationActive = false;
                }
            }));

            h manager2 = tweenManager;
            if (!manager2.a.contains(sequence)) {
                manager2.a.add(sequence);
            }

            if (sequence.j_2) {
                sequence.c();
            }

            blockToRotate.lastRotation = blockToRotate.rotation;
        }
    }
}
