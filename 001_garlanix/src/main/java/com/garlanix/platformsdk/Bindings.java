/*
 * Guice module behind each platform client. It hands out the config object it was built with. It
 * also supplies one Gson per injector, with a custom serializer registered for PushDocument so
 * every PushDocument it writes goes through that serializer.
 */
package com.garlanix.platformsdk;

import com.garlanix.platformsdk.config.GarlanixPlatformConfig;
import com.garlanix.platformsdk.model.document.PushDocument;
import com.garlanix.platformsdk.model.document.PushDocumentSerializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;

import javax.inject.Singleton;

public class Bindings extends AbstractModule {

    private final GarlanixPlatformConfig garlanixPlatformConfig;

    public Bindings(GarlanixPlatformConfig garlanixPlatformConfig) {
        this.garlanixPlatformConfig = garlanixPlatformConfig;
    }

    @Provides
    public GarlanixPlatformConfig provideGarlanixPlatformConfig() {
        return garlanixPlatformConfig;
    }

    @Provides
    @Singleton
    public Gson provideObjectMapper() {
        // @Singleton scope makes the injector build this Gson once and reuse it for every
        // component that asks for one.
        return new GsonBuilder()
                .registerTypeAdapter(PushDocument.class, new PushDocumentSerializer())
                .create();
    }

}
