/*
 * Assembles the document sent to the platform's push API for one page or asset. Its publish link
 * serves as both identifier and clickable link, alongside title, last modification time, flattened
 * metadata and body bytes. Pages and assets each have a branch that gets title, date and body, and
 * every other resource yields null. The shared tail then reads the publish link and the metadata
 * by path through the other two services. The date may be missing, and a null body from rendering
 * or reading is set on the document as it is.
 */
package com.garlanix.aem.services.impl;

import com.day.cq.dam.api.Asset;
import com.day.cq.dam.commons.util.DamUtil;
import com.day.cq.wcm.api.Page;
import com.garlanix.aem.services.AemDocumentService;
import com.garlanix.aem.services.MetadataService;
import com.garlanix.aem.services.PushDocumentService;
import com.garlanix.platformsdk.model.document.PushDocument;

import java.net.URISyntaxException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.apache.commons.lang3.StringUtils;
import org.apache.sling.api.resource.LoginException;
import org.apache.sling.api.resource.Resource;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Implementation of {@link PushDocumentService}.
 */
@Component(service = PushDocumentService.class)
public class PushDocumentServiceImpl implements PushDocumentService {

    /**
     * Asset metadata key whose value is preferred over the file name as the title.
     */
    private static final String DC_TITLE = "dc:title";

    @Reference
    private AemDocumentService aemDocumentService;

    @Reference
    private MetadataService metadataService;

    @Override
    public PushDocument createPushDocument(final Resource resource) throws URISyntaxException, LoginException {
        final String path = resource.getPath();
        final String title;
        final Instant modified;
        final byte[] binaryData;

        // The page check comes first, so a resource that is a page never reaches the asset branch.
        if (aemDocumentService.isPage(resource)) {
            final Page page = resource.adaptTo(Page.class);
            title = StringUtils.defaultIfBlank(page.getTitle(), page.getName());
            modified = page.getLastModified() == null ? null : page.getLastModified().toInstant();
            binaryData = aemDocumentService.retrieveHtmlContent(path);
        } else if (DamUtil.isAsset(resource)) {
            final Asset asset = DamUtil.resolveToAsset(resource);
            title = StringUtils.defaultIfBlank(asset.getMetadataValue(DC_TITLE), asset.getName());
            // getLastModified gives epoch milliseconds; a non-positive value is taken as unknown
            // and leaves the date unset.
            modified = asset.getLastModified() > 0 ? Instant.ofEpochMilli(asset.getLastModified()) : null;
            binaryData = aemDocumentService.retrieveBinaryData(asset);
        } else {
            return null;
        }

        // The document is keyed by its publish link, so a page's id ends in .html, while the link
        // from getDeleteUri for the same page does not.
        final String publishUri = aemDocumentService.getPublishUri(path);
        final PushDocument document = new PushDocument(publishUri);
        document.setClickableUri(publishUri);
        document.setTitle(title);
        if (modified != null) {
            // The instant is written as wall time in the JVM's default zone, so the stored value
            // depends on that zone.
            document.setModifiedDate(LocalDateTime.ofInstant(modified, ZoneId.systemDefault()));
        }
        // Metadata is read again by path through its own resolver, not from the passed resource,
        // so it reflects the repository when this call runs.
        document.setMetadata(metadataService.formatMetadata(metadataService.extractMetadata(path)));
        document.setBinaryData(binaryData);
        return document;
    }
}
