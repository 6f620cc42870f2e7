package com.daldator.rotatris.context.ui.widgets.tabwidget;

import com.badlogic.gdx.f.a.b.a_2;
import com.badlogic.gdx.f.a.b.o;
import com.daldator.rotatris.context.input.TabPaneInputListener;

/**
 * Base for a tab: holds its content pane, its tab button and its tab offset.
 */
public class TabPane {

	TabPaneInputListener tabPaneInputListener;

	o pane;
	a_2 tabButton;
	float tabOffset;


	/**
	 * Any argument may be null; subclasses may assign pane themselves after calling this.
	 */
	public TabPane(o pane, a_2 tabButton, float tabOffset) {
		this.pane = pane;
		this.tabButton = tabButton;
		this.tabOffset = tabOffset;
	}

	private void setTabPaneInputListener(TabPaneInputListener listener) {
		this.tabPaneInputListener = listener;
	}

	private void setTabPaneWidget(o table) {
		this.pane = table;
	}
}
