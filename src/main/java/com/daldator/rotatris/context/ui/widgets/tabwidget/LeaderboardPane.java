/*
 * Tab pane for a leaderboard list whose input listener adds pull-to-refresh and stops vertical
 * scrolling once a horizontal swipe begins. Touch down records the list's scroll position and the
 * pointer. Horizontal drags or releases roll the scroll back to that position once per touch.
 * Vertical drags past the top fade in the refresh label, and a vertical release past the threshold
 * resets the scroll and runs the refresh callback.
 */
package com.daldator.rotatris.context.ui.widgets.tabwidget;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.Gdx;
import com.daldator.rotatris.context.input.TabPaneInputListener;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvLabel;
import com.daldator.rotatris.context.ui.widgets.scrolllists.LeaderboardList;

public final class LeaderboardPane extends TabPane {
    public LeaderboardPane(final LeaderboardList pane, Button tabButton, float tabOffset,
                           final AdvLabel refreshLabel, final float minRefreshDistance, final Runnable refreshRunnable) {
        super(pane, tabButton, tabOffset);
        this.tabPaneInputListener = new TabPaneInputListener() {
            float startScrollY = 0f;
            boolean cancelled;
            int pointer;

            @Override
            public boolean touchDown(float x, float y, int pointer, int button) {
                // Reset on each touch so the roll-back can run again.
                cancelled = false;
                startScrollY = pane.getScrollY();
                this.pointer = pointer;
                return super.touchDown(x, y, pointer, button);
            }

            // Restores the vertical scroll position from the start of the touch once a horizontal swipe takes over
            private void cancelScroll() {
                // The flag stops repeated horizontal events from resetting the scroll again within
                // one touch.
                if (pane != null && !cancelled) {
                    cancelled = true;
                    pane.cancel();
                    pane.setScrollY(startScrollY);
                    pane.setVelocityY(0);
                    pane.updateVisualScroll();
                }
            }

            @Override
            public final void touchDraggedX(float x, float y, int pointer) {
                cancelScroll();
                super.touchDraggedX(x, y, pointer);
            }

            @Override
            public final void touchDraggedY(float x, float y, int pointer) {
                if (pane.getScrollY() < 0 && pointer == this.pointer) {
                    // Alpha grows with overscroll: scrollY -30 with minRefreshDistance 60 gives
                    // 0.5, and -90 gives 1.5, clamped to 1.
                    float val = Math.abs(pane.getScrollY() / minRefreshDistance);
                    float finalVal = Math.min(val, 1f);
                    refreshLabel.setAlpha(finalVal);
                }
                super.touchDraggedY(x, y, pointer);
            }

            @Override
            public final void touchUpX(float x, float y, int pointer, int button) {
                cancelScroll();
                super.touchUpX(x, y, pointer, button);
            }

            @Override
            public final void touchUpY(float x, float y, int pointer, int button) {
                // A refresh needs a pull beyond the threshold, made with the pointer that started
                // the touch, and that pointer lifted.
                if (pane.getScrollY() < -minRefreshDistance && pointer == this.pointer && !Gdx.input.isTouched(pointer)) {
                    pane.setScrollY(0);
                    refreshRunnable.run();
                }
                // The label fades out over half a second after every vertical release, whether or
                // not a refresh ran.
                refreshLabel.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(0.0f, 0.5f, null));
                super.touchUpY(x, y, pointer, button);
            }

            @Override
            public void onTabActivated() {

            }
        };
    }
}
