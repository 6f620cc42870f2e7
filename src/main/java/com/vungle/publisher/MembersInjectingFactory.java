/*
 * Supplies AdComponent objects to Dagger; every get call builds a new AdComponent and hands it to
 * the stored members injector before returning it, so no instance is shared between callers.
 */
package com.vungle.publisher;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class MembersInjectingFactory implements Factory {
    private final MembersInjector<AdComponents.AdComponent> membersInjector;

    private MembersInjectingFactory(MembersInjector<AdComponents.AdComponent> membersInjector) {
        // The null check runs only when the JVM has assertions enabled.
        assert membersInjector != null;
        this.membersInjector = membersInjector;
    }

    /**
     * The constructor is private, so this is the only way to obtain the factory.
     */
    public static Factory<AdComponents.AdComponent> create(MembersInjector<AdComponents.AdComponent> membersInjector) {
        return new MembersInjectingFactory(membersInjector);
    }

    // Builds a fresh instance and lets the injector fill in its members.
    @Override
    public final Object get() {
        return (AdComponents.AdComponent) MembersInjectors.injectMembers(this.membersInjector, new AdComponents.AdComponent());
    }
}
