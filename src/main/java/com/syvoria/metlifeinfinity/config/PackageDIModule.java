/*
 * Guice module that maps the core configuration and tutorial-slide interfaces to this package's
 * implementations.
 */
package com.syvoria.metlifeinfinity.config;

import com.google.inject.AbstractModule;
import com.syvoria.metlifeinfinitycore.config.IPackageConfiguration;
import com.syvoria.metlifeinfinitycore.config.ITutorialSlidesProvider;

public class PackageDIModule extends AbstractModule {

    @Override
    protected void configure() {
        // The @Singleton on PackageConfiguration makes this binding yield one shared instance.
        bind(IPackageConfiguration.class).to(PackageConfiguration.class);
        bind(ITutorialSlidesProvider.class).to(TutorialSlidesProvider.class);
    }

}
