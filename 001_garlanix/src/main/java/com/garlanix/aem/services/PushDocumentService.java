package com.garlanix.aem.services;

import com.garlanix.platformsdk.model.document.PushDocument;

import java.net.URISyntaxException;

import org.apache.sling.api.resource.LoginException;
import org.apache.sling.api.resource.Resource;

/**
 * Service to handle {@code PushDocument} related tasks.
 */
public interface PushDocumentService {

    /**
     * Creates a {@code PushDocument}.
     *
     * @param resource                  The resource to push.
     *
     * @return The {@code PushDocument}.
     *
     * @throws URISyntaxException       Exception thrown if there is a parse error with a URI.
     * @throws LoginException           Exception thrown if there is a login error.
     */
    PushDocument createPushDocument(Resource resource) throws URISyntaxException, LoginException;
}
