/*
 * Guice module that maps each service interface to the class Guice creates when that interface is
 * injected. Code that asks for an interface gets the bound class, so swapping an implementation
 * means changing one line here. Bindings here declare no scope, so a new instance is made per
 * injection unless the bound class itself declares a scope.
 */
package com.syvoria.metlifeinfinitycore.config;

import com.google.inject.AbstractModule;
import com.syvoria.android.AndroidFileIO;
import com.syvoria.android.AndroidResource;
import com.syvoria.metlifeinfinitycore.common.ActivityTimer;
import com.syvoria.metlifeinfinitycore.common.interfaces.IActivityTimer;
import com.syvoria.metlifeinfinitycore.common.interfaces.IFileHandler;
import com.syvoria.metlifeinfinitycore.common.interfaces.IJsonConversion;
import com.syvoria.metlifeinfinitycore.common.interfaces.IResourceHandler;
import com.syvoria.metlifeinfinitycore.database.IDatabaseHandler;
import com.syvoria.metlifeinfinitycore.database.sqlite.MetLifeDatabase;
import com.syvoria.utilities.FacebookUtil;
import com.syvoria.utilities.FlexJson;
import com.syvoria.utilities.IFacebookUtil;
import com.syvoria.utilities.ILocaleUtil;
import com.syvoria.utilities.IVersionUtil;
import com.syvoria.utilities.LocaleUtil;
import com.syvoria.utilities.VersionUtil;

public class MetLifeDIModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(IResourceHandler.class).to(AndroidResource.class);
        bind(IFileHandler.class).to(AndroidFileIO.class);
        bind(IJsonConversion.class).to(FlexJson.class);
        bind(IDatabaseHandler.class).to(MetLifeDatabase.class);
        bind(IActivityTimer.class).to(ActivityTimer.class);
        bind(ILocaleUtil.class).to(LocaleUtil.class);
        bind(IVersionUtil.class).to(VersionUtil.class);
        // ServerConfigurationImpl is marked @Singleton, so every injection shares one instance and
        // its initialized values.
        bind(IServerConfiguration.class).to(ServerConfigurationImpl.class);
        bind(IFacebookUtil.class).to(FacebookUtil.class);
    }
}
