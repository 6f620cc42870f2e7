/*
 * Builds a leaderboard screen with a title, a personal-highscore row, a back button, a leaderboard
 * button and two swipeable tabs holding an all-time and a weekly LeaderboardList. Both tabs share
 * one refresh label and one update action. That action resets and clears both lists and asks
 * PlayGamesController for a new highscore, then rewrites the score text in its callback. preShow
 * re-syncs button visibility and the score and empties both lists each time the screen is entered.
 * render draws the screen's own stage first and then, separately, the tab widget's stage.
 */
package com.daldator.rotatris.context.ui.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.daldator.rotatris.context.control.FontController;
import com.daldator.rotatris.context.control.GameDataController;
import com.daldator.rotatris.context.control.Navigator;
import com.daldator.rotatris.context.control.PlayGamesController;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.UI;
import com.daldator.rotatris.context.ui.drawers.BackgroundDrawer;
import com.daldator.rotatris.context.ui.managers.SkinManager;
import com.daldator.rotatris.context.ui.text.ButtonText;
import com.daldator.rotatris.context.ui.text.LabelText;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImageButton;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvTextButton;
import com.daldator.rotatris.context.ui.widgets.scrolllists.LeaderboardList;
import com.daldator.rotatris.context.ui.widgets.tabwidget.LeaderboardPane;
import com.daldator.rotatris.context.ui.widgets.tabwidget.ScrollPaneTabWidget;
import com.daldator.rotatris.context.ui.widgets.tabwidget.TabPane;

import java.util.ArrayList;
import java.util.List;

public final class LeaderboardScreen extends AbstractScreen {

    private AdvImageButton playBoardButton;

    private ScrollPaneTabWidget tabWidget;
    /**
     * Not final because its text is rewritten later, both by preShow and by the highscore callback
     * inside updateAction.
     */
    AdvLabel personalScoreValue;
    private AdvLabel personalScoreLabel;
    /**
     * Filled by the tab pane and emptied by both updateAction and preShow; the weekly list below
     * follows the same rules.
     */
    final LeaderboardList publicScrollPane;
    final LeaderboardList weeklyScrollPane;

    public LeaderboardScreen() {
        AdvLabel titleLabel = new AdvLabel.Builder(LabelText.getInstance().get("leaderboard"))
                .withFont(FontController.getInstance().getMontB(72), Color.WHITE)
                .withCenter(Gdx.graphics.getWidth() / 2.0F, Gdx.graphics.getHeight() - 110 * Values.getInstance().globalScale)
                .build();
        // 16 = right alignment
        personalScoreLabel = new AdvLabel.Builder(LabelText.getInstance().get("personal_score") + " ")
                .withFont(FontController.getInstance().getMontB(60), Color.WHITE)
                .withAlign(16, 16)
                .build();
        // 8 = left alignment
        personalScoreValue = new AdvLabel.Builder(GameDataController.getInstance().getHighscore() + "")
                .withFont(FontController.getInstance().getUbuntuNumericBold(60), Colors.Widgets.green)
                .withAlign(8, 8)
                .build();
        // Label and value sit in two cells of one row. The row spans the full g.b.a() width and is
        // 200 scaled units high. With globalScale 1 and g.b.b() = 1920, its bottom is at 1920 -
        // 360 = 1560 and its top at 1760.
        Table scoreTable = new Table();
        scoreTable.add(personalScoreLabel).align(16).grow();
        scoreTable.add(personalScoreValue).align(8).grow();
        scoreTable.setBounds(0, Gdx.graphics.getHeight() - 360 * Values.getInstance().globalScale,
                Gdx.graphics.getWidth(), 200 * Values.getInstance().globalScale);

        // Same target as backKeyPressed, so the on-screen button and the back key behave alike.
        AdvImageButton.Builder backButton = new AdvImageButton.Builder().withListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Navigator.getInstance().backToStartMenu();
            }
        });
        backButton.imageUp = SkinManager.getInstance().getDrawable("back_button");
        backButton.imageDown = SkinManager.getInstance().getDrawable("back_button_pressed");
        backButton.bounds = UI.getBackButtonBounds();
        backButton.pad = UI.getDefaultButtonPad();
        AdvImageButton backButtonActor = backButton.build();

        AdvImageButton.Builder playBoardButton = new AdvImageButton.Builder().withListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                PlayGamesController playGamesController = PlayGamesController.getInstance();
                // When not signed in the click does nothing; preShow also hides the button in that
                // case.
                if (playGamesController.isSignedIn()) {
                    playGamesController.playGameInterface.showLeaderboard();
                }
            }
        });
        playBoardButton.imageUp = SkinManager.getInstance().getDrawable("google_play_leaderboard");
        playBoardButton.imageDown = SkinManager.getInstance().getDrawable("google_play_leaderboard_pressed");
        playBoardButton.bounds = UI.getRightTopButtonBounds();
        playBoardButton.pad = UI.getDefaultButtonPad();
        this.playBoardButton = playBoardButton.build();

        // List order fixes tab order: all-time is added first, weekly second.
        List<TabPane> tabPanes = new ArrayList<TabPane>();
        publicScrollPane = new LeaderboardList(LeaderboardList.TYPE.PUBLIC);
        weeklyScrollPane = new LeaderboardList(LeaderboardList.TYPE.WEEKLY);

        AdvTextButton.Builder allTimeButtonBuilder = new AdvTextButton.Builder();
        allTimeButtonBuilder.text = ButtonText.getInstance().get("all_time");
        allTimeButtonBuilder.skin = SkinManager.getInstance();
        allTimeButtonBuilder.styleName = "no_background_tab";
        AdvTextButton allTimeButton = allTimeButtonBuilder.build();

        AdvTextButton.Builder weeklyButtonButtonBuilder = new AdvTextButton.Builder();
        weeklyButtonButtonBuilder.text = ButtonText.getInstance().get("weekly");
        weeklyButtonButtonBuilder.skin = SkinManager.getInstance();
        weeklyButtonButtonBuilder.styleName = "no_background_tab";
        AdvTextButton weeklyButton = weeklyButtonButtonBuilder.build();

        // Vertical layout: tabHeight = g.b.b() - 320 * scale and buttonHeight = tabHeight - 152 *
        // scale. With scale 1 and g.b.b() = 1920 that gives 1600 and 1448, so the refresh label is
        // centred at 1448 - 60 = 1388.
        float sw = Gdx.graphics.getWidth();
        float indicatorHeight = 152 * Values.getInstance().globalScale;
        float tabHeight = Gdx.graphics.getHeight() - 320f * Values.getInstance().globalScale;
        float buttonHeight = tabHeight - indicatorHeight;
        float paneHeight = 200 * Values.getInstance().globalScale;

        AdvLabel.Builder refreshLabelBuilder = new AdvLabel.Builder(LabelText.getInstance().get("refresh"))
                .withFont(FontController.getInstance().getMontR(80), Colors.Widgets.blue)
                .withCenter(Gdx.graphics.getWidth() / 2.0F, buttonHeight - 60 * Values.getInstance().globalScale);
        // The refresh label starts fully transparent; the same label instance is handed to both
        // panes.
        refreshLabelBuilder.alpha = 0.f;
        AdvLabel refreshLabel = refreshLabelBuilder.build();

        // Shared by both panes, so a refresh from either tab resets both lists. Each list is
        // scrolled back to the top before it is cleared.
        Runnable updateAction = new Runnable() {

            public void run() {
                publicScrollPane.setScrollY(0);
                publicScrollPane.updateVisualScroll();
                publicScrollPane.clear();

                weeklyScrollPane.setScrollY(0);
                weeklyScrollPane.updateVisualScroll();
                weeklyScrollPane.clear();

                // The callback re-reads the highscore from GameDataController instead of taking a
                // value, so the label shows whatever was stored by the update.
                PlayGamesController.getInstance().updateHighscore(new Runnable() {
                    public void run() {
                        personalScoreValue.setText(GameDataController.getInstance().getHighscore() + "");
                    }
                });
            }
        };

        // The third argument is the tab's index in tabPanes times sw: 1 * sw for weekly and 0 * sw
        // for all-time.
        LeaderboardPane leaderboardPaneWeekly = new LeaderboardPane(weeklyScrollPane, weeklyButton, 1 * sw, refreshLabel, paneHeight, updateAction);
        LeaderboardPane leaderboardPaneAllTime = new LeaderboardPane(publicScrollPane, allTimeButton, 0 * sw, refreshLabel, paneHeight, updateAction);
        tabPanes.add(leaderboardPaneAllTime);
        tabPanes.add(leaderboardPaneWeekly);
        tabWidget = new ScrollPaneTabWidget(tabPanes, 50 * Values.getInstance().globalScale, sw, buttonHeight, indicatorHeight);

        // lineW only sizes the texture; the indicator width is overwritten below. For two tabs,
        // g.b.a() = 1080 and buttonPadding p, the width becomes 540 - 2p.
        int lineW = (int) (Gdx.graphics.getWidth() / 2.0F);
        int lineH = (int) (8 * Values.getInstance().globalScale);
        Image indicatorImage = new Image(UI.createWhiteLineTexture(lineW, lineH));
        // replace the tab button indicator with the white line
        if (tabWidget.buttonIndicator != null) {
            // Without this removal the old indicator would stay attached next to the new one.
            tabWidget.buttonIndicator.remove();
        }
        tabWidget.buttonIndicator = indicatorImage;
        tabWidget.buttonIndicator.setWidth(Gdx.graphics.getWidth() / tabWidget.tabs.size() - tabWidget.buttonPadding * 2.0F);
        // The indicator's y equals tabHeight - indicatorHeight, which is buttonHeight, so it sits
        // at the bottom edge of the tab button strip.
        tabWidget.buttonIndicator.setPosition(tabWidget.getButtonIndicatorBasePosX(), tabHeight - indicatorHeight);
        tabWidget.fakeStage.addActor(tabWidget.buttonIndicator);
        tabWidget.setWidth(Gdx.graphics.getWidth());
        tabWidget.setHeight(tabHeight);
        tabWidget.setPosition(0f, 0f);

        stage.addActor(tabWidget);
        stage.addActor(scoreTable);
        stage.addActor(backButtonActor);
        stage.addActor(titleLabel);
        stage.addActor(refreshLabel);
        stage.addActor(this.playBoardButton);
    }

    @Override
    public boolean backKeyPressed() {
        Navigator.getInstance().backToStartMenu();

        return true;
    }

    @Override
    public void preShow() {
        super.preShow();
        // Sign-in state can change while the screen is away, so visibility is recomputed on every
        // entry; the stale lists are emptied too.
        playBoardButton.setVisible(PlayGamesController.getInstance().isSignedIn());
        personalScoreValue.setText(GameDataController.getInstance().getHighscore() + "");
        publicScrollPane.clear();
        weeklyScrollPane.clear();
    }

    @Override
    public void render(float delta) {
        BackgroundDrawer.getInstance().drawBackground();

        actAndDrawStage();

        // The tab stage is drawn after the main stage, and only when drawPanes is set and both the
        // widget and its parent are visible.
        if (tabWidget != null) {
            // the tab panes are drawn on their own stage
            if (tabWidget.drawPanes && tabWidget.isVisible() && tabWidget.getParent().isVisible()) {
                tabWidget.stage.act();
                tabWidget.stage.draw();
            }
        }
    }
}
