package com.daldator.rotatris.context.helpers;

import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;

/**
 * Extension of the LibGDX Pool<T> class with dispose check
 *
 */
public abstract class DisposingPool<T extends Disposable> extends Pool<T> {
    /** Starts empty and keeps at most 8 free objects */
    public DisposingPool ()
    {
        super (0, 8);
    }

    @Override
    public final void clear ()
    {
        // Drains the free list by obtaining while free objects remain, disposing each object so no
        // native resource outlives the pool.
        while (getFree() > 0)
        {
            final Disposable o = obtain();
            if (o == null)
                break;
            o.dispose ();
        }
        super.clear ();
    }

    /**
     * Puts the specified object in the pool, making it eligible to be returned
     * by {@link #obtain()}. If the pool already contains {@link #max} free objects, the specified object is disposed.
     *
     * @see #reset(com.badlogic.gdx.utils.h)
     */
    @Override
    public final void free (final T object)
    {
        if (object == null)
            throw new IllegalArgumentException ("object cannot be null.");

        // A full pool disposes the object; otherwise reset prepares it for reuse. Either way the
        // base free still runs, which keeps the count at max.
        if ((super.getFree() >= super.max))
            object.dispose ();
        else
            reset (object);

        super.free (object);
    }

    @Override
    public final void freeAll (final com.badlogic.gdx.utils.Array <T> objects)
    {
        // Routes each element through free so the same dispose-or-reset rule applies to every
        // object.
        for (final T object : objects)
            free (object);
    }

    @Override
    public abstract void reset (final T object);
}
