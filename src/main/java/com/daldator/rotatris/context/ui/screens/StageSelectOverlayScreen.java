/*
 * Builds one StageSelectionTab per difficulty (easy, medium, hard) in the constructor, spaced
 * tabDist apart, and hands them in that order to a TabWidget sized to g.b.a() and tabHeight, then
 * adds a back button. Before each show, preShow refreshes every tab; the back key leads to the
 * start menu.
 */
package com.daldator.rotatris.context.ui.screens;

import com.badlogic.gdx.Gdx;
import com.daldator.rotatris.context.control.Navigator;
import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.widgets.tabwidget.StageSelectionTab;
import com.daldator.rotatris.context.ui.widgets.tabwidget.TabPane;
import com.daldator.rotatris.context.ui.widgets.tabwidget.TabWidget;
import com.daldator.rotatris.models.globals.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay screen to select a stage by its difficulty
 */
public final class StageSelectOverlayScreen extends OverlayScreen {


    private StageSelectionTab easyTab;
    private StageSelectionTab mediumTab;
    private StageSelectionTab hardTab;

    private TabWidget tabWidget;


    public StageSelectOverlayScreen() {
        // Passes true and the scalePoint transition to OverlayScreen.
        super(true, TransitionType.scalePoint);

        float spaceToTop = 80.0f * Values.getInstance().globalScale;
        float labelWidth = Gdx.graphics.getWidth() * 0.8f;
        // Spacing between tabs is 80% of g.b.a() plus 80 scaled units: with g.b.a() at 1000 and
        // globalScale 1 this gives 800 + 80 = 880, so the tabs sit at 0, 880 and 1760.
        float tabDist = labelWidth + spaceToTop;

        float tabLeftRightPadding = 0.1f * Gdx.graphics.getWidth();
        float tabHeight = 1536.f * Values.getInstance().globalScale;

        float tabPaneTabHeight = 280.0f * Values.getInstance().globalScale;

        // create three tab panes
        easyTab = new StageSelectionTab(Globals.STAGE.EASY, 0f);
        mediumTab = new StageSelectionTab(Globals.STAGE.MEDIUM, tabDist);
        hardTab = new StageSelectionTab(Globals.STAGE.HARD, 2f * tabDist);

        // create the tabview containing the tab panes
        List<TabPane> tabPanes = new ArrayList<>();
        // The list order matches the 0, 1 and 2 times tabDist offsets given to the tabs above.
        tabPanes.add(easyTab);
        tabPanes.add(mediumTab);
        tabPanes.add(hardTab);

        tabWidget = new TabWidget(tabPanes, 50.0f * Values.getInstance().globalScale, tabDist,
                tabHeight, tabLeftRightPadding, tabPaneTabHeight, 150.0f * Values.getInstance()
                .globalScale);
        tabWidget.setWidth(Gdx.graphics.getWidth());
        tabWidget.setHeight(tabHeight);
        tabWidget.setPosition(0f, 0f);
        tabWidget.setTransform(true);
        tabWidget.setOrigin(1);
        addActor(tabWidget);

        addBackButton();
    }

    @Override
    public boolean backKeyPressed() {
        Navigator.getInstance().backToStartMenu();

        return false;
    }

    @Override
    public void preShow() {
        // Refreshes every tab before the base preShow, so their contents are current when the
        // overlay appears.
        easyTab.update();
        mediumTab.update();
        hardTab.update();

        super.preShow();
    }

    @Override
    public void render(float delta) {
        // Only acts and draws the stage; this screen draws no background of its own.
        actAndDrawStage();
    }
}
