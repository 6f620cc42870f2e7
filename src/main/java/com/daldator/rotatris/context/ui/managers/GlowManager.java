/*
 * Shows a full-screen colored glow and a centered text label on a stage in response to game
 * events, and runs a numbered start countdown. The constructor adds both widgets to the stage,
 * hides them, and registers a listener that turns each event into showGlow and showText calls.
 * While a countdown runs, countdownActive makes showText, showTutorialGlow, showPersonalScoreGlow
 * and cancel(false) do nothing; cancel(true) stops everything anyway. Each glow and text action
 * ends with a Runnable that hides its widget, and showGlow relies on that visibility to decide
 * whether a glow is already running.
 */
package com.daldator.rotatris.context.ui.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Align;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.control.GameEventListener;
import com.daldator.rotatris.context.control.SoundController;
import com.daldator.rotatris.context.helpers.EventListenerAdapter;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.UI;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.models.game.Achievement;
import com.daldator.rotatris.models.game.PowerUp;
import com.daldator.rotatris.models.score.SpecialScore;

public final class GlowManager {
    public AdvImage glow;
    public AdvLabel label;
    /**
     * Set by countdown and reset only by the Runnable of the "_0" step; cancel clears actions but
     * never touches this flag.
     */
    public boolean countdownActive = false;
    /**
     * textDelayTime and textFadeTime are used in every showText action as fade, delay, fade: 0.4 +
     * 1 + 0.4 = 1.8 in total.
     */
    private float textDelayTime = 1f;
    private float textFadeTime = 0.4f;

    /**
     * The glow covers UI.getScreenBoundsPlus(), starts at alpha 0, and gets touchable set to i.b.
     * The label is centered at half of Gdx.b.a(), at half of Gdx.b.b() plus (-122 + 450) = 328
     * times globalScale; a globalScale of 1 puts it 328 above the middle. Its text wraps at 0.9 of
     * Gdx.b.a(). The text "empty" is only an initial value that setText replaces before the label
     * is shown.
     */
    public GlowManager(Stage stage) {
        AdvImage.Builder builder = (new AdvImage.Builder()).withRegion(SkinManager.getInstance().getRegion("Glow_White_small"));
        builder.bounds = UI.getScreenBoundsPlus();
        builder.alpha = 0.0f;
        this.glow = builder.build();
        this.glow.setTouchable(Touchable.disabled);
        AdvLabel.Builder builder2 = (new AdvLabel.Builder("empty"))
                .withCenter(Gdx.graphics.getWidth() / 2.0f, Gdx.graphics.getHeight() / 2.0f + (-122.0f * Values.getInstance().globalScale) + (450.0f * Values.getInstance().globalScale));
        builder2.shader = FontController.FONT_SHADER.BIG_SHADER;
        builder2.alpha = 0.0f;
        this.label = builder2.withWrap(((float) Gdx.graphics.getWidth()) * 0.9f).withAlign(Align.center, Align.center).withFont(FontController.getInstance().getMontB(200), Color.WHITE).build();
        // Both widgets are added to the stage once, here; every later method only changes their
        // visibility, style and actions.
        stage.addActor(this.glow);
        stage.addActor(this.label);
        this.glow.setVisible(false);
        this.label.setVisible(false);
        // Every event other than onInvalidMove gives a green glow of duration 1.0 with count 3,
        // plus a text; onInvalidMove gives only a red glow.
        GameEventListener.getInstance().addEventListener(new EventListenerAdapter() {
            @Override
            public final void onAchievementUnlocked(Achievement.ID id) {
                GlowManager.this.showGlow(Colors.Widgets.green, 1.0f, 3);
                GlowManager.this.showText(LabelText.getInstance().get("glow_achievement"), FontController.getInstance().getMontB(120));
            }

            @Override
            public final void onInvalidMove() {
                // Duration 0.5 with count 1 gives a fadeTime of 0.5 / 2 = 0.25 in showGlow.
                GlowManager.this.showGlow(Colors.Widgets.red, 0.5f, 1);
            }

            @Override
            public final void onLevelUp(int level) {
                GlowManager.this.showGlow(Colors.Widgets.green, 1.0f, 3);
                GlowManager.this.showText(LabelText.getInstance().format("glow_levelup", Integer.valueOf(level)), FontController.getInstance().getMontB(150));
            }

            @Override
            public final void onPowerUpUsed(PowerUp powerUp) {
                GlowManager.this.showGlow(Colors.Widgets.green, 1.0f, 3);
                GlowManager glowManager = GlowManager.this;
                LabelText labelText = LabelText.getInstance();
                Object[] objArr = new Object[1];
                String str = "item_title_";
                // The lookup key is "item_title_" followed by the lowercased enum name, so a
                // constant ABC gives "item_title_abc". Its text becomes the single argument of
                // "glow_powerup_used".
                String valueOf = String.valueOf(powerUp.name().toLowerCase());
                objArr[0] = LabelText.getInstance().get(valueOf.length() != 0 ? str.concat(valueOf) : new String(str));
                glowManager.showText(labelText.format("glow_powerup_used", objArr), FontController.getInstance().getMontB(120));
            }

            @Override
            public final void onSandboxLevelUp(int count) {
                GlowManager.this.showGlow(Colors.Widgets.green, 1.0f, 3);
                // A count of 1 or less keeps the singular key. A count of 3 switches to
                // "glow_newblocks" with 3 as its argument.
                String formatText = LabelText.getInstance().format("glow_newblock");
                if (count > 1) {
                    formatText = LabelText.getInstance().format("glow_newblocks", Integer.valueOf(count));
                }
                GlowManager.this.showText(formatText, FontController.getInstance().getMontB(150));
            }

            @Override
            public final void onSpecialScore(SpecialScore specialScore) {
                GlowManager.this.showGlow(Colors.Widgets.green, 1.0f, 3);
                GlowManager.this.showText(LabelText.getInstance().get("glow_specialscore"), FontController.getInstance().getMontB(150));
            }
        });
    }

    /**
     * scale limits speed to the range 0.5 to 1: speed 2 gives 1, 0.7 gives 0.7, and 0.3 gives 0.5.
     * In both modes the fade, hold, fade and pause values of one step add up to 1.0 times scale
     * (0.2+0.15+0.2+0.45, or 0.2+0.25+0.2+0.35 in sandbox). finished is run during the "_0" step.
     */
    private void countdown(boolean sandbox, final Runnable finished, float speed) {
        final String countdownType;
        float scale = Math.max(Math.min(1.0f, speed), 0.5f);
        this.countdownActive = true;
        float fadeTime = 0.2f * scale;
        float holdTime = 0.15f * scale;
        float pauseTime = 0.45f * scale;
        if (sandbox) {
            countdownType = "_sandbox";
        } else {
            countdownType = "";
        }
        // The normal countdown uses size 200, and the sandbox branch below replaces it with 150.
        this.label.setStyle(new Label.LabelStyle(FontController.getInstance().getMontB(200), Color.WHITE));
        if (sandbox) {
            holdTime = 0.25f * scale;
            pauseTime = 0.35f * scale;
            this.label.setStyle(new Label.LabelStyle(FontController.getInstance().getMontB(150), Color.WHITE));
        }
        this.glow.setVisible(true);
        this.glow.setColor(Colors.Widgets.green);
        this.glow.setAlpha(0.0f);
        // The glow action uses the same fade, hold, fade and pause values as each label step,
        // together with the count 4, which equals the number of label steps, and then hides the
        // glow. Because the glow stays visible meanwhile, showGlow calls from events return early.
        this.glow.addAction(Actions.sequence(Actions.repeat(4, Actions.sequence(Actions.alpha(1.0f, fadeTime, null), Actions.delay(holdTime), Actions.alpha(0.0f, fadeTime, null), Actions.delay(pauseTime))), Actions.run(new Runnable() {
            @Override
            public final void run() {
                GlowManager.this.glow.setVisible(false);
            }
        })));
        this.label.setVisible(true);
        AdvLabel label = this.label;
        // Each Runnable sets the text for its number and plays the step sound before the fade
        // values that follow it. The keys are "countdown" plus countdownType plus a suffix, for
        // example "countdown_sandbox_2".
        Action[] actions = {Actions.run(new Runnable() {
            @Override
            public final void run() {
                GlowManager.this.label.setText(LabelText.getInstance().get("countdown" + countdownType + "_3"));
                SoundController.getInstance().playStep();
            }
        }), Actions.alpha(1.0f, fadeTime, null), Actions.delay(holdTime), Actions.alpha(0.0f, fadeTime, null), Actions.delay(pauseTime), Actions.run(new Runnable() {
            @Override
            public final void run() {
                GlowManager.this.label.setText(LabelText.getInstance().get("countdown" + countdownType + "_2"));
                SoundController.getInstance().playStep();
            }
        }), Actions.alpha(1.0f, fadeTime, null), Actions.delay(holdTime), Actions.alpha(0.0f, fadeTime, null), Actions.delay(pauseTime), Actions.run(new Runnable() {
            @Override
            public final void run() {
                GlowManager.this.label.setText(LabelText.getInstance().get("countdown" + countdownType + "_1"));
                SoundController.getInstance().playStep();
            }
        }), Actions.alpha(1.0f, fadeTime, null), Actions.delay(holdTime), Actions.alpha(0.0f, fadeTime, null), Actions.delay(pauseTime), Actions.run(new Runnable() {
            @Override
            public final void run() {
                GlowManager.this.label.setText(LabelText.getInstance().get("countdown" + countdownType + "_0"));
                // The flag is cleared before finished runs, so code started by finished can
                // already use showText. The higher stepHighClip sound plays after finished
                // returns.
                GlowManager.this.countdownActive = false;
                finished.run();
                SoundController soundController = SoundController.getInstance();
                soundController.playSound(soundController.stepHighClip);
            }
        }), Actions.alpha(1.0f, fadeTime, null), Actions.delay(holdTime), Actions.alpha(0.0f, fadeTime, null), Actions.delay(pauseTime), Actions.run(new Runnable() {
            @Override
            public final void run() {
                // The last action hides the label, after the "_0" text has gone through its own
                // fade, hold, fade and pause.
                GlowManager.this.label.setVisible(false);
            }
        })};
        // build the action sequence from the steps above
        SequenceAction sequence = Actions.action(SequenceAction.class);
        for (int index = 0; index < actions.length; index++) {
            sequence.addAction(actions[index]);
        }
        label.addAction(sequence);
    }

    /**
     * Runs the countdown at full length. manualStart is 1 for a sandbox game that has not started
     * yet, which uses the sandbox texts and timing.
     */
    public final void showCountdown(int manualStart, Runnable finished) {
        countdown(manualStart == 1, finished, 1.0f);
    }

    /**
     * Adds another listener with the same event handling as the one registered in the constructor;
     * every registered listener reacts to each event on its own.
     */
    private void registerListener() {
        GameEventListener.getInstance().addEventListener(new EventListenerAdapter() {
            @Override
            public final void onAchievementUnlocked(Achievement.ID id) {
                GlowManager.this.showGlow(Colors.Widgets.green, 1.0f, 3);
                GlowManager.this.showText(LabelText.getInstance().get("glow_achievement"), FontController.getInstance().getMontB(120));
            }

            @Override
            public final void onInvalidMove() {
                GlowManager.this.showGlow(Colors.Widgets.red, 0.5f, 1);
            }

            @Override
            public final void onLevelUp(int level) {
                GlowManager.this.showGlow(Colors.Widgets.green, 1.0f, 3);
                GlowManager.this.showText(LabelText.getInstance().format("glow_levelup", Integer.valueOf(level)), FontController.getInstance().getMontB(150));
            }

            @Override
            public final void onPowerUpUsed(PowerUp powerUp) {
                GlowManager.this.showGlow(Colors.Widgets.green, 1.0f, 3);
                GlowManager glowManager = GlowManager.this;
                LabelText labelText = LabelText.getInstance();
                Object[] objArr = new Object[1];
                String str = "item_title_";
                String valueOf = String.valueOf(powerUp.name().toLowerCase());
                objArr[0] = LabelText.getInstance().get(valueOf.length() != 0 ? str.concat(valueOf) : new String(str));
                glowManager.showText(labelText.format("glow_powerup_used", objArr), FontController.getInstance().getMontB(120));
            }

            @Override
            public final void onSandboxLevelUp(int count) {
                GlowManager.this.showGlow(Colors.Widgets.green, 1.0f, 3);
                String formatText = LabelText.getInstance().format("glow_newblock");
                if (count > 1) {
                    formatText = LabelText.getInstance().format("glow_newblocks", Integer.valueOf(count));
                }
                GlowManager.this.showText(formatText, FontController.getInstance().getMontB(150));
            }

            @Override
            public final void onSpecialScore(SpecialScore specialScore) {
                GlowManager.this.showGlow(Colors.Widgets.green, 1.0f, 3);
                GlowManager.this.showText(LabelText.getInstance().get("glow_specialscore"), FontController.getInstance().getMontB(150));
            }
        });
    }

    /**
     * Does nothing during a countdown. Otherwise it first calls cancel(false), so a running glow
     * no longer leaves glow.visible true (which would make showGlow return early) and old text
     * actions stop. The text uses size 100.
     */
    private void showPersonalScoreGlow() {
        if (!this.countdownActive) {
            cancel(false);
            showGlow(Colors.Widgets.green, 1.0f, 3);
            showText(LabelText.getInstance().get("personal_score_beat"), FontController.getInstance().getMontB(100));
        }
    }

    /**
     * Works like the two-argument showText but uses the given color instead of Color.c.
     */
    private void showText(String text, BitmapFont font, Color color) {
        if (!this.countdownActive) {
            this.label.clearActions();
            this.label.setStyle(new Label.LabelStyle(font, color));
            this.label.setVisible(true);
            this.label.setText(text);
            this.label.addAction(Actions.sequence(Actions.sequence(Actions.alpha(1.0f, this.textFadeTime, null), Actions.delay(this.textDelayTime), Actions.alpha(0.0f, this.textFadeTime, null)), Actions.run(new Runnable() {
                @Override
                public final void run() {
                    GlowManager.this.label.setVisible(false);
                }
            })));
        }
    }

    /**
     * Without force, a running countdown is left untouched. With force, both widgets lose their
     * actions and are hidden, so the countdown's remaining Runnables, including the one that calls
     * finished, do not run.
     */
    public final void cancel(boolean force) {
        if (!this.countdownActive || force) {
            this.label.clearActions();
            this.glow.clearActions();
            this.label.setVisible(false);
            this.glow.setVisible(false);
        }
    }

    /**
     * Ignored while glow.visible is true, so a second event never restarts or recolors a running
     * glow. visible is reset by the closing Runnable or by cancel.
     */
    public final void showGlow(Color color, float duration, int count) {
        if (!this.glow.isVisible()) {
            this.glow.setVisible(true);
            this.glow.setColor(color);
            this.glow.setAlpha(0.0f);
            // The duration is split over count*2 segments. For example, duration 1.0 with count 3
            // gives 1/6 ≈ 0.167, and those six segments add back up to 1.0.
            float fadeTime = (duration / ((float) (count * 2)));
            this.glow.addAction(Actions.sequence(Actions.repeat(count, Actions.sequence(Actions.alpha(1.0f, fadeTime, null), Actions.alpha(0.0f, fadeTime, null))), Actions.run(new Runnable() {
                @Override
                public final void run() {
                    GlowManager.this.glow.setVisible(false);
                }
            })));
        }
    }

    /**
     * Ignored during a countdown. Otherwise clearActions cuts off any earlier text animation, so
     * the newest call replaces the text at once and restarts the 1.8 total from the start, always
     * in Color.c.
     */
    public final void showText(String text, BitmapFont font) {
        Color color = Color.WHITE;
        if (!this.countdownActive) {
            this.label.clearActions();
            this.label.setStyle(new Label.LabelStyle(font, color));
            this.label.setVisible(true);
            this.label.setText(text);
            this.label.addAction(Actions.sequence(Actions.sequence(Actions.alpha(1.0f, this.textFadeTime, null), Actions.delay(this.textDelayTime), Actions.alpha(0.0f, this.textFadeTime, null)), Actions.run(new Runnable() {
                @Override
                public final void run() {
                    GlowManager.this.label.setVisible(false);
                }
            })));
        }
    }

    /**
     * Does nothing during a countdown. Otherwise it calls cancel(false) first, so the green glow
     * starts even if another glow was running, then shows the text at size 100.
     */
    public final void showTutorialGlow(String text) {
        if (!this.countdownActive) {
            cancel(false);
            showGlow(Colors.Widgets.green, 1.0f, 3);
            showText(text, FontController.getInstance().getMontB(100));
        }
    }
}
