package com.daldator.rotatris.context.ui.widgets.tabwidget;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.daldator.rotatris.context.helpers.TransitionType;
import com.daldator.rotatris.context.helpers.Values;

import java.util.List;

public final class TabWidget extends Table {
    List<TabPane> tabs;

    TabPane activeTab;
    private Table buttonBar;
    private Image buttonIndicator;
    private float tweenDuration;
    private Table fakeStage;

    float paneWidth;
    private float paneHeight;

    private float buttonBarHeigth;
    private float buttonPadding;

    float basePosition;

    int id = 0;
    float minDirectionDistance;
    boolean clampSides;

    /**
     * area used to cull the child actors of the panes
     */
    com.badlogic.gdx.math.Rectangle cullingArea;

    /**
     * container for the panes, scrolled horizontally within the fixed viewport
     */
    Table paneBar;

    private float baseOffsetX;
    private float baseOffsetY;

    private TabEllipses tabEllipses;

    public TabWidget(List<TabPane> tabs, float minDirectionDistance, float paneWidth, float paneHeight, float baseOffsetX, float baseOffsetY, float ellipsesY) {
        // create child widgets for tab panes, and also generate containers for tab buttons and paneBar
        if (tabs.size() < 2) {
            // Two tabs is the minimum; one tab or an empty list stops construction here, before
            // any field is set.
            throw new RuntimeException("TabPane should have at least 2 tabs");
        }
        this.tabs = tabs;
        this.tweenDuration = 0.5f;
        this.minDirectionDistance = minDirectionDistance;
        // The first tab starts active, and basePosition 0 matches it, so no tween is needed at
        // construction.
        this.activeTab = tabs.get(0);
        this.basePosition = 0;
        this.paneWidth = paneWidth;
        this.paneHeight = paneHeight;
        this.buttonBarHeigth = 0f;
        this.buttonPadding = 0f;
        this.baseOffsetX = baseOffsetX;
        this.baseOffsetY = baseOffsetY;
        this.tabEllipses = new TabEllipses(tabs.size(), 40f * Values.getInstance().globalScale);
        // The culling rectangle starts one unit in and two units narrower than the value from
        // g.b.a(), and matches that value in the other dimension.
        this.cullingArea = new com.badlogic.gdx.math.Rectangle(1, 0, Gdx.graphics.getWidth() - 2, Gdx.graphics.getHeight());
        this.tabEllipses.setPosition(Gdx.graphics.getWidth()/2f, ellipsesY, 1);

        buttonBar = new Table();
        paneBar = new Table();
        fakeStage = new Table();

        // generateTabPane has to run after the three containers exist, because it fills buttonBar
        // and paneBar and adds fakeStage to this table.
        generateTabPane();

        // Swipes are caught on fakeStage, not on the panes, so a drag anywhere in the viewport
        // moves the whole paneBar.
        fakeStage.addListener(new SwipeListener(this));
        fakeStage.addActor(tabEllipses);
        // The ellipses are raised above paneBar, which is added earlier, so they are drawn over
        // the sliding panes.
        tabEllipses.setZIndex(999);
    }

    private void generateTabPane() {
        // generate tab buttons, if there were any
        boolean hasButtons = false;
        for (final TabPane tab : tabs) {
            if (tab.tabButton != null) {
                // The local copy shadows the field with the same container; the added buttons go
                // to this.buttonBar.
                final Table buttonBar = this.buttonBar;
                buttonBar.add(tab.tabButton).expandX().fill().uniform().pad(this.buttonPadding);
                tab.tabButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                    @Override
                    public final void clicked(InputEvent inputEvent, float x, float y) {
                        setTabActive(tab);
                        super.clicked(inputEvent, x, y);
                    }
                });
                hasButtons = true;
            }
            // Every tab adds a pane, whether or not it has a button, so pane order in paneBar
            // follows list order.
            paneBar.add(tab.pane).expandY().expand().fill();
        }

        // The button row and its row break are added only when at least one tab has a button, so a
        // button-free widget holds just the pane cell.
        if (hasButtons) {
            add(buttonBar).expandX().fill().height(this.buttonBarHeigth);
            row();
        }
        // An empty cell reserves paneHeight in the layout, while the panes themselves live in
        // fakeStage outside the table cells.
        add().expand().fill().height(this.paneHeight);
        // paneBar is as wide as all panes side by side: three tabs of width 400 give 1200.
        float paneBarWidth = paneWidth * tabs.size();

        paneBar.setWidth(paneBarWidth);
        paneBar.setHeight(paneHeight);
        // The base offset is applied once here; setTabActive adds baseOffsetX back on every tween
        // so the offset is kept.
        paneBar.setPosition(baseOffsetX, baseOffsetY);
        fakeStage.setSize(paneWidth, paneHeight);
        fakeStage.addActor(paneBar);
        addActor(fakeStage);
    }

    private int getActivePaneIndex() {
        return tabs.indexOf(activeTab);
    }

    private float getButtonIndicatorBasePosX() {
        int index = tabs.indexOf(activeTab);
        float indicatorOffset = this.buttonIndicator.getWidth() * index;
        // Each slot before the active one adds one indicator width plus padding on both sides, and
        // the active slot adds its own leading pad. For index 2, width 100 and padding 5, that is
        // 200 + 5*5 = 225.
        return indicatorOffset + (2f * index + 1f) * this.buttonPadding;
    }

    private void setButtonIndicator(Image buttonIndicator, float yPos) {
        // The old indicator leaves fakeStage first, so repeated calls never leave two indicators
        // on screen.
        if (this.buttonIndicator != null) {
            this.buttonIndicator.remove();
        }

        this.buttonIndicator = buttonIndicator;

        // The width must be set before getButtonIndicatorBasePosX, which reads it. Each tab gets
        // an equal share of the width from g.b.a(), minus padding on both sides.
        this.buttonIndicator.setWidth(Gdx.graphics.getWidth() / tabs.size() - this.buttonPadding * 2f);
        this.buttonIndicator.setPosition(getButtonIndicatorBasePosX(), yPos);
        this.fakeStage.addActor(this.buttonIndicator);
    }

    private void setClampSides(boolean bool) {
        this.clampSides = bool;
    }

    private void setupInputListener() {
        SwipeListener inputListener = new SwipeListener(this);
        fakeStage.addListener(inputListener);
    }

    // Nothing calls this private method; it stays as it was, outside the build.
    /*
    private void tween(boolean in, final TransitionType transition, float delay, float duration, boolean resetAlpha) {
        // Culling is widened to the full paneBar before any movement, so panes sliding into view
        // are not culled mid-tween.
        unsetCulling();

        if (resetAlpha) {
            for (final TabPane tab : tabs) {
                // With resetAlpha, every pane but the active one is hidden, so only the active
                // pane shows during the transition.
                tab.pane.visible = false;
            }
            activeTab.pane.visible = true;
        }

        if (in) {
            switch (transition) {
                case none:
                case fade:
                case up:
                case down:
                case scale:
                    visible = true;
                    fakeStage.visible = true;
                    buttonIndicator.visible = true;
                    paneBar.visible = true;
                    break;
                case left:
                case right:
                    // For a slide-in, paneBar moves to -basePosition after the delay, and then all
                    // panes become visible and culling narrows again.
                    paneBar.addAction(
                            com.badlogic.gdx.f.a.a.a_2.a(
                                    com.badlogic.gdx.f.a.a.a_2.a(delay),
                                    com.badlogic.gdx.f.a.a.a_2.a(-basePosition, paneBar.y, duration, null),
                                    com.badlogic.gdx.f.a.a.a_2.a(new Runnable() {
                                        public final void run() {
                                            for (final TabPane tab : tabs) {
                                                tab.pane.visible = true;
                                                resetCulling();
                                            }
                                        }
                                    })
                            )
                    );
                    if (buttonIndicator != null) {
                        buttonIndicator.addAction(
                                com.badlogic.gdx.f.a.a.a_2.a(
                                        com.badlogic.gdx.f.a.a.a_2.a(delay),
                                        com.badlogic.gdx.f.a.a.a_2.a(getButtonIndicatorBasePosX(), buttonIndicator.y, duration, null)
                                )
                        );
                    }
                    break;
            }
        } else {
            switch (transition) {
                case none:
                    visible = false;
                    fakeStage.visible = false;
                    buttonIndicator.visible = false;
                    paneBar.visible = false;
                    break;
                case fade:
                case up:
                case down:
                case scale:
                    // Only none, left and right have real outgoing motion. The other types log and
                    // hide at once.
                    g.a.log("error", "unsupported!");
                    visible = false;
                    fakeStage.visible = false;
                    buttonIndicator.visible = false;
                    paneBar.visible = false;
                    break;
                case right:
                    paneBar.addAction(
                            com.badlogic.gdx.f.a.a.a_2.a(
                                    com.badlogic.gdx.f.a.a.a_2.a(delay),
                                    com.badlogic.gdx.f.a.a.a_2.a(paneWidth + buttonPadding, paneBar.y, duration, null),
                                    com.badlogic.gdx.f.a.a.a_2.a(new Runnable() {
                                        public final void run() {
                                            for (final TabPane tab : tabs) {
                                                tab.pane.visible = true;
                                                resetCulling();
                                            }
                                        }
                                    })
                            )
                    );
                    if (buttonIndicator != null) {
                        buttonIndicator.addAction(
                                com.badlogic.gdx.f.a.a.a_2.a(
                                        com.badlogic.gdx.f.a.a.a_2.a(delay),
                                        com.badlogic.gdx.f.a.a.a_2.a(paneWidth + buttonPadding, buttonIndicator.y, duration, null)
                                )
                        );
                    }
                    break;
                case left:
                    paneBar.addAction(
                            com.badlogic.gdx.f.a.a.a_2.a(
                                    com.badlogic.gdx.f.a.a.a_2.a(delay),
                                    com.badlogic.gdx.f.a.a.a_2.a(-(paneWidth * tabs.size()) - buttonPadding, paneBar.y, duration, null),
                                    com.badlogic.gdx.f.a.a.a_2.a(new Runnable() {
                                        public final void run() {
                                            for (final TabPane tab : tabs) {
                                                tab.pane.visible = true;
                                                resetCulling();
                                            }
                                        }
                                    })
                            )
                    );
                    if (buttonIndicator != null) {
                        buttonIndicator.addAction(
                                com.badlogic.gdx.f.a.a.a_2.a(
                                        com.badlogic.gdx.f.a.a.a_2.a(delay),
                                        com.badlogic.gdx.f.a.a.a_2.a(-paneWidth - buttonPadding, buttonIndicator.y, duration, null)
                                )
                        );
                    }
                    break;
            }
        }
    }
    */

    // Nothing calls this private method; it stays as it was, outside the build.
    /*
    private void tweenIn(TransitionType transition, float delay, float duration) {
        switch (transition) {
            case none:
            case fade:
            case up:
            case down:
            case scale:
                visible = true;
                fakeStage.visible = true;
                buttonIndicator.visible = true;
                paneBar.visible = true;
                break;
            case left:
            case right:
                paneBar.addAction(
                        com.badlogic.gdx.f.a.a.a_2.a(
                                com.badlogic.gdx.f.a.a.a_2.a(delay),
                                com.badlogic.gdx.f.a.a.a_2.a(-basePosition, paneBar.y, duration, null),
                                com.badlogic.gdx.f.a.a.a_2.a(new Runnable() {
                                    public final void run() {
                                        for (final TabPane tab : tabs) {
                                            tab.pane.visible = true;
                                            resetCulling();
                                        }
                                    }
                                })
                        )
                );
                if (buttonIndicator != null) {
                    buttonIndicator.addAction(
                            com.badlogic.gdx.f.a.a.a_2.a(
                                    com.badlogic.gdx.f.a.a.a_2.a(delay),
                                    com.badlogic.gdx.f.a.a.a_2.a(getButtonIndicatorBasePosX(), buttonIndicator.y, duration, null)
                            )
                    );
                }
                break;
        }
    }
    */

    // Nothing calls this private method; it stays as it was, outside the build.
    /*
    private void tweenOut(TransitionType transition, float delay, float duration) {
        switch (transition) {
            case right:
                paneBar.addAction(
                        com.badlogic.gdx.f.a.a.a_2.a(
                                com.badlogic.gdx.f.a.a.a_2.a(delay),
                                com.badlogic.gdx.f.a.a.a_2.a(paneWidth + buttonPadding, paneBar.y, duration, null),
                                com.badlogic.gdx.f.a.a.a_2.a(new Runnable() {
                                    public final void run() {
                                        for (final TabPane tab : tabs) {
                                            tab.pane.visible = true;
                                            resetCulling();
                                        }
                                    }
                                })
                        )
                );
                if (buttonIndicator != null) {
                    buttonIndicator.addAction(
                            com.badlogic.gdx.f.a.a.a_2.a(
                                    com.badlogic.gdx.f.a.a.a_2.a(delay),
                                    com.badlogic.gdx.f.a.a.a_2.a(paneWidth + buttonPadding, buttonIndicator.y, duration, null)
                            )
                    );
                }
                break;
            case left:
                paneBar.addAction(
                        com.badlogic.gdx.f.a.a.a_2.a(
                                com.badlogic.gdx.f.a.a.a_2.a(delay),
                                com.badlogic.gdx.f.a.a.a_2.a(-(paneWidth * tabs.size()) - buttonPadding, paneBar.y, duration, null),
                                com.badlogic.gdx.f.a.a.a_2.a(new Runnable() {
                                    public final void run() {
                                        for (final TabPane tab : tabs) {
                                            tab.pane.visible = true;
                                            resetCulling();
                                        }
                                    }
                                })
                        )
                );
                if (buttonIndicator != null) {
                    buttonIndicator.addAction(
                            com.badlogic.gdx.f.a.a.a_2.a(
                                    com.badlogic.gdx.f.a.a.a_2.a(delay),
                                    com.badlogic.gdx.f.a.a.a_2.a(-paneWidth - buttonPadding, buttonIndicator.y, duration, null)
                            )
                    );
                }
                break;
            case fade:
            case up:
            case down:
            case scale:
                g.a.log("error", "unsupported!");
            // The unsupported types fall through to here, so they also hide everything after
            // logging.
            case none:
                visible = false;
                fakeStage.visible = false;
                buttonIndicator.visible = false;
                paneBar.visible = false;
                break;
        }
    }
    */

    public final void resetCulling() {
        // The visible window starts a fifth of the value from g.b.a() before the active pane and
        // spans 1.4 times that value, so neighbours peeking in while a tween settles are not
        // culled.
        this.cullingArea.x = basePosition - 0.2f * Gdx.graphics.getWidth();
        this.cullingArea.width = Gdx.graphics.getWidth() * 1.4f;
    }

    /**
     * Sets the tab active, also tweens to correct positions
     */
    final void setTabActive(TabPane tab) {
        this.activeTab = tab;

        // Culling is widened before basePosition changes, so panes between the old and new tab
        // stay drawn while paneBar slides.
        unsetCulling();

        this.basePosition = tab.tabOffset;

        setTabWillBeActive(tab);

        if (this.buttonIndicator != null) {
            this.buttonIndicator.addAction(
                    Actions.moveTo(tab.tabButton.getX(), this.buttonIndicator.getY(), this.tweenDuration, null)
            );
        }

        // Each call takes a new id, and only the newest tween's end callback narrows culling. An
        // earlier tween that finishes late cannot cull panes that are still moving.
        id++;
        final int thisId = id;

        this.paneBar.addAction(
                Actions.sequence(
                        Actions.moveTo(-this.basePosition + baseOffsetX, paneBar.getY(), tweenDuration, null),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                if (thisId == id) {
                                    resetCulling();
                                }
                            }
                        }))
        );
    }

    /**
     * This only marks buttons and the ellipse index. It does not move anything or change
     * activeTab, so it is safe to call many times during a drag.
     */
    final void setTabWillBeActive(TabPane tab) {
        for (TabPane temp : tabs) {
            if (temp.equals(tab)) {
                if (temp.tabButton != null) {
                    temp.tabButton.setChecked(true);
                }
            } else {
                if (temp.tabButton != null) {
                    temp.tabButton.setChecked(false);
                }
            }
        }
        this.tabEllipses.setIndex(tabs.indexOf(tab));
    }

    public final void unsetCulling() {
        this.cullingArea.x = 0;
        // The culling range covers all of paneBar, so no pane is culled.
        this.cullingArea.width = this.paneBar.getWidth();
    }

}
