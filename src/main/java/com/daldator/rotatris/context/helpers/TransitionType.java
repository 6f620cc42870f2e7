/*
 * Names the kinds of transition; the enum holds no behaviour.
 */
package com.daldator.rotatris.context.helpers;

/**
 * Transition types
 *
 */

public enum TransitionType
{
    none,
    left,
    right,
    down,
    up,
    fade,
    scale,
    scalePoint,
}
