/*
 * Turns touch gestures on the tab widget's viewport into horizontal pane scrolling and tab
 * switching. Each touch records its start point and the active tab. A drag past the minimum
 * distance locks the gesture to one axis, and a horizontal drag moves the pane bar and culling
 * area directly while previewing the tab that would win. On release, a horizontal gesture commits
 * a tab through the widget, and fast swipes need less travel. Every phase is also forwarded to the
 * touched tab's own listener.
 */
package com.daldator.rotatris.context.ui.widgets.tabwidget;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

final class SwipeListener extends InputListener {
    float startX;
    float startY;
    float offsetPosition;
    TabPane touchedTab;
    float minDistance;
    float pointer;
    boolean directionX;
    boolean directionY;

    long touchStartTime;
    /**
     * Compared against pixels per millisecond: with density 2 the threshold is 0.6, so a 300 px
     * swipe finished within 500 ms counts as fast.
     */
    float velocityThreshold = com.badlogic.gdx.Gdx.graphics.getDensity() * 0.3f;

    final TabWidget tabWidget;

    SwipeListener(TabWidget tabWidget) {
        this.tabWidget = tabWidget;
        this.minDistance = tabWidget.minDirectionDistance;
    }

    @Override
    public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        this.pointer = pointer;
        this.startX = x;
        this.startY = y;
        this.touchedTab = tabWidget.activeTab;
        // Axis locks are cleared per touch so each gesture picks its own axis.
        this.directionX = false;
        this.directionY = false;
        this.touchStartTime = System.currentTimeMillis();

        if (this.touchedTab != null && this.touchedTab.tabPaneInputListener != null) {
            this.touchedTab.tabPaneInputListener.touchDown(x, y, pointer, button);
        }

        // Returning true keeps this listener receiving the drag and release events of the touch.
        return true;
    }

    @Override
    public final void touchDragged(InputEvent event, float x, float y, int pointer) {
        // Whichever axis first exceeds minDistance wins and blocks the other: with minDistance 20,
        // a drag to dx 25, dy 10 locks X, and a later dy of 40 cannot set Y.
        if (Math.abs(x - this.startX) > minDistance && !this.directionY) {
            this.directionX = true;
        }
        if (Math.abs(y - this.startY) > minDistance && !this.directionX) {
            this.directionY = true;
        }

        if (this.directionX) {
            this.tabWidget.unsetCulling();

            // Positive when the finger moves left: with basePosition 0, a start at 300 and a
            // finger at 200, the offset is 100 and the pane bar sits at x -100.
            float distance = this.startX - x;

            this.offsetPosition = this.tabWidget.basePosition + distance;

            if (this.tabWidget.clampSides) {
                if (this.offsetPosition < 0) {
                    this.offsetPosition = 0;
                }
                // The upper clamp is the last pane's start, 960 for three panes of width 480.
                if (this.offsetPosition > this.tabWidget.paneWidth * (this.tabWidget.tabs.size() - 1)) {
                    this.offsetPosition = this.tabWidget.paneWidth * (this.tabWidget.tabs.size() - 1);
                }
            }

            this.tabWidget.paneBar.setX(-this.offsetPosition);
            this.tabWidget.cullingArea.x = this.offsetPosition;

            if (distance > 0) {
                // Scanning from the last tab picks the highest tab whose offset minus half the
                // widget width is passed: width 480, tabOffset 480 gives 240, so an offset of 250
                // previews tab 1.
                for (int i = this.tabWidget.tabs.size() - 1; i >= 0; i--) {
                    final TabPane tab = this.tabWidget.tabs.get(i);
                    float tabPosition = tab.tabOffset - this.tabWidget.getWidth() * 0.5f;
                    if (this.offsetPosition > tabPosition) {
                        this.tabWidget.setTabWillBeActive(tab);
                        break;
                    }
                }

            } else {
                for (final TabPane tab : this.tabWidget.tabs) {
                    float tabPosition = tab.tabOffset + this.tabWidget.getWidth() * 0.5f;
                    if (this.offsetPosition < tabPosition) {
                        this.tabWidget.setTabWillBeActive(tab);
                        break;
                    }
                }
            }
        }

        if (touchedTab != null && touchedTab.tabPaneInputListener != null) {
            touchedTab.tabPaneInputListener.touchDragged(this.directionX, x, y, pointer);
        }
        if (this.directionX || this.directionY) {
            // Once an axis is locked the event is not passed on to other listeners.
            event.stop();
        }
    }

    @Override
    public final void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        long touchTime = System.currentTimeMillis() - this.touchStartTime;

        if (this.touchedTab != null && this.touchedTab.tabPaneInputListener != null) {
            this.touchedTab.tabPaneInputListener.touchUp(this.directionX, x, y, pointer, button);
        }
        if (this.directionX) {
            float distance = this.startX - x;
            boolean fastSwipe = false;

            // A zero touchTime gives infinity for any nonzero distance, which counts as fast.
            float velocity = Math.abs(distance) / (float) touchTime;

            /**
             * if the swipe was fast enough, we do not need to check if user has gotten over certain threshold
             */
            if (velocity > velocityThreshold) {
                fastSwipe = true;
                this.tabWidget.unsetCulling();
            }
            if (distance > 0) {
                for (int i = this.tabWidget.tabs.size() - 1; i >= 0; i--) {
                    final TabPane tab = this.tabWidget.tabs.get(i);
                    float tabPosition = tab.tabOffset - this.tabWidget.getWidth() * 0.5f;
                    // At 0.99 of the width a fast swipe commits after barely any travel: width 480
                    // and tabOffset 480 give 4.8.
                    float instaTabPosition = tab.tabOffset - this.tabWidget.getWidth() * 0.99f;
                    // offsetPosition is the value left by the last drag event, not recomputed from
                    // the release point.
                    if (offsetPosition > tabPosition ||
                            fastSwipe && offsetPosition > instaTabPosition) {
                        this.tabWidget.setTabActive(tab);
                        break;
                    }
                }

            } else {
                for (final TabPane tab : this.tabWidget.tabs) {
                    float tabPosition = tab.tabOffset + this.tabWidget.getWidth() * 0.5f;
                    float instaTabPosition = tab.tabOffset + this.tabWidget.getWidth() * 0.99f;
                    if (offsetPosition < tabPosition ||
                            fastSwipe && offsetPosition < instaTabPosition) {
                        this.tabWidget.setTabActive(tab);
                        break;
                    }
                }
            }

            this.directionX = false;
            event.stop();
        }
        if (this.directionY) {
            event.stop();
            this.directionY = false;
        }

    }

}
