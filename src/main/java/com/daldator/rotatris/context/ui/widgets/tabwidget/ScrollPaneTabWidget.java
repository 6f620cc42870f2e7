/*
 * Lays out the tab panes side by side in one wide table and shows one pane-width of it at a time,
 * with a row of tab buttons above when any tab has one. The panes sit in a separate Stage inside a
 * group one pane in size, while this table holds only an empty group that takes touches for
 * TabInputListener. Switching tabs, by button click or by swipe, slides the pane table so the
 * active tab's tabOffset sits at the left edge, and checks the matching button. basePosition,
 * cullingArea and the id counter are shared with the listener and the ShowPanes runnables, which
 * widen culling during motion and restore it afterwards.
 */
package com.daldator.rotatris.context.ui.widgets.tabwidget;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.daldator.rotatris.context.helpers.TransitionType;

import java.util.List;

public final class ScrollPaneTabWidget extends Table {
    /**
     * Separate Stage that owns fakeStage and through it the pane table, so the panes are acted and
     * drawn by update rather than by this table's own stage.
     */
    public Stage stage;
    /**
     * Group sized to one pane that holds paneBar and the button indicator, acting as the visible
     * window onto the pane row.
     */
    public WidgetGroup fakeStage;

    public boolean drawPanes = true;

    /**
     * Incremented on every tab switch, so that a finishing slide can tell whether a newer switch
     * has started since it began.
     */
    int id = 0;

    public List<TabPane> tabs;
    float minDirectionDistance;
    private float tweenDuration;

    float paneWidth;
    private float baseOffset;
    com.badlogic.gdx.math.Rectangle cullingArea;

    private WidgetGroup listenerGroup;

    private float paneHeight;
    TabPane activeTab;
    boolean clampSides;

    /**
     * The active tab's offset within the pane table; at rest paneBar.x is -basePosition, and drags
     * measure from it.
     */
    float basePosition;
    private float buttonBarHeigth;
    public float buttonPadding;

    public Image buttonIndicator;

    private Table buttonBar;
    Table paneBar;

    /**
     * Throws a RuntimeException unless there are at least two tabs, and starts with the first tab
     * active at position 0.
     */
    public ScrollPaneTabWidget(List<TabPane> tabs, float minDirectionDistance, float paneWidth,
                               float paneHeight, float buttonBarHeigth) {
        if (tabs.size() < 2) {
            throw new RuntimeException("TabPane should have at least 2 tabs");
        }

        this.tabs = tabs;

        this.tweenDuration = 0.5f;
        this.minDirectionDistance = minDirectionDistance;

        this.activeTab = tabs.get(0);
        this.basePosition = 0;
        this.paneWidth = paneWidth;
        this.paneHeight = paneHeight;

        this.buttonBarHeigth = buttonBarHeigth;

        this.buttonPadding = 0;

        this.baseOffset = 0;

        // Culling starts one pixel in from the left edge and is two pixels narrower than the
        // screen, over its full height.
        this.cullingArea = new com.badlogic.gdx.math.Rectangle(1, 0, Gdx.graphics.getWidth() - 2, Gdx.graphics.getHeight());

        // Runs after the sizes are stored, because the layout reads paneWidth, paneHeight and
        // buttonBarHeigth; listenerGroup exists only after this call, which is why the listener is
        // attached below it.
        generateTabPane();

        TabInputListener listener = new TabInputListener(this);
        listenerGroup.addListener(listener);
    }

    private void generateTabPane() {
        boolean hasButtons = false;

        buttonBar = new Table();
        paneBar = new Table();
        stage = new Stage();
        fakeStage = new WidgetGroup();
        listenerGroup = new WidgetGroup();

        // Only tabs that have a button get a cell and a click listener, but every tab contributes
        // its pane to the row; buttonPadding is still 0 here, so later changes to it do not re-pad
        // these cells.
        for (final TabPane tab : tabs) {
            if (tab.tabButton != null) {
                buttonBar.add(tab.tabButton).expandX().fill().uniform().pad(buttonPadding);
                tab.tabButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        setTabActive(tab);
                        super.clicked(event, x, y);
                    }
                });
                hasButtons = true;
            }
            paneBar.add(tab.pane).expandY().expand().fill();
        }

        // The button row is added only if at least one tab had a button; otherwise the table holds
        // only the touch area.
        if (hasButtons) {
            add(buttonBar).expandX().fill().height(buttonBarHeigth);
            row();
        }
        // The panes are not children of this table; it reserves their space with listenerGroup,
        // which receives the input.
        add(listenerGroup).expand().fill().height(paneHeight);

        // The row is one pane wide per tab, for example 3 tabs of 480 give a 1440-wide bar.
        float barWidth = paneWidth * tabs.size();
        paneBar.setWidth(barWidth);
        paneBar.setHeight(paneHeight);

        fakeStage.setSize(paneWidth, paneHeight);
        fakeStage.addActor(paneBar);

        stage.addActor(fakeStage);
    }

    private int getActivePaneIndex() {
        return tabs.indexOf(activeTab);
    }

    /**
     * Each button slot has padding on both sides, so slot i starts after i widths, 2i paddings and
     * its own left padding; width 100, padding 5, index 2 gives 200 + 25 = 225.
     */
    public final float getButtonIndicatorBasePosX() {
        int activeTabIndex = tabs.indexOf(activeTab);
        return buttonIndicator.getWidth() * activeTabIndex + buttonPadding * (activeTabIndex * 2 + 1);
    }

    private void setButtonIndicator(Image buttonIndicator, float vertPos) {
        if (this.buttonIndicator != null) {
            this.buttonIndicator.remove();
        }
        this.buttonIndicator = buttonIndicator;
        // Uses integer division of the screen width by the tab count, so 1080 across 7 tabs gives
        // 154 before the padding is taken off.
        this.buttonIndicator.setWidth(Gdx.graphics.getWidth() / tabs.size() - buttonPadding * 2);
        this.buttonIndicator.setPosition(getButtonIndicatorBasePosX(), vertPos);

        fakeStage.addActor(this.buttonIndicator);
    }

    private void setClampSides(boolean clampSides) {
        this.clampSides = clampSides;
    }

    private void setDrawPanes(boolean drawPanes) {
        this.drawPanes = drawPanes;
    }

    /**
     * For example, a screen 1000 wide with basePosition 2000 gives a culling x of 1800 and a width
     * of 1400.
     */
    public final void resetCulling() {
        // Culling starts 20% of a screen left of the active pane and spans 140% of a screen, so
        // neighbours drawn while settling are not cut off.
        cullingArea.x = basePosition - 0.2f * Gdx.graphics.getWidth();
        cullingArea.width = Gdx.graphics.getWidth() * 1.4f;
    }

    /**
     * Widens culling to the whole pane row so every pane can show while the row moves.
     */
    public final void unsetCulling() {
        cullingArea.x = 0f;
        cullingArea.width = paneBar.getWidth();
    }

    private void setupInputListener() {
        TabInputListener listener = new TabInputListener(this);
        listenerGroup.addListener(listener);
    }

    /**
     * Called from button clicks and from the listener's touchUp; it stores the new base position
     * before starting the slide, and the slide runs from wherever the bar currently is.
     */
    final void setTabActive(TabPane newTab) {
        activeTab = newTab;
        unsetCulling();
        basePosition = newTab.tabOffset;
        setTabWillBeActive(newTab);

        if (buttonIndicator != null) {
            buttonIndicator.addAction(Actions.moveTo(newTab.tabButton.getX(), buttonIndicator.getY(), tweenDuration, null));
        }

        id++;
        final int thisId = id;
        // The slide lasts tweenDuration and ends with the bar at -basePosition + baseOffset; the
        // culling is then narrowed again by the run step.
        paneBar.addAction(Actions.sequence(
                Actions.moveTo(-basePosition + baseOffset, paneBar.getY(), tweenDuration, null),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // only the latest tab switch restores culling
                        if (thisId == id) {
                            resetCulling();
                        }
                    }
                })
        ));
    }

    /**
     * Checks only the given tab's button and unchecks all others, skipping tabs without buttons;
     * the listener also calls it mid-drag to preview the target.
     */
    final void setTabWillBeActive(TabPane tab) {
        for (TabPane t : tabs) {
            if (t.equals(tab)) {
                if (t.tabButton != null) t.tabButton.setChecked(true);
            } else {
                if (t.tabButton != null) t.tabButton.setChecked(false);
            }
        }
    }

    /**
     * The fade, scale, up, down and none types show everything at once and ignore duration and
     * delay; only left and right animate.
     */
    private void tweenIn(TransitionType type, float duration, float delay) {
        switch (type) {
            case none:
            case fade:
            case scale:
            case up:
            case down:
                setVisible(true);
                fakeStage.setVisible(true);
                buttonIndicator.setVisible(true);
                paneBar.setVisible(true);
                break;
            case left:
            case right:
                // After the delay the row slides back to the active tab, then ShowPanesRunnable
                // makes every pane visible and restores culling.
                paneBar.addAction(Actions.sequence(Actions.delay(delay),
                        Actions.moveTo(-basePosition, paneBar.getY(), duration, null),
                        Actions.run(new ShowPanesRunnable(this))));

                if (buttonIndicator != null) {
                    buttonIndicator.addAction(Actions.sequence(Actions.delay(delay),
                            Actions.moveTo(getButtonIndicatorBasePosX(), buttonIndicator.getY(), duration, null)));
                }
        }
    }

    private void tweenOut(TransitionType type, float duration, float delay) {
        switch (type) {
            case fade:
            case scale:
            case up:
            case down:
                // These types only log, then fall through to the none case and hide everything at
                // once.
                Gdx.app.log("error", "unsupported!");
            case none:
                setVisible(false);
                fakeStage.setVisible(false);
                buttonIndicator.setVisible(false);
                paneBar.setVisible(false);
                break;
            case left:
                // Slides the row to minus its full width, minus padding, so it sits wholly left of
                // the window; 3 tabs of 480 end at -1440.
                paneBar.addAction(Actions.sequence(Actions.delay(delay),
                        Actions.moveTo(-(tabs.size() * paneWidth) - buttonPadding, paneBar.getY(), duration, null),
                        Actions.run(new ShowPanesLeftRunnable(this))));
                if (buttonIndicator != null) {
                    buttonIndicator.addAction(Actions.sequence(Actions.delay(delay),
                            Actions.moveTo(-paneWidth - buttonPadding, buttonIndicator.getY(), duration, null)));
                }
                break;
            case right:
                // Slides the row's left edge to one pane width, plus padding, to the right, which
                // places it just beyond the window.
                paneBar.addAction(Actions.sequence(Actions.delay(delay),
                        Actions.moveTo(paneWidth + buttonPadding, paneBar.getY(), duration, null),
                        Actions.run(new ShowPanesRightRunnable(this))));
                if (buttonIndicator != null) {
                    buttonIndicator.addAction(Actions.sequence(Actions.delay(delay),
                            Actions.moveTo(paneWidth + buttonPadding, buttonIndicator.getY(), duration, null)));
                }
                break;
        }
    }

    private void tween(boolean in, TransitionType type, float duration, float delay,
                       boolean showActivePaneOnly) {
        // Culling is widened first so panes are not cut off while the row moves.
        unsetCulling();

        // With showActivePaneOnly, only the active pane is left visible during the move; the
        // ShowPanes runnables turn every pane back on when a left or right slide ends.
        if (showActivePaneOnly) {
            for (TabPane tabPane : tabs) {
                tabPane.pane.setVisible(false);
            }
            activeTab.pane.setVisible(true);
        }

        if (in) {
            tweenIn(type, duration, delay);
        } else {
            tweenOut(type, duration, delay);
        }
    }

    private void update() {
        // The separate stage is advanced and drawn only while drawPanes is set and both this
        // widget and its parent are visible.
        if (drawPanes && this.isVisible() && getParent().isVisible()) {
            stage.act();
            stage.draw();
        }
    }
}
