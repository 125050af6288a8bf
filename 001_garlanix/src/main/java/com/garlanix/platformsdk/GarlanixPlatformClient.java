/*
 * Entry point to the platform SDK. Its constructor checks the configuration, builds a Guice
 * injector from Bindings and pulls the document, source and field service managers out of it. The
 * getters return those same instances for the client's lifetime.
 */
package com.garlanix.platformsdk;

import com.garlanix.platformsdk.config.GarlanixPlatformConfig;
import com.garlanix.platformsdk.helper.Precondition;
import com.garlanix.platformsdk.manager.DocumentServiceManager;
import com.garlanix.platformsdk.manager.FieldServiceManager;
import com.garlanix.platformsdk.manager.SourceServiceManager;
import com.google.inject.Guice;
import com.google.inject.Injector;

public class GarlanixPlatformClient {
    private final GarlanixPlatformConfig garlanixPlatformConfig;
    private final DocumentServiceManager documentServiceManager;
    private final SourceServiceManager sourceServiceManager;
    private final FieldServiceManager fieldServiceManager;

    public GarlanixPlatformClient(GarlanixPlatformConfig garlanixPlatformConfig) {
        // A null configuration is rejected here, before the injector is built.
        Precondition.notNull(garlanixPlatformConfig, "garlanixPlatformConfig");
        this.garlanixPlatformConfig = garlanixPlatformConfig;

        // Each client builds its own injector, so each one gets its own managers and its own
        // singleton Gson; Guice singleton scope is per injector.
        Injector injector = Guice.createInjector(new Bindings(garlanixPlatformConfig));
        documentServiceManager = injector.getInstance(DocumentServiceManager.class);
        sourceServiceManager = injector.getInstance(SourceServiceManager.class);
        fieldServiceManager = injector.getInstance(FieldServiceManager.class);
    }

    public GarlanixPlatformConfig getConfig() {
        return garlanixPlatformConfig;
    }

    public DocumentServiceManager getDocumentServiceManager() {
        return documentServiceManager;
    }

    public SourceServiceManager getSourceServiceManager() {
        return sourceServiceManager;
    }

    public FieldServiceManager getFieldServiceManager() {
        return fieldServiceManager;
    }
}
