package com.daldator.rotatris.context.ui.widgets.scrolllists;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.controllers.AchievementList;
import com.daldator.rotatris.models.game.Achievement;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are built once per fill for every achievement ID, so the list is clamped and never reloads
 * rows while scrolling.
 */
public final class AchievementScrollList extends LazyList {
    public AchievementScrollList() {
        this.setClamp(true);
    }

    /**
     * Clears first so repeated calls rebuild the list instead of appending duplicate rows.
     */
    // Nothing calls this private method; it stays as it was, outside the build.
    /*
    private void fillList() {
        clear();
        m umbrageRegion = SkinManager.getInstance().getRegion("purple_drawable");
        // Only a capacity hint; the loop below runs over every enum ID, not over the entries of
        // this set.
        int size = AchievementList.getInstance().entrySet().size();
        List<LazyRow> newRows = new ArrayList<LazyRow>(size);
        for (final Achievement.ID id : Achievement.ID.values()) {
            // Every enum ID is expected to have an entry here, since a missing one leaves
            // achievement null and the name lookup throws.
            final Achievement achievement = AchievementList.getInstance().get(id);

            AdvLabel nameLabel = new AdvLabel.Builder(achievement.name)
                .withFont(FontController.getInstance().getMontR(60))
                .withFormatWithDots$57370ea4(g.b.a() * 0.6f)
                .build();

            String statusText;
            com.badlogic.gdx.graphics.b_2 textColor;

            // Finished takes precedence over almost finished, so a finished achievement is always
            // shown in green.
            if (achievement.getFinished()) {
                statusText = achievement.finishedText;
                textColor = Colors.Widgets.green;
            } else if (achievement.getAlmostFinished()) {
                statusText = achievement.almostFinishedText;
                textColor = Colors.Widgets.yellow;
            } else {
                statusText = achievement.notFinishedText;
                textColor = Colors.Widgets.red;
            }

            AdvLabel statusLabel = new AdvLabel.Builder(statusText)
                .withFont(FontController.getInstance().getUbuntuM(50), textColor)
                .withFormatWithDots$57370ea4(g.b.a() * 0.6f)
                .build();

            AdvImage image = new AdvImage.Builder()
                .withRegion(SkinManager.getInstance().getRegion(achievement.shortName))
                .withSize(160.0f * Values.getInstance().globalScale, 160.0f * Values.getInstance().globalScale)
                .build();

            // The row update is a no-op, so this content is fixed until the next fill.
            final LazyRow row = new AchievementScrollList$1(this);
            row.touchable$6af6016b = i.a;
            // Clicks are caught on the whole row, not only on the image or labels.
            row.addListener(new AchievementScrollList$2(this, row, achievement));

            j labelCell = new j();
            labelCell.add(nameLabel).a(8).e().m();
            labelCell.add(statusLabel).a(8).e().m();

            j contentTable = new j();
            contentTable.add().b(g.b.a() * 0.1f);
            contentTable.add(image).b(160.0f * Values.getInstance().globalScale).c(160.0f * Values.getInstance().globalScale);
            contentTable.add().b(40.0f * Values.getInstance().globalScale);
            contentTable.add(labelCell);
            // The expanding empty cell pushes image and labels to the left.
            contentTable.add().h();
            contentTable.add().b(g.b.a() * 0.1f);

            // Only finished rows get the purple background.
            if (achievement.getFinished()) {
                row.setBackground(SkinManager.getInstance().getDrawable("purple_drawable"));
            }

            row.add().c(20.0f * Values.getInstance().globalScale).m();
            row.add(contentTable).f().m();
            row.add().c(20.0f * Values.getInstance().globalScale).m();
            // A 4-unit-high strip spanning 80% of the screen width separates consecutive rows.
            row.add(new AdvImage.Builder().withRegion(umbrageRegion).build())
                    .c(4.0f * Values.getInstance().globalScale).b(0.8f * g.b.a()).m();

            newRows.add(row);
        }
        addItems(newRows);
    }
    */
}
