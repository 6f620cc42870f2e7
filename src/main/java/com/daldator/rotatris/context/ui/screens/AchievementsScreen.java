/*
 * Shows the player's achievements as a scrolling list under a title, with a back button to the
 * start menu and a button that opens the Play Games achievements view. The constructor builds the
 * fixed widgets once. Each time the screen is about to appear, preShow empties the list and
 * rebuilds one row per achievement from AchievementList, so status texts, colours and backgrounds
 * match current progress. The Play Games button is shown only while PlayGamesController reports a
 * signed-in player.
 */
package com.daldator.rotatris.context.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.control.Navigator;
import com.daldator.rotatris.context.control.PlayGamesController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.UI;
import com.daldator.rotatris.context.ui.drawers.BackgroundDrawer;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImageButton;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.scrolllists.AchievementScrollList;
import com.daldator.rotatris.context.ui.widgets.scrolllists.AchievementScrollList$1;
import com.daldator.rotatris.context.ui.widgets.scrolllists.AchievementScrollList$2;
import com.daldator.rotatris.context.ui.widgets.scrolllists.LazyList;
import com.daldator.rotatris.controllers.AchievementList;
import com.daldator.rotatris.models.game.Achievement;

import java.util.ArrayList;
import java.util.List;

public final class AchievementsScreen extends AbstractScreen {
    /**
     * Created once in the constructor and refilled by preShow on every showing.
     */
    final AchievementScrollList achievementsScrollPane;
    /**
     * Kept as a field so preShow can switch its visibility to follow the sign-in state.
     */
    AdvImageButton playBoardButton;

    public AchievementsScreen() {
        this.achievementsScrollPane = new AchievementScrollList();
        // The title is centred horizontally, 110 scaled units below the top edge.
        AdvLabel label = new AdvLabel.Builder(LabelText.getInstance().get("achievements"))
                .withFont(FontController.getInstance().getMontB(72), Color.WHITE)
                .withCenter(Gdx.graphics.getWidth() / 2f, Gdx.graphics.getHeight() - 110f * Values.getInstance().globalScale)
                .build();

        //default back button
        AdvImageButton.Builder bbuilder = new AdvImageButton.Builder().withListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Navigator.getInstance().backToStartMenu();
            }
        });
        bbuilder.imageUp = SkinManager.getInstance().getDrawable("back_button");
        bbuilder.imageDown = SkinManager.getInstance().getDrawable("back_button_pressed");
        bbuilder.bounds = UI.getBackButtonBounds();
        bbuilder.pad = UI.getDefaultButtonPad();
        AdvImageButton backButton = bbuilder.build();

        //google play achievements button
        AdvImageButton.Builder lbuilder = new AdvImageButton.Builder().withListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                PlayGamesController pgc = PlayGamesController.getInstance();
                // Sign-in is checked again at tap time instead of relying only on the visibility
                // set in preShow; a tap while signed out does nothing.
                if (pgc.isSignedIn()) {
                    pgc.playGameInterface.showAchievements();
                }
            }
        });
        lbuilder.imageUp = SkinManager.getInstance().getDrawable("google_play_achievement");
        lbuilder.imageDown = SkinManager.getInstance().getDrawable("google_play_achievement_pressed");
        lbuilder.bounds = UI.getRightTopButtonBounds();
        lbuilder.pad = UI.getDefaultButtonPad();
        playBoardButton = lbuilder.build();

        // Leaves 220 scaled units for the title and top buttons. For example, a screen 1920 high
        // with globalScale 1 gives a list height of 1700.
        this.achievementsScrollPane.setHeight(Gdx.graphics.getHeight() - 220f * Values.getInstance().globalScale);
        this.achievementsScrollPane.setWidth(Gdx.graphics.getWidth());

        // Actors added later are drawn over earlier ones, so the Play Games button is drawn above
        // the list.
        stage.addActor(backButton);
        stage.addActor(label);
        stage.addActor(achievementsScrollPane);
        stage.addActor(playBoardButton);
    }

    /**
     * Returning true reports the back key as handled, after it has done the same as the on-screen
     * back button.
     */
    @Override
    public boolean backKeyPressed() {
        Navigator.getInstance().backToStartMenu();
        return true;
    }

    @Override
    public void preShow() {
        super.preShow();
        // Rows from the previous showing are removed first; without this every visit would append
        // a second copy of each row.
        this.achievementsScrollPane.clear();

        // This one region is shared by every row's separator image.
        TextureRegion region = SkinManager.getInstance().getRegion("purple_drawable");
        // The capacity comes from AchievementList's entry count, but the loop runs over the enum
        // values, so the capacity is only a sizing hint.
        List<LazyList.LazyRow> listItems = new ArrayList<>(AchievementList.getInstance().entrySet().size());
        // Rows follow the enum's declaration order, not the map's order. Every ID needs an entry
        // in AchievementList; a missing one gives a null achievement, and reading its name throws
        // NullPointerException.
        for (Achievement.ID id : Achievement.ID.values()) {
            Achievement achievement = AchievementList.getInstance().get(id);
            // The title and the status label are both passed 60% of the screen width through
            // withFormatWithDots.
            final AdvLabel titleLabel = new AdvLabel.Builder(achievement.name)
                    .withFont(FontController.getInstance().getMontR(60))
                    .withFormatWithDots(Gdx.graphics.getWidth() * 0.6f)
                    .build();
            // The text and the colour follow the same precedence: finished, then almost finished,
            // then not finished. An achievement that is both finished and almost finished gets
            // finishedText in green; one that is neither gets notFinishedText in red.
            final AdvLabel statusLabel = new AdvLabel.Builder(achievement.getFinished() ? achievement.finishedText :
                    achievement.getAlmostFinished() ? achievement.almostFinishedText : achievement.notFinishedText)
                    .withFont(FontController.getInstance().getUbuntuM(50), achievement.getFinished() ? Colors.Widgets.green :
                            achievement.getAlmostFinished() ? Colors.Widgets.yellow : Colors.Widgets.red)
                    .withFormatWithDots(Gdx.graphics.getWidth() * 0.6f)
                    .build();
            // The icon is looked up in the skin by the achievement's shortName, so every shortName
            // needs a matching region. It is sized 160 by 160 scaled units.
            AdvImage image = new AdvImage.Builder()
                    .withRegion(SkinManager.getInstance().getRegion(achievement.shortName))
                    .withSize(Values.getInstance().globalScale * 160f, Values.getInstance().globalScale * 160f)
                    .build();

            // The row is built against the scroll list and made touchable so that
            // AchivementRowListener receives its touches.
            LazyList.LazyRow row = new AchievementScrollList$1(achievementsScrollPane);
            row.setTouchable(Touchable.enabled);
            row.addListener(new AchievementScrollList$2(achievementsScrollPane, row, achievement));

            Table leftTable = new Table();
            leftTable.add(titleLabel).align(Align.left).grow().row();
            leftTable.add(statusLabel).align(Align.left).grow().row();

            Table table = new Table();
            // Spacer cells of 10% of the screen width on both ends frame the icon, a 40-unit gap
            // and the two stacked labels.
            table.add().width(Gdx.graphics.getWidth() * 0.1f);
            table.add(image).width(Values.getInstance().globalScale * 160f).height(Values.getInstance().globalScale * 160f);
            table.add().width(Values.getInstance().globalScale * 40f);
            table.add(leftTable);
            table.add().expand();
            table.add().width(Gdx.graphics.getWidth() * 0.1f);

            // Only finished rows get the purple background, the same drawable the separator is cut
            // from.
            if (achievement.getFinished()) {
                row.setBackground(SkinManager.getInstance().getDrawable("purple_drawable"));
            }

            // The table sits between two empty cells built from 20 scaled units. The row ends with
            // a separator image from the shared purple region, built from 4 scaled units and 80%
            // of the screen width.
            row.add().height(Values.getInstance().globalScale * 20f).row();
            row.add(table).growX().row();
            row.add().height(Values.getInstance().globalScale * 20f).row();
            row.add(new AdvImage.Builder().withRegion(region).build()).height(Values.getInstance().globalScale * 4f)
                    .width(Gdx.graphics.getWidth() * 0.8f).row();
            listItems.add(row);
        }
        // All rows are handed to the list in one call after the loop, instead of one at a time.
        this.achievementsScrollPane.addItems(listItems);

        // Visibility is recomputed on every showing, because the sign-in state can differ from one
        // visit to the next.
        if (PlayGamesController.getInstance().isSignedIn()) {
            playBoardButton.setVisible(true);
        } else {
            playBoardButton.setVisible(false);
        }
    }

    @Override
    public void render(float delta) {
        // The shared background is drawn first and the stage on top of it.
        BackgroundDrawer.getInstance().drawBackground();
        actAndDrawStage();
    }
}
