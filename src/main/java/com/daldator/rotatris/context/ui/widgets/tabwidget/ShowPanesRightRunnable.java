/*
 * Runs at the end of a right slide-out: it makes every pane of the widget visible again and
 * restores the narrow culling area.
 */
package com.daldator.rotatris.context.ui.widgets.tabwidget;

final class ShowPanesRightRunnable implements Runnable {
    final ScrollPaneTabWidget tabWidget;

    ShowPanesRightRunnable(ScrollPaneTabWidget tabWidget) {
        this.tabWidget = tabWidget;
    }

    @Override
    public void run() {
        for (TabPane tabPane : this.tabWidget.tabs) {
            tabPane.pane.setVisible(true);
            this.tabWidget.resetCulling();
        }
    }
}
