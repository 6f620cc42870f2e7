package com.daldator.rotatris.context.ui.widgets.dialogs;

import com.badlogic.gdx.f.a.b.j;
import com.badlogic.gdx.f.a.c.d;
import com.badlogic.gdx.f.a.f;
import com.badlogic.gdx.g;
import com.badlogic.gdx.math.k;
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

    public interface DailyBonusCollectCallback {
        void collect(int points, DailyDealAndBonusController.Bonus bonus);
    }

    /**
     * Only days 1 to 3 get content; any other day returns null. Day 3 shows the item only once the
     * current day is 3, and a "?" before that.
     */
    private j createBonusLabel(final int day, final int days, final DailyDealAndBonusController.Bonus bonus) {
        j cell = null;

        switch (day) {
            case 1:
                cell = new CurrencyLabel(10);
                break;
            case 2:
                cell = new CurrencyLabel(20);
                break;
            case 3:
                cell = new j();
                // The item badge is built only when bonus is present; on day 3 it must not be null
                // or reading bonus.item fails.
                if (day == days) {
                    final ImageWithBadge badge =
                            new ImageWithBadge(new AdvImage.Builder()
                                    .withSize(100 * Values.getInstance().globalScale,
                                            100 * Values.getInstance().globalScale).withRegion(bonus.item.icon)
                                    .build(),
                                    50 * Values.getInstance().globalScale,
                                    Badge.BADGE_COLOR.YELLOW, Badge.BADGE_FORM.CIRCLE,
                                    Badge.BADGE_TYPE.NORMAL);
                    badge.addListener(new d() {
                        @Override
                        public void clicked(f event, float x, float y) {
                            // The click point is turned into stage coordinates so the item popup
                            // opens at the badge's position on screen.
                            k point =
                                    badge.localToStageCoordinates(new k(x, y));
                            PopupManager.getInstance().showItemDescription(point.d, point.e,
                                    bonus.item);
                        }
                    });
                    badge.badge.setBadgeCount(bonus.count);
                    cell.add(badge).a(120 * Values.getInstance().globalScale, 120 * Values.getInstance()
                            .globalScale);
                    // The empty expanding cell pushes the badge to one side of the cell.
                    cell.add(null).f();
                } else {
                    AdvLabel.Builder questionBuilder = new AdvLabel.Builder("?")
                            .withFont(FontController.getInstance().getMontB(150), Colors.Widgets.green);
                    questionBuilder.shader = FontController.FONT_SHADER.BIG;
                    AdvLabel question = questionBuilder.build();

                    cell.add(question).a(100 * Values.getInstance().globalScale,
                            100 * Values.getInstance().globalScale);
                    cell.add(null).f().m();
                    // The bottom spacer of 20 scaled units lifts the "?" glyph so it sits centred
                    // next to the day label.
                    cell.add(null).c(20 * Values.getInstance().globalScale);
                }
                break;
        }

        return cell;
    }

    private static AdvLabel createDayLabel(final int day, final int days) {
        com.badlogic.gdx.graphics.b_2 color = com.badlogic.gdx.graphics.b_2.c;
        String text = LabelText.format("day", day);
        com.badlogic.gdx.graphics.g2d.b_2 font = FontController.getInstance().getUbuntuM(80);

        // The row for the current day reads "today" in a larger green font; other rows show their
        // day number in the default colour.
        if (days == day) {
            text = LabelText.format("today");
            color = Colors.Widgets.green;
            font = FontController.getInstance().getMontB(80);
        }
        AdvLabel.Builder labelBuilder = new AdvLabel.Builder(text)
                .withFont(font, color).withAlign(16, 16);
        labelBuilder.shader = FontController.FONT_SHADER.NORMAL;
        return labelBuilder.build();
    }

    private void setup(final int day, final DailyBonusCollectCallback callback) {

        AdvLabel.Builder labelBuilder = new AdvLabel.Builder(LabelText.getText("daily_bonus")).withFont(
                FontController.getInstance().getMontB(100))
                .withAlign(1, 1);
        labelBuilder.shader = FontController.FONT_SHADER.BIG;
        AdvLabel label = labelBuilder.build();

        final DailyDealAndBonusController.Bonus dailyBonus = DailyDealAndBonusController.getDailyBonus();

        AdvTextButton.Builder buttonBuilder = new AdvTextButton.Builder();
        buttonBuilder.skin = SkinManager.getInstance();
        buttonBuilder.styleName = "green_button";
        buttonBuilder.text = ButtonText.getInstance().get("collect");
        AdvTextButton button = buttonBuilder.withListener(new d() {
            @Override
            public void clicked(f event, float x, float y) {
                // Awards must agree with createBonusLabel: 10 and 20 points on days 1 and 2, and
                // only the item with 0 points on day 3.
                switch (day) {
                    default:
                        callback.collect(10, null);
                        break;
                    case 2:
                        callback.collect(20,null);
                        break;
                    case 3:
                        callback.collect(0, dailyBonus);
                        break;
                }
            }
        }).build();

        j daysTable = new j();
        // Each of the three day rows is 160 scaled units high, so the 50% screen height set below
        // has to fit them plus the title and button.
        daysTable.add(createDayTable(1, day, dailyBonus)).f().c(160 * Values.getInstance().globalScale)
                .m();
        daysTable.add(createDayTable(2, day, dailyBonus)).f().c(160 * Values.getInstance().globalScale)
                .m();
        daysTable.add(createDayTable(3, day, dailyBonus)).f().c(160 * Values.getInstance().globalScale)
                .m();

        add(label).c().i().f(g.b.b() * 0.02f).m();
        add(null).e().m();
        add(daysTable).c().i().a(0, pad, pad, pad).m();
        add(null).e().m();
        add(button).b(g.b.a() * 0.7f).c(152 * Values.getInstance().globalScale).a(0, pad, pad, pad).c()
                .i().m();
        // The size is taken from the screen, 80% wide and 50% high, e.g. 864 by 960 on a 1080 by
        // 1920 display.
        setSize(g.b.a() * 0.8f, g.b.b() * 0.5f);
    }

    public final j createDayTable(final int day, final int days, final DailyDealAndBonusController.Bonus bonus) {
        j dayTable = new j();
        // Only the current day's row gets the purple patch background, which marks today among the
        // three rows.
        dayTable.setSize(g.b.a() * 0.6f, 200 * Values.getInstance().globalScale);

        if (day == days)
            dayTable.setBackground(SkinManager.getInstance().getDrawable("ninepatch_purple_patch"));

        AdvLabel dayLabel = createDayLabel(day, days);
        j bonusLabel = createBonusLabel(day, days, bonus);

        // The day label stays 20 scaled units high, and a fixed 40 unit gap separates it from the
        // bonus content.
        dayTable.add(dayLabel).f(20 * Values.getInstance().globalScale).f().k()
                .a(16);
        dayTable.add(null).b(40 * Values.getInstance().globalScale);
        dayTable.add(bonusLabel).f().k().a(8);
        return dayTable;
    }
}
