/*
 * Builds the platform's delete request for a document link and passes the children flag through
 * unchanged; a URISyntaxException from DeleteDocument reaches the caller.
 */
package com.garlanix.aem.services.impl;

import com.garlanix.aem.services.DeleteDocumentService;
import com.garlanix.platformsdk.model.document.DeleteDocument;

import java.net.URISyntaxException;

import org.osgi.service.component.annotations.Component;

/**
 * Implementation of {@link DeleteDocumentService}.
 */
@Component(service = DeleteDocumentService.class)
public class DeleteDocumentServiceImpl implements DeleteDocumentService {

    @Override
    public DeleteDocument createDeleteDocument(final String uri, final boolean deleteChildren) throws URISyntaxException {
        return new DeleteDocument(uri, deleteChildren);
    }
}
