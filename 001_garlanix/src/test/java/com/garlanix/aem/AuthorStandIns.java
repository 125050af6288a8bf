package com.garlanix.aem;

import com.garlanix.aem.configuration.impl.GarlanixConfigurationImpl;
import com.garlanix.aem.services.impl.PlatformServiceImpl;
import com.garlanix.stubs.aemauthor.AemAuthorStandIn;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts AEM author stand-ins with the sample content, configured as a test needs, with the
 * bundle's components activated as the stand-in activates them.
 */
public final class AuthorStandIns {

    private AuthorStandIns() {}

    /**
     * @param configuration the connector configuration, over organization "org", key "key" and source "src"
     * @param endpoints     the configuration of the platform endpoints
     * @param activated     receives the components that activated
     */
    public static AemAuthorStandIn start(Map<String, Object> configuration, Map<String, Object> endpoints,
            List<String> activated) throws Exception {
        AemAuthorStandIn standIn = new AemAuthorStandIn();
        standIn.loadContent(Paths.get("../stubs/aem-author/sample/content.json"), Paths.get("../stubs/aem-author/sample/assets"));
        Map<String, Object> properties = new HashMap<>(Map.of("organizationId", "org", "pushApiKey", "key", "sourceId", "src"));
        properties.putAll(configuration);
        standIn.configure(GarlanixConfigurationImpl.class.getName(), properties);
        standIn.configure(PlatformServiceImpl.class.getName(), endpoints);
        activated.addAll(standIn.activateBundle());
        return standIn;
    }
}
