/*
 * Holds a tab page's widget group, its tab button, an offset and an input listener. The fields are
 * package-private, so subclasses in this package, such as StageSelectionTab, assign the pane
 * directly.
 */
package com.daldator.rotatris.context.ui.widgets.tabwidget;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.daldator.rotatris.context.input.TabPaneInputListener;

public class TabPane {

	TabPaneInputListener tabPaneInputListener;

	WidgetGroup pane;
	Button tabButton;
	float tabOffset;


	public TabPane(WidgetGroup pane, Button tabButton, float tabOffset) {
		this.pane = pane;
		this.tabButton = tabButton;
		this.tabOffset = tabOffset;
	}

	private void setTabPaneInputListener(TabPaneInputListener listener) {
		this.tabPaneInputListener = listener;
	}

	private void setTabPaneWidget(WidgetGroup table) {
		this.pane = table;
	}
}
