/*
 * Builds the daily bonus dialog: a title, three day rows and a collect button stacked in one
 * column. The current day's row gets a purple background and a green bold "today" label. Days 1
 * and 2 always show fixed currency amounts, and day 3 reveals the bonus item only when it is the
 * current day. The bonus is read once in setup and shared by the day 3 row and the button
 * listener. Sizes scale by globalScale or by the screen size.
 */
package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.daldator.rotatris.context.control.DailyDealAndBonusController;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.managers.PopupManager;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.Badge;
import com.daldator.rotatris.context.ui.widgets.CurrencyLabel;
import com.daldator.rotatris.context.ui.widgets.ImageWithBadge;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;

public final class DailyBonusDialog extends Dialog {

    public DailyBonusDialog() {
        super(false);
    }

    /**
     * Handed to setup, which passes it with the day and the bonus to the collect button's
     * listener.
     */
    public interface DailyBonusCollectCallback {
        void collect(int points, DailyDealAndBonusController.Bonus bonus);
    }

    /**
     * day is the row being drawn (1 to 3) and days is the current day. Example: row 3 on current
     * day 2 shows a "?", while row 3 on current day 3 shows the item. Any other row value matches
     * no case and returns null.
     */
    private Table createBonusLabel(final int day, final int days, final DailyDealAndBonusController.Bonus bonus) {
        Table cell = null;

        switch (day) {
            case 1:
                cell = new CurrencyLabel(10);
                break;
            case 2:
                cell = new CurrencyLabel(20);
                break;
            case 3:
                cell = new Table();
                // The item is only revealed once day 3 is the current day.
                if (day == days) {
                    final ImageWithBadge badge =
                            new ImageWithBadge(new AdvImage.Builder()
                                    .withSize(100 * Values.getInstance().globalScale,
                                            100 * Values.getInstance().globalScale).withRegion(bonus.item.icon)
                                    .build(),
                                    50 * Values.getInstance().globalScale,
                                    Badge.BADGE_COLOR.YELLOW, Badge.BADGE_FORM.CIRCLE,
                                    Badge.BADGE_TYPE.NORMAL);
                    badge.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // The click position is converted from badge space to stage space so
                            // the description popup opens where the badge was tapped.
                            Vector2 point =
                                    badge.localToStageCoordinates(new Vector2(x, y));
                            PopupManager.getInstance().showItemDescription(point.x, point.y,
                                    bonus.item);
                        }
                    });
                    // The badge number shows how many of the item the bonus gives.
                    badge.badge.setBadgeCount(bonus.count);
                    cell.add(badge).size(120 * Values.getInstance().globalScale, 120 * Values.getInstance()
                            .globalScale);
                    // The growing empty cell takes the spare width, pushing the badge to the left.
                    cell.add().growX();
                } else {
                    // Before day 3 is reached, a green "?" hides the reward.
                    AdvLabel.Builder questionBuilder = new AdvLabel.Builder("?")
                            .withFont(FontController.getInstance().getMontB(150), Colors.Widgets.green);
                    questionBuilder.shader = FontController.FONT_SHADER.BIG;
                    AdvLabel question = questionBuilder.build();

                    cell.add(question).size(100 * Values.getInstance().globalScale,
                            100 * Values.getInstance().globalScale);
                    cell.add().growX().row();
                    cell.add().height(20 * Values.getInstance().globalScale);
                }
                break;
        }

        return cell;
    }

    /**
     * Past and future rows read "day N" in white regular type; the current day's row swaps in
     * "today" in green bold, both at size 80.
     */
    private static AdvLabel createDayLabel(final int day, final int days) {
        com.badlogic.gdx.graphics.Color color = com.badlogic.gdx.graphics.Color.WHITE;
        String text = LabelText.formatText("day", day);
        com.badlogic.gdx.graphics.g2d.BitmapFont font = FontController.getInstance().getUbuntuM(80);

        if (days == day) {
            text = LabelText.formatText("today");
            color = Colors.Widgets.green;
            font = FontController.getInstance().getMontB(80);
        }
        AdvLabel.Builder labelBuilder = new AdvLabel.Builder(text)
                .withFont(font, color).withAlign(16, 16);
        labelBuilder.shader = FontController.FONT_SHADER.NORMAL;
        return labelBuilder.build();
    }

    /**
     * day is the current day; it is passed to createDayTable as days, so each row can compare
     * itself with it.
     */
    private void setup(final int day, final DailyBonusCollectCallback callback) {

        AdvLabel.Builder labelBuilder = new AdvLabel.Builder(LabelText.getText("daily_bonus")).withFont(
                FontController.getInstance().getMontB(100))
                .withAlign(1, 1);
        labelBuilder.shader = FontController.FONT_SHADER.BIG;
        AdvLabel label = labelBuilder.build();

        // Fetched once so the item shown in row 3 and the one handed to the collect listener are
        // the same object.
        final DailyDealAndBonusController.Bonus dailyBonus = DailyDealAndBonusController.getDailyBonus();

        AdvTextButton.Builder buttonBuilder = new AdvTextButton.Builder();
        buttonBuilder.skin = SkinManager.getInstance();
        buttonBuilder.styleName = "green_button";
        buttonBuilder.text = ButtonText.getInstance().get("collect");
        AdvTextButton button = buttonBuilder.withListener(new DailyBonusDialog$1(this, day, callback, dailyBonus)).build();

        Table daysTable = new Table();
        daysTable.add(createDayTable(1, day, dailyBonus)).growX().height(160 * Values.getInstance().globalScale)
                .row();
        daysTable.add(createDayTable(2, day, dailyBonus)).growX().height(160 * Values.getInstance().globalScale)
                .row();
        daysTable.add(createDayTable(3, day, dailyBonus)).growX().height(160 * Values.getInstance().globalScale)
                .row();

        add(label).fillX().expandX().padBottom(Gdx.graphics.getHeight() * 0.02f).row();
        // This empty growing row and the one after the days table share the spare height, which
        // centers the days table between the title and the button.
        add().grow().row();
        add(daysTable).fillX().expandX().pad(0, pad, pad, pad).row();
        add().grow().row();
        add(button).width(Gdx.graphics.getWidth() * 0.7f).height(152 * Values.getInstance().globalScale).pad(0, pad, pad, pad).fillX()
                .expandX().row();
        // Fixed at 80% of screen width and 50% of screen height, for example 864 by 960 on a 1080
        // by 1920 screen.
        setSize(Gdx.graphics.getWidth() * 0.8f, Gdx.graphics.getHeight() * 0.5f);
    }

    public final Table createDayTable(final int day, final int days, final DailyDealAndBonusController.Bonus bonus) {
        Table dayTable = new Table();
        dayTable.setSize(Gdx.graphics.getWidth() * 0.6f, 200 * Values.getInstance().globalScale);

        // Only the row matching the current day gets the purple highlight.
        if (day == days)
            dayTable.setBackground(SkinManager.getInstance().getDrawable("ninepatch_purple_patch"));

        AdvLabel dayLabel = createDayLabel(day, days);
        Table bonusLabel = createBonusLabel(day, days, bonus);

        // uniform gives the day label cell and the bonus cell equal widths. Align 16 is right and
        // 8 is left, so the label and the bonus meet at the 40-unit scaled spacer in the middle.
        dayTable.add(dayLabel).padBottom(20 * Values.getInstance().globalScale).growX().uniform()
                .align(16);
        dayTable.add().width(40 * Values.getInstance().globalScale);
        dayTable.add(bonusLabel).growX().uniform().align(8);
        return dayTable;
    }
}
