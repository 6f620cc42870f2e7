/*
 * Draws a row of circle images as tab indicators, one per tab with empty cells between them, and
 * colours the selected one white and the rest purple.
 */
package com.daldator.rotatris.context.ui.widgets.tabwidget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.daldator.rotatris.context.ui.Colors;
import com.daldator.rotatris.context.ui.widgets.advanced.AdvImage;

import java.util.ArrayList;
import java.util.List;

public final class TabEllipses extends Table {
	List<AdvImage> imageList = new ArrayList<AdvImage>();


	public TabEllipses(int size, float elSize) {
		for (int i = 0; i < size; ++i) {
			AdvImage image = new AdvImage.Builder().withRegion("purple_circle_100").build();
			if (i != 0)
				add().expandY().expand();
			add(image).expandY().expand();
			imageList.add(image);
		}
		setIndex(0);
		// The width covers size circles plus size-1 gaps, each elSize wide: size 3 and elSize 20
		// give 100 by 20.
		setSize((size * 2 - 1) * elSize, elSize);
	}


	public void setIndex(int index) {
		// An out-of-range index returns without changing anything, so the current highlight stays.
		if (index >= imageList.size() || index < 0)
			return;
		for (AdvImage image : imageList)
			image.setColor(Colors.Widgets.purpleLine);

		imageList.get(index).setColor(Color.WHITE);
	}
}
