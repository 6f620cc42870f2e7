/*
 * Runs at the end of a left or right slide-in, turning every pane back on and restoring the narrow
 * culling area.
 */
package com.daldator.rotatris.context.ui.widgets.tabwidget;

final class ShowPanesRunnable implements Runnable {
    final ScrollPaneTabWidget tabWidget;

    ShowPanesRunnable(ScrollPaneTabWidget tabWidget) {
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
