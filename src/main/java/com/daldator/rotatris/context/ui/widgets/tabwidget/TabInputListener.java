/*
 * Turns touches on the widget's input area into horizontal swipes between tabs. touchDown records
 * the start, touchDragged locks onto whichever axis first moves past minDistance, and a horizontal
 * drag moves the pane row directly while previewing the target tab's button. touchUp picks the tab
 * from the final position and the swipe speed, then hands it to setTabActive to animate. Every
 * event is also passed to the pressed tab's own listener and to the widget's separate stage, and
 * it is stopped once a direction has been locked.
 */
package com.daldator.rotatris.context.ui.widgets.tabwidget;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

final class TabInputListener extends InputListener {
    final ScrollPaneTabWidget tabWidget;

    boolean directionX;
    boolean directionY;

    long touchStartTime;
    float minDistance;
    float pointer, startX, startY, offsetPosition, velocityThreshold;

    TabPane touchedTab;

    TabInputListener(ScrollPaneTabWidget tabWidget) {
        this.tabWidget = tabWidget;
        this.minDistance = this.tabWidget.minDirectionDistance;
        // Threshold in pixels per millisecond, because touchUp divides the distance by a duration
        // in milliseconds; a density of 2 gives 0.6.
        this.velocityThreshold = com.badlogic.gdx.Gdx.graphics.getDensity() * 0.3f;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        this.pointer = pointer;
        this.startX = x;
        this.startY = y;

        // Captured at press so the whole gesture reaches the same tab's listener, even if the
        // active tab changes during it.
        this.touchedTab = this.tabWidget.activeTab;

        this.directionX = false;
        this.directionY = false;

        this.touchStartTime = System.currentTimeMillis();

        if (this.touchedTab != null && this.touchedTab.tabPaneInputListener != null)
            this.touchedTab.tabPaneInputListener.touchDown(x, y, pointer, button);

        // Flips y to the stage's y-down touch coordinates, so a height of 1920 and y 100 become
        // 1820.
        this.tabWidget.stage.touchDown((int) x, (int) (com.badlogic.gdx.Gdx.graphics.getHeight() - y), pointer, button);

        // Returning true makes scene2d send this pointer's drag and touchUp to this listener.
        return true;
    }

    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        // Whichever axis passes minDistance first wins and blocks the other; if both pass in the
        // same call, the x check runs first, so x wins.
        if (Math.abs(x - startX) > this.minDistance && !this.directionY) {
            this.directionX = true;
        }

        if (Math.abs(y - startY) > this.minDistance && !this.directionX) {
            this.directionY = true;
        }

        search:
        if (this.directionX) {
            this.tabWidget.unsetCulling();

            float d = startX - x;
            // Dragging left makes d positive and moves the row towards later tabs; with clampSides
            // the offset stays within 0 and paneWidth × (tabs − 1), for example 0 to 960 with 3
            // tabs of 480.
            this.offsetPosition = tabWidget.basePosition + d;

            if (this.tabWidget.clampSides) {
                if (this.offsetPosition < 0)
                    this.offsetPosition = 0;
                if (this.offsetPosition > this.tabWidget.paneWidth * (this.tabWidget.tabs.size() - 1))
                    this.offsetPosition = this.tabWidget.paneWidth * (this.tabWidget.tabs.size() - 1);
            }

            this.tabWidget.paneBar.setX(-this.offsetPosition);

            this.tabWidget.cullingArea.x = this.offsetPosition;

            // The preview uses the widget's width rather than paneWidth. With width 480, offsets
            // 0, 480 and 960 and an offset of 300, the backward scan stops at the middle tab,
            // since 300 > 240.
            if (d > 0) {
                for (int i = this.tabWidget.tabs.size() - 1; i >= 0; i--) {
                    TabPane tab = this.tabWidget.tabs.get(i);
                    float offsetVal = tab.tabOffset - this.tabWidget.getWidth() * 0.5f;
                    if (this.offsetPosition > offsetVal) {
                        this.tabWidget.setTabWillBeActive(tab);
                        break;
                    }
                }
            } else {
                // The forward scan picks the first tab whose offset plus half a width is still
                // beyond the position; break search leaves the whole labelled block.
                for (TabPane tab : this.tabWidget.tabs) {
                    float offsetVal = tab.tabOffset + this.tabWidget.getWidth() * 0.5f;
                    if (this.offsetPosition < offsetVal) {
                        this.tabWidget.setTabWillBeActive(tab);
                        break search;
                    }
                }
            }
        }

        this.tabWidget.stage.touchDragged((int) x, (int) (com.badlogic.gdx.Gdx.graphics.getHeight() - y), pointer);
        if (this.touchedTab != null && this.touchedTab.tabPaneInputListener != null)
            this.touchedTab.tabPaneInputListener.touchDragged(this.directionX, x, y, pointer);


        if (this.directionX || this.directionY) {
            event.stop();
        }
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        long touchReleaseTime = System.currentTimeMillis();
        long touchDuration = touchReleaseTime - this.touchStartTime;

        if (this.touchedTab != null && this.touchedTab.tabPaneInputListener != null)
            this.touchedTab.tabPaneInputListener.touchUp(this.directionX, x, y, pointer, button);

        if (this.directionX) {
            float d = startX - x;
            // A zero duration makes the speed infinite for any nonzero distance, which counts as
            // fast.
            float velocity = Math.abs(d) / touchDuration;
            boolean breakThreshold = false;

            // a fast swipe switches tabs after a shorter drag
            if (velocity > this.velocityThreshold) {
                breakThreshold = true;
                this.tabWidget.unsetCulling();
            }

            // A fast swipe widens the switch margin from half to 99% of the width. With width 480,
            // offsets 0, 480 and 960 and an offset of 100, a fast swipe picks offset 480 (100 >
            // 4.8), while a slow one falls back to offset 0.
            if (d > 0) {
                for (int i = this.tabWidget.tabs.size() - 1; i >= 0; i--) {
                    TabPane tab = this.tabWidget.tabs.get(i);
                    float v1 = tab.tabOffset - this.tabWidget.getWidth() * 0.5f;
                    float v2 = tab.tabOffset - this.tabWidget.getWidth() * 0.99f;
                    if (this.offsetPosition > v1 || (breakThreshold && this.offsetPosition > v2)) {
                        this.tabWidget.setTabActive(tab);
                        break;
                    }
                }
            } else {
                for (TabPane tab : this.tabWidget.tabs) {
                    float v1 = tab.tabOffset + this.tabWidget.getWidth() * 0.5f;
                    float v2 = tab.tabOffset + this.tabWidget.getWidth() * 0.99f;
                    if (this.offsetPosition < v1 || (breakThreshold && this.offsetPosition < v2)) {
                        this.tabWidget.setTabActive(tab);
                        break;
                    }
                }
            }

            this.directionX = false;

            event.stop();
        }

        // Passed to the stage whether or not a swipe happened, so widgets inside the panes always
        // see the release.
        this.tabWidget.stage.touchUp((int) x, (int) (com.badlogic.gdx.Gdx.graphics.getHeight() - y), pointer, button);

        if (this.directionY) {
            event.stop();
            this.directionY = false;
        }
    }
}
