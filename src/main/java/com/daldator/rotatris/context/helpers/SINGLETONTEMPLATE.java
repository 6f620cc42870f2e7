/*
 * A lazily created singleton that adds itself to SingletonController when first made and clears
 * its instance when that controller disposes it.
 */
package com.daldator.rotatris.context.helpers;

/**
 * Singleton template
 *
 */
final class SINGLETONTEMPLATE implements Singleton
{
    private static SINGLETONTEMPLATE instance = null;

    private SINGLETONTEMPLATE()
    {
        SingletonController.register(this);
    }

    private static synchronized SINGLETONTEMPLATE getInstance()
    {
        if (instance == null)
            instance = new SINGLETONTEMPLATE();

        return instance;
    }

    @Override
    public final void doDispose()
    {
        instance = null;
    }
}
