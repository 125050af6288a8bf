/*
 * STAND-IN for AEM's RequestResponseFactory, which AEM Mocks lacks: requests and responses for an
 * internal rendering, the response writing into the caller's stream.
 */
package com.garlanix.stubs.aemauthor;

import com.day.cq.contentsync.handler.util.RequestResponseFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.sling.api.resource.ResourceResolver;
import org.apache.sling.servlethelpers.MockSlingHttpServletRequest;
import org.apache.sling.servlethelpers.MockSlingHttpServletResponse;

/**
 * Builds the requests and responses that the connector renders pages with.
 */
class StandInRequestResponseFactory implements RequestResponseFactory {

    private final ResourceResolver resourceResolver;

    StandInRequestResponseFactory(ResourceResolver resourceResolver) {
        this.resourceResolver = resourceResolver;
    }

    @Override
    public HttpServletRequest createRequest(String method, String uri) {
        MockSlingHttpServletRequest request = new MockSlingHttpServletRequest(resourceResolver);
        request.setMethod(method);
        request.setPathInfo(uri);
        return request;
    }

    @Override
    public HttpServletRequest createRequest(String method, String uri, Map<String, Object> parameters) {
        throw new UnsupportedOperationException("Not part of the stand-in.");
    }

    @Override
    public HttpServletResponse createResponse(OutputStream outputStream) {
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
        ServletOutputStream servletOutputStream = new ServletOutputStream() {
            @Override
            public void write(int b) throws IOException {
                outputStream.write(b);
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setWriteListener(WriteListener writeListener) {
                throw new UnsupportedOperationException();
            }
        };
        return new HttpServletResponseWrapper(new MockSlingHttpServletResponse()) {
            @Override
            public PrintWriter getWriter() {
                return writer;
            }

            @Override
            public ServletOutputStream getOutputStream() {
                return servletOutputStream;
            }
        };
    }

    @Override
    public String getMD5(HttpServletResponse response) {
        throw new UnsupportedOperationException("Not part of the stand-in.");
    }
}
