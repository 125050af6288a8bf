/*
 * Maps repository resources of an AEM author to what an indexed document needs: their external
 * publish and delete links, whether they are pages, published or indexable content, and their
 * bytes. Each method that reads the repository opens its own service resolver from InstanceService
 * and closes it through try-with-resources before returning. Page bodies come from rendering the
 * page's .html path in-process through SlingRequestProcessor into a byte buffer. Asset bodies come
 * from the stream of the asset's original rendition. Both byte-reading methods log a failure and
 * return null instead of throwing, so callers must accept a null body.
 */
package com.garlanix.aem.services.impl;

import com.day.cq.commons.Externalizer;
import com.day.cq.commons.jcr.JcrConstants;
import com.day.cq.contentsync.handler.util.RequestResponseFactory;
import com.day.cq.dam.api.Asset;
import com.day.cq.dam.api.Rendition;
import com.day.cq.dam.commons.util.DamUtil;
import com.day.cq.replication.ReplicationActionType;
import com.day.cq.replication.ReplicationStatus;
import com.day.cq.wcm.api.Page;
import com.day.cq.wcm.api.WCMMode;
import com.garlanix.aem.constants.AemPathConstants;
import com.garlanix.aem.services.AemDocumentService;
import com.garlanix.aem.services.InstanceService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.sling.api.resource.LoginException;
import org.apache.sling.api.resource.Resource;
import org.apache.sling.api.resource.ResourceResolver;
import org.apache.sling.engine.SlingRequestProcessor;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link AemDocumentService}.
 */
@Component(service = AemDocumentService.class)
public class AemDocumentServiceImpl implements AemDocumentService {

    private static final Logger logger = LoggerFactory.getLogger(AemDocumentServiceImpl.class);

    /**
     * Appended to a page path both to build its publish link and to select the HTML rendering in
     * retrieveHtmlContent.
     */
    private static final String HTML_EXTENSION = ".html";

    @Reference
    private InstanceService instanceService;

    @Reference
    private Externalizer externalizer;

    @Reference
    private RequestResponseFactory requestResponseFactory;

    @Reference
    private SlingRequestProcessor slingRequestProcessor;

    /**
     * Looks the path up with a fresh service resolver only to choose the link form, then has
     * Externalizer turn it into an absolute link on the publish domain. For example, the page
     * /content/site/news gets a link ending in /content/site/news.html, while
     * /content/dam/site/guide.txt keeps its own path. A LoginException from opening the resolver
     * reaches the caller.
     */
    @Override
    public String getPublishUri(final String resourcePath) throws LoginException {
        try (ResourceResolver resourceResolver = instanceService.getResourceResolver()) {
            final Resource resource = resourceResolver.getResource(resourcePath);
            // A page is reached through its HTML rendering, an asset through its own path. A
            // resource no longer in the repository is taken for a page unless it lies in the DAM.
            final boolean page = resource != null ? isPage(resource) : !resourcePath.startsWith(AemPathConstants.CONTENT_DAM_ROOT);
            final String link = page ? resourcePath + HTML_EXTENSION : resourcePath;
            return externalizer.publishLink(resourceResolver, link);
        }
    }

    /**
     * Never looks the resource up, so a path already removed from the repository still yields its
     * link, and pages and assets get the same form.
     */
    @Override
    public String getDeleteUri(final String resourcePath) throws LoginException {
        // Without an extension, the link is the prefix of the links of the page's children.
        try (ResourceResolver resourceResolver = instanceService.getResourceResolver()) {
            return externalizer.publishLink(resourceResolver, resourcePath);
        }
    }

    /**
     * A resource counts as a page exactly when Sling can adapt it to Page.
     */
    @Override
    public boolean isPage(final Resource resource) {
        return resource.adaptTo(Page.class) != null;
    }

    /**
     * Published means the last replication action recorded on the jcr:content child is Activate.
     * No jcr:content child, no recorded action, or a last action of Deactivate or Delete all give
     * false. Calling equals on the constant keeps a missing property from throwing.
     */
    @Override
    public boolean isPublished(final Resource resource) {
        final Resource content = resource.getChild(JcrConstants.JCR_CONTENT);
        return content != null && ReplicationActionType.ACTIVATE.getName().equals(
                content.getValueMap().get(ReplicationStatus.NODE_PROPERTY_LAST_REPLICATION_ACTION, String.class));
    }

    /**
     * Only two kinds of resource are indexable: a page below the content root that is outside the
     * DAM, and an asset inside the DAM. A DAM folder is neither, and neither is a page that lies
     * in the DAM.
     */
    @Override
    public boolean isResourceContent(final Resource resource) {
        final String path = resource.getPath();
        if (isPage(resource)) {
            // The added slash keeps the content root itself out, as well as any sibling whose name
            // only begins with the root's name.
            return path.startsWith(AemPathConstants.CONTENT_ROOT + "/") && !path.startsWith(AemPathConstants.CONTENT_DAM_ROOT);
        }
        return DamUtil.isAsset(resource) && path.startsWith(AemPathConstants.CONTENT_DAM_ROOT);
    }

    /**
     * Renders the page in-process instead of over HTTP. A synthetic GET for path.html goes through
     * the Sling request pipeline with the service resolver, and the response writes into an
     * in-memory buffer. Returns null after logging when the resolver cannot be opened or rendering
     * throws.
     */
    @Override
    public byte[] retrieveHtmlContent(final String resourcePath) {
        try (ResourceResolver resourceResolver = instanceService.getResourceResolver()) {
            final HttpServletRequest request = requestResponseFactory.createRequest("GET", resourcePath + HTML_EXTENSION);
            // Rendered as on a publish instance, without the authoring interface.
            WCMMode.DISABLED.toRequest(request);
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            final HttpServletResponse response = requestResponseFactory.createResponse(outputStream);

            // The resolver passed here decides what the render may read, so the page renders with
            // the service user's access.
            slingRequestProcessor.processRequest(request, response, resourceResolver);
            // Pushes characters still held by the response writer into the byte stream before it
            // is copied; without it the returned array could be short or empty.
            response.getWriter().flush();
            return outputStream.toByteArray();
        } catch (final LoginException | ServletException | IOException e) {
            logger.error("Unable to render the page '{}'.", resourcePath, e);
            return null;
        }
    }

    /**
     * Reads the whole original rendition into memory, so the array is as large as the uploaded
     * file. The stream is closed whether reading succeeds or fails.
     */
    @Override
    public byte[] retrieveBinaryData(final Asset asset) {
        final Rendition original = asset.getOriginal();
        if (original == null) {
            logger.warn("The asset '{}' has no original rendition.", asset.getPath());
            return null;
        }
        try (InputStream stream = original.getStream()) {
            return IOUtils.toByteArray(stream);
        } catch (final IOException e) {
            logger.error("Unable to read the original of the asset '{}'.", asset.getPath(), e);
            return null;
        }
    }
}
