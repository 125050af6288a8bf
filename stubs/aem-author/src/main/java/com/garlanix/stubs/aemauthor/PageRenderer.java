/*
 * STAND-IN for AEM's page rendering (its SlingRequestProcessor with the page components and their
 * scripts), which AEM Mocks lacks. It writes a small HTML page from the page's title and the text
 * properties of its content.
 */
package com.garlanix.stubs.aemauthor;

import com.day.cq.commons.jcr.JcrConstants;
import com.day.cq.wcm.api.Page;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.sling.api.resource.Resource;
import org.apache.sling.api.resource.ResourceResolver;
import org.apache.sling.engine.SlingRequestProcessor;

/**
 * Renders {@code <page path>.html}; anything else is not found.
 */
class PageRenderer implements SlingRequestProcessor {

    @Override
    public void processRequest(HttpServletRequest request, HttpServletResponse response, ResourceResolver resourceResolver)
            throws IOException {
        String path = StringUtils.removeEnd(request.getPathInfo(), ".html");
        Resource resource = resourceResolver.getResource(path);
        Page page = resource == null ? null : resource.adaptTo(Page.class);
        if (page == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        response.setContentType("text/html");
        response.setCharacterEncoding("UTF-8");
        PrintWriter writer = response.getWriter();
        String title = StringUtils.defaultString(page.getTitle(), page.getName());
        writer.print("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>");
        writeTexts(page.getContentResource(), writer);
        writer.print("</body></html>");
    }

    private void writeTexts(Resource resource, PrintWriter writer) {
        if (resource == null) {
            return;
        }
        String text = resource.getValueMap().get("text", String.class);
        if (text != null) {
            writer.print("<p>" + text + "</p>");
        }
        for (Resource child : resource.getChildren()) {
            if (!child.getName().equals(JcrConstants.JCR_CONTENT)) {
                writeTexts(child, writer);
            }
        }
    }
}
