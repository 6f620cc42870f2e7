/*
 * Animates added currency as coin images that drop from the top edge of the screen, bounce, and
 * then fly to a destination, all on a stage of their own that update(float) acts and draws.
 * currencyAdded adds the amount to the coinsToGo queue, picks the destination (the CurrencyCount
 * on the start menu or shop screen, otherwise a fixed screen point) and starts coins through
 * addCoin. Each finished coin returns its images to the pools, starts the next coin while the
 * queue is not empty, and adds its value to the CurrencyCount. visibleCoins caps how many coins
 * are on screen at once.
 */
package com.daldator.rotatris.context.ui.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Pool;
import com.daldator.rotatris.context.control.Navigator;
import com.daldator.rotatris.context.helpers.Singleton;
import com.daldator.rotatris.context.helpers.SingletonController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.managers.StageManager;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;

import java.util.Random;

public final class AddCurrencyAnimation implements Singleton {
    /**
     * addCoin refuses to start a coin once this many are on screen.
     */
    private static final int MAX_ACTIVE = 500;
    /**
     * A stage used only for the coins; update(float) is the only code here that acts on it and
     * draws it.
     */
    public final Stage stage = StageManager.getInstance().getNewStage(false);
    public static AddCurrencyAnimation instance;
    /**
     * Currency not yet launched; each started coin subtracts its multiplier.
     */
    int coinsToGo = 0;
    /**
     * Coins that have been started but have not finished their sequence.
     */
    int visibleCoins = 0;

    /**
     * The pools reuse coin and shadow images from one coin to the next. Touch is disabled on both,
     * so falling coins do not take touch events.
     */
    final Pool<AdvImage> chipPool = new Pool<AdvImage>() {
        @Override
        protected AdvImage newObject() {
            AdvImage image = new AdvImage.Builder().withRegion("coin").withOriginAlign().build();
            image.setTouchable(Touchable.disabled);
            return image;
        }
    };

    final Pool<AdvImage> shadowPool = new Pool<AdvImage>() {
        @Override
        protected AdvImage newObject() {
            AdvImage image = new AdvImage.Builder().withRegion("shadow_patch").withOriginAlign().build();
            image.setTouchable(Touchable.disabled);
            return image;
        }
    };

    private AddCurrencyAnimation() {
        SingletonController.register(this);
    }

    public static synchronized AddCurrencyAnimation getInstance() {
        if (instance == null) {
            instance = new AddCurrencyAnimation();
        }
        return instance;
    }

    /**
     * Runs the same launch-and-land sequence that addCoin builds, on a coin actor that has already
     * been built and staged, and takes that coin's multiplier from coinsToGo.
     */
    private void startAnimation(final Actor coin, final AdvImage image, final AdvImage coinImage, AnimationValues anim, final Vector2 dest, final CurrencyCount count) {
        int multiplier = 1;

        // A larger queue makes each coin worth more, so large amounts need fewer coins. The checks
        // run in rising order and the last true one wins: a coinsToGo of 600 gives 4, and 40000
        // gives 256. At 250 or below a coin is worth 1, so coinsToGo never drops below 0 here.
        if (coinsToGo > 250) multiplier = 2;
        if (coinsToGo > 500) multiplier = 4;
        if (coinsToGo > 1000) multiplier = 8;
        if (coinsToGo > 2000) multiplier = 16;
        if (coinsToGo > 4000) multiplier = 32;
        if (coinsToGo > 8000) multiplier = 64;
        if (coinsToGo > 16000) multiplier = 128;
        if (coinsToGo > 32000) multiplier = 256;
        coinsToGo -= multiplier;
        final int multFinal = multiplier;
        coin.setPosition(anim.x, Gdx.graphics.getHeight());

        DelayAction delay = Actions.delay(anim.delay);
        // The coin falls from y = screen height to y = -shadowBorder, which places the padded coin
        // inside a shadow group on the bottom edge of the screen. Without a shadow the border is
        // 0.
        MoveByAction fall = Actions.moveBy(0, -Gdx.graphics.getHeight() - anim.shadowBorder, anim.fallDuration, Interpolation.bounceOut);
        MoveByAction drift = Actions.moveBy(anim.driftX, 0, anim.fallDuration, Interpolation.pow2Out);
        // rotationZ counts whole turns, so it is multiplied by 360 to give degrees.
        RotateByAction rotate = Actions.rotateBy(anim.rotationZ * 360, anim.fallDuration);
        ScaleToAction scaleUp = Actions.scaleTo(1, 1, anim.fallDuration, Interpolation.pow3In);
        ParallelAction parallel = Actions.action(ParallelAction.class);
        parallel.addAction(fall);
        parallel.addAction(drift);
        parallel.addAction(rotate);
        parallel.addAction(scaleUp);

        coin.addAction(Actions.sequence(delay, parallel, Actions.delay(0.1f),
                // moving of coin to top of counter
                Actions.parallel(
                        Actions.rotateTo(0, anim.snapDuration, Interpolation.pow4Out),
                        Actions.scaleTo(0.8f, 0.8f, anim.snapDuration, Interpolation.pow3In),
                        Actions.moveTo(dest.x, dest.y, anim.snapDuration, Interpolation.pow4Out)
                ),
                // remove coin and call for the next one
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // visibleCoins is lowered before addCoin is called, so the freed slot
                        // counts against MAX_ACTIVE. The finish check runs after the next coin has
                        // taken its multiplier, so it passes only when nothing is queued and no
                        // coin is in flight.
                        coin.remove();
                        chipPool.free(coinImage);
                        if (image != null) shadowPool.free(image);
                        visibleCoins--;
                        if (coinsToGo > 0) AddCurrencyAnimation.this.addCoin(count, dest);
                        if (count != null) {
                            count.addToAmount(multFinal);
                            // if this is last coin for this label update direct
                            if (coinsToGo + visibleCoins <= 0) {
                                count.autoUpdate = true;
                                coinsToGo = 0;
                            }
                        }
                    }
                })
        ));
    }

    /**
     * Reads the instance field on each call and does nothing until an instance exists.
     */
    private static void update() {
        if (AddCurrencyAnimation.instance != null) {
            AddCurrencyAnimation.instance.update(Gdx.graphics.getDeltaTime());
        }
    }

    private void update(float delta) {
        if (stage != null) {
            stage.act(delta);
            stage.draw();
        }
    }

    /**
     * Returns false without changing anything when MAX_ACTIVE coins are visible. Otherwise it
     * builds one coin with new random AnimationValues, stages it, takes its multiplier from the
     * queue, starts its action sequence and returns true.
     */
    boolean addCoin(final CurrencyCount count, Vector2 dest) {
        if (visibleCoins >= MAX_ACTIVE) return false;
        visibleCoins++;

        AnimationValues anim = new AnimationValues();
        final AdvImage coinImage = chipPool.obtain();
        coinImage.setSize(anim.size, anim.size);
        coinImage.setOrigin(coinImage.getWidth() / 2, coinImage.getHeight() / 2);

        final Actor coin;
        final AdvImage image;
        // A coin gets a shadow only while both fewer than 10 coins are visible (this one included)
        // and fewer than 10 are queued. The shadow image and a Table holding the coin, padded by
        // shadowBorder, are stacked. In the other case the bare image is used and shadowBorder is
        // set to 0 so the fall distance ignores padding.
        if (visibleCoins < 10 && coinsToGo < 10) {
            image = shadowPool.obtain();
            image.setSize(anim.shadowSize, anim.shadowSize);
            Stack group = new Stack();
            coin = group;

            Table wrapper = new Table();
            wrapper.add(coinImage).pad(anim.shadowBorder);
            // The fade starts after delay + restDelay + fallDuration, which is the moment the coin
            // ends its 0.1 s rest and begins flying to dest. It lasts half the snap time.
            image.addAction(Actions.sequence(
                    Actions.delay(anim.delay + anim.shadowFadeDelay),
                    Actions.alpha(0, anim.snapDuration / 2, null)
            ));

            group.addActor(image);
            group.addActor(wrapper);
            // A Group only applies its rotation and scale to its children when transform is on.
            // Origin 1 is Align.center, so spinning and shrinking happen about the middle.
            group.setTransform(true);
            group.setSize(anim.shadowSize, anim.shadowSize);

            wrapper.setOrigin(1);
            group.setOrigin(1);
        } else {
            image = null;
            anim.shadowBorder = 0;
            coin = coinImage;
        }

        stage.addActor(coin);

        int multiplier = 1;

        if (coinsToGo > 250) multiplier = 2;
        if (coinsToGo > 500) multiplier = 4;
        if (coinsToGo > 1000) multiplier = 8;
        if (coinsToGo > 2000) multiplier = 16;
        if (coinsToGo > 4000) multiplier = 32;
        if (coinsToGo > 8000) multiplier = 64;
        if (coinsToGo > 16000) multiplier = 128;
        if (coinsToGo > 32000) multiplier = 256;
        coinsToGo -= multiplier;
        final int multFinal = multiplier;
        coin.setPosition(anim.x, Gdx.graphics.getHeight());

        DelayAction delay = Actions.delay(anim.delay);
        MoveByAction fall = Actions.moveBy(0, -Gdx.graphics.getHeight() - anim.shadowBorder, anim.fallDuration, Interpolation.bounceOut);
        MoveByAction drift = Actions.moveBy(anim.driftX, 0, anim.fallDuration, Interpolation.pow2Out);
        RotateByAction rotate = Actions.rotateBy(anim.rotationZ * 360, anim.fallDuration);
        ScaleToAction scaleUp = Actions.scaleTo(1, 1, anim.fallDuration, Interpolation.pow3In);
        ParallelAction parallel = Actions.action(ParallelAction.class);
        parallel.addAction(fall);
        parallel.addAction(drift);
        parallel.addAction(rotate);
        parallel.addAction(scaleUp);

        // The sequence waits the random delay, then falls, drifts, spins and settles to scale 1
        // together, rests 0.1 s, and then flies to dest while straightening and shrinking to 0.8.
        coin.addAction(Actions.sequence(delay, parallel, Actions.delay(0.1f),
                // moving of coin to top of counter
                Actions.parallel(
                        Actions.rotateTo(0, anim.snapDuration, Interpolation.pow4Out),
                        Actions.scaleTo(0.8f, 0.8f, anim.snapDuration, Interpolation.pow3In),
                        Actions.moveTo(dest.x, dest.y, anim.snapDuration, Interpolation.pow4Out)
                ),
                // remove coin and call for the next one
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        coin.remove();
                        chipPool.free(coinImage);
                        if (image != null) shadowPool.free(image);
                        visibleCoins--;
                        if (coinsToGo > 0) AddCurrencyAnimation.this.addCoin(count, dest);
                        // With a null count no amount is added, and autoUpdate and the queue reset
                        // are skipped.
                        if (count != null) {
                            count.addToAmount(multFinal);
                            // if this is last coin for this label update direct
                            if (coinsToGo + visibleCoins <= 0) {
                                count.autoUpdate = true;
                                coinsToGo = 0;
                            }
                        }
                    }
                })
        ));
        return true;
    }

    /**
     * Screens are matched by equals against Navigator's fields. Only the start menu and shop
     * screen supply a CurrencyCount, so coins on other screens change no count.
     */
    public final void currencyAdded(int count) {
        int res = 0;
        Navigator navigator = Navigator.getInstance();
        CurrencyCount currencyCount;
        if (navigator.currentScreen.equals(navigator.startMenu)) {
            currencyCount = navigator.startMenu.currencyCount;
        } else if (navigator.currentScreen.equals(navigator.shopScreen)) {
            currencyCount = navigator.shopScreen.currencyCount;
        } else {
            currencyCount = null;
        }
        coinsToGo += count;
        Vector2 dest;
        if (currencyCount != null) {
            dest = currencyCount.getCoinLocation();
            // autoUpdate stays off until the landing coin that empties both the queue and the
            // screen switches it back on.
            currencyCount.autoUpdate = false;
        } else {
            Navigator navigator1 = Navigator.getInstance();
            if (navigator1.currentScreen.equals(navigator1.gameScreen)) {
                // On the game screen coins fly to the horizontal center at Values' bottom center
                // offset; elsewhere they fly to the screen center. The width and height are ints,
                // so halving truncates, e.g. 1081 gives 540.
                dest = new Vector2(Gdx.graphics.getWidth() / 2,
                        Values.getInstance().getCenterOffsetBottom());
            } else {
                dest = new Vector2(Gdx.graphics.getWidth() / 2,
                        Gdx.graphics.getHeight() / 2);
            }
        }
        // Starts at most count coins; each may lower coinsToGo by more than 1, so the queue can
        // empty early, and then no more coins start.
        while (res < count && coinsToGo > 0 && addCoin(currencyCount, dest)) {
            res++;
        }
    }

    @Override
    public final void doDispose() {
        instance = null;
    }

    /**
     * Random parameters for one coin. Each value maps nextFloat, which is in [0, 1), linearly onto
     * [min, max) through rangeValue. With globalScale 1 and a draw of 0.5, size is 60 + 40 * 0.5 =
     * 80.
     */
    final static class AnimationValues {
        private static final float minDelay = 0;
        private static final float maxDelay = 2.5f;
        private static final float restDelay = 0.1f;
        private static final float maxSize = 100 * Values.getInstance().globalScale;
        private static final float minSize = 60 * Values.getInstance().globalScale;
        private static final float minDuration = 1.5f;
        private static final float maxDuration = 2.5f;
        private static final float minSnapDuration = 0.4f;
        private static final float maxSnapDuration = 0.8f;
        private static final float minRotationsZ = -2;
        private static final float maxRotationsZ = 2;
        private static final float shadowScale = 2.5f;
        private static final float minXDrift = -400 * Values.getInstance().globalScale;
        private static final float maxXDrift = 400 * Values.getInstance().globalScale;
        private static final float minXStart = 400 * Values.getInstance().globalScale;
        /**
         * Read from the screen width once, when the class is initialized, so a later resize does
         * not change it.
         */
        private static final float maxXStart = Gdx.graphics.getWidth() - minXStart;
        private final Random random = new Random();

        float size;
        float delay;
        float fallDuration;
        float snapDuration;
        float rotationZ;
        float driftX;
        float x;
        float shadowSize;
        float shadowBorder;
        float shadowFadeDelay;

        public AnimationValues() {
            size = randomValue(minSize, maxSize);
            // Centers the coin on the drawn point, e.g. a point at 500 with size 80 gives x = 460.
            x = randomValue(minXStart, maxXStart) - size / 2;
            delay = randomValue(minDelay, maxDelay);
            rotationZ = randomValue(minRotationsZ, maxRotationsZ);
            // Smaller coins fall faster. A draw of 2.0 s with size 60 and maxSize 100 gives 1.2 s;
            // globalScale cancels out of the ratio.
            fallDuration = randomValue(minDuration, maxDuration) * size / maxSize;
            snapDuration = randomValue(minSnapDuration, maxSnapDuration);
            driftX = randomValue(minXDrift, maxXDrift);

            // The shadow is 2.5 times the coin, and the border is the padding on each side: size
            // 80 gives a shadow of 200 and a border of 60.
            shadowSize = size * shadowScale;
            shadowBorder = (shadowSize - size) / 2;
            // restDelay equals the literal 0.1 s rest in the coin sequence, so the shadow starts
            // fading when the flight to dest begins.
            shadowFadeDelay = restDelay + fallDuration;
        }

        private static float rangeValue(float min , float max, float value) {
            return min + (max - min) * value;
        }

        private float randomValue(float min, float max) {
            return rangeValue(min, max, random.nextFloat());
        }
    }
}
