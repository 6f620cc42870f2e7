package com.daldator.rotatris.context.helpers;

import a.a.e;

import com.badlogic.gdx.graphics.g2d.j;

/**
 * Sprite Tweening accessor
 *
 */

public final class SpriteTween implements e
{
    /**
     * Target value types
     */

    public final static int POS_XY = 1;
    public final static int SCALE_XY = 2;
    public final static int COLOR = 3;
    public final static int ALPHA = 4;
    public final static int SIZE = 5;
    public final static int ROTATE = 6;
    public final static int POS_X = 7;
    public final static int POS_Y = 8;

    @Override public int getValues (final Object target, final int tweenType, final float[] returnValues)
    {
        int returnValue;
        // The target must be a j sprite; any other type throws ClassCastException.
        final j sprite = (j)target;
        switch (tweenType)
        {
            case POS_XY:
                returnValues[0] = sprite.b ();
                returnValues[1] = sprite.c ();
                // The return value is how many entries of returnValues were filled.
                returnValue = 2;
                break;
            case SCALE_XY:
                returnValues[0] = sprite.e_3;
                returnValues[1] = sprite.f;
                returnValue = 2;
                break;
            case COLOR:
                returnValues[0] = sprite.h ().I;
                returnValues[1] = sprite.h ().J;
                returnValues[2] = sprite.h ().K;
                returnValues[3] = sprite.h ().L;
                returnValue = 4;
                break;
            case ALPHA:
                returnValues[0] = sprite.h ().L;
                returnValue = 1;
                break;
            case SIZE:
                returnValues[0] = sprite.d ();
                returnValues[1] = sprite.e ();
                returnValue = 2;
                break;
            case ROTATE:
                returnValues[0] = (sprite.d);
                returnValue = 1;
                break;
            case POS_X:
                returnValues[0] = sprite.b ();
                returnValue = 1;
                break;
            case POS_Y:
                returnValues[0] = sprite.c ();
                returnValue = 1;
                break;
            default:
                // An unknown type returns -1 and writes nothing.
                returnValue = -1;
                break;
        }
        return returnValue;
    }

    @Override public void setValues (final Object target, final int tweenType, final float[] newValues)
    {
        final j sprite = (j)target;
        switch (tweenType)
        {
            case POS_XY:
                sprite.b (newValues[0], newValues[1]);
                break;
            case SCALE_XY:
                // Scale is held at 0.001 or more so it never reaches zero or goes negative.
                sprite.e (Math.max (0.001f, newValues[0]), Math.max (0.001f, newValues[1]));
                break;
            case COLOR:
                sprite.b (newValues[0], newValues[1], newValues[2],
                        newValues[3]);
                break;
            case ALPHA:
                // Keeps the current red, green and blue and changes only the alpha.
                sprite.b (sprite.h ().I,
                        sprite.h ().J,
                        sprite.h ().K,
                        newValues[0]);
                break;
            case SIZE:
                sprite.a (newValues[0], newValues[1]);
                break;
            case ROTATE:
                sprite.c (newValues[0]);
                break;
            case POS_X:
                sprite.a (newValues[0]);
                break;
            case POS_Y:
                sprite.b (newValues[0]);
                break;
            default:
                break;
        }
    }
}
