package com.garlanix.aem.constants;

/**
 * Path constants for CRX store.
 */
public final class AemPathConstants {

    /**
     * Content root.
     */
    public static final String CONTENT_ROOT = "/content";

    /**
     * DAM content root.
     */
    public static final String CONTENT_DAM_ROOT = "/content/dam/";

    /**
     * Creates an {@link AemPathConstants}.
     */
    private AemPathConstants() {}
}
