/*
 * Lets the tween engine read and write sprite values through numbered tween types. getValues
 * copies the chosen values into the engine's array and returns how many it wrote; setValues writes
 * the engine's new values back to the sprite in the same order. Both cast the target to Sprite, so
 * every tweened target must be a Sprite.
 */
package com.daldator.rotatris.context.helpers;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.g2d.Sprite;

/**
 * Sprite Tweening accessor
 *
 */

public final class SpriteTween implements TweenAccessor<Object>
{
    /**
     * Target value types
     */

    public final static int POS_XY = 1;
    /**
     * Each constant selects which sprite values are tweened; the number of values per type is what
     * getValues returns for it.
     */
    public final static int SCALE_XY = 2;
    public final static int COLOR = 3;
    public final static int ALPHA = 4;
    public final static int SIZE = 5;
    public final static int ROTATE = 6;
    public final static int POS_X = 7;
    public final static int POS_Y = 8;

    /**
     * Returns the count of values written: 2 for position, scale and size, 4 for colour, 1 for
     * alpha, rotation and single axes, and -1 for an unknown type.
     */
    @Override public int getValues (final Object target, final int tweenType, final float[] returnValues)
    {
        int returnValue;
        final Sprite sprite = (Sprite)target;
        switch (tweenType)
        {
            case POS_XY:
                returnValues[0] = sprite.getX ();
                returnValues[1] = sprite.getY ();
                returnValue = 2;
                break;
            case SCALE_XY:
                returnValues[0] = sprite.getScaleX();
                returnValues[1] = sprite.getScaleY();
                returnValue = 2;
                break;
            // Colour values come in the order r, g, b, a, the same order setValues reads them
            // back.
            case COLOR:
                returnValues[0] = sprite.getColor ().r;
                returnValues[1] = sprite.getColor ().g;
                returnValues[2] = sprite.getColor ().b;
                returnValues[3] = sprite.getColor ().a;
                returnValue = 4;
                break;
            case ALPHA:
                returnValues[0] = sprite.getColor ().a;
                returnValue = 1;
                break;
            case SIZE:
                returnValues[0] = sprite.getWidth ();
                returnValues[1] = sprite.getHeight ();
                returnValue = 2;
                break;
            case ROTATE:
                returnValues[0] = (sprite.getRotation());
                returnValue = 1;
                break;
            case POS_X:
                returnValues[0] = sprite.getX ();
                returnValue = 1;
                break;
            case POS_Y:
                returnValues[0] = sprite.getY ();
                returnValue = 1;
                break;
            default:
                // An unknown type writes no values and returns -1.
                returnValue = -1;
                break;
        }
        return returnValue;
    }

    /**
     * Reads newValues in the same order and count that getValues wrote for each type.
     */
    @Override public void setValues (final Object target, final int tweenType, final float[] newValues)
    {
        final Sprite sprite = (Sprite)target;
        switch (tweenType)
        {
            case POS_XY:
                sprite.setPosition (newValues[0], newValues[1]);
                break;
            case SCALE_XY:
                // Scale never drops below 0.001 on either axis, so a tween to zero leaves the
                // sprite with a tiny scale instead of zero.
                sprite.setScale (Math.max (0.001f, newValues[0]), Math.max (0.001f, newValues[1]));
                break;
            case COLOR:
                sprite.setColor (newValues[0], newValues[1], newValues[2],
                        newValues[3]);
                break;
            case ALPHA:
                // Only alpha changes; the sprite's current red, green and blue are kept.
                sprite.setColor (sprite.getColor ().r,
                        sprite.getColor ().g,
                        sprite.getColor ().b,
                        newValues[0]);
                break;
            case SIZE:
                sprite.setSize (newValues[0], newValues[1]);
                break;
            case ROTATE:
                sprite.setRotation (newValues[0]);
                break;
            case POS_X:
                sprite.setX (newValues[0]);
                break;
            case POS_Y:
                sprite.setY (newValues[0]);
                break;
            // Unknown types leave the sprite unchanged.
            default:
                break;
        }
    }
}
