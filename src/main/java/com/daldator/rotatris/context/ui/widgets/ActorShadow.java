/*
 * Builds a table with the "shadow_ninepatch" background that is larger than the given actor by
 * shadowSize on each side and offset so that the actor sits centered on it. For example, with
 * globalScale 1 a 200x100 actor at (10, 20) gets a 300x200 shadow at (-40, -30). Transform and a
 * center origin (Align 1) let the shadow rotate and scale about its middle.
 */
package com.daldator.rotatris.context.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.daldator.rotatris.context.helpers.Values;
import com.daldator.rotatris.context.ui.managers.SkinManager;

public final class ActorShadow extends Table {
    private float shadowSize = 50 * Values.getInstance().globalScale;

    public ActorShadow(Actor actor) {
        setZIndex(0);
        setTransform(true);

        setBackground(SkinManager.getInstance().getDrawable("shadow_ninepatch"));

        setWidth(actor.getWidth() + shadowSize * 2);
        setHeight(actor.getHeight() + shadowSize * 2);

        setPosition(actor.getX() - shadowSize, actor.getY() - shadowSize);
        setOrigin(1);
    }
}
